/*
 * Builds and shows a loading dialog that cannot be cancelled, has a transparent window and uses a
 * custom layout with two icon views, with the loader drawable loaded into the first. State lives
 * in static fields shared by every call: the last context, the two icon views, a flag for which
 * icon is in front, and two animator sets that flip one icon out while the other comes in. Each
 * flip's end listener posts the next flip 100 ms later, so the icons keep alternating.
 */
package com.pelneno.mobilereload.gatewayNInterfaces;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.utils.Logger;

public class CustomProgressDialog {

    private static Context c;
    private static ImageView iv_app_icon, iv_app_icon2;
    private static boolean mIsBackVisible;
    private static AnimatorSet mSetLeftIn, mSetRightOut;

    /**
     * Returns the dialog, or null if a NullPointerException is thrown while building it, so
     * callers must check for null. A bad window token or illegal state while showing is only
     * logged, and the dialog is still returned, possibly not showing.
     */
    public static ProgressDialog PD(Context context) {
        c = context;
        try {

            final ProgressDialog dialog = new ProgressDialog(c);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            try {
                // Called before setContentView because creating the dialog on show installs its
                // default layout, which would otherwise replace the custom one and break the
                // findViewById lookups.
                dialog.show();
                dialog.setContentView(R.layout.custom_progress_dialog);
                // The transparent background hides the default dialog frame, leaving only the
                // custom layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                iv_app_icon = dialog.findViewById(R.id.iv_app_icon);
                iv_app_icon2 = dialog.findViewById(R.id.iv_app_icon2);

                // Only the first icon gets an image here.
                Glide.with(c).load(R.drawable.loader).into(iv_app_icon);
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                Logger.printStackTrace(e);
            }

            return dialog;
        } catch (NullPointerException e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Per flip, only one listener posts the next flip. After a flip sets mIsBackVisible true, the
     * left-in end sees true and does nothing, while the right-out end posts. After the next flip
     * sets it false, the left-in end posts and the right-out end does nothing.
     */
    private static void setListeners() {

        mSetLeftIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (!mIsBackVisible) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationStartImmediately();
                        }
                    }, 100);

                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        mSetRightOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (mIsBackVisible) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationStartImmediately();
                        }
                    }, 100);

                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    // Flips between the two icons, swapping which one animates out and which animates in
    private static void animationStartImmediately() {

        // The flag is updated right after both sets start, so the end listeners read the new
        // value. The icon in front always leaves through mSetRightOut and the hidden one enters
        // through mSetLeftIn.
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(iv_app_icon);
            mSetLeftIn.setTarget(iv_app_icon2);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(iv_app_icon2);
            mSetLeftIn.setTarget(iv_app_icon);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }

    }

    private static void changeCameraDistance() {
        // Scaling by screen density keeps the flip's perspective alike across displays; for
        // example, density 2.0 gives a distance of 10000.
        float distance = c.getResources().getDisplayMetrics().density * 5000;
        iv_app_icon.setCameraDistance(distance);
        iv_app_icon2.setCameraDistance(distance);
    }
}
