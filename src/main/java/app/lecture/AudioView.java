/*
 * Plays a lecture's audio file in a WebView and reports listening progress to the host. createView
 * must run first, because it creates the WebView, the request interceptor and the main-thread
 * handler that setMaterial relies on. setMaterial loads a small HTML page with an audio element
 * and a script that copies the player's current time into a global elapsedTime variable. Every
 * five seconds, pollTask reads that variable through JavaScript and turns it into a percentage of
 * the material's stated duration. It writes the time and the percentage into the controller's
 * stats. release blanks the page and stops the polling.
 */
package app.lecture;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallatec.qualera.R;

import app.exam.LectureFile;
import app.helpers.HtmlWrapper;

import java.io.File;
import java.io.InputStream;

public class AudioView extends TutorView {
    WebView webView;
    LectureFile currentMaterial;
    Handler handler;
    Runnable pollTask;

    public AudioView(StudyHost host) {
        super(host);
    }

    private void pollElapsedTime() {
        // evaluateJavascript returns the result JSON-encoded, so a number may come back wrapped in
        // quotes and a missing value comes back as the text "null", which the guard skips.
        webView.evaluateJavascript("elapsedTime;", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if(value == null || "null".equals(value)) {
                    return;
                }
                double elapsedTime;
                value = value.replaceAll("^\"|\"$", ""); // strip quotes
                elapsedTime = Double.valueOf(value);
                // Example: 90 seconds played of a 300-second duration gives 0.3, which becomes 30;
                // a time past the duration is capped at 100.
                double ratio = elapsedTime / currentMaterial.attribute.Duration;
                ratio = Math.round(Math.min(1,ratio) * 100);
                PageProgress pageProgress = host.getController().getCurrentStats();
                pageProgress.videoTime = elapsedTime;
                host.updateProgress((int)ratio);
                host.getController().updateStats(pageProgress);
            }
        });
    }

    @Override
    public View createView() {
        Context context = host.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.study_audio, null);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView web, WebResourceRequest req) {
                String url = req.getUrl().toString();
                String mimeType = "";
                // Audio requests are recognised only by the URL's extension. For those, the
                // response streams the current material through openStream instead of reading the
                // URL itself; every other request falls through to the default handling.
                if(url.endsWith(".mp3")) {
                    mimeType = "audio/mpeg";
                } else if(url.endsWith(".wav")) {
                    mimeType = "audio/wav";
                } else if(url.endsWith(".ogg")) {
                    mimeType = "audio/ogg";
                }

                if(mimeType.length() > 0) {
                    InputStream inputStream = currentMaterial.openStream();
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                }

                return super.shouldInterceptRequest(web, req);
            }
        });
        // Bound to the main looper so that each poll, and the WebView call inside it, runs on the
        // UI thread.
        handler = new Handler(context.getMainLooper());
        pollTask = new Runnable() {
            @Override
            public void run() {
                pollElapsedTime();
                // Re-post this runnable with a 5-second delay
                handler.postDelayed(pollTask, 5000);
            }
        };
        return view;
    }

    @Override
    public void setMaterial(LectureFile material) {
        currentMaterial = material;
        File file = material.getFile();
        String code = "";
        String mimeType = "audio/mpeg";
        // Only a ".wav" extension, in any letter case, changes the declared type; every other
        // extension is labelled audio/mpeg.
        if(material.attribute.FileExtension.equalsIgnoreCase(".wav")) {
            mimeType = "audio/wav";
        }
        code += "<audio id=\"audio_elem\" style=\"width:100%;\" controls>";
        code += "<source src=\"file://" + file.getPath() + "\" type=\"" + mimeType + "\">Unable to play audio ";
        code += "</audio>";
        code += "<script type=\"text/javascript\">\n";
        code += "var elapsedTime = 0;\n";
        code += "var audio = document.getElementById('audio_elem');\n";
        code += "audio.addEventListener('timeupdate', function() {\n";
        code += "    elapsedTime = audio.currentTime;\n";
        code += "});\n";
        code += "</script>";
        code = HtmlWrapper.wrap(code);
        webView.loadDataWithBaseURL(null, code, "text/html", "utf-8", null);
        // Polling starts only once a material is set, since the callback divides by that
        // material's duration.
        handler.postDelayed(pollTask, 5000);
    }

    @Override
    public void release() {
        // Loading an empty page removes the audio element and so ends playback; then the pending
        // poll is cancelled.
        webView.loadData("", "text/html", "utf-8");
        handler.removeCallbacks(pollTask);
    }
}
