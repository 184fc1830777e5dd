/*
 * Drives one pushed message through the app and checks each place it shows up: the system
 * notification, the home screen's bell count, the notice list, its action buttons and deletion. A
 * second test hands a new push token to the receiving service. It then checks that the token is
 * saved in preferences and also sent to the stub server's register endpoint. Each test starts its
 * own stub backend in setUp and stops it in tearDown. The notice list is measured and laid out by
 * hand before its rows are read.
 */
package app.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.NotificationActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.qualera.fbase.FCMReceiverService;
import com.zenvotro.nicev.RoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.helpers.Preferences;
import quiz.FlagViewModel;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pushed message becomes a notice: counted on the home screen's bell, listed, acted on, deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Stub server started before each test and stopped after it; the tests read the requests it
     * recorded through its server field.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Forces a measure and layout pass at 1080 by 1920 so the list creates child views for its
     * rows, which getChildCount and getChildAt then return. It is called again inside each wait,
     * so rows added by later data are laid out before they are counted.
     */
    private static RecyclerView laidOut(NotificationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.noticeList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void pushedNoticeIsCountedListedActedOnAndDeleted() {
        // Payload as the receiving service gets it. hash names the notice, and action is a JSON
        // array of buttons. The second button's target is itself a JSON string of form fields,
        // hence the double escaping.
        Map<String, String> data = new HashMap<>();
        data.put("hash", "round-3");
        data.put("title", "Round 3 results");
        data.put("body", "See where you stand in round 3.");
        data.put("category", "challenge");
        data.put("action", "[{\"type\":\"INTENT\",\"label\":\"Scores\",\"target\":\"ChallengeScoreboard\",\"extra\":\"3\"},"
                + "{\"type\":\"INFO\",\"label\":\"Survey\",\"target\":\"[{\\\"type\\\":\\\"text\\\",\\\"label\\\":\\\"Your school\\\",\\\"key\\\":\\\"school\\\"}]\"}]");
        // Delivering the message must post exactly one system notification.
        Robolectric.setupService(FCMReceiverService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The bell's count is held in a FlagViewModel scoped to the home screen, so the provider
        // returns that screen's instance and the wait sees the value it sets.
        FlagViewModel bell = new ViewModelProvider(home).get(FlagViewModel.class);
        Backend.waitFor(() -> Integer.valueOf(1).equals(bell.getFlag().getValue()));

        // Tapping the bell only records the started intent; that intent is then used to build the
        // notice screen itself.
        home.findViewById(R.id.notificationIcon).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        Backend.waitFor(() -> laidOut(screen).getChildCount() == 1);
        View row = laidOut(screen).getChildAt(0);
        assertEquals("Round 3 results", ((TextView) row.findViewById(R.id.title_view)).getText().toString());
        // The new-notice marker shows on the row, and the bell count is expected to reach 0
        // further down, after the list has been opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_notification_icon).getVisibility());
        // the action buttons' words read plainly on their fill
        RoundButton action = row.findViewById(R.id.button_one);
        // 4.5 is the WCAG minimum contrast ratio for normal text.
        assertTrue(ColorUtils.calculateContrast(action.getCurrentTextColor(), action.getFillColor()) >= 4.5);
        // so do the toolbar's title and menu words on the bar
        ArrayList<View> words = new ArrayList<>();
        // Gathers the toolbar views whose text matches each word; a total of two means the title
        // and the menu item were each found once.
        for (String word : new String[]{"Notifications", "Delete all"}) {
            screen.findViewById(R.id.toolbar).findViewsWithText(words, word, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(2, words.size());
        for (View word : words) {
            assertTrue(ColorUtils.calculateContrast(((TextView) word).getCurrentTextColor(), screen.getColor(R.color.colorPrimary)) >= 4.5);
        }
        Backend.waitFor(() -> Integer.valueOf(0).equals(bell.getFlag().getValue()));

        // The INTENT button opens the screen named in target and passes extra as notify_parameter,
        // here "3".
        row.findViewById(R.id.button_one).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChallengeScoreboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("notify_parameter"));

        // The INFO button shows the form described by its target. The typed value must reach the
        // server's action endpoint as JSON keyed by the field's key, and then appear in the latest
        // web page.
        row.findViewById(R.id.button_two).performClick();
        Backend.fill("Your school", "King's College");
        Backend.clickPositive();
        Backend.waitFor(() -> backend.server.records("action").size() == 1);
        Map sent = new Gson().fromJson(backend.server.records("action").get(0).get("values").toString(), Map.class);
        assertEquals("King's College", sent.get("school"));
        Backend.waitFor(() -> Backend.latestWebViewHtml().contains("King's College"));

        // a notice to share: its button opens the share chooser with the notice's text
        data.put("hash", "share-1");
        // Reusing the map with a new hash makes a second, separate notice; only its single SHARE
        // button differs.
        data.put("action", "[{\"type\":\"SHARE\",\"label\":\"Share\",\"target\":\"Practise with me on Qualera.\"}]");
        Robolectric.setupService(FCMReceiverService.class).onMessageReceived(new RemoteMessage(data));
        Backend.waitFor(() -> laidOut(screen).getChildCount() == 2);
        // Row order is not relied on: the first row's button is used if it reads Share, otherwise
        // the second row's.
        View shared = laidOut(screen).getChildAt(0).findViewById(R.id.button_one);
        shared = ((TextView) shared).getText().toString().equals("Share") ? shared : laidOut(screen).getChildAt(1).findViewById(R.id.button_one);
        shared.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // SHARE wraps a send intent in a chooser, and the button's target becomes the shared text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Practise with me on Qualera.", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Delete all asks for confirmation before the list's adapter empties.
        shadowOf(screen).clickMenuItem(R.id.deleteAllBtn);
        Backend.clickPositive();
        Backend.waitFor(() -> laidOut(screen).getAdapter().getItemCount() == 0);
    }

    @Test
    public void newTokenIsStoredAndRegistered() {
        // A new token must be saved locally and also registered with the server.
        Robolectric.setupService(FCMReceiverService.class).onNewToken("token-42");
        assertEquals("token-42", Preferences.getInstance().getFcmToken());
        Backend.waitFor(() -> backend.server.records("register").size() == 1);
        assertEquals("token-42", backend.server.records("register").get(0).get("fcm_token"));
    }
}
