// Stand-in for the ad SDK (an ad service, not rebuilt here): the click listener base of its views.
package com.mbridge.msdk.widget;

import android.os.SystemClock;
import android.view.View;

// Passes a click on to onNoDoubleClick, except one too soon after the last one it passed
public abstract class a implements View.OnClickListener {
    private static final long DOUBLE_CLICK_MS = 500;
    private long lastClickTime = -DOUBLE_CLICK_MS;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < DOUBLE_CLICK_MS) {
            return;
        }
        lastClickTime = now;
        onNoDoubleClick(view);
    }

    protected abstract void onNoDoubleClick(View view);
}
