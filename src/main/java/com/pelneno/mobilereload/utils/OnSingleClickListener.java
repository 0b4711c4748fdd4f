/*
 * Drops rapid repeat clicks. Subclasses implement onSingleClick, and the final onClick forwards
 * only when more than 1000 ms of uptime has passed since this listener's previous click.
 */
package com.pelneno.mobilereload.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000L;
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The timestamp updates even for dropped clicks, so taps kept under a second apart stay
        // suppressed.
        mLastClickTime = currentClickTime;

        // If it's too fast, do nothing!
        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;

        onSingleClick(v);
    }
}
