/*
 * Lets the user choose, photograph or draw an image, and crops chosen or photographed images in a
 * full-screen dialog before passing the bitmap to a ResultCallback. pickImage and
 * showImageSourceMenu store the callback first. The chooser result comes back through the launcher
 * built in the constructor to onImagePicked, which opens the crop dialog, and the Crop button
 * delivers the cropped bitmap. cameraImageUri is shared state: pickImage sets it before launching,
 * and onImagePicked falls back to it when the result carries no data uri. The popup menu path goes
 * through PopupItemClickListener, which reads callback and imageInserter directly.
 */
package com.zenvotro.nicev;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import androidx.activity.result.ActivityResultLauncher;

import com.canhub.cropper.CropImageView;

import com.gallatec.qualera.R;

import graph.dialogs.DrawingPanel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callbacks.ResultCallback;
import launch.LauncherFactory;

public class ImagePickerHelper {
    private Activity activity;
    private ActivityResultLauncher<Intent> intentLauncher;

    DrawingPanel imageInserter;

    /**
     * Set by pickImage and showImageSourceMenu before any dialog opens; onCropConfirmed and
     * PopupItemClickListener call it without a null check, so one of those must run first.
     */
    ResultCallback callback;

    /**
     * Target uri for a camera capture. Every pickImage call resets it to null, so a file from an
     * earlier launch is not offered for cropping.
     */
    Uri cameraImageUri;

    /**
     * A null result, or one without data, is taken as a camera capture written to cameraImageUri.
     * If there is no such uri, nothing is shown.
     */
    private void onImagePicked(Intent intent) {
        if (intent != null && intent.getData() != null) {
            showCropDialog(intent.getData());
        } else
            if (cameraImageUri != null)
                showCropDialog(cameraImageUri);
    }

    public ImagePickerHelper(AppCompatActivity activity, LauncherFactory factory) {

        this.activity = activity;

        // The lambda casts the launcher result to Intent, so whatever the factory passes back must
        // be an Intent or null.
        intentLauncher = factory.apply(r -> onImagePicked((Intent) r));

        imageInserter = new DrawingPanel();
    }

    private File createImageFile() {
        // The timestamp prefix plus the random suffix that createTempFile adds gives a unique name
        // of the form JPEG_yyyyMMdd_HHmmss_<digits>.jpg in the cache directory.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
        File storageDir = activity.getCacheDir();
        File imageFile;
        try {
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            // On failure pickImage still offers the camera intent, but without EXTRA_OUTPUT, and
            // cameraImageUri stays null.
            return null;
        }

        return imageFile;
    }

    private void onCropConfirmed(CropImageView cropImageView, DialogInterface dlg, int which) {
        Bitmap cropped = cropImageView.getCroppedImage();
        // A null crop skips the callback, but the dialog still closes.
        if (cropped != null) {
            callback.onResult(cropped);
        }
        dlg.dismiss();
    }

    private static void onCropCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showCropDialog(Uri imageUri) {
        CropImageView cropImageView = new CropImageView(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        RelativeLayout layoutBox = new RelativeLayout(activity);
        layoutBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cropImageView.setLayoutParams(lp);
        cropImageView.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);

        // Load the selected image into CropImageView
        cropImageView.setImageUriAsync(imageUri);

        layoutBox.addView(cropImageView);
        builder.setView(layoutBox);

        // Add crop and cancel buttons
        builder.setPositiveButton("Crop", (d, which) -> onCropConfirmed(cropImageView, d, which));

        builder.setNegativeButton("Cancel", ImagePickerHelper::onCropCancelled);

        AlertDialog dialog = builder.create();
        // getButton returns the buttons only once show() has built the dialog's views, so the
        // white text color is set afterwards.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
    }

    private void showPopupMenu(View anchor) {
        Context wrapper = anchor.getContext();
        PopupMenu popup = new PopupMenu(wrapper, anchor);
        popup.getMenuInflater()
                .inflate(R.menu.menu_popup, popup.getMenu());
        // The listener keeps this helper and the anchor so menu actions can reuse the stored
        // callback and the drawing panel.
        popup.setOnMenuItemClickListener(new PopupItemClickListener(this, anchor));
        popup.show();
    }

    public void pickImage(ResultCallback callback) {

        this.callback = callback;

        Intent pickImage = new Intent(Intent.ACTION_PICK);
        pickImage.setType("image/*");

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");

        cameraImageUri = null;
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app write into the FileProvider uri passed as EXTRA_OUTPUT.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Check for a camera app that can handle the capture intent
        if (takePhotoIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider declared for the app.
                cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            }
        }

        // ACTION_PICK is the chooser's main target, and the camera and GET_CONTENT intents are
        // added as extra initial entries, so all three sources appear in one list.
        Intent chooserIntent = Intent.createChooser(pickImage, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent, getContentIntent });

        intentLauncher.launch(chooserIntent);
    }

    public void showImageSourceMenu(View anchor, ResultCallback callback) {
        // Only stores the callback; the menu item the user chooses decides whether pickImage or
        // the drawing panel produces the bitmap.
        this.callback = callback;
        showPopupMenu(anchor);
    }
}
