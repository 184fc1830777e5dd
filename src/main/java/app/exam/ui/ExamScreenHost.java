package app.exam.ui;

import android.app.Activity;
import android.content.Context;

import app.exam.ExamSession;

/**
 * Exam screen host interface
 */
public interface ExamScreenHost {
	/**
	 * Returns the activity
	 * 
	 * @return the activity
	 */
	public Activity getActivity();
	
	/**
	 * Returns the context
	 * 
	 * @return the context
	 */
	public Context getContext();
	
	/**
	 * Returns the current session
	 * 
	 * @return the session
	 */
	public ExamSession getSession();
	
	/**
	 * Saves the given string as answer to the current question
	 * 
	 * @param answerStr the answer to save
	 */
	public void saveAnswer(String answerStr);
	
	/**
	 * Navigates to the given question of the section with the specified title
	 * 
	 * @param title the title of the section to navigate to
	 * @param count the 1-based number of the question in the section
	 * @return always true
	 */
	public boolean navigateTab(String title, int count);
}
