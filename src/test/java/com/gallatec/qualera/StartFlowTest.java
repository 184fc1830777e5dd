/*
 * Follows a fresh install from SplashActivity to RegisterActivity to StartActivity, building each
 * screen from the Intent the previous one started. splashNext and register are package-level
 * helpers; ProfileDrawerTest and ScienceNoteTest reuse them to reach a registered home screen. The
 * second test holds back the splash's AsyncTask work. It shows that the splash moves on only after
 * that work runs, even once its animation time has passed.
 */
package com.gallatec.qualera;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.qualera.db.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Starts the splash and returns the screen it moves on to once its logo animation and session
     * setup end.
     */
    static Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time cover the logo animation. The session setup may still be
        // running in the background, so the test then waits for an Intent to be queued.
        ScreenText.wait(Duration.ofSeconds(3));
        // peek leaves the Intent queued, so the return line can still take it.
        Backend.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    static void type(ViewGroup form, int row, String text) {
        ((EditText) form.getChildAt(row).findViewById(R.id.input)).setText(text);
    }

    /** A new user's way in: the splash, the registration form with a name and an email, then home. */
    public static StartActivity register(String name, String email) {
        // The splash's Intent is used to build RegisterActivity, so this helper expects to start
        // from a user who has not registered yet.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, splashNext()).setup().get();
        ViewGroup form = register.findViewById(R.id.root_container);
        type(form, 0, name);
        type(form, 1, email);
        register.findViewById(R.id.button_register).performClick();
        return Robolectric.buildActivity(StartActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
    }

    @Test
    public void newUserRegistersThenGoesStraightHome() {
        Intent next = splashNext();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ViewGroup form = register.findViewById(R.id.root_container);
        // Only a one-letter name is given and the email row stays empty. Registration must then be
        // refused with a dialog, and no activity may start.
        type(form, 0, "A");
        register.findViewById(R.id.button_register).performClick();
        assertTrue(ScreenText.ofLatestDialog().contains("Incomplete Registration"));
        // getNextStartedActivity consumes the Intent, so the later call sees only what the valid
        // submit started.
        assertEquals(null, shadowOf(register).getNextStartedActivity());

        type(form, 0, "Ada Obi");
        type(form, 1, "ada@example.com");
        register.findViewById(R.id.button_register).performClick();
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // the welcome notice, with the product's name and version in place
        NotificationManager manager = (NotificationManager) register.getSystemService(Context.NOTIFICATION_SERVICE);
        String welcome = shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
        // The notification text is passed as the failure message. A '[' left in the text would
        // mean the welcome text still holds an unfilled placeholder.
        assertTrue(welcome, welcome.contains("Qualera 2025:") && !welcome.contains("["));

        StartActivity start = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        ViewGroup cards = start.findViewById(R.id.cardListLayout);
        assertTrue(cards.getChildCount() >= 6);
        NavigationView drawer = start.findViewById(R.id.navigation_view);
        assertEquals("Ada Obi", ((TextView) drawer.getHeaderView(0).findViewById(R.id.userName)).getText().toString());

        // the second start goes straight home
        assertEquals(StartActivity.class.getName(), splashNext().getComponent().getClassName());
        assertEquals("Ada Obi", AppSettings.getInstance().getUserName());
    }

    @Test
    public void theSplashWaitsForTheSessionSetupThatOutlastsItsAnimation() {
        List<Runnable> setup = new ArrayList<>();
        // AsyncTask submissions are added to the list instead of being run, so the session setup
        // stays pending.
        ShadowPausedAsyncTask.overrideExecutor(setup::add);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ScreenText.wait(Duration.ofSeconds(3));
        // After three seconds the animation is over, but nothing has started, because the setup
        // has not run.
        assertNull(shadowOf(splash).getNextStartedActivity());

        setup.forEach(Runnable::run);
        // Running the held tasks posts their completion to the main looper. Idling with a zero
        // duration runs that work, and the splash then starts RegisterActivity.
        ScreenText.wait(Duration.ZERO);
        assertEquals(RegisterActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
