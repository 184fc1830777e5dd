/*
 * Runs the exam screen. It inflates the layout and builds the question view, answer panel and
 * bottom panel, all wired through one ExamScreenHost adapter that forwards to the ExamHost
 * controller and its ExamSession. It also handles navigation between questions and section tabs,
 * the countdown, submission and the result dialog. After construction, start() must be called: it
 * shows the current question, starts the timer for a live exam and only then sets ready, so
 * onAnswerChanged ignores answers that arrive before that. Answers come from the answer panel
 * through host.saveAnswer and are stored on the current question, while the summary panel and the
 * attempt counter are refreshed to match.
 */
package app.exam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotro.nicev.BulbProgressBar;
import com.zenvotro.nicev.NiceTabView;
import com.zenvotro.nicev.RoundButton;

import app.exam.ExamResult;
import app.exam.ExamSection;
import app.exam.ExamSession;
import app.exam.Question;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.ChatService;
import app.helpers.Clock;
import app.helpers.Codec;
import app.helpers.FileIcons;
import app.helpers.HelpDialog;
import app.helpers.RepeatingTask;
import app.quiz2.DialogUtils;
import com.gallatec.qualera.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controller for the exam screen
 * 
 */
public class ExamScreen{
	private ExamScreenHost host;
	/**
	 * The controller for the question web view
	 */
	public QuestionWebView passage;
	
	/**
	 * The controller for the answer panel
	 */
	public AnswerPanel answerPanel;
	
	/**
	 * The controller for the bottom panel
	 */
	public BottomPanel bottomPanel;
	
	private BulbProgressBar progressBar;
	private ImageView helpImage;
	private NiceTabView tabView;
	private TextView questionLabel;
	private RoundButton speakButton;
	private RoundButton prevButton;
	private RoundButton nextButton;
	private RoundButton submitButton;
	private RoundButton counterLabel;
	/**
	 * Built in initViews, but started only in start(), and only for an exam that is neither in
	 * review mode nor submitted.
	 */
	private RepeatingTask timer;
	/**
	 * Either a grouped or a flat panel, chosen from the options' summaryMode in initViews.
	 */
	private QuizPanel summary;
	
	/**
	 * The root view of the layout
	 */
	protected RelativeLayout rootView = null;
	
	private boolean tabsVisible = true;
	/**
	 * The result, built at most once by loadHistory and reused by later submits and showResult
	 * calls.
	 */
	private ExamResult history = null;
	/**
	 * Flag indicating whether the exam is finished.
	 */
	protected boolean finished = false;
	private boolean speaking = false;
	/**
	 * Set at the end of start(); until then onAnswerChanged returns without saving.
	 */
	private boolean ready = false;
	public ExamHost controller;

	/**
	 * Base constructor
	 * 
	 * @param controller the exam controller
	 * @param inflater the layout inflater
	 * @param parent the parent view group
	 */
	public ExamScreen(ExamHost controller, LayoutInflater inflater, ViewGroup parent) {
		this.controller = controller;
		rootView = (RelativeLayout) inflater.inflate(R.layout.exam_screen, parent, false);
		ChatService.getInstance();
		initViews(rootView);
	}
	
	/**
	 * The tab index is turned into a name through getSectionNames, the same order in which
	 * initViews added the tabs.
	 */
	private void onTabSelected(Integer tab) {
		int i = tab;
		ExamSession session = controller.getLecture();
		List<String> ord = session.getSectionNames();
		String sectionName = ord.get(i);
		changeTab(sectionName);
	}
	
	private void loadHistory() {
		ExamSession session = controller.getLecture();
		TestOptions exprn = controller.getOptions();
		// Built only on the first call. The per-question adjustment takes precedence over the
		// whole-result adjustment, and at most one of them is applied.
		if(history == null) {
			history = session.createResult();
			if(exprn.usesPerQuestionAdjustment()) {
				history.applyPerQuestionAdjustment(exprn.obtainableMark, exprn.penaltyRate);
			}
			else if(exprn.usesAdjustment()) {
				history.applyAdjustment(exprn.obtainableMark, exprn.penaltyRate);
			}
		}
	}
	
