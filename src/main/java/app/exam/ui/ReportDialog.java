/*
 * Shows an exam result in an alert dialog. Two round indicators show the score percentage and the
 * share of time used. A result slip is rendered as HTML into a fresh WebView, and a per-section
 * rank table appears in a second WebView, with a spinner to switch sections when there is more
 * than one. All HTML comes from a ResultSlipBuilder made once, in the constructor, from the result
 * and its ExamStats. buildView must run before the dialog is shown because it creates dialogView;
 * showWithTitle calls it first.
 */
package app.exam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zenvotro.nicev.RoundIndicator;

import app.exam.ExamResult;
import com.gallatec.qualera.R;
import app.helpers.ArrayUtil;
import app.helpers.Clock;

import java.util.List;

/**
 * A dialog which displays an exam result
 * 
 */
public class ReportDialog{
	private ResultSlipBuilder htmlBuilder;
	private LinearLayout contentContainer;
	/**
	 * The host ViewGroup for this dialog
	 */
	public ViewGroup dialogView = null;
	/**
	 * Reused for every section's rank table; only its HTML is replaced.
	 */
	private WebView detailsWebView;
	ExamResult result;
	String caption;
	
	/**
	 * Base constructor
	 * 
	 * @param result the result to display
	 * @param caption the text passed to the result slip
	 */
	public ReportDialog(ExamResult result, String caption) {
		this.result = result;
		this.caption = caption;
		ExamStats stats = new ExamStats(result);
		htmlBuilder = new ResultSlipBuilder(result, stats);
	}
	
	private void showContent() {
		// Needs dialogView for its context, which is why buildView assigns dialogView before
		// calling this. Any earlier slip view is removed first.
		WebView webView = new WebView(dialogView.getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentContainer.removeAllViews();
		contentContainer.addView(webView, lp);
		String html = htmlBuilder.buildSlip(caption);
		ArrayUtil.loadHtml(webView, html);
	}
	
	private void showTab(String tab) {
		String rankTableHtml = htmlBuilder.buildRankTable(tab); 
		ArrayUtil.loadHtml(detailsWebView, rankTableHtml);
	}
	
	/**
	 * Builds this report dialog
	 * 
	 * @param activity the current activity
	 */
	public void buildView(Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewGroup resultView = (ViewGroup) inflater.inflate(R.layout.result_dialog, null);
		RoundIndicator score = (RoundIndicator) resultView.findViewById(R.id.scoreIndicator);
		// The percentage is turned into a fraction, e.g. 75 gives 0.75.
		score.setCompletionLevel((float) result.getPercent() / 100f);
		score.setText(result.getPercentRounded() + "%");
		RoundIndicator timeIndicator = (RoundIndicator) resultView.findViewById(R.id.timeIndicator);
		timeIndicator.setCompletionLevel((float) result.getTimeUsedPercent() / 100f);
		// The fill shows the share of time used, while the text shows the total time.
		timeIndicator.setText(Clock.formatTime(result.getTotalTime()));
		
		contentContainer = resultView.findViewById(R.id.contentContainer);
		detailsWebView = resultView.findViewById(R.id.detailsWebView);
		Spinner detailsSpinner = resultView.findViewById(R.id.detailsSpinner);
		List<String> sections = result.getSectionNames(); 
		// No sections hides the whole details area; one section hides only the spinner and shows
		// that table; more sections fill the spinner.
		if(sections.size() == 0) {
			View detailsContainer = resultView.findViewById(R.id.detailsContainer);
			detailsContainer.setVisibility(View.GONE);
		}
		else if(sections.size() == 1) {
			detailsSpinner.setVisibility(View.GONE);
			showTab(sections.get(0));
		}
		else {
			detailsSpinner.setAdapter(ArrayUtil.createSpinnerAdapter(activity, sections));
			detailsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					showTab(sections.get(position));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
				
			});
			
			// Shows the first section's table right away instead of waiting for a spinner
			// selection.
			showTab(sections.get(0));
		}		
		dialogView = resultView;
		
		showContent();
	}
	
	/**
	 * Shows this dialog in the given activity
	 * 
	 * @param activity the activity
	 */
	public void show(Activity activity) {
		// Shown with an empty title.
		showWithTitle(activity, "");
	}
	
	/**
	 * Displays this dialog with the given title
	 * 
	 * @param activity the parent activity
	 * @param title the dialog title
	 */
	public void showWithTitle(Activity activity, String title) {
		buildView(activity);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(title);
		alertDialog.setView(dialogView);
		alertDialog.setPositiveButton("Close",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Drops the view reference when the dialog is closed; a later showWithTitle builds
				// a new one.
				dialogView = null;
			}});
		alertDialog.show();
	}
}
