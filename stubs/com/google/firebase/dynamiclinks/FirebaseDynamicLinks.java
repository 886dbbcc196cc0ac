/*
 * Stand-in for Firebase Dynamic Links (not served by the registries here): hands out link builders
 * that make short links themselves.
 */
package com.google.firebase.dynamiclinks;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    /**
     * Firebase's getInstance throws when no default FirebaseApp is initialised; this one always
     * returns the same instance.
     */
    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
