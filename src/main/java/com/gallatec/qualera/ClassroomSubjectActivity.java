package com.gallatec.qualera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.callbacks.ResultCallback;
import app.exam.Config;
import app.exam.ExamSession;
import app.exam.FileSource;
import app.exam.LectureFile;
import app.exam.ui.TestOptions;
import app.lecture.LectureController;
import app.lecture.LectureFragment;
import app.lecture.StudyHost;
import app.lecture.TestFragment;
import quiz.AppServices;

/**
 * The subject opened in the classroom: its lectures one at a time (LectureFragment), and a lecture
 * test (TestFragment) over them while it runs. Progress is loaded before the first lecture shows.
 */
public class ClassroomSubjectActivity extends BaseActivity implements StudyHost {
    private Config config;
    private FileSource source;
    private LectureController controller;
    private LectureFragment lectureFragment;
    private TestFragment testFragment = null;

    @Override
    public String getScreenKey() {
        return "classroom";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_subject);
        config = AppServices.getLectureRepo();
        source = config.navigator;
        setupToolbar(source.name);
        controller = new LectureController(config, source);
        controller.loadProgress(this::showLectures);
    }

    private void showLectures() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        lectureFragment = new LectureFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.studyContainer, lectureFragment, "lecture")
                .commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null && !controller.getProgressByFile().isEmpty()) {
            controller.saveState();
        }
    }

    /**
     * Shows the file: the time since the last change goes to the file shown before it, and the
     * new one counts one more view.
     */
    @Override
    public void openNote(LectureFile lectureFile) {
        LectureFile previous = source.current();
        source.select(lectureFile);
        controller.recordView(previous, null);
        lectureFragment.showCurrentLecture();
    }

    @Override
    public void setLecture(ExamSession lecture, TestOptions options) {
        testFragment = new TestFragment();
        testFragment.setTestData(lecture, options);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.studyContainer, testFragment, TestFragment.defaultTag)
                .addToBackStack(TestFragment.defaultTag)
                .commit();
    }

    /**
     * Leaves the test for the lectures, which show the test's page again with its attempts.
     */
    @Override
    public void reload() {
        if (testFragment == null) {
            return;
        }
        testFragment = null;
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Records a higher completion for the current file and saves it at once.
     */
    @Override
    public void updateProgress(int percentage) {
        if (controller.updateProgress(percentage)) {
            controller.flushRecord(null, null);
        }
    }

    @Override
    public LectureController getController() {
        return controller;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Config getProgressSession() {
        return config;
    }

    @Override
    public void openItem(ResultCallback listener, int requestCode) {
        putCallback(requestCode, listener);
    }
}
