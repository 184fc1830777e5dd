/*
 * Contract for the activity hosting the study views: it supplies the LectureController, context
 * and progress session, and takes percentage progress and reload requests from views such as
 * PdfPageView and TestFragment.
 */
package app.lecture;

import android.app.Activity;
import android.content.Context;

import app.callbacks.ResultCallback;
import app.exam.Config;
import app.exam.ExamSession;
import app.exam.LectureFile;
import app.exam.ui.TestOptions;

public interface StudyHost {

    void setLecture(ExamSession lecture, TestOptions options);
    void updateProgress(int percentage);
    void reload();
    LectureController getController();

    Context getContext();

    Activity getActivity();
    Config getProgressSession();

    void openItem(ResultCallback listener,int mode);
    void openNote(LectureFile lectureFile);
}
