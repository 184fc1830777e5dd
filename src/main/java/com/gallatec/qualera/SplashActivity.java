/*
 * Shows the app name and an animated logo while the session is set up in the background. It then
 * opens the start screen for a registered user, or the registration screen otherwise. Two flags
 * join the two paths: the task's completion sets sessionReady and the animation's completion sets
 * animationDone. Each path moves on only if the other flag is already set. navigateNext finishes
 * the splash so it is not left on the back stack.
 */
package com.gallatec.qualera;

import app.helpers.AppConfig;
import app.helpers.BackgroundTask;
import api.ApiClient;
import app.quiz2.SplashAnimator;
import quiz.AppServices;
import com.qualera.db.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvotro.svggraphics.SVGView;

public class SplashActivity extends BaseActivity {
    SVGView logoView;
    SplashAnimator animator;
    boolean animationDone = false;
    boolean sessionReady = false;

    public SplashActivity() {
        this.animator = null;
    }

    @Override
    public String getScreenKey() {
        return "splash";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        showAppName();

        // The session setup runs beside the logo animation. Whichever of the two finishes last
        // moves the app on.
        BackgroundTask bgtask = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() { }

            @Override
            public void onPostExecute() {
                sessionReady = true;
                // The isFinishing check stops a late session result from navigating after the user
                // has left with Back.
                if (animationDone && !isFinishing()) navigateNext();
            }

            @Override
            public void doInBackground() {
                initSession();
            }
        });

        bgtask.execute();
        logoView = findViewById(R.id.svg_logo);
        animator = new SplashAnimator(logoView, this);

        // Posting to the view delays the animation until the logo view is attached and laid out.
        logoView.post(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        });
    }

    private void showAppName() {
        TextView textView = findViewById(R.id.app_name_text);
        textView.setText(AppConfig.appName);
    }

    @Override
    protected void onDestroy() {
        // The check covers destruction before onCreate assigned the animator.
        if (animator != null)
            animator.stop();

        super.onDestroy();
    }

    private void initSession() {
        // Makes sure the settings instance exists
        AppSettings settings = AppSettings.getInstance();

        if (AppConfig.loadRemoteSettings) {
            AppServices.getSettings();
        }
    }

    private void navigateNext() {
        AppSettings settings = AppSettings.getInstance();

        if (settings.isRegistered()) {
            ApiClient client = new ApiClient();
            // Registered users get a sync started on the way to the start screen.
            client.sync(null);

            Intent startIntent = new Intent(getApplicationContext(), StartActivity.class);
            startActivity(startIntent);
        }
        else {
            Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
            startActivity(registerIntent);
        }

        finish();
    }

    private void startAnimation() {
        animator.start();
        // The completion moves the app on once the session setup has finished too.
        animator.setOnComplete(new Runnable() {
            @Override
            public void run() {
                animationDone = true;
                // Setting the flag before the check means a session that finishes later still sees
                // the animation as done and navigates.
                if (sessionReady) navigateNext();
            }
        });
    }

}
