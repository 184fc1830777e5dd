package app.exam.ui;

import com.gallatec.qualera.R;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.quiz2.DialogUtils;

/**
 * Controller for displaying/populating the question WebView
 * 
 */
public class QuestionWebView {
	private boolean ready = false;
	private WebView webView;
	private LinearLayout container;
	private ExamScreenHost host;
	
	/**
	 * Base constructor
	 * 
	 * @param host the host
	 */
	public QuestionWebView(ExamScreenHost host) {
		this.host = host;
		initWebView();
	}
	
	// Initialize the WebView
	private void initWebView(){
		// Inflated with no parent, so the caller places the container through getView.
		container = (LinearLayout) LayoutInflater.from(host.getContext()).inflate(R.layout.question_web_view, null);
		webView = container.findViewById(R.id.questionWebView);
		// The page starts empty. Each later setContent injects into this same WebView, and baseUri
		// is ignored.
		DialogUtils.loadHtmlContent(webView, "");		
	}
	
	
	/**
	 * Returns the WebView container
	 * 
	 * @return the WebView container
	 */
	public ViewGroup getView() {
		return container;
	}
	
	/**
	 * Sets the content of the WebView
	 * 
	 * @param html the HTML to set
	 * @param baseUri not used
	 */
	public void setContent(String html, String baseUri) {
		DialogUtils.injectHtml(webView, html);
	}
}
