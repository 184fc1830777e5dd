/*
 * Handles the profile photo button: it asks the activity's photo picker for an image and passes
 * the returned bitmap to showAvatar, which displays it as pending.
 */
package com.gallatec.qualera;

import android.graphics.Bitmap;
import android.view.View;

class PhotoPickListener implements View.OnClickListener {
    final ProfileActivity profileActivity;

    PhotoPickListener(ProfileActivity context) {
        profileActivity = context;
    }

    private void applyBitmap(Bitmap bmp) {
        profileActivity.showAvatar(bmp);
    }

    @Override
    public void onClick(View view) {
        // Message here is a bitmap
        profileActivity.photoPicker.pickImage(message -> applyBitmap((Bitmap) message));
    }
}
