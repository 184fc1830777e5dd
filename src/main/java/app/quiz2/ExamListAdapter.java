/*
 * Binds each ContentInfo to a two-line platform row showing its name and, below it, its section
 * label and question count. A holder's click listener is set once in its constructor, but the
 * content it acts on is reassigned at every bind.
 */
package app.quiz2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.SubjectActivity;

import java.util.List;

import app.helpers.ButtonStateHolder;
import quiz.ContentInfo;

/**
 * The exams of SelectExamActivity, one row per exam section. A tap makes the row's content the
 * current one, loads its question sets and opens SubjectActivity, as the start screen does for a
 * single exam.
 */
public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamHolder> {
    private final List<ContentInfo> items;
    private final Activity activity;

    /**
     * The list is held by reference, not copied; it is read again on every bind and count.
     */
    public ExamListAdapter(List<ContentInfo> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ExamHolder(view);
    }

    @Override
    public void onBindViewHolder(ExamHolder holder, int position) {
        ContentInfo content = items.get(position);
        // Holders are recycled, so this assignment is what makes a tap open the row now shown
        // rather than an earlier one.
        holder.content = content;
        holder.title.setText(content.contentName);
        // Only sectionType 1 counts as objective; any other value reads as theory with
        // theoryCount. For example, sectionType 1 and objectiveCount 40 give "Objective - 40
        // questions".
        String section = content.sectionType == 1 ? "Objective" : "Theory";
        int count = content.sectionType == 1 ? content.objectiveCount : content.theoryCount;
        holder.subtitle.setText(String.format("%s - %s questions", section, count));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ExamHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        ContentInfo content;

        ExamHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped content becomes current before its question sets are loaded and
                    // before SubjectActivity is started.
                    ButtonStateHolder.currentContent = content;
                    content.loadQuestionSets(activity);
                    activity.startActivity(new Intent(activity, SubjectActivity.class));
                }
            });
        }
    }
}
