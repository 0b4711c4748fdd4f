package com.pelneno.mobilereload.login_signup_section.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Helpers for the sign-up steps, which are added to one FragmentManager under tags such as
 * "Fragment Two".
 */
public class FragmentUtil {

    private static final String TAG = "ACTIVITY_FRAGMENT";

    /**
     * Logs every fragment the manager holds, with its tag and whether it is hidden.
     */
    public static void printActivityFragmentList(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            Log.d(TAG, "Fragment " + fragment.getClass().getSimpleName() + " tag: " + fragment.getTag() + " hidden: " + fragment.isHidden());
        }
    }

    /**
     * The fragment added under exactly this tag, or null when there is none.
     */
    public static Fragment getFragmentByTagName(FragmentManager fragmentManager, String fragmentTagName) {
        return fragmentManager.findFragmentByTag(fragmentTagName);
    }
}
