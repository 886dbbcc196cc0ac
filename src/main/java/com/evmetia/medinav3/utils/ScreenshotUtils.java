/*
 * share builds a plain-text send intent with the log. When the window has been laid out, it also
 * draws the decor view into a bitmap, saves it as a PNG in the cache, attaches it through a
 * FileProvider URI and switches the type to image/png.
 */
package com.evmetia.medinav3.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots for support logs: keeps the screen-capture permission's result, and shares a log
 * text with a screenshot of the activity's window.
 */
public class ScreenshotUtils {
    private Intent data;

    public void setData(Intent data) {
        this.data = data;
    }

    public void share(Activity activity, String log) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, log);
        View window = activity.getWindow().getDecorView();
        // A window not yet measured has zero size, and createBitmap rejects zero dimensions, so in
        // that case the log goes alone.
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The same file name is reused, so each share overwrites the last screenshot.
            File file = new File(activity.getCacheDir(), "screenshots/screenshot.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
                // Read permission lets the receiving app open the cached file.
                send.setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                // the log goes without the screenshot
            }
        }
        activity.startActivity(Intent.createChooser(send, "Send log"));
    }
}
