package app.exam.ui;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import app.exam.ExamResult;
import app.exam.ExamSession;
import app.exam.Question;

/**
 * What an exam screen needs from the screen that hosts it (TestFragment for lecture tests).
 */
public interface ExamHost {

    ExamSession getLecture();

    AppCompatActivity getHostActivity();

    TestOptions getOptions();

    /**
     * The picture the result slip carries, or null.
     */
    Bitmap getHelpImage();

    void onQuestionChanged(Question currentQuestion);

    void onResultReady(ExamResult result);

    /**
     * Called when the examinee leaves the exam.
     */
    void reload();
}
