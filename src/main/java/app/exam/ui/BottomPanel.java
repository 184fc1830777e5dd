/*
 * Builds a vertical container holding one web view and fills the view with HTML put together from
 * an answer text and an explanation. show and hide switch the whole container on and off, and
 * getView hands the container to the caller to place in its layout.
 */
package app.exam.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.quiz2.DialogUtils;

/**
 * The panel under the answers that shows the right answer and the explanation once marked.
 */
public class BottomPanel {
    private final LinearLayout container;
    private final WebView webView;

    public BottomPanel(ExamScreenHost host) {
        container = new LinearLayout(host.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(host.getContext());
        // The web view fills the container's width, and its height follows its content.
        container.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        DialogUtils.loadHtmlContent(webView, "");
    }

    public View getView() {
        return container;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE takes the panel out of the layout, so the views below it move up. INVISIBLE would
        // keep its space.
        container.setVisibility(View.GONE);
    }

    /**
     * Both parts are HTML; an empty answer text leaves its line out.
     */
    public void setContent(String explanation, String answerText) {
        // Answer "B" with an empty explanation gives "<p><b>Answer:</b> B</p>". When both parts
        // are given, the answer line comes before the explanation. When both are empty, an empty
        // string is injected.
        String html = "";
        if (!TextUtils.isEmpty(answerText)) {
            html += "<p><b>Answer:</b> " + answerText + "</p>";
        }
        if (!TextUtils.isEmpty(explanation)) {
            html += "<p><b>Explanation:</b></p>" + explanation;
        }
        DialogUtils.injectHtml(webView, html);
    }
}
