/*
 * Builds a vertical, scrolling column of page images in onCreate, rendering every page of the file
 * named by the bundle's "pdfFile" up front. If opening or rendering fails, an error line is
 * appended after whatever pages were already added.
 */
package com.evmetia.medinav3.ui.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.favorites.ContainerActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded PDF (the bundle's "pdfFile") page by page, rendered by the platform's
 * PdfRenderer.
 */
public class PdfViewerActivity extends ContainerActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent path gives an empty file name, so opening fails and only the error text shows.
        File file = new File(getBundle().getString("pdfFile", ""));
        setActionBarTitle(file.getName());
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        ((android.view.ViewGroup) getRootView()).addView(scroll);
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            int pageCount = renderer.getPageCount();
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < pageCount; i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one opens.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Scales the page to screen width and keeps its aspect: for a 1080-pixel
                    // screen and a 612×792 page, the height is 1080 × 792 / 612 = 1397 by integer
                    // division. Both Math.max calls keep a zero size from dividing by zero or
                    // making an empty bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                    // Rendering draws only the page's content, so the white fill gives transparent
                    // areas a paper background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    pages.addView(image);
                }
            }
        } catch (IOException | RuntimeException e) {
            TextView error = new TextView(this);
            error.setText(R.string.pdf_cannot_open);
            pages.addView(error);
        }
    }
}
