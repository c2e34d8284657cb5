// Stand-in for the ad SDK (an ad service, not rebuilt here): its video view, with its campaign and
// one text view, whose clicks go to MBridgeVideoView$12$1.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MBridgeVideoView extends FrameLayout {
    private static final String TAG = "MBridgeVideoView";

    Campaign b_3;
    final TextView textView;

    public MBridgeVideoView(Context context, Campaign campaign) {
        super(context);
        b_3 = campaign;
        textView = new TextView(context);
        addView(textView);
        new MBridgeVideoView$12(this).run();
    }

    static void access$68700(MBridgeVideoView view, String event) {
        Log.i(TAG, "report " + event + ", click source " + view.b_3.getTriggerClickSource());
    }

    static void access$68600(MBridgeVideoView view) {
        Log.i(TAG, "template action, click source " + view.b_3.getTriggerClickSource());
    }
}
