/*
 * Feeds a RecyclerView with one row per group key from the LectureController, each row being a
 * breadcrumb header above the files in that group. A group key is a ">"-separated path: its last
 * segment becomes the title, and the earlier segments are rejoined with " > " as a smaller path
 * line. Each row inflates one child view per file, showing a file-type icon, a completion level
 * taken from the file's Progress score, and a flag on the file its owner currently points at.
 * Tapping a file hands it to the ResultCallback and then rebinds every row from the controller's
 * state.
 */
package app.lecture;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultCallback;
import app.exam.LectureFile;
import app.helpers.FileIcons;
import com.zenvotro.nicev.NoteProgressIndicator;
import com.gallatec.qualera.R;
import com.qualera.db.Progress;

import java.util.List;
import java.util.regex.Pattern;

public class PathListAdapter  extends RecyclerView.Adapter {

    LectureController courseData;
    ResultCallback listener;
    public PathListAdapter(LectureController data, ResultCallback listener ) {
        this.courseData = data;
        this.listener =  listener;
    }

    @Override
    public BreadcrumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_file_layout, parent, false);
        return new BreadcrumbHolder(view);
    }

    @Override
    public int getItemCount() {
        // The same group-key list is indexed here, in bindBreadcrumb and in the row click handler,
        // so its order must stay stable between these calls.
        return courseData.getGroupKeys().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BreadcrumbHolder site = (BreadcrumbHolder) holder;
        bindBreadcrumb(site, position);
    }

    public void bindBreadcrumb(BreadcrumbHolder site, int index) {
        String key = courseData.getGroupKeys().get(index);
        // Example: "Unit 1>Week 2>Intro" splits into three crumbs, giving the title "Intro" and
        // the path "Unit 1 > Week 2". A key without ">" yields one crumb, an empty path and a
        // hidden path line.
        String[] crumbs = key.split(Pattern.quote(">"));
        String title = crumbs[crumbs.length - 1];
        String path = "";
        if (crumbs.length > 1) {
            path = crumbs[0];
            for (int i = 1; i < crumbs.length - 1; i++) path += " > " + crumbs[i];
        }
        site.pathText.setText(path);
        site.pathText.setVisibility(path.length() == 0 ? View.GONE : View.VISIBLE);
        site.titleText.setText(title);

        // The file list for the row is looked up with the full, unsplit key.
        List files = courseData.getFilesByGroup().get(key);
        site.bindItems(files);

    }


    public class BreadcrumbHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView pathText;
        public TextView titleText;
        public LinearLayout itemsContainer;

        public BreadcrumbHolder(View view) {

            super(view);
            itemView = view;
            pathText = view.findViewById(R.id.breadcrumbText);
            titleText = view.findViewById(R.id.title);
            itemsContainer = view.findViewById(R.id.studyItems);
            BreadcrumbHolder holder = this;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    String title = courseData.getGroupKeys().get(pos);
                }
            });
        }

        /**
         * Builds one child view per file and attaches a click handler to each.
         */
        public void bindItems(List files) {

            // Holders are recycled, so the children of whichever group was shown before are
            // cleared before new ones are added.
            itemsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(itemsContainer.getContext());
            for (Object obj : files) {

                LectureFile course = (LectureFile) obj;
                Progress stat = courseData.getProgressByFile().get(course);
                View item = inflater.inflate(R.layout.group_file_item, itemsContainer, false);
                TextView titleText = item.findViewById(R.id.studyItemTitle);
                NoteProgressIndicator checkMark = item.findViewById(R.id.checkbox);
                TextView activeFlag = item.findViewById(R.id.flag);

                // Virtual files get the default icon; other files pick an icon from their
                // attribute's file extension.
                if(course.isVirtual()){
                    checkMark.setIcon(FileIcons.getDefaultFileIcon());
                }else {
                    checkMark.setIcon(FileIcons.getIconForFile(course.attribute.FileExtension));
                }

                // The Progress score is read as a percentage and scaled to 0..1, so a score of 75
                // gives a completion level of 0.75.
                checkMark.setCompletionLevel((float) stat.score/100.0f);
                // INVISIBLE rather than GONE keeps the flag's space, so titles stay aligned
                // whether or not the flag shows.
                activeFlag.setVisibility(course.getOwner().current().equals(course) ? View.VISIBLE : View.INVISIBLE);
               titleText.setText(course.title);
                itemsContainer.addView(item);
                // The click handler reads the file back from this tag instead of the loop
                // variable.
                item.setTag(course);


                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LectureFile course = (LectureFile) view.getTag();
                        listener.onResult(course);
                        // Rebinding the whole list redraws every row's icons and flags from the
                        // controller after the listener has run.
                        notifyDataSetChanged();
                    }
                });
            }

        }
    }

}
