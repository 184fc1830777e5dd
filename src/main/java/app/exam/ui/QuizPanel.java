package app.exam.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.exam.Question;
import app.helpers.ScreenUtils;

import java.util.Map;

/**
 * The question summary: one numbered cell per question, grouped by section (topicCounts maps
 * each section to its question count), shown in a dialog that the counter button toggles.
 * Tapping a cell goes to that question.
 */
public abstract class QuizPanel {
    /**
     * Space around each cell, in dp.
     */
    public static int optionSpacing = 4;

    protected ExamScreenHost host;
    protected Map topicCounts;
    protected LinearLayout rootView;
    protected LinearLayout optionsContainer;
    protected TextView attemptLabel;
    private AlertDialog dialog = null;

    public QuizPanel(ExamScreenHost host, Map topics) {
        this.host = host;
        this.topicCounts = topics;
        Context context = host.getContext();
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        attemptLabel = new TextView(context);
        int pad = (int) (ScreenUtils.getDensity() * 8);
        attemptLabel.setPadding(pad, pad, pad, pad);
        rootView.addView(attemptLabel);
        ScrollView scroll = new ScrollView(context);
        optionsContainer = new LinearLayout(context);
        optionsContainer.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(optionsContainer);
        rootView.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected OptionView createOptionView(int number) {
        OptionView option = new OptionView(host.getContext());
        option.setNumber(number);
        return option;
    }

    /**
     * The height of a row of cells in pixels.
     */
    protected int getColumnCount() {
        return (int) (ScreenUtils.getDensity() * 40);
    }

    protected int getItemsPerRow() {
        return 5;
    }

    public void toggle() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        dialog = new AlertDialog.Builder(host.getActivity())
                .setTitle("Questions")
                .setView(rootView)
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * Answered questions and all questions, as first and second.
     */
    public abstract Pair getAttemptCount();

    public abstract void focusInCurrentTopic(int index);

    public abstract void showAndFocus(String topic, int oindex);

    public abstract void refreshOption(String topic, int ol, Question q, boolean onlyCorrectMark);

    public abstract void refreshOptionWithTime(String topic, int ol, Question q, boolean withTimeSpent);
}
