/*
 * Stands in for material the user may not open. Its view shows a fixed locked notice and a button
 * that starts the activation activity. setMaterial and release do nothing, since there is no
 * content to load or free.
 */
package app.lecture;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import app.exam.LectureFile;

public class LockedView extends TutorView {


    public LockedView(StudyHost host) {
        super(host);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(host.getContext()).inflate(R.layout.study_locked, null);
        RoundButton button = view.findViewById(R.id.btnOpen);
        TextView textView = view.findViewById(R.id.lblMessage);
        textView.setText("This study material is currently locked. To access it, you will need an activation key. Please proceed with activation to unlock and explore this educational content.");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting from the host's activity rather than a plain context means no new-task
                // flag is needed on the intent.
                Intent intent = new Intent(host.getActivity(), ProActActivity.class);
                host.getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void setMaterial(LectureFile material) {}

    @Override
    public void release() {}
}
