/*
 * Base screen for the app's activities. On creation it registers an activity-result launcher,
 * reports the screen's key through DataSync, and then reads an optional "notify_parameter" string
 * extra into notifyParameter. Results come back by two routes: those launched through launcher go
 * to the single resultListener, while onActivityResult looks up a ResultCallback stored under the
 * request code by putCallback. startScreenByName opens another screen in the same package by its
 * simple class name and passes its extra argument under the same "notify_parameter" key that
 * readNotifyParameter reads.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import callbacks.CallbackRegistry;
import com.google.android.material.appbar.AppBarLayout;
import com.qualera.db.DataSync;
import app.helpers.ArrayUtil;
import app.lecture.QuizLauncher;
import app.callbacks.ResultCallback;

import java.util.HashMap;
import java.util.Map;

abstract public class BaseActivity extends AppCompatActivity implements CallbackRegistry {

    /**
     * Stays "" when the starting intent carries no extras or has no "notify_parameter" key.
     */
    protected String notifyParameter = "";

    /**
     * Raw map from request code (boxed Integer) to ResultCallback. Entries are not removed when
     * they fire, so they remain until removeCallback is called.
     */
    protected Map pendingCallbacks = new HashMap();

    protected ActivityResultLauncher<Intent> launcher;

    /**
     * Holds one listener at a time: each setResultListener call replaces the previous one, and
     * only results from launcher reach it.
     */
    protected ResultCallback resultListener = null;

    private void readNotifyParameter()
    {
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
            return;
        }

        if (bundle.containsKey("notify_parameter"))
        {
            notifyParameter = bundle.getString("notify_parameter");
        }
    }

    /**
     * Appends "Activity" when missing, so "Home" and "HomeActivity" both resolve to
     * com.gallatec.qualera.HomeActivity. A null screenName throws before the try.
     */
    public static void startScreenByName(Context context, String screenName, String extraArg)
    {
        if (!screenName.endsWith("Activity"))
        {
            screenName += "Activity";
        }

        // The tutor screen name goes to QuizLauncher instead of being started as a class, so
        // context must be a BaseActivity here or the cast throws ClassCastException.
        if (screenName.equalsIgnoreCase("AITutorActivity"))
        {
            QuizLauncher.launchHomeQuiz((BaseActivity) context);
            return;
        }

        String className = "com.gallatec.qualera." + screenName;
        // Any failure to load the class or start the activity is ignored, so an unknown name such
        // as "Foo" (which becomes "FooActivity") does nothing.
        try {
            Class<?> clazz = Class.forName(className);

            Intent intent = new Intent(context, clazz);

            intent.putExtra("notify_parameter", extraArg);

            context.startActivity(intent);

        } catch (Exception ignored) {}
    }

    private void handleActivityResult(ActivityResult result) {
        // Cancelled or failed launches are dropped silently, and a RESULT_OK result is also
        // dropped when no listener is set.
        if (result.getResultCode() == RESULT_OK && resultListener != null) {
            resultListener.onResult(result.getData());
        }
    }

    @Override
    public void removeCallback(int requestCode)
    {
        if (pendingCallbacks.containsKey(requestCode))
        {
            pendingCallbacks.remove(requestCode);
        }
    }

    protected boolean hasNotifyParameter()
    {
        return !ArrayUtil.isEmpty(notifyParameter);
    }

    abstract public String getScreenKey();

    public void recordScreenUse()
    {
        DataSync.recordUse(getScreenKey());
    }

    protected void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The cast requires the toolbar to sit inside an AppBarLayout. Scroll flags of 0 keep it
        // fixed instead of letting it scroll away with the content.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        // Up navigation finishes this activity rather than starting a parent screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handle the up button press here
                finish();
            }
        });
    }

    protected void setToolbarSubtitle(String subtitle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle(subtitle);
    }

    public ActivityResultLauncher<Intent> getLauncher() {
        return launcher;
    }

    @Override
    public void putCallback(int requestCode, ResultCallback callback)
    {
        pendingCallbacks.put(requestCode, callback);
    }

    public void setResultListener(ResultCallback listener) {
        this.resultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results with a callback registered for this request code are delivered,
        // and the callback stays registered afterward.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        if (!pendingCallbacks.containsKey(requestCode))
        {
            return;
        }

        ResultCallback callback = (ResultCallback) pendingCallbacks.get(requestCode);
        callback.onResult(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate, before the activity is started, as the Activity Result
        // API requires; registering later throws IllegalStateException.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleActivityResult
        );

        // recordScreenUse runs before readNotifyParameter, so getScreenKey still sees notifyParameter
        // as "" during this sync.
        recordScreenUse();

        readNotifyParameter();
    }
}
