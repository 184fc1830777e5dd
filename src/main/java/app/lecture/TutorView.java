/*
 * Base for the study panels: subclasses build their view, accept a material and free their
 * resources. getView calls createView once and caches the result.
 */
package app.lecture;

import android.view.View;

import app.exam.LectureFile;

public abstract class TutorView {

    protected StudyHost host;
    protected View view = null;

    public TutorView(StudyHost host) {
        this.host = host;
    }

    public abstract View createView();
    public abstract void setMaterial(LectureFile material);
    public abstract void release();

    public View getView() {
        if(this.view == null) {
            this.view = createView();
        }
        return this.view;
    }
}
