/*
 * Stand-in for Firebase Dynamic Links (not served by the registries here): the short link that a
 * builder made.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    /**
     * Firebase's ShortDynamicLink also gives a preview link and warnings; this one gives only the
     * short link.
     */
    Uri getShortLink();
}
