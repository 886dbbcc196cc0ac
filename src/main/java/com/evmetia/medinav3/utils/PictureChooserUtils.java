/*
 * Opens one chooser that offers the gallery and, when a photo file can be made, also the camera
 * writing into that file. The caller keeps the returned path so it can read the camera's photo in
 * onActivityResult.
 */
package com.evmetia.medinav3.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Offers the camera or the gallery for a picture; the answer goes to the activity's
 * onActivityResult under the request code.
 */
public class PictureChooserUtils {

    /**
     * Starts the chooser and returns the path where the camera would save the photo (null when no
     * file could be made).
     */
    public static String showPictureSourceDialog(Activity activity, int requestCode) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent chooser = Intent.createChooser(gallery, "Add a picture");
        File photo = ImageUtils.createImageFile(activity);
        if (photo != null) {
            // The authority must match a FileProvider configured for the app, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", photo);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        activity.startActivityForResult(chooser, requestCode);
        return photo == null ? null : photo.getAbsolutePath();
    }
}
