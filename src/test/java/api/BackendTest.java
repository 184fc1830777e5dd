/*
 * Each test starts a local Backend server and drives real app screens under Robolectric. It then
 * polls Backend.waitFor until the server has recorded the expected request, and reads the stored
 * record or the latest dialog. tearDown stops the server and blanks the shared AppSettings user,
 * so the next test starts unregistered. The last test stops the server first and expects the app's
 * own connection error text in place of a reply.
 */
package api;

import android.os.Looper;

import com.gallatec.qualera.ProfileActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.SplashActivity;
import com.gallatec.qualera.StartActivity;
import com.google.android.material.navigation.NavigationView;
import com.qualera.db.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import app.helpers.DialogHelper;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's server calls against the backend stand-in: a registered user's sync at start and
 * profile, the feedback and error report forms, and the app's own message when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Started before each test so the app's requests have somewhere to go; tearDown stops it
        // again.
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        // The settings instance outlives the test: leave a new user behind for the next one.
        AppSettings user = AppSettings.getInstance();
        // Chained assignment gives all five fields the same empty string before the user is saved.
        user.name = user.email = user.phoneNumber = user.country = user.schoolName = "";
        AppSettings.save(user, null);
        Backend.waitFor(() -> true);
    }

    /**
     * The drawer's Feedback item, as the home screen handles it.
     */
    private static void openFeedback(StartActivity home) {
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // Passes the real menu item to the activity's own handler, as a drawer tap would, without
        // opening the drawer.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_feedback_id));
    }

    @Test
    public void registeredUserIsSyncedAndProfileSent() {
        AppSettings user = AppSettings.getInstance();
        user.name = "Ada Obi";
        user.email = "ada@example.com";
        user.phoneNumber = "08031234567";
        user.country = "GHANA";

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock three seconds, so work the splash screen posts with a
        // delay of up to that long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits until exactly one sync request has reached the server; the stored user is only
        // read after that.
        Backend.waitFor(() -> backend.server.records("sync").size() == 1);

        Map stored = backend.server.user("ada@example.com");
        assertEquals("Ada Obi", stored.get("name"));
        assertEquals("08031234567", stored.get("phoneNumber"));

        // The school name is set after the sync, so only the profile save can carry it. The
        // comparison ignores case.
        user.schoolName = "King's College";
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.saveButton).performClick();
        Backend.waitFor(() -> backend.server.records("profile").size() == 1);
        assertTrue("King's College".equalsIgnoreCase((String) backend.server.user("ada@example.com").get("schoolName")));
    }

    @Test
    public void feedbackAndErrorReportArrive() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        openFeedback(activity);
        Backend.fill("Comment", "The timer is great");
        Backend.clickPositive();

        Backend.waitFor(() -> backend.server.records("feedback").size() == 1);
        Map feedback = backend.server.records("feedback").get(0);
        assertEquals("The timer is great", feedback.get("message"));
        // Only the comment was filled in, so this category is what the form sends when no category
        // is chosen by the test.
        assertEquals("Commendation", feedback.get("category"));
        Backend.waitFor(() -> Backend.latestDialogMessage().contains("We have received it"));

        // The subject and question number passed here must reappear in the stored report and in
        // the confirmation text.
        DialogHelper.showErrorReportDialog(activity, "utme", "Physics", "2019", "12");
        Backend.fill("Comment", "Option C is also right");
        Backend.clickPositive();
        Backend.waitFor(() -> backend.server.records("error-report").size() == 1);
        Map report = backend.server.records("error-report").get(0);
        assertEquals("Option C is also right", report.get("message"));
        assertEquals("Physics", report.get("subject"));
        Backend.waitFor(() -> Backend.latestDialogMessage().contains("Physics question 12 has been received"));
    }

    @Test
    public void serverDownShowsTheAppsConnectionMessage() {
        // The server is stopped before any request is made, so the feedback post fails and the
        // dialog must show the app's connection error string.
        backend.stop();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        openFeedback(activity);
        Backend.fill("Comment", "Anyone there?");
        Backend.clickPositive();

        String expected = activity.getString(R.string.connection_error_message);
        Backend.waitFor(() -> Backend.latestDialogMessage().equals(expected));
    }
}
