package com.gallatec.qualera;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import app.helpers.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import stubserver.Backend;
import stubserver.StubServer;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the backend stand-in on
 * 127.0.0.1, starts the app from the launcher its manifest declares, as a new user, and prints
 * what each screen shows: the splash, the registration form (an incomplete form, then a complete
 * one), the home screen, and a second start that goes straight home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server-data"));
        AppConfig.apiBaseUrl = server.getBaseUrl();
        try {
            Activity splash = launch();
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity register = show(next);
            ViewGroup form = register.findViewById(R.id.root_container);
            StartFlowTest.type(form, 0, "A");
            register.findViewById(R.id.button_register).performClick();
            System.out.println("[dialog] " + ScreenText.ofLatestDialog());
            StartFlowTest.type(form, 0, "Ada Obi");
            StartFlowTest.type(form, 1, "ada@example.com");
            register.findViewById(R.id.button_register).performClick();
            show(shadowOf(register).getNextStartedActivity());
            System.out.println("-- second start --");
            show(shadowOf(launch()).getNextStartedActivity());
            ScreenText.wait(Duration.ofSeconds(1));
            System.out.println("[server] sync requests received: " + server.records("sync").size());
        } finally {
            server.stop();
        }
    }

    private static Activity launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = show(launcher);
        ScreenText.wait(Duration.ofSeconds(3));
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("[" + type.getSimpleName() + "] " + ScreenText.of(activity));
        return activity;
    }
}
