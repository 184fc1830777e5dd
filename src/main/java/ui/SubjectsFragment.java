/*
 * Builds a scrolling column of rows, one for each QuestionSet2 in the current section, and ties
 * each row's widgets directly to that subject object. onCreateView reads the shared
 * ButtonStateHolder.currentContent and passes each subject to createRow. createRow builds a check
 * box above a strip holding two spinners and a topics button, and every listener writes the user's
 * choice back into the subject at once. The strip's controls are usable only while the subject is
 * selected. chooseTopics replaces the subject's topic list only when OK is pressed.
 */
package ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.helpers.ButtonStateHolder;
import quiz.ContentInfo;
import quiz.QuestionSet2;

/**
 * The subject tab of SubjectActivity: one row per subject of the current section of
 * ButtonStateHolder.currentContent, with a check box that selects it, the season to take (or
 * RANDOM, all seasons mixed), the number of questions and, where the subject has topics, the
 * topics to keep. Compulsory subjects stay selected. Changes go straight into the QuestionSet2
 * objects, which ContentInfo.createSession reads.
 */
public class SubjectsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels, since density is pixels per dp. At density 2.0 this gives 24
        // px; at 1.33 it gives 15.96, which the cast truncates to 15.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        scroll.addView(list);

        ContentInfo info = ButtonStateHolder.currentContent;
        // With no content or no current section, the fragment shows an empty scrolling area
        // instead of reading fields through a null.
        if (info == null || info.currentSet == null) return scroll;
        for (QuestionSet2 subject : info.currentSet.subjects)
            list.addView(createRow(context, subject, pad));
        return scroll;
    }

    /**
     * The row is vertical: the check box sits above a horizontal strip whose children are, in
     * order, the season spinner, the count spinner and the topics button. setRowEnabled toggles
     * every child of that strip.
     */
    private View createRow(final Context context, final QuestionSet2 subject, int pad) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Half the padding goes above and half below each row, so two neighbouring rows end up one
        // full pad apart.
        row.setPadding(0, pad / 2, 0, pad / 2);

        CheckBox check = new CheckBox(context);
        check.setText(subject.name);
        check.setTextSize(18);
        check.setChecked(subject.selected);
        // A compulsory subject's box cannot be changed from the screen, so it keeps whatever
        // subject.selected already holds.
        check.setEnabled(!subject.compulsory);
        row.addView(check);

        LinearLayout choices = new LinearLayout(context);
        choices.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(choices);

        // The list is copied into an ArrayList because Arrays.asList has a fixed size, and the add
        // below would throw UnsupportedOperationException on it.
        List<String> seasons = new ArrayList<>(Arrays.asList(subject.subsets));
        // RANDOM is appended last, so its position equals subsets.length. That position is what
        // selectSubset receives when RANDOM is picked.
        if (subject.hasMultipleSubsets()) seasons.add("RANDOM");
        final Spinner seasonSpinner = addSpinner(context, choices, seasons.toArray(new String[0]));
        // Clamps the saved index to the last entry. For example, three seasons plus RANDOM give
        // four entries, so an index of 5 shows RANDOM at position 3.
        seasonSpinner.setSelection(Math.min(subject.getSubsetIndex(), seasons.size() - 1));
        seasonSpinner.setOnItemSelectedListener(new Picked() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subject.selectSubset(position);
            }
        });

        final Spinner countSpinner = addSpinner(context, choices, subject.getCountOptions());
        // Math.max keeps a negative index, such as -1, from becoming an invalid spinner position;
        // the first option is shown instead.
        countSpinner.setSelection(Math.max(0, subject.getCountIndex()));
        countSpinner.setOnItemSelectedListener(new Picked() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subject.selectCount(position);
            }
        });

        final Button topics = new Button(context);
        topics.setText("Topics");
        // GONE removes the button from the strip's layout entirely. chooseTopics reads
        // getTopicNames().length, so the button must not be reachable when the names are null.
        topics.setVisibility(subject.getTopicNames() == null ? View.GONE : View.VISIBLE);
        topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTopics(context, subject);
            }
        });
        choices.addView(topics);

        // The enabled state is set before the listener is attached. setChecked was also called
        // before that, so only later taps reach the listener.
        setRowEnabled(choices, subject.selected);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is written straight into the shared subject, so nothing else has to
                // copy it back later.
                subject.selected = isChecked;
                setRowEnabled(choices, isChecked);
            }
        });
        return row;
    }

    private static void setRowEnabled(LinearLayout choices, boolean enabled) {
        for (int i = 0; i < choices.getChildCount(); i++)
            choices.getChildAt(i).setEnabled(enabled);
    }

    private static Spinner addSpinner(Context context, LinearLayout parent, String[] items) {
        Spinner spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A width of 0 with weight 1 makes the two spinners split the strip's leftover width
        // equally. The topics button keeps its own wrap-content width.
        parent.addView(spinner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return spinner;
    }

    /**
     * The kept topics are the checked ones. Leaving every topic checked, or none, means no filter.
     */
    private static void chooseTopics(Context context, final QuestionSet2 subject) {
        // The names are non-null here only because the button is hidden when getTopicNames()
        // returns null.
        final String[] names = subject.getTopicNames();
        final boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++)
            checked[i] = subject.getTopicList().contains(names[i]);
        new AlertDialog.Builder(context)
                .setTitle(subject.name)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Kept names follow the order of names, not the order in which they were
                    // clicked.
                    List<String> kept = new ArrayList<>();
                    for (int i = 0; i < names.length; i++)
                        if (checked[i]) kept.add(names[i]);
                    subject.setTopicList(kept);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Supplies an empty onNothingSelected, so the two spinner listeners above only have to
     * override onItemSelected.
     */
    private abstract static class Picked implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
