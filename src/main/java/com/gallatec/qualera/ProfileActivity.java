/*
 * Lets the user edit their profile: it shows the stored avatar and a registration form with
 * optional extra fields, lets the user pick a new photo, and saves both to AppSettings. A picked
 * photo is held in pendingBitmap and shown at once, but it is written to a file only when the save
 * fab runs saveProfile. The separate save button sends an API request, and on response
 * refreshSaveButton shows the saved name and hides the button once a name exists. onCreate creates
 * photoPicker before initViews attaches the listener that reads it.
 */
package com.gallatec.qualera;

import app.helpers.AppConfig;
import app.helpers.BitmapLoader;
import app.helpers.FileUtils;
import app.helpers.TurningPointResult;
import app.quiz2.RegistrationFormBuilder;
import app.callbacks.ResultCallback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import api.ApiClient;
import api.ApiResponse;
import api.ResponseCallback;

import com.zenvotro.nicev.ImagePickerHelper;
import com.zenvotro.nicev.RoundButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.qualera.db.AppSettings;

import java.io.File;

public class ProfileActivity extends BaseActivity {
    //======= Views =====//
    ImageView avatarView;
    RoundButton photoButton;
    FloatingActionButton saveFab;
    RegistrationFormBuilder formController;
    View loadingView;
    View doneView;
    /**
     * Read by PhotoPickListener when the photo button is clicked.
     */
    ImagePickerHelper photoPicker;

    //======= Data ======//
    Bitmap pendingBitmap = null; // Photo pending for saving

    //===============================================================//
    //-------------------------Operations----------------------------//

    final void showAvatar(Bitmap bitmap) {
        // Kept so saveProfile can write it to a file. Until then the photo is only displayed.
        pendingBitmap = bitmap;
        avatarView.setImageBitmap(bitmap);
    }

    private void initViews() {
        avatarView = findViewById(R.id.avatarView);
        saveFab = findViewById(R.id.saveFab);

        photoButton = (RoundButton)findViewById(R.id.pickButton);

        ViewGroup formLayout = findViewById(R.id.profileGrid);
        formController = new RegistrationFormBuilder(formLayout, false);

        //----------- Add Custom fields ----------//

        if(AppConfig.showJambField()) {
            formController.addJambField();
        }

        if(AppConfig.showSubjectField()) {
            formController.addSubjectField();
        }

        if(AppConfig.showSchoolField()) {
            formController.addSchoolField();
        }

        //------------------ Set up save button ----------//

        photoButton.setIcon(BitmapLoader.getTintedBitmap(this, R.drawable.ic_folder, getResources().getColor(R.color.navIconColor)));
        photoButton.setFillColor(getResources().getColor(R.color.card_back_color));

        // A stored photo is also made pending, so saving without picking a new one writes it to
        // the photo file again.
        Bitmap photo = AppSettings.getInstance().loadPhoto(this);

        if(photo != null) {
            pendingBitmap = photo;
            avatarView.setImageBitmap(photo); // Set original photo
        }

        photoButton.setOnClickListener(new PhotoPickListener(this));

        //--------- Save Fab ------------//
        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        //-------- Loading Views -------//
        loadingView = findViewById(R.id.loadingView);

        RoundButton loadingButton = (RoundButton)findViewById(R.id.loadingButton);
        loadingButton.setFillColor(getResources().getColor(R.color.colorAccent));

        // hideLoading must follow the loadingView lookup above, because it sets that view's
        // visibility.
        hideLoading();
        doneView = (View)findViewById(R.id.doneButton);

        //--------- Save Button ------//

        final RoundButton saveButton = (RoundButton)findViewById(R.id.saveButton);
        saveButton.setFillColor(getResources().getColor(R.color.card_back_color));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the response arrives. refreshSaveButton then
                // re-enables it, or hides it if a name is saved.
                saveButton.setEnabled(false);

                ApiClient client = new ApiClient();

                client.send(new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        refreshSaveButton();
                    }
                });
            }
        });

        // Run once at setup, so a name saved earlier shows at once and the button is hidden.
        refreshSaveButton();
    }

    //-----------------------------//

    private ActivityResultLauncher<Intent> processPhoto(ResultCallback resultCallback) {
         // Stores the callback and then returns the launcher. onCreate hands this method to
         // ImagePickerHelper as its launcher source.
         setResultListener(resultCallback);
         return getLauncher();
    }

    private void saveProfile() {
        if(pendingBitmap != null) {
            // The same string resource serves as the file name created here and as the value
            // stored in photoPath below.
            File file = FileUtils.createFile(this, getString(R.string.photo_file_name));
            TurningPointResult.saveBitmap(pendingBitmap, file); // Save pending photo
            AppSettings.getInstance().photoPath = getString(R.string.photo_file_name);
            // Clearing the pending bitmap means a later save without a new pick skips the file
            // write.
            pendingBitmap = null;
        }

        // Save data
        AppSettings.save(AppSettings.getInstance(), null);

        ApiClient client = new ApiClient();

        client.send(null);
         // The snackbar appears right after the request is sent, without waiting for a response.
         Snackbar.make(avatarView, "Profile successfully saved", Snackbar.LENGTH_LONG).show();
    }


    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void refreshSaveButton() {
        AppSettings settings = AppSettings.getInstance();
        RoundButton button = (RoundButton)findViewById(R.id.saveButton);
        TextView nameView = (TextView)findViewById(R.id.nameText);

        // Once a name is saved it is shown and the button is removed. Otherwise the button is
        // re-enabled for another try.
        if (settings.hasSavedName()) {
            nameView.setText(settings.name);
            button.setVisibility(View.GONE);
        }
        else {
            button.setEnabled(true);
        }
    }

    //----------------------------------------------//

    @Override
    public String getScreenKey() {
        return "profile";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_profile);
         // The picker gets a function that turns a result callback into a launcher through
         // processPhoto.
         photoPicker = new ImagePickerHelper(this, resultCallback -> processPhoto((ResultCallback) resultCallback));

         setupToolbar(getString(R.string.profile_title));
         initViews();
    }


}
