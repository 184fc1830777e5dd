/*
 * Shows one topic's options at a time, numbered from 1 within each topic, and swaps the grid
 * contents when another topic is shown. build runs from the constructor and only creates the views
 * and click listeners, grouped per topic in optionsByTopic; nothing appears until showTopic lays
 * out one topic's list. Lookups index straight into a topic's list with the 1-based label, and
 * attempt counts cover only currentTopic. A click is passed to host.navigateTab, and focus moves
 * only if the host accepts it.
 */
package app.exam.ui;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.exam.Question;
import app.helpers.ScreenUtils;
import app.quiz2.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedQuizPanel extends QuizPanel {
    /**
     * Maps each topic name to its list of OptionView in label order; filled once by build.
     */
    Map optionsByTopic;
    /**
     * Stays empty until showTopic runs; the per-topic lookups and the attempt label need it set.
     */
    protected String currentTopic = "";
    protected OptionView focusedOption = null;

    public GroupedQuizPanel(ExamScreenHost host, Map topics) {
        super(host, topics);
        build();
    }

    private void onOptionClicked(OptionView opt, String topic, int olabel) {
        // is option accessible
        if (!host.navigateTab(topic, olabel)) {
            return;
        }

        // revoke focus
        if (focusedOption != null) {
            // The topic is not changed here, because in this class options reach the container
            // only through showTopic, which has already made their topic current.
            focusedOption.setIsFocused(false);
        }
        // give focus
        opt.setIsFocused(true);
        focusedOption = opt;
    }
    
    @Override
    public Pair getAttemptCount() {
        // Counts only the current topic's list, so a topic must already have been shown by
        // showTopic.
        List attempteds
                = (List) optionsByTopic.get(currentTopic);
        int count = 0;
        for (OptionView ov : (List<OptionView>) attempteds) {
            count += (ov.getAttempted()) ? 1 : 0;
        }
        return new Pair(count, attempteds.size());
    }

    @Override
    public void focusInCurrentTopic(int index) {
        //the page index
        String topic = currentTopic;
        // Skips the call while no topic has been shown.
        if (topic == null || topic.length() == 0) {
            return;
        }

        if (focusedOption != null) {
            focusedOption.setIsFocused(false);
        }
        //get option index
        ((OptionView) ((List) optionsByTopic.get(currentTopic)).get(index - 1)).setIsFocused(true);
        // index is the label inside the current topic, so label 1 is list element 0.
        focusedOption = (OptionView) ((List) optionsByTopic.get(currentTopic)).get(index - 1);

    }
    
    @Override
    public void showAndFocus(String topic, int oindex) {
        if (focusedOption != null) {
            focusedOption.setIsFocused(false);
        }
        // The grid is rebuilt for the topic before focus is set, so the focused view is one now on
        // screen.
        showTopic(topic);
        // focus option
        ((OptionView) ((List) optionsByTopic.get(topic)).get(oindex - 1)).setIsFocused(true);
        focusedOption = (OptionView) ((List) optionsByTopic.get(topic)).get(oindex - 1);
    }

    @Override
    public void refreshOption(String topic, int ol, Question q, boolean onlyCorrectMark) {
        //get option
        OptionView option = (OptionView) ((List) optionsByTopic.get(topic)).get(ol - 1);
        // ol is used directly as a 1-based index into the topic's list; with the mark off, the
        // stored score is kept but not drawn.
        option.setAddMark(onlyCorrectMark);
        if (onlyCorrectMark) {
            option.setScore((float) q.getScore());
        }
        option.setAttempted(q.isAttempted());
        // Recounts the label for currentTopic, which need not be the topic just refreshed.
        updateAttemptText();
    }

    @Override
    public void refreshOptionWithTime(String topic, int ol, Question q, boolean withTimeSpent) {

        //get option
        OptionView option = (OptionView) ((List) optionsByTopic.get(topic)).get(ol - 1);

        // show/hide time spent on page
        option.setAddMark(withTimeSpent);
        if (withTimeSpent) {
            option.setScore((float) q.getScore());
            option.setTimeSpent(q.getTimeSpent());
        }
        option.setAttempted(q.isAttempted());
        // Redraws after the mark, score and time change; the attempt label is left as it was.
        option.invalidate();
    }
    
    protected void build() {
        optionsByTopic = new HashMap();

        for (Object k : topicCounts.keySet()) {
            String topic = (String) k;
            // Labels run from 1 to count again for each topic.
            int count = (Integer) topicCounts.get(topic);
            List groupOptions = new ArrayList();
            for (int i = 0; i < count; i++) {

                // opIndex + 1 equals the label passed to createOptionView, so a click reports the
                // same number the user sees.
                final int opIndex = i;
                final OptionView option = createOptionView(i + 1);
                groupOptions.add(option);
                // listen to click
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // focus lock position
                        onOptionClicked(option, topic, opIndex + 1);
                    }
                });
            }
            //add
            optionsByTopic.put(topic, groupOptions);
        }
    }

    public void updateAttemptText() {
        String topic = currentTopic;
        if (topic == null || topic.length() == 0) {
            return;
        }
        List attempteds = (List) optionsByTopic.get(currentTopic);
        // Counts only the shown topic, e.g. "Attempt: 3/10".
        int len = attempteds.size();
        int attempted = 0;
        for (OptionView ov : (List<OptionView>) attempteds) {
            attempted += (ov.getAttempted()) ? 1 : 0;
        }
        attemptLabel.setText("Attempt: " + attempted + "/" + len);
        attemptLabel.invalidate();
    }
    
    protected void showTopic(String topic) {
        currentTopic = topic;
        // removeAllViews clears only the container's direct children; the options are detached one
        // by one below.
        optionsContainer.removeAllViews();

        //build quiz panel
        int columnCount = getColumnCount();
        float width = 1f / getItemsPerRow();
        // With density 2 and a spacing of 4 this gives 8 px for the margins and the row gaps.
        int size = (int) (ScreenUtils.getDensity() * QuizPanel.optionSpacing);
        LinearLayout.LayoutParams param
                = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(size, size, size, size);
        //build rows
        List ops = new ArrayList();
        for (View v : (List<View>) optionsByTopic.get(topic)) {
            // Android throws IllegalStateException when a view that still has a parent is added
            // elsewhere, so each option is first removed from whatever parent held it.
            View pv = (View) v.getParent();
            if (pv != null) {
                ((ViewGroup) pv).removeView(v);
            }
            ops.add(v);
        }
        DialogUtils.addViewsInRows(optionsContainer, ops, width, param, columnCount, size);
    }
}
