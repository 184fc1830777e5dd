/*
 * Settings screen for the shared ContentInfo in ButtonStateHolder.currentContent: exam mode,
 * question and option shuffling, and the exam timer. bindViews loads the stored values into the
 * views and attaches listeners that write each change straight back into that object. The time
 * picker and mode spinner are given their stored values only after the listeners exist, so those
 * listeners run once on the stored settings.
 */
package app.quiz2;

import com.gallatec.qualera.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import app.helpers.ArrayUtil;
import app.helpers.ButtonStateHolder;
import app.helpers.MathUtil;
import quiz.ContentInfo;

/**
 * Edits ButtonStateHolder.currentContent in place; each change takes effect immediately with no
 * separate save step.
 */
public class SettingsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View view)
    {
        final ContentInfo info = ButtonStateHolder.currentContent;
        // The spinner lists ContentInfo.MODES, so a selected position maps straight back to
        // MODES[position].
        ArrayAdapter adapter = ArrayUtil.createSpinnerAdapter(view.getContext(), ContentInfo.MODES);
        TextView examHint = (TextView) view.findViewById(R.id.txtExamHint);
        Spinner mode = (Spinner) view.findViewById(R.id.spnExamMode);
        mode.setAdapter(adapter);

        final View timeRow = view.findViewById(R.id.tableRow2);
        final TextView output = (TextView) view.findViewById(R.id.txtTimer);
        final TimePicker time = (TimePicker) view.findViewById(R.id.timePicker);
        time.setIs24HourView(true);

        final CheckBox qshuffle = (CheckBox) view.findViewById(R.id.chkShuffleQuestion);
        final CheckBox ashuffle = (CheckBox) view.findViewById(R.id.chkShuffleOption);
        qshuffle.setChecked(info.shuffleQuestion);
        ashuffle.setChecked(info.shuffleOption);

        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mode is kept as a string and compared with the enum names; Study hides the
                // timer rows, and each mode shows its own hint, with any mode other than Practice
                // or Study getting the mock hint.
                info.examMode = ContentInfo.MODES[position];
                if (info.examMode.equals(ContentInfo.ContentMode.Study.toString())) {
                    timeRow.setVisibility(View.GONE);
                    time.setVisibility(View.GONE);
                } else {
                    timeRow.setVisibility(View.VISIBLE);
                    time.setVisibility(View.VISIBLE);
                }

                if (info.examMode.equals(ContentInfo.ContentMode.Practice.toString())) {
                    examHint.setText(R.string.hint_exam_practice);
                } else if (info.examMode.equals(ContentInfo.ContentMode.Study.toString())) {
                    examHint.setText(R.string.hint_exam_study);
                } else {
                    examHint.setText(R.string.hint_exam_mock);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        qshuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.shuffleQuestion = isChecked;
            }
        });

        ashuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.shuffleOption = isChecked;
            }
        });

        time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Both values are non-negative, so the sum is zero only at 0:00; a zero timer is
                // refused with a message and examTime keeps its old value.
                if (hourOfDay + minute == 0) {
                    // Setting the stored time below passes through 0:00 at the top of an hour,
                    // before the picker is on screen: that is not the user's choice.
                    if (!view.isAttachedToWindow()) return;
                    String text = getString(R.string.msg_timer_error_info);
                    Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                output.setText(String.format("%s hr %s min", hourOfDay, minute));
                // 1 hr 30 min gives 3600 + 1800 = 5400 seconds before encoding.
                int seconds = hourOfDay * 60 * 60 + minute * 60;
                info.examTime = MathUtil.encodeTime(seconds);
            }
        });

        // Initialize the TimePicker with values from ContentInfo
        int[] timeValues = MathUtil.decodeTime(info.examTime);
        // decodeTime returns hours first, then minutes.
        int hours = timeValues[0];
        int minutes = timeValues[1];
        // Each of these calls fires the time listener, which writes examTime again; after
        // setMinute it holds the stored hours and minutes.
        time.setHour(hours);
        time.setMinute(minutes);
        // Selecting the stored mode after the listener is attached lets it set the timer
        // visibility and hint.
        mode.setSelection(info.getModeIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews(root);
        return root;
    }

}
