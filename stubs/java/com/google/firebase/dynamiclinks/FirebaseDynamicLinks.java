// Stand-in for Firebase Dynamic Links (no registry serves it): the entry point that hands out a
// DynamicLink.Builder. Links are assembled and shortened locally, without a network.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
