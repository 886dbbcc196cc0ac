/*
 * Image helpers for the app. They resolve a file path from a file or content URI, create a
 * uniquely named JPEG file in the app's external pictures directory, and load icons stored as
 * Base64 text in a local images database. getDrawableFromPlaceLocationType chains the database
 * path: it opens the images database, fetches the encoded bytes through getImage, decodes them
 * with getBitmapFromBytes and wraps the bitmap as a Drawable. Each step returns null on failure,
 * and every caller up the chain checks for it.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.data.utils.DbQueryHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A utility class for images.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * The private constructor keeps the class usable only through its static methods.
     */
    private ImageUtils() {
    }

    /**
     * Database file name passed to DbHelper whenever stored images are read.
     */
    public static final String IMAGE_DB_FILENAME = "images.db";

    /**
     * A scheme for file type resources.
     */
    private static final String SCHEME_FILE = "file";

    /**
     * A scheme for content type resources.
     */
    private static final String SCHEME_CONTENT = "content";

    /**
     * Resolves a path for the given URI. For file URIs the URI path is returned; for content URIs
     * the data column is queried, or the display name for gallery3d URIs.
     *
     * @param context A context.
     * @param uri     An URI.
     * @return The resolved path, or null if it cannot be resolved.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;

        // Any scheme other than file or content leaves the path null.
        if (SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            final String column = MediaStore.Images.Media.DATA;
            final String column_name = MediaStore.Images.Media.DISPLAY_NAME;
            String[] projection = {
                    column,
                    column_name
            };

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // Only the first row is read. A null cursor or an empty result leaves the path
                // null.
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index;
                    // For URIs from this gallery provider, the display name column is read instead
                    // of the data column.
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        column_index = cursor.getColumnIndex(column_name);
                    } else {
                        column_index = cursor.getColumnIndex(column);
                    }

                    // getColumnIndex returns -1 when the provider did not include the requested
                    // column.
                    if (column_index != -1) {
                        String temp = cursor.getString(column_index);
                        // An empty value is treated like a missing one, so the result stays null
                        // rather than an empty string.
                        if (!TextUtils.isEmpty(temp)) {
                            path = temp;
                        }
                    }
                }
            } catch (IllegalArgumentException ex) {
            } catch (SecurityException ex) {
            } finally {
                // The cursor is closed in finally, so it is released even when the query throws.
                // IllegalArgumentException and SecurityException are swallowed, giving a null
                // result.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return path;
    }

    /**
     * Create a picture file for the picture intent.
     *
     * @param context A context.
     * @return A file definition, or null if creating the file fails.
     */
    public static File createImageFile(Context context) {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds its own generated characters between this prefix and the suffix, so
        // two calls within the same second still produce distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException ioi) {
            // The failure is logged and null is returned, so callers must check the result.
            Log.e(TAG, "Error creating file for picture intent.", ioi);
        }

        if (image != null) {
            Log.d(TAG, "createImageFile - created file in path:" + image.getAbsolutePath());
        }
        return image;
    }

    public static Bitmap getBitmapFromBytes(final byte[] image){
        // Returns null when the bytes are not a decodable image. A null array throws
        // NullPointerException at image.length.
        return  BitmapFactory.decodeByteArray(image, 0, image.length);
    }


    public static byte[] getImage(DbHelper dbHelper,
                                  String imageUrl) {
        // Without a helper there is nothing to query, so null is returned.
        if (null == dbHelper) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("asset_key,");
        sb.append("file");
        sb.append(" FROM ");
        sb.append("w_images");
        sb.append(" WHERE ");
        // sqlEscapeString wraps the value in quotes and escapes quotes inside it. String.valueOf
        // turns a null URL into the text "null", which is then searched for as a key. Only rows
        // flagged active can match.
        sb.append("w_images.asset_key = " + DatabaseUtils.sqlEscapeString(String.valueOf(imageUrl)) + " AND w_images.is_active = 1 ");

        // A one-element array lets the anonymous handler pass a value back, since it cannot assign
        // to a local variable of the enclosing method.
        final byte[][] result = {null};

        dbHelper.query(sb.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor c) {
                // On an empty cursor, isAfterLast is true, so the loop body never runs and the
                // result stays null.
                c.moveToFirst();
                while (!c.isAfterLast()) {

                    // Stored images are Base64 encoded
                    byte[] blob = c.getBlob(c.getColumnIndex("file"));
                    // Base64.decode throws IllegalArgumentException if the stored text is not
                    // valid Base64.
                    byte[] image = Base64.decode(blob, Base64.DEFAULT);
                    result[0] = image;
                    // Stops after the first row, so only one image is decoded even if several
                    // active rows share the key.
                    break;
                }
            }
        });

        return result[0];
    }


    public static Drawable getDrawableFromPlaceLocationType(PlaceLocationType placeLocationType){
        // A new helper for the images database is created on every call.
        DbHelper dbHelper = new DbHelper(App.get(), ImageUtils.IMAGE_DB_FILENAME);
        Drawable icon = null;
        // A null or empty image URL yields no icon. Each later step that produces null also ends
        // with a null Drawable.
        if (!TextUtils.isEmpty(placeLocationType.getImgUrl())) {
            byte[] image = ImageUtils.getImage(dbHelper, placeLocationType.getImgUrl());
            if (image != null) {
                Bitmap iconBitmap = ImageUtils.getBitmapFromBytes(image);
                if (iconBitmap != null) {
                    icon = new BitmapDrawable(App.get().getResources(), iconBitmap);
                }
            }
        }
        return icon;
    }
}
