/*
 * Shows text, HTML and image lecture files in a WebView. setMaterial picks the path from the
 * file's attribute flags: plain text is escaped and wrapped, images are decoded and inlined as an
 * encoded source, and HTML is loaded as is; each successful path reports 100 progress to the host.
 */
package app.lecture;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.qualera.cqu.LectureFileAttribute;

import app.exam.LectureFile;
import com.gallatec.qualera.R;

import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.HtmlWrapper;

import java.io.InputStream;

public class WebContentViewer extends TutorView {
    WebView webView;
    LectureFile lecture;

    public WebContentViewer(StudyHost _host) {
        super(_host);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView() {
        View view = LayoutInflater.from(host.getContext())
                .inflate(R.layout.dialog_pdfcontent, null);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        return view;
    }

    @Override
    public void release() {

    }

    @Override
    public void setMaterial(LectureFile file) {

        this.lecture = file;
        LectureFileAttribute quest = file.attribute;
        // Files flagged as both text and HTML skip this branch and reach the HTML branch.
        if (quest.IsText() && !quest.IsHTML()) {
            // Escaping first shows markup in the text literally; \r\n is replaced before \n so a
            // Windows line end becomes one break, e.g. "a\r\nb" gives "a<br>b" rather than
            // "a\r<br>b".
            String content = TextUtils.htmlEncode(file.getContent()).replace("\r\n", "<br>");
            content = content.replace("\n", "<br>");
            content=HtmlWrapper.wrap(content);
            ArrayUtil.loadHtml(webView,content);
            host.updateProgress(100);
        }
        // Read media files
        else if (quest.IsImage()) {
            String title="Image";
            // Load image
            try (InputStream stream = file.openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // HTML document
                String html =  "<img style=\"width:100%;\" alt=\""+title+"\" src=\"" + BitmapLoader.encodeBitmap(bitmap,true) + "\">";
                html=HtmlWrapper.wrap(html);
                ArrayUtil.loadHtml(webView,html);
                host.updateProgress(100);
            }
            catch (Exception ex) {
                // Any exception while opening, decoding or encoding shows this message and leaves
                // progress unreported.
                ArrayUtil.loadHtml(webView, HtmlWrapper.wrap("Image could not be loaded."));
            }
        }
        else if (quest.IsHTML()) {
            ArrayUtil.loadHtml(webView,file.getContent());
            host.updateProgress(100);
        }
    }
}