	private void goPrevious() {
		ExamSession session = controller.getLecture();
		if(!nextButton.isEnabled()) {
			return;
		}
		
		// When previous() crosses into another section, the tab strip and the summary focus must
		// move as well, so showCurrentQuestion is used; inside the same section, refreshQuestion
		// is enough.
		String tabName = session.getCurrentSectionName();
		session.previous();
		if(!tabName.equalsIgnoreCase(session.getCurrentSectionName())) {
			tabView.setCurrentTabIndex(session.getCurrentSectionName());
			showCurrentQuestion();
		}
		else {
			refreshQuestion();
		}
	}
	
	private void goNext() {
		ExamSession session = controller.getLecture();
		
		if(!prevButton.isEnabled()) {
			return;
		}
		
		// Same section-change check as goPrevious, applied after moving forward.
		String tabName = session.getCurrentSectionName();
		session.next();
		if(!tabName.equalsIgnoreCase(session.getCurrentSectionName())) {
			tabView.setCurrentTabIndex(session.getCurrentSectionName());
			showCurrentQuestion();
		}
		else {
			refreshQuestion();
		}
	}
	
	private void finishExam() {
		// The timer is stopped before the reload so that no tick can submit the exam afterwards.
		if(timer != null) {
			timer.stop();
		}
		finished = true;
		controller.reload();
	}
	
	private void toggleSpeech() {
		// The completion callback resets both the flag and the button tint when speech ends on its
		// own, so the next tap starts speaking again.
		speaking = !speaking;
		DialogUtils.tintButton(speakButton, speaking);
		
		if(speaking) {
			String s = host.getSession().getSpeechText();
			s = Codec.decode(s);
			ChatService.getInstance().speak(s, new Runnable(){
				@Override
				public void run() {
					speaking = false;
					DialogUtils.tintButton(speakButton, false);
				}});
		}
		else {
			ChatService.getInstance().stopSpeaking();
		}
	}
	
