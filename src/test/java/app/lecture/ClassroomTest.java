/*
 * Walks a newly registered user through the classroom. Starting from the home screen's second
 * card, it downloads the subject's seven files and then steps with Next through each lecture kind,
 * checking what each one shows or records. setUp clears the static singletons of the lecture
 * repository, preferences, database and settings, and tearDown turns activation back off.
 * openSubject is the common path into a subject and keeps the classroom's controller in a field,
 * so a test can resume that screen later and read its progress ring. find and webHtml are static
 * and are also used by other test classes.
 */
package app.lecture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.ClassroomActivity;
import com.gallatec.qualera.ClassroomSubjectActivity;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.ScreenText;
import com.gallatec.qualera.StartFlowTest;
import com.gallatec.qualera.StartActivity;
import com.qualera.db.AppDB;
import com.qualera.db.AppSettings;
import com.qualera.db.Progress;
import com.zenvotro.nicev.NicePdfViewer;
import com.zenvotro.nicev.RoundIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import app.attrs.FullscreenVideoActivity;
import app.exam.LectureFile;
import app.helpers.Preferences;
import quiz.AppServices;
import quiz.ExamPracticeTest;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom from the home screen: download a subject's materials, study each kind of lecture,
 * take the lecture test, and see the progress on the subject's ring.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
    /**
     * Stub server started per test, answering the requests the screens make.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // each test starts as a new user: no classroom built, no saved values
        ReflectionHelpers.setStaticField(AppServices.class, "lectureRepo", null);
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDB.class, "instance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        // Two tests set activated directly on the settings object; it is cleared here before the
        // server stops.
        AppSettings.getInstance().activated = false;
        backend.stop();
    }

    /**
     * Depth-first search for the first view of the given type; when text is non-null, the view
     * must also be a TextView whose text contains it. A node is tested before its children, and
     * null is returned when nothing matches. For example, find(root, Button.class, "Next") returns
     * the first Button reading Next in tree order.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null
                || (view instanceof TextView && ((TextView) view).getText().toString().contains(text)))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the first WebView under root. If
     * there is no WebView or nothing has been loaded yet, this throws instead of returning.
     */
    static String webHtml(View root) {
        WebView web = find(root, WebView.class, null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Set by openSubject, so a test can pause and resume the classroom after studying and make its
     * list show fresh progress.
     */
    private ActivityController<ClassroomActivity> classroomController;

    /** Home card → classroom → the subject's materials downloaded → the subject opened. */
    private ActivityController<ClassroomSubjectActivity> openSubject() {
        // Registration ends on the home screen, where the card at index 1 opens the classroom.
        StartActivity start = StartFlowTest.register("Ada Obi", "ada@example.com");
        ViewGroup cards = start.findViewById(R.id.cardListLayout);
        cards.getChildAt(1).performClick();
        Intent open = shadowOf(start).getNextStartedActivity();
        classroomController = Robolectric.buildActivity(ClassroomActivity.class, open).setup();
        ClassroomActivity classroom = classroomController.get();
        RecyclerView subjects = classroom.findViewById(R.id.recycler);
        // The list counts as ready only with an adapter, one laid-out row and a non-empty title,
        // so the wait cannot pass on a row bound before the data arrives.
        Backend.waitFor(() -> subjects.getAdapter() != null
                && ExamPracticeTest.laidOut(subjects).getChildCount() == 1
                && ((TextView) subjects.getChildAt(0).findViewById(R.id.title_label)).length() > 0);

        // download the subject's materials from the server
        subjects.getChildAt(0).findViewById(R.id.materialsBtn).performClick();
        // Materials are saved under the app's files directory in lecture/physics. The wait ends
        // once the notes file exists and the download manager is no longer busy, after which
        // exactly seven files are expected.
        File folder = new File(classroom.getFilesDir(), "lecture/physics");
        Backend.waitFor(() -> new File(folder, "projectile_notes.txt").exists() && !quiz.DownloadManager.busy);
        assertEquals(7, folder.list().length);

        // Tapping the row itself, not its materials button, opens the subject.
        subjects.getChildAt(0).performClick();
        Intent study = shadowOf(classroom).getNextStartedActivity();
        assertEquals(ClassroomSubjectActivity.class.getName(), study.getComponent().getClassName());
        return Robolectric.buildActivity(ClassroomSubjectActivity.class, study).setup();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void newUserStudiesTheSubjectAndTakesItsTest() throws Exception {
        ActivityController<ClassroomSubjectActivity> subjectController = openSubject();
        ClassroomSubjectActivity subject = subjectController.get();
        RecyclerView subjects = classroomController.get().findViewById(R.id.recycler);
        View root = subject.findViewById(R.id.studyContainer);

        // the PDF, read to its second page by a tap on the middle of Next, which lies whole on an upright phone
        Backend.waitFor(() -> find(root, TextView.class, "1 / 2") != null);
        assertTrue(ScreenText.tap(subject, find(root, Button.class, "Next")));
        NicePdfViewer pdf = find(root, NicePdfViewer.class, null);
        // getCurrentPage is zero-based, so 1 is the second page.
        assertEquals(1, pdf.getCurrentPage());
        // the Tutor button beside it opens the tutor
        assertTrue(ScreenText.tap(subject, subject.findViewById(R.id.chatic)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.inputField) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // The notes file is kept to read its stats now and its progress at the end; pageNumber
        // counts from 1, so 2 matches index 1 above.
        LectureFile notes = subject.getController().getFileSource().current();
        assertEquals(2, subject.getController().getStats(notes).pageNumber);
        Thread.sleep(1100);

        // the HTML page and the image
        subject.findViewById(R.id.btnNext).performClick();
        // Each btnNext steps to the next material in turn: HTML, image, audio, video, spreadsheet,
        // locked notes, then the test.
        assertTrue(webHtml(root).contains("Motion in a straight line"));
        subject.findViewById(R.id.btnNext).performClick();
        // The image is shown inline as a base64 data URI inside an img tag.
        assertTrue(webHtml(root).contains("<img") && webHtml(root).contains("base64"));

        // the audio, played to its end
        subject.findViewById(R.id.btnNext).performClick();
        WebView audio = find(root, WebView.class, null);
        assertTrue(webHtml(root).contains("lecture_intro.wav"));
        // Advancing the main looper five seconds lets the screen poll the page; each poll
        // evaluates elapsedTime; and waits for the value in a callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("elapsedTime;", shadowOf(audio).getLastEvaluatedJavascript());
        // A null value must be ignored; the later value "2" is stored as 2.0 seconds of watched
        // time.
        shadowOf(audio).getLastEvaluatedJavascriptCallback().onReceiveValue("null"); // the page not yet ready
        shadowOf(audio).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(2.0, subject.getController().getCurrentStats().videoTime, 0.0);

        // the video, watched to its end full screen
        subject.findViewById(R.id.btnNext).performClick();
        VideoView video = find(root, VideoView.class, null);
        assertTrue(shadowOf(video).getVideoPath().endsWith("trolley_experiment.mp4"));
        // Full screen hands playback to another activity. Its duration is set to 2000 ms and it is
        // seeked to the end, so 2000 ms comes back as 2.0 seconds once its result is delivered to
        // the subject screen.
        subject.findViewById(R.id.btnFullscreen).performClick();
        Intent fullscreen = shadowOf(subject).getNextStartedActivity();
        FullscreenVideoActivity player = Robolectric.buildActivity(FullscreenVideoActivity.class, fullscreen).setup().get();
        VideoView playerView = find(player.getWindow().getDecorView(), VideoView.class, null);
        shadowOf(playerView).setDuration(2000);
        playerView.seekTo(2000);
        player.finish();
        shadowOf(subject).receiveResult(fullscreen, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(2.0, subject.getController().getCurrentStats().videoTime, 0.0);

        // the spreadsheet, saved where the user picks
        subject.findViewById(R.id.btnNext).performClick();
        // Export asks for a save location through the create-document picker, which suggests the
        // file name.
        subject.findViewById(R.id.export).performClick();
        Intent save = shadowOf(subject).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("Trolley_readings.csv", save.getStringExtra(Intent.EXTRA_TITLE));
        Uri full = Uri.parse("content://documents/full.csv");
        // The first save goes to a stream where every write throws, so the screen must report the
        // failure in a toast.
        shadowOf(subject.getContentResolver()).registerOutputStream(full, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("no space left");
            }
        });
        shadowOf(subject).receiveResult(save, Activity.RESULT_OK, new Intent().setData(full));
        assertEquals("File could not be saved.", ShadowToast.getTextOfLatestToast());
        subject.findViewById(R.id.export).performClick();
        save = shadowOf(subject).getNextStartedActivity();
        Uri picked = Uri.parse("content://documents/trolley.csv");
        // The one-element array lets the anonymous stream record that close was called; the saved
        // copy must start with the CSV header and be closed.
        boolean[] closed = {false};
        ByteArrayOutputStream copy = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        shadowOf(subject.getContentResolver()).registerOutputStream(picked, copy);
        shadowOf(subject).receiveResult(save, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(copy.toString().startsWith("time_s,distance_m") && closed[0]);

        // the locked notes lead to activation
        subject.findViewById(R.id.btnNext).performClick();
        // Opening the locked notes without activation leads to the activation screen.
        subject.findViewById(R.id.btnOpen).performClick();
        assertEquals(ProActActivity.class.getName(), shadowOf(subject).getNextStartedActivity().getComponent().getClassName());

        // the test: refused before activation
        subject.findViewById(R.id.btnNext).performClick();
        subject.findViewById(R.id.start_btn).performClick();
        // Before activation, starting the test shows a dialog asking for a key.
        assertTrue(Backend.latestDialogMessage().contains("activation key is required"));
        ShadowDialog.getLatestDialog().dismiss();

        // past the activation check: answer, move forward and back, submit
        AppSettings.getInstance().activated = true;
        subject.findViewById(R.id.start_btn).performClick();
        // The questions appear after a short delay, so the main looper is advanced 300 ms before
        // the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView label = subject.findViewById(R.id.questionLabel);
        assertEquals("Question 1 of 3", label.getText().toString());
        LinearLayout options = subject.findViewById(R.id.optionsContainer);
        // Options are picked by position, and moving back and forward must keep the same three
        // questions and their numbering.
        options.getChildAt(1).findViewById(R.id.optionButton).performClick();
        subject.findViewById(R.id.nextButton).performClick();
        assertEquals("Question 2 of 3", label.getText().toString());
        options.getChildAt(0).findViewById(R.id.optionButton).performClick();
        subject.findViewById(R.id.prevButton).performClick();
        assertEquals("Question 1 of 3", label.getText().toString());
        subject.findViewById(R.id.nextButton).performClick();
        subject.findViewById(R.id.nextButton).performClick();
        assertEquals("Question 3 of 3", label.getText().toString());
        options.getChildAt(3).findViewById(R.id.optionButton).performClick();
        // Submitting asks for confirmation; the report dialog then shows 67%, which is two of
        // three answers right, rounded.
        subject.findViewById(R.id.submitButton).performClick();
        Backend.clickPositive();
        shadowOf(Looper.getMainLooper()).idle();
        View report = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RoundIndicator score = report.findViewById(R.id.scoreIndicator);
        assertEquals("67%", score.getText());
        ShadowDialog.getLatestDialog().dismiss();

        // back on the test's page: the first and best attempts
        subject.getOnBackPressedDispatcher().onBackPressed();
        Backend.waitFor(() -> find(root, TextView.class, "Best Attempt (#1)") != null);
        assertTrue(find(root, TextView.class, "First Attempt") != null);

        // the subject's ring: seven of the eight materials are complete
        Progress pdfProgress = subject.getController().getProgressByFile().get(notes);
        assertTrue(pdfProgress.correct >= 1 && pdfProgress.lastAnswer.contains("\"page_view_count\":2"));
        // Stopping the subject and resuming the classroom refreshes the list; seven of eight
        // complete is 87.5%, shown as 87%.
        subjectController.pause().stop();
        classroomController.pause().resume();
        Backend.waitFor(() -> "87%".equals(((RoundIndicator) ExamPracticeTest.laidOut(subjects)
                .getChildAt(0).findViewById(R.id.accent_ring)).getText()));
    }

    @Test
    public void reopenedNotesShowThePageWhereReadingStopped() {
        // Reads to page two, then destroys the screen, so that a fresh subject screen must reopen
        // the notes where reading stopped.
        ActivityController<ClassroomSubjectActivity> first = openSubject();
        View root = first.get().findViewById(R.id.studyContainer);
        Backend.waitFor(() -> find(root, TextView.class, "1 / 2") != null);
        find(root, Button.class, "Next").performClick();
        first.pause().stop().destroy();

        // Built with no intent, so the screen has no launch extras and must find the subject and
        // page from stored state.
        ClassroomSubjectActivity again = Robolectric.buildActivity(ClassroomSubjectActivity.class).setup().get();
        View root2 = again.findViewById(R.id.studyContainer);
        Backend.waitFor(() -> find(root2, TextView.class, "2 / 2") != null);
        assertEquals(1, find(root2, NicePdfViewer.class, null).getCurrentPage());
    }

    @Test
    public void aTestWithAFixedNumberOfQuestionsAsksThatMany() {
        // Stored lecture state points the physics subject at its test file, so the subject opens
        // on the test page.
        Preferences.getInstance().putString("lecture_state_data", "{\"physics\":\"phy-motion-test\"}");
        AppSettings.getInstance().activated = true;
        ClassroomSubjectActivity subject = openSubject().get();
        // QuestionNumber is a string on the current file's test attributes; setting it to 2 before
        // the page is read limits the run to two questions.
        subject.getController().getFileSource().current().testAttribute.QuestionNumber = "2";
        View root = subject.findViewById(R.id.studyContainer);
        // Waits for the test page's question-count line before starting.
        Backend.waitFor(() -> find(root, TextView.class, "Number of Question") != null);
        subject.findViewById(R.id.start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Question 1 of 2", ((TextView) subject.findViewById(R.id.questionLabel)).getText().toString());
    }
}
