/*
 * Builds the answer area for one question and keeps it in step with that question: a column of
 * numbered option rows for multiple-choice questions, a text box for text-entry and short-answer
 * questions, and a number box for number-entry questions. All views are built once in the
 * constructor, with a fixed number of option rows. bindQuestion then shows only the widget that
 * fits the question and fills it from the stored answer. Taps and edits go back through the host's
 * saveAnswer. The updating flag is raised while bindQuestion runs, so its own setText calls are
 * not saved back as new answers.
 */
package app.exam.ui;

import com.gallatec.qualera.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.exam.Question;

import com.zenvotro.nicev.WrappedInputBox;
import com.qualera.em.OptionRadioView;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer panel for an exam screen
 * 
 */
public class AnswerPanel{
	/**
	 * Number of option rows built in buildViews; a question's optionCount must not exceed it,
	 * because bindQuestion reads optionRows by index.
	 */
	int optionCount;
	protected LinearLayout optionsRoot;
	WrappedInputBox textInputBox;
	WrappedInputBox numberInputBox;
	EditText textInput;
	EditText numberInput;
	LinearLayout optionsContainer;
	List optionRows;
	/**
	 * True only while bindQuestion is filling the widgets; onTextChanged2 checks it so that
	 * loading a stored answer is not saved again as a user edit.
	 */
	boolean updating = false;
	/**
	 * The radio last recorded as checked; selectOption unchecks it when a different radio is
	 * tapped.
	 */
	OptionRadioView selectedOption = null;
	private ExamScreenHost host;
	
	/**
	 * Creates the answer panel
	 * 
	 * @param host the host
	 * @param optionCount the option count
	 */
	public AnswerPanel(ExamScreenHost host, int optionCount) {
		this.host = host;
		this.optionCount = optionCount;
		buildViews();
	}
	
	private void hideAll() {
		optionsContainer.setVisibility(View.GONE);
		textInputBox.setVisibility(View.GONE);
		numberInputBox.setVisibility(View.GONE);		
	}
	
	private void onOptionTapped(OptionRadioView tapped) {
		selectOption(tapped);
	}
	
	/**
	 * Returns the root view of this answer panel
	 * 
	 * @return the root view
	 */
	public LinearLayout getRootView() {
		return optionsRoot;
	}
	
	protected void buildViews() {
		// Inflated with no parent, so the rows get their layout params only when ExamScreen adds
		// this view to its container.
		optionsRoot = (LinearLayout) LayoutInflater.from(host.getContext()).inflate(R.layout.answer_panel, null);
		textInputBox = optionsRoot.findViewById(R.id.textInput);
		textInput = textInputBox.findViewById(R.id.textInputField);
		textInputBox.setAddFeedback(false);
		numberInputBox = optionsRoot.findViewById(R.id.numberInput);
		numberInput = numberInputBox.findViewById(R.id.numberInputField);
		numberInputBox.setAddFeedback(false);
		
		optionsContainer = optionsRoot.findViewById(R.id.optionsContainer);
		optionRows = new ArrayList();
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Rows are numbered from 1, which matches the answer strings "1", "2", … that selectOption
		// saves and bindQuestion compares against.
		for(int k = 0; k < optionCount; k++) {
			int index = k + 1;
			OptionRow row = new OptionRow(host, index, t -> onOptionTapped((OptionRadioView) t));
			optionsContainer.addView(row.getRow(),lp);
			optionRows.add(row);
		}
		
		// One watcher is shared by both input fields; afterTextChanged passes the whole current
		// content, not only the change.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				onTextChanged2(arg0.toString());
			}
		};
		
		// All three widgets start hidden until bindQuestion picks the one that fits the question
		// type.
		hideAll();
		textInput.addTextChangedListener(textWatcher);
		numberInput.addTextChangedListener(textWatcher);
	}
	
	protected void onTextChanged2(String newContent) {
		if(updating) {
			return;
		}
		host.saveAnswer(newContent);
	}
	
	/**
	 * Keeps at most one radio checked: the previous one is unchecked and redrawn, then the tapped
	 * one decides what is saved, its option number if it is checked (e.g. "3") or "0" if it was
	 * unchecked.
	 */
	protected void selectOption(OptionRadioView view) {
		if(selectedOption != null && selectedOption != view) {
			selectedOption.setChecked(false);
			selectedOption.invalidate();
		}

		if(view.getChecked()) {
			host.saveAnswer(""+view.getOptionNumber());
			selectedOption = view;
		}
		else {
			host.saveAnswer("0");
		}
	}
	
	/**
	 * Binds the answer panel to the given question
	 * 
	 * @param question the question to bind to
	 * @param editable flag setting whether the panel is editable
	 * @param showMarks flag setting whether the panel should display the marks
	 */
	public void bindQuestion(Question question, boolean editable, boolean showMarks) {
		boolean marked = showMarks;
		updating = true;
		
		hideAll();
		if(question.isMultipleChoice()) {
			int n = question.optionCount;
			optionsContainer.setVisibility(View.VISIBLE);
			for(int k = 0; k < n; k++) {
				String o = question.options[k];
				OptionRow orow = (OptionRow) optionRows.get(k);
				orow.getRow().setVisibility(View.VISIBLE);
				orow.loadHtml(o);
				// The stored answer is compared as a string with the 1-based row number, so an
				// answer of "2" checks the row at k = 1.
				boolean selected = (""+(k+1)).equalsIgnoreCase(question.getAnswer());
				orow.setChecked(selected);
				if(selected) {
					selectedOption = orow.getRadio();
				}
				// When marks are shown, the correct option's row is always marked as correct; any
				// other row is marked only if it is the selected one, using the question's overall
				// correctness.
				if(marked && ((""+(k+1)).equalsIgnoreCase(question.correctOption))) {
					orow.setMarks(true, true);
				}
				else {
					orow.setMarks(selected && marked, question.isCorrect());
				}
				
				orow.getRadio().setEnabled(editable);
			}
			// Hides the rows left over from the build, e.g. with 5 rows built and a 4-option
			// question, the row at index 4 is hidden.
			for(int k = n; k < optionRows.size(); k++) {
				((OptionRow) optionRows.get(k)).getRow().setVisibility(View.GONE);
			}
		}
		else if(question.isTextEntry()) {
			// Text-entry and short-answer questions both use the same text box; only number entry
			// has a box of its own.
			textInputBox.setVisibility(View.VISIBLE);
			textInput.setText(question.getAnswer());
			textInput.setEnabled(editable);
		}
		else if(question.isShortAnswer()) {
			textInputBox.setVisibility(View.VISIBLE);
			textInput.setText(question.getAnswer());
			textInput.setEnabled(editable);
		}
		else if(question.isNumberEntry()) {
			numberInputBox.setVisibility(View.VISIBLE);
			numberInput.setText(question.getAnswer());
			numberInput.setEnabled(editable);
		}
		
		// Cleared only after every setText call above, so text-watcher callbacks raised during
		// binding were ignored.
		updating = false;
	}
}
