/*
 * Lays out the options of all topics at once in one grid and numbers them with a single running
 * index, so question n of a topic sits at that topic's offset plus n. build runs once from the
 * constructor: it records each topic's offset, creates the option views with click listeners, and
 * places all of them in optionsContainer. A click goes through host.navigateTab before the topic
 * or focus changes, while showAndFocus and focusInCurrentTopic move focus when the host asks. The
 * offsets map, the flat options list and currentTopic are the shared state that every lookup
 * reads.
 */
package app.exam.ui;

import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import app.exam.Question;
import app.helpers.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quiz2.DialogUtils;

public class FlatQuizPanel extends QuizPanel {
    protected String currentTopic = "";
    /**
     * Maps each topic to the number of options placed before it, so offset plus a 1-based index
     * gives a 1-based position in options.
     */
    protected Map offsets;
    /**
     * Sum of all topic counts, which is the size options reaches once build has run.
     */
    protected int total;
    List options;
    /**
     * The one option drawn with a focus border, kept so it can be cleared before another option
     * gains focus.
     */
    protected OptionView focusedOption = null;
    
    public FlatQuizPanel(ExamScreenHost host, Map topics) {
        super(host, topics);
        build();
    }

    private void build() {
        host.getContext();
        offsets = new HashMap();
        total = 0;

        // Both loops walk the same keySet of an unchanged map, so the offsets recorded here follow
        // the order in which options are appended below. Example: counts A=3 then B=2 give offsets
        // A=0 and B=3, and total 5.
        for (Object k : topicCounts.keySet()) {
            final String topic = (String) k;
            offsets.put(topic, total);
            total += (Integer) topicCounts.get(topic);
        }
        // generate options
        options = new ArrayList();
        int index = 0;
        for (Object k : topicCounts.keySet()) {
            final String topic = (String) k;
            int count = (int) topicCounts.get(topic);
            List groupOptions = new ArrayList();
            for (int i = 0; i < count; i++) {
                // index is incremented before use, so labels run from 1 to total across all topics
                // instead of restarting per topic; in the example, B's options show 4 and 5.
                index++;
                final OptionView option = createOptionView(index);
                groupOptions.add(option);
                // opIndex is the position inside the topic, so a click reports a topic-relative
                // 1-based label: B's first option reports 1, not 4.
                final int opIndex = i;
                // listen to click
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // focus lock position
                        onOptionClicked(option, topic, opIndex + 1);
                    }
                });
            }
            options.addAll(groupOptions);
        }

        //build quiz panel
        int columnCount = getColumnCount();
        // Each cell takes an equal share of the row, e.g. 0.25 for four items per row.
        float width = 1f / getItemsPerRow();
        // Converts the spacing from density-independent units to pixels; density 2 and a spacing
        // of 4 give 8 px, used both for the margins and by the row builder.
        int size = (int) (ScreenUtils.getDensity() * QuizPanel.optionSpacing);
        LinearLayout.LayoutParams param
                = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(size, size, size, size);
        // The row helper gets its own list instead of the options field itself.
        List ops = new ArrayList();
        for (OptionView op : (List<OptionView>) options) {
            ops.add(op);
        }
        DialogUtils.addViewsInRows(optionsContainer, ops, width, param, columnCount, size);
    }

    private void onOptionClicked(OptionView opt, String topic, int olabel) {
        // is option accessible
        if (!host.navigateTab(topic, olabel)) {
            return;
        }

        setTopic(topic);
        // revoke focus
        if (focusedOption != null) {
            focusedOption.setIsFocused(false);
        }
        // give focus
        opt.setIsFocused(true);
        focusedOption = opt;
    }
    
    @Override
    public Pair getAttemptCount() {
        // Returns (attempted, total) over every option in the panel, not only those of the current
        // topic.
        List attempteds = options;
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
        // Nothing can be focused until a click or showAndFocus has set a topic.
        if (topic == null || topic.length() == 0) {
            return;
        }

        if (focusedOption != null) {
            focusedOption.setIsFocused(false);
        }

        //get option index
        int position = globalIndexOfCurrent(index);
        ((OptionView) options.get(position - 1)).setIsFocused(true);
        // index is 1-based inside currentTopic; with offsets A=0 and B=3, index 2 in B gives
        // position 5, which is list element 4.
        focusedOption = (OptionView) options.get(position - 1);
    }
    
    @Override
    public void showAndFocus(String topic, int oindex) {
        // Unlike focusInCurrentTopic, no current topic is needed here, because the argument sets
        // it.
        if (focusedOption != null) {
            focusedOption.setIsFocused(false);
        }
        setTopic(topic);
        // focus option
        int position = globalIndexOfCurrent(oindex);
        ((OptionView) options.get(position - 1)).setIsFocused(true);
        focusedOption = (OptionView) options.get(position - 1);
    }
    
    @Override
    public void refreshOption(String topic, int ol, Question q, boolean onlyCorrectMark) {
        //get option
        int position = globalIndexFor(topic, ol);
        // ol is the topic-relative label; globalIndexFor adds the topic's offset to reach the flat
        // position.
        OptionView option = (OptionView) options.get(position - 1);
        // With the mark off, the stored score is kept but not drawn.
        option.setAddMark(onlyCorrectMark);
        if (onlyCorrectMark) {
            option.setScore((float) q.getScore());
        }
        option.setAttempted(q.isAttempted());
        // setAttempted already invalidates the option; the label is then recounted over all
        // options.
        updateAttemptText();
    }

    @Override
    public void refreshOptionWithTime(String topic, int ol, Question q, boolean withTimeSpent) {

        //get option
        int position = globalIndexFor(topic, ol);
        OptionView option = (OptionView) options.get(position - 1);

        // show/hide time spent on page
        option.setAddMark(withTimeSpent);
        if (withTimeSpent) {
            option.setScore((float) q.getScore());
            option.setTimeSpent(q.getTimeSpent());

        }
        // This variant redraws the option but leaves the attempt label unchanged.
        option.setAttempted(q.isAttempted());
        option.invalidate();
    }
    
    //calculate the global position for a given page index
    public int globalIndexOfCurrent(int index0) {
        // Unboxes the stored offset; currentTopic must be a key, or unboxing the null result
        // throws NullPointerException.
        return (int) offsets.get(currentTopic) + index0;
    }

    //calculate the global position for a page index within the given topic
    public int globalIndexFor(String topic, int index0) {
        return (int) offsets.get(topic) + index0;
    }

    public void updateAttemptText() {
        String topic = currentTopic;
        if (topic == null || topic.length() == 0) {
            return;
        }
        List options_ = options;
        int len = options_.size();
        int attempteds = 0;
        for (OptionView ov : (List<OptionView>) options_) {
            attempteds += (ov.getAttempted()) ? 1 : 0;
        }
        // Shows the count over all topics, e.g. "Attempt: 2/5".
        attemptLabel.setText("Attempt: " + attempteds + "/" + len);
        attemptLabel.invalidate();
    }

    protected void setTopic(String topic) {
        currentTopic = topic;
    }
}
