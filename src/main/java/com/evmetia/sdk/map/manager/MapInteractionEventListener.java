/*
 * Single callback given the raw Android MotionEvent of a touch.
 */
package com.evmetia.sdk.map.manager;

import android.view.MotionEvent;

/**
 * The user touching the indoor map.
 */
public interface MapInteractionEventListener {
    void onMapAction(MotionEvent motionEvent);
}
