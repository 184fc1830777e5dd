package courses;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The second page of the course recommendation: the courses the entered results qualify for.
 */
public class CourseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        CourseResultsHost host = (CourseResultsHost) requireActivity();
        LinkedHashMap results = host.getCourseResults();
        CourseState state = host.getCourseState();
        TextView header = new TextView(requireContext());
        header.setTypeface(Typeface.DEFAULT_BOLD);
        int count = results == null ? 0 : results.size();
        header.setText(count == 0
                ? "No course in the catalogue matches a score of " + state.score + " with " + String.join(", ", state.subjects) + "."
                : count + " recommended course" + (count == 1 ? "" : "s") + " for a score of " + state.score + ":");
        layout.addView(header);

        if (results != null) {
            for (Object o : results.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                TextView title = new TextView(requireContext());
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(0, pad, 0, 0);
                title.setText(e.getKey().toString());
                layout.addView(title);
                TextView body = new TextView(requireContext());
                body.setText(e.getValue().toString());
                layout.addView(body);
            }
        }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(layout);
        return scroll;
    }
}
