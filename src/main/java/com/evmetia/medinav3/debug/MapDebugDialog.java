/*
 * Shows a debug alert summarising the inside map's state and can start a screen-capture request.
 * setMapFragment must be called before showInsideMapDebugDialog, which reads the camera, layer and
 * user position from the fragment's IndoorMapManager and formats them. The Send log button pushes
 * the camera viewpoint, then asks the system for screen-capture permission. The answer comes back
 * to the parent fragment's onActivityResult under REQUEST_SCREENSHOT.
 */
package com.evmetia.medinav3.debug;

import android.content.Context;
import android.media.projection.MediaProjectionManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.manager.IndoorMapManager;

import java.util.Locale;

/**
 * The inside map's debug dialog: camera, layer and user location, and sending a log with a
 * screenshot (the screen-capture request, code 1, goes to the map's host fragment).
 */
public class MapDebugDialog {
    public static final int REQUEST_SCREENSHOT = 1;
    private MixedMapFragment mapFragment;

    public void setMapFragment(MixedMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public void showInsideMapDebugDialog(Context context) {
        IndoorMapManager map = mapFragment.getInsideMap();
        String info = "Map not loaded";
        // When the map is not loaded yet, the dialog shows only the placeholder text.
        if (map != null) {
            LocationCoordinate camera = map.getCameraPosition();
            LocationCoordinate user = map.getUserLocation();
            // Locale.US keeps a dot as the decimal point whatever the device language. Coordinates
            // show one decimal and pitch and heading none; a missing user location prints "none".
            info = String.format(Locale.US, "Camera: %.1f, %.1f, %.1f\nPitch %.0f, heading %.0f\nLayer: %d (%s)\nUser: %s",
                    camera.getX(), camera.getY(), camera.getAltitude(), map.getCameraPitch(), map.getCameraHeading(),
                    camera.getLayerIndex(), map.getLayerName(camera.getLayerIndex()), user == null ? "none" : user.toString());
        }
        new AlertDialog.Builder(context)
                .setTitle("Map debug")
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton("Send log", (dialog, which) -> {
                    // The request goes through the parent fragment so that its onActivityResult
                    // receives the answer; with no parent, the button does nothing.
                    Fragment host = mapFragment.getParentFragment();
                    if (host != null) {
                        mapFragment.pushCameraViewpoint();
                        MediaProjectionManager projection = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // The intent opens the system's capture consent prompt; the request code
                        // tells the answer apart from other results of that fragment.
                        host.startActivityForResult(projection.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
                    }
                })
                .show();
    }
}