	/**
	 * Shows or hides the tab view
	 * 
	 * @param visible whether the tab view is visible
	 */
	public void setTabsVisible(boolean visible) {
		tabsVisible = visible;
		if(visible) {
			tabView.setVisibility(View.VISIBLE);
		}
		else {
			tabView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the root view of this exam screen
	 * 
	 * @return the root view
	 */
	public RelativeLayout getRootView() {
		return rootView;
	}
	
	protected void initViews(ViewGroup rootView) {
		// Must exist before the panels are built, because their constructors use it for the
		// context, and the answer panel later uses it to save answers.
		host = new ExamScreenHost() {
			@Override
			public Activity getActivity() {
				return controller.getHostActivity();
			}

			@Override
			public Context getContext() {
				return controller.getHostActivity();
			}

			@Override
			public ExamSession getSession() {
				return controller.getLecture();
			}

			@Override
			public void saveAnswer(String answerStr) {
				onAnswerChanged(answerStr);
			}

			@Override
			public boolean navigateTab(String title, int count) {
				return onNavigateTab(title, count);
			}};
		
		progressBar = rootView.findViewById(R.id.progressBar);
		helpImage = rootView.findViewById(R.id.helpImage);
		tabView = rootView.findViewById(R.id.tabView);
		questionLabel = rootView.findViewById(R.id.questionLabel);
		speakButton = rootView.findViewById(R.id.speakButton);
		prevButton = rootView.findViewById(R.id.prevButton);
		nextButton = rootView.findViewById(R.id.nextButton);
		submitButton = rootView.findViewById(R.id.submitButton);
		counterLabel = rootView.findViewById(R.id.counterLabel);
		
		ViewGroup mainContainer = rootView.findViewById(R.id.mainContainer);
		passage = new QuestionWebView(host);
		// The number of option rows is fixed here from the session, for every question the panel
		// will later show.
		answerPanel = new AnswerPanel(host, controller.getLecture().getOptionCount());
		bottomPanel = new BottomPanel(host);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainContainer.addView(passage.getView(), lp);
		mainContainer.addView(answerPanel.getRootView(), lp);
		mainContainer.addView(bottomPanel.getView(), lp);

		// In review mode, submit toggles answer display instead of ending the exam, so the label
		// starts as "Show".
		if(host.getSession().isReviewMode()) {
			submitButton.setText("Show");
		}
		
		speakButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSpeech();
			}
		});
		
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPrevious();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClicked();
			}
		});
		
		counterLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				summary.toggle();
			}
		});

		ExamSession session = controller.getLecture();
		// initialize tab view
		Map nq = new HashMap();
		for(String tabName : session.getSectionNames()) {
			tabView.addTab(tabName, null);
			ExamSection section = (ExamSection) session.getSections().get(tabName);
			nq.put(tabName, section.size());
		}
		
		tabView.listener = index -> onTabSelected((Integer) index);
		TestOptions exprn = controller.getOptions();
		// Compared case-insensitively; any value other than "PER SUBJECT" gives the flat panel.
		if(exprn.summaryMode.equalsIgnoreCase("PER SUBJECT")) {
			summary = new GroupedQuizPanel(host, nq);
		}
		else {
			summary = new FlatQuizPanel(host, nq);
		}
		
		/**
		 * listen to tapping of help image
		 */
		helpImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				HelpDialog screen = new HelpDialog();
				screen.show(controller.getHostActivity());
			}});

		timer = new RepeatingTask(new Runnable(){
			@Override
			public void run() {
				onTimerTick();
			}}, 1000);		
	}
	
	/**
	 * Requests the log-out. This method may ask the examinee to confirm
	 * 
	 * @param interactive flag setting whether to interact with the examinee
	 */
	public void requestLogOut(boolean interactive) {
		// Confirmation is skipped when the session allows a quick log-out or when the call is not
		// interactive.
		if(controller.getLecture().allowsQuickLogOut() || !interactive) {
			finishExam();
			return;
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(controller.getHostActivity());
		alertDialog.setTitle("Log Out");
		alertDialog.setMessage("You are about to log out. Do you want to go ahead?");
		alertDialog.setPositiveButton("Log Out",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1){
				finishExam();
			}});
		alertDialog.setNegativeButton("Cancel",null);
		alertDialog.show();
	}
	
	/**
	 * Saves the given answer for the current question and updates the views
	 * 
	 * @param answerStr the new answer
	 */
	public void onAnswerChanged(String answerStr) {
		// Ignores saves raised while the screen is still being filled before start() finishes.
		if(!ready) {
			return;
		}
		
		ExamSession session = controller.getLecture();
		ExamSection section = session.getCurrentSection();
		session.getCurrentSection().getCurrentQuestion().setAnswer(answerStr);
		
		// True only for a live exam whose answers are being shown.
		boolean hidden = !session.isReviewMode() && session.showAnswers; 
		summary.refreshOption(section.subjectName, section.getCurrentIndex() + 1, section.getCurrentQuestion(), hidden);
		
		// Redraws the question so that marks and the explanation follow the new answer.
		if(session.showAnswers) {
			showQuestion(section.getCurrentQuestion(), session.getQuestionTitle(), !session.isSubmitted(), session.showAnswers);
		}
		// The summary's pair is shown as "first/second", e.g. "12/40".
		Pair nums = summary.getAttemptCount();
		counterLabel.setText(nums.first + "/" + nums.second); 
	}
	
	/**
	 * Refresh the current question
	 */
	public void refreshQuestion() {
		ExamSession session = controller.getLecture();
		ExamSection section = controller.getLecture().getCurrentSection();
		Question q = section.getCurrentQuestion();
		// Marks the question as seen before the counter and summary are refreshed, so both include
		// it.
		q.markSeen();
		
		Pair nums = summary.getAttemptCount();
		counterLabel.setText(nums.first + "/" + nums.second);
		showQuestion(q, session.getQuestionTitle(), !session.isSubmitted(), session.showAnswers);
		// INVISIBLE rather than GONE keeps the arrow's space, so the other buttons do not shift at
		// the first or last question.
		prevButton.setVisibility(session.isFirst() ? View.INVISIBLE : View.VISIBLE);
		nextButton.setVisibility(session.isLast() ? View.INVISIBLE : View.VISIBLE);
		summary.focusInCurrentTopic(section.getCurrentIndex()+1);
		
		boolean hidden = !session.isReviewMode() && session.showAnswers; 
		summary.refreshOption(section.subjectName, section.getCurrentIndex()+ 1, q, hidden);
		controller.onQuestionChanged(q);
	}
			
	/**
	 * Shows the current question of the current section
	 */
	public void showCurrentQuestion() {
		ExamSection section = controller.getLecture().getCurrentSection();
		summary.showAndFocus(section.subjectName, section.getCurrentIndex() + 1);
		refreshQuestion();
	}

	/**
	 * Submit the exam
	 */
	protected void submitExam() {
		ExamSession session = controller.getLecture();
		// In review mode the session is never finished; each press only flips showAnswers and
		// redraws.
		if(session.isReviewMode()) {
			if(session.showAnswers) {
				session.showAnswers = false;
			}
			else {
				session.showAnswers = true;
			}
			
			refreshQuestion();
			updateSubmitButton();
		}
		else {
			// endExam runs only once; later calls, such as from start() on an already submitted
			// session, go straight to the result.
			if(!session.isSubmitted()) {
				endExam();
			}
			
			updateSubmitButton();
			loadHistory();
			// The controller receives the result before the dialog opens.
			controller.onResultReady(history);
			showResult();
		}
	}
	
	protected void onSubmitClicked() {
		ExamSession session = controller.getLecture();
		if(session.isReviewMode()) {
			submitExam();
		}
		else {
			TestOptions expression = controller.getOptions();
			// Blocks an early submit, e.g. with minSubmitPercent 50 and a total time of 3600,
			// minTime is 1800; after 1200 spent, the message shows 1800 and the remaining 600.
			// Both figures are formatted with Clock.formatDuration.
			if(!session.isSubmitted() && expression.minSubmitPercent > 0) {
				int minTime = expression.minSubmitPercent * session.getTotalTime() / 100;
				if(session.getTimeSpent() < minTime) {
					String minTimeMessage = String.format("You are not allowed to submit until you have spent %s. You will be allowed to submit %s from now.", 
							Clock.formatDuration(minTime), Clock.formatDuration(minTime - session.getTimeSpent()));
					ArrayUtil.showMessageDialog(controller.getHostActivity(), minTimeMessage, "Submit");
					return;
				}
			}
			
			// Once a result exists, the button just reopens it without asking again.
			if(session.hasResult()) {
				showResult();
				return;
			}
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(controller.getHostActivity());
			alertDialog.setTitle("Submit");
			alertDialog.setMessage("Do you really want to submit and end this exam?");
			alertDialog.setPositiveButton("Submit",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1){
					// Checked again because a result may have appeared while the dialog was open,
					// e.g. from a timer submit.
					if(!session.hasResult()) submitExam();
				}
			});
			alertDialog.setNegativeButton("Cancel",null);
			alertDialog.show();
		}
	}
	
	protected void onTimerTick() {
		ExamSession session = controller.getLecture();
		// Checked both before and after tick(), so a session that already has no time left submits
		// without ticking, and one that reaches zero on this tick submits at once.
		if(session.getTimeLeft() <= 0) {
			timer.stop();
			submitExam();
			return;
		}
		session.tick();
		updateProgress();
		if(session.getTimeLeft() <= 0) {
			timer.stop();
			submitExam();
		}
	}
	
	protected boolean onNavigateTab(String title, int count) {
		ExamSession session = controller.getLecture();
		String tabName = session.getCurrentSectionName();
		// count is 1-based as the summary shows it; goTo takes a 0-based index.
		session.goTo(title, count - 1);
		if(!tabName.equalsIgnoreCase(session.getCurrentSectionName())) {
			tabView.setCurrentTabIndex(session.getCurrentSectionName());
			showCurrentQuestion();
		}
		else {
			refreshQuestion();
		}
		
		return true;
	}
	
	/**
	 * Refresh the content of the answer list
	 */
	protected void refreshAnswers() {
		ExamSession session = controller.getLecture();
		for(String sectionName: session.getSections().keySet()) {
			// The 1-based question number restarts at every section, matching the numbers
			// refreshOption uses.
			int index = 0;
			ExamSection section = (ExamSection) session.getSections().get(sectionName);
			for(Question question: section.getQuestions()) {
				index++;
				summary.refreshOptionWithTime(sectionName, index , question, session.showAnswers && !session.isReviewMode());
			}
		}
	}
	
	/**
	 * Updates the view to display the given question
	 * 
	 * @param question the question to display
	 * @param questionTitle the title of the question
	 * @param enabled flag indicating whether the question is editable
	 * @param marked flag indicating whether the question is to be marked
	 */
	public void showQuestion(Question question, String questionTitle, boolean enabled, boolean marked){
		questionLabel.setText("Question " + questionTitle);
		
		passage.setContent(question.text, questionTitle);
		answerPanel.bindQuestion(question, enabled, marked);
		
		// The explanation panel is shown only when marks are on and the question has an
		// explanation; otherwise it is hidden and cleared, so text from an earlier question never
		// stays on screen.
		if(marked && question.hasExplanation()) {
			bottomPanel.show();
			bottomPanel.setContent(question.explanation, question.getAnswerText());
		}
		else {
			bottomPanel.hide();
			bottomPanel.setContent("", "");
		}
	}
	
	/**
	 * Updates the submission button
	 */
	protected void updateSubmitButton() {
		ExamSession session = controller.getLecture();
		String label = "Submit";
		Bitmap icon = FileIcons.getErrorIcon();
		
		// Review mode gives Hide or Show; a submitted exam gives Result once a result exists;
		// otherwise the label stays "Submit" with the error icon.
		if(session.isReviewMode()) {
			if(session.showAnswers) {
				icon = FileIcons.getAddIcon();
				label = "Hide";
			}
			else {
				icon = FileIcons.getRemoveIcon();
				label = "Show";
			}
		}
		else if(session.isSubmitted()) {
			if(session.hasResult()) {
				icon = FileIcons.getInfoIcon();
				label = "Result";
			}
			else {
				// A submitted exam without a result leaves nothing to open, so the button is
				// disabled.
				submitButton.setEnabled(false);
				label = "Submit";
			}
		}
		
		submitButton.setText(label);
		submitButton.setIcon(icon);
	}
	
	/**
	 * Shows the exam result
	 */
	public void showResult(){
		ExamSession session = controller.getLecture();
		controller.getOptions();
		// Does nothing when the session has no result.
		if(!session.hasResult()) { 
			return;
		}
		
		loadHistory();
		// The caption is empty when the controller has no help image; otherwise it is that bitmap
		// as encoded by BitmapLoader.
		String caption = (controller.getHelpImage() == null) ? "" : BitmapLoader.encodeBitmap(controller.getHelpImage(), true);
		ReportDialog dialog = new ReportDialog(history, caption);
		dialog.show(controller.getHostActivity());		
	}

	/**
	 * Start the exam
	 */
	public void start() {
		ExamSession session = controller.getLecture();
		// Time has already been used only in a resumed session, so the summary is filled from the
		// stored answers and times before the first question is shown.
		if(session.getTimeLeft() != session.getTotalTime()) {
			refreshAnswers();
		}
		showCurrentQuestion();
		if(!session.isReviewMode() && !session.isSubmitted()) {
			timer.start();
		}
		
		tabView.setCurrentTabIndex(session.getCurrentSectionName());
		// A session that was already submitted goes straight to submitExam, which shows the result
		// instead of the exam.
		if(session.isSubmitted()) {
			submitExam();
		}
		
		// Set last, so answer callbacks raised during the setup above are ignored.
		ready  = true;
	}

	/**
	 * Change active tab
	 * 
	 * @param title the title of the new tab
	 */
	public void changeTab(String title) {
		ExamSession session = controller.getLecture();
		// The section is set either way, but the screen is redrawn only when the name differs from
		// the current one, ignoring case.
		boolean notChanged = title.equalsIgnoreCase(session.getCurrentSectionName());
		session.setCurrentSection(title);
		if(!notChanged) {
			showCurrentQuestion();
		}
	}
	
	/**
	 * Ends the exam on the session, stops the timer and refreshes the views
	 */
	protected void endExam() {
		// The refreshes that follow show the finished state.
		controller.getLecture().finish();
		// Stops the timer so that no further tick submits again.
		timer.stop();
		refreshAnswers();
		refreshQuestion();
	}
	
	/**
	 * Updates the progress bars to reflect remaining time
	 */
	protected void updateProgress() {
		ExamSession session = controller.getLecture();
		if (session.isReviewMode()) {
			return;
		}
		
		// The float multiply avoids integer division, e.g. 900 left of 3600 gives 0.25 instead of
		// 0.
		progressBar.setCompletionLevel((session.getTimeLeft() * 1.0f) / (session.getTotalTime()));
		progressBar.setText(Clock.formatTime(session.getTimeLeft()));
	}
}
