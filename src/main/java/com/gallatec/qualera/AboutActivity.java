/*
 * Fills the info_dialog layout from AppConfig: the app name as title and heading, the version
 * text, the websites joined with commas, and the description.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.helpers.AppConfig;
import app.helpers.MathUtil;

/**
 * The drawer's About screen: the app's name, version, websites and description, as the info
 * sheet shows them.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public String getScreenKey() {
        // The key this screen reports to BaseActivity.
        return "about";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dialog);
        setTitle("About " + AppConfig.appName);

        ((TextView) findViewById(R.id.title)).setText(AppConfig.appName);
        ((TextView) findViewById(R.id.info_version)).setText(AppConfig.getVersionInfo(true));
        TextView website = findViewById(R.id.info_website);
        website.setText(MathUtil.join(AppConfig.getWebsites(true), ", "));
        // Lets any link spans in the joined website text respond to taps.
        website.setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.info_app_description)).setText(AppConfig.appDescription);
    }
}
