/*
 * Shows the registration form and turns a tap on the register button into either entry to the app
 * or a dialog. The form builder is bound to the root container. The optional and extra field
 * groups appear only when the app configuration turns them on. On submit, a registered state saves
 * the settings, queues the onboarding notices and opens the start screen, while any other state
 * keeps the user here with a message.
 */
package com.gallatec.qualera;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.quiz2.RegistrationFormBuilder;
import com.qualera.db.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotro.nicev.RoundButton;

public class RegisterActivity extends BaseActivity {
    RoundButton registerButton;
    RegistrationFormBuilder formController;

    ViewGroup rootView;

    @Override
    public String getScreenKey() {
        return "register_user";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        rootView = findViewById(R.id.root_container);
        registerButton = findViewById(R.id.button_register);
        // The icon is tinted with the text color resource before it is set, and the button is
        // filled with the main color resource.
        registerButton.setIcon(BitmapLoader.getTintedBitmap(this, R.drawable.baseline_person_add_white_24, getResources().getColor(R.color.text_color900)));
        registerButton.setFillColor(getResources().getColor(R.color.main_color300));

        formController = new RegistrationFormBuilder(rootView, true);

        if (AppConfig.hasOptionalFields())
            formController.showOptionalFields();

        if (AppConfig.hasExtraFields())
            formController.showExtraFields();

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
    }

    /**
     * Reads the registration state from the shared settings instance; this method does not itself
     * read or check the form fields.
     */
    private void submitRegistration() {
        if (AppSettings.getInstance().isRegistered()) {
            // the server knows the user by the email given at registration
            AppSettings.getInstance().username = AppSettings.getInstance().email;
            AppSettings.save(AppSettings.getInstance(), null);
            // The first run: the onboarding notices wait in the notifications.
            app.home.WelcomeMessages.showOnboardingMessages();

            Intent homeIntent = new Intent(this, StartActivity.class);
            startActivity(homeIntent);

            // Finishing takes the register screen off the back stack, so Back from the start
            // screen does not return here.
            finish();
        }
        else
            ArrayUtil.showMessageDialog(this, "Incomplete Registration", "Sign Up");
    }

}
