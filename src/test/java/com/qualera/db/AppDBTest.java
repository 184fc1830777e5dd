/*
 * Writes rows through the static save and insert helpers, waits for the background work with
 * drain, then closes the database and clears AppDB.instance. It reads every row back through DAOs,
 * LiveData queries and callback loaders. The helpers waitFor, first and load all idle the main
 * looper until a flag set by a callback turns true, and fail the test after ten seconds. The
 * @After step closes and clears the database again, so the next test gets a new instance.
 */
package com.qualera.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.dao.LectureTest;
import app.dao.TutorChat;
import app.exam.FileSource;
import app.exam.LectureFile;
import app.helpers.BackgroundTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every table is written through the static helpers the app calls, and read back after the
 * database has been closed and opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDBTest {

    /** Waits until every background task started so far has run (the tasks run one after another). */
    private static void drain() {
        // A no-op task is queued behind everything already queued. Its onPostExecute sets the flag
        // only after all earlier tasks have finished.
        final boolean[] done = {false};
        new BackgroundTask(new BackgroundTask.TaskCallback() {
            public void onPreExecute() { }
            public void doInBackground() { }
            public void onPostExecute() { done[0] = true; }
        }).execute();
        waitFor(done);
    }

    private static void waitFor(boolean[] done) {
        // The deadline is ten seconds from now. Idling runs posted callbacks, and yielding gives
        // background threads a chance to progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Reached either when the flag is set or when the deadline passes; only in the second case
        // does the assertion fail.
        assertTrue("background work did not finish", done[0]);
    }

    /** The first value a LiveData query delivers. */
    private static <T> T first(LiveData<T> live) {
        final Object[] value = new Object[1];
        final boolean[] done = {false};
        Observer<T> observer = v -> { value[0] = v; done[0] = true; };
        // observeForever needs no lifecycle owner. The observer is removed after the first value,
        // so later emissions do not reach a finished test.
        live.observeForever(observer);
        waitFor(done);
        live.removeObserver(observer);
        return (T) value[0];
    }

    /**
     * Hands the loader a callback that stores the result and raises the flag. Taking the call as a
     * Consumer lets each loader keep its own signature; the round loader, for example, takes
     * cb::onResult.
     */
    private static Object load(java.util.function.Consumer<app.callbacks.ResultCallback> call) {
        final Object[] value = new Object[1];
        final boolean[] done = {false};
        call.accept(v -> { value[0] = v; done[0] = true; });
        waitFor(done);
        return value[0];
    }

    /**
     * Closing alone would leave the static instance in place. Clearing it makes the next
     * getInstance open the database anew, so the checks read what was persisted rather than what
     * is cached in memory.
     */
    private static void reopen() {
        AppDB.getInstance().close();
        AppDB.instance = null;
    }

    @After
    public void closeDatabase() {
        reopen();
    }

    /**
     * The entry's code becomes the key read back later: the progress row's key is BIO-1.
     */
    private static LectureFile lectureFile(String code) {
        Map source = new HashMap();
        source.put("id", "BIO");
        Map entry = new HashMap();
        entry.put("code", code);
        entry.put("title", "Cells");
        return new LectureFile(entry, new FileSource(source, null));
    }

    @Test
    public void everyTableKeepsWhatWasWrittenAfterReopening() {
        Notice notice = new Notice();
        notice.hash = "n1";
        notice.title = "Mock exam on Friday";
        notice.category = "news";
        notice.body = "Bring a pencil";
        Notice.saveOne(notice, null);

        Breadcrumb bookmark = new Breadcrumb();
        bookmark.level1 = "q-hash";
        bookmark.level2 = "Sample Exam";
        bookmark.level4 = "Biology";
        bookmark.rawPath = "Q12";
        bookmark.timestamp = 1700000000L;
        Breadcrumb.insertOne(bookmark, null);

        Progress.syncProgress(Arrays.asList(lectureFile("BIO-1")), null);
        // The lambda sets bestScore to 80 on the found or created test. The score is read back
        // through loadByMaterialCode.
        LectureTest.findOrCreate(lectureFile("BIO-T1"), t -> ((LectureTest) t).bestScore = 80, null);

        Map row = new HashMap();
        for (String key : new String[]{"name", "username", "platform", "country", "state", "school"}) {
            row.put(key, "Ada");
        }
        // The round is stored as 3.0 and must be found by loadByRound(3).
        row.put("round", 3.0);
        row.put("results", "{}");
        row.put("total_score", 42.5);
        row.put("total_time", 300.0);
        StudentResult.saveAll(Arrays.asList(row), null);

        TutorChat chat = new TutorChat();
        chat.threadCode = "GENERAL";
        chat.materialCode = "HOME";
        chat.message = "What is osmosis?";
        TutorChat.saveAll(Arrays.asList(chat), null);

        // Two uses of the same key must leave a single row with a count of 2.
        DataSync.recordUse("home");
        DataSync.recordUse("home");

        NotificationItem record = new NotificationItem();
        record.contentName = "Sample Exam";
        record.examType = "Objective";
        record.examMode = "Practice";
        record.totalScore = 3;
        record.subjects = "Biology";
        record.entryDate = 1700000000L;
        NotificationItem.insert(record);

        // A second score for the same tag and subject replaces the first.
        ScoreEntry score = new ScoreEntry();
        score.tag = "Practice";
        score.subject = "Biology";
        score.score = 2;
        ScoreEntry.insert(score);
        ScoreEntry better = new ScoreEntry();
        better.tag = "Practice";
        better.subject = "Biology";
        better.score = 4;
        ScoreEntry.insert(better);

        AppSettings settings = AppSettings.getInstance();
        settings.name = "Ada Obi";
        settings.email = "ada@example.com";
        AppSettings.save(settings, null);

        Message.save("hello assistant", null);
        // Every write above passed a null callback or none at all, so drain is the only wait
        // before the database is closed.
        drain();

        reopen();
        AppDB db = AppDB.getInstance();

        List<Notice> notices = (List<Notice>) first(db.getLectureRepository().getAllLive());
        assertEquals("Mock exam on Friday", notices.get(0).title);
        assertEquals("Q12", first(db.getBookmarkDao().getAllLive()).get(0).rawPath);
        Progress progress = db.getProgressDao().getAll().get(0);
        assertEquals("BIO-1", progress.key);
        LectureTest test = (LectureTest) load(cb -> LectureTest.loadByMaterialCode("BIO-T1", cb));
        assertEquals(80, test.bestScore);
        // loadByRound takes a different callback type, so the ResultCallback is adapted through
        // cb::onResult.
        List<StudentResult> results = (List<StudentResult>) load(cb -> StudentResult.loadByRound(3, cb::onResult));
        assertEquals(42.5, results.get(0).totalScore, 0.001);
        List<TutorChat> chats = (List<TutorChat>) load(cb -> TutorChat.loadRecent("GENERAL", cb));
        assertEquals("What is osmosis?", chats.get(0).message);
        assertEquals(2, db.getUsageDao().findByKey("home").count);
        assertEquals("Sample Exam", db.getNotificationDao().getAll().get(0).contentName);
        // One row left with score 4 shows that the second insert replaced the first.
        assertEquals(1, db.getScoreDao().getAll().size());
        assertEquals(4, db.getScoreDao().findByTagAndSubject("Practice", "Biology").score, 0.001);
        assertEquals("Ada Obi", db.getAppSettingsDao().getFirst().name);
        // The saved message is read back among the messages not yet sent.
        assertEquals("hello assistant", db.getMessageDao().getBySent(false).get(0).message);
    }
}
