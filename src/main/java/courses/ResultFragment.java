package courses;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvotro.nicev.RoundButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import app.helpers.ArrayUtil;

/**
 * The first page of the course recommendation: the candidate picks the four UTME subjects and
 * enters the UTME score; the button shows the courses those results qualify for.
 */
public class ResultFragment extends Fragment {
    private final List<Spinner> subjectSpinners = new ArrayList<>();
    private EditText scoreInput;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView intro = new TextView(requireContext());
        intro.setText("Enter your UTME subjects and score to see the courses you qualify for.");
        layout.addView(intro);

        CourseState state = ((CourseResultsHost) requireActivity()).getCourseState();
        subjectSpinners.clear();
        List<String> subjects = new ArrayList<>(Arrays.asList(CourseState.SUBJECTS));
        for (int i = 0; i < 4; i++) {
            Spinner spinner = new Spinner(requireContext());
            ArrayAdapter<String> adapter = ArrayUtil.createSpinnerAdapter(requireContext(), subjects);
            spinner.setAdapter(adapter);
            String chosen = i < state.subjects.size() ? state.subjects.get(i) : CourseState.SUBJECTS[i];
            spinner.setSelection(Math.max(0, subjects.indexOf(chosen)));
            if (i == 0) spinner.setEnabled(false);
            layout.addView(spinner);
            subjectSpinners.add(spinner);
        }

        scoreInput = new EditText(requireContext());
        scoreInput.setHint("UTME score (0 - " + CourseState.MAX_SCORE + ")");
        scoreInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (state.score >= 0) scoreInput.setText(String.valueOf(state.score));
        layout.addView(scoreInput);

        messageView = new TextView(requireContext());
        messageView.setTextColor(0xFFD32F2F);
        layout.addView(messageView);

        RoundButton button = new RoundButton(requireContext());
        button.setText("Recommend Courses");
        button.setOnClickListener(v -> recommend());
        layout.addView(button);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(layout);
        return scroll;
    }

    private void recommend() {
        CourseResultsHost host = (CourseResultsHost) requireActivity();
        CourseState state = host.getCourseState();
        state.subjects.clear();
        for (Spinner spinner : subjectSpinners) state.subjects.add(spinner.getSelectedItem().toString());
        String scoreText = scoreInput.getText().toString().trim();
        state.score = ArrayUtil.isInteger(scoreText) ? Integer.parseInt(scoreText) : -1;
        String problem = state.validate();
        messageView.setText(problem == null ? "" : problem);
        if (problem != null) return;
        LinkedHashMap results = state.recommend();
        host.showResults(results);
    }
}
