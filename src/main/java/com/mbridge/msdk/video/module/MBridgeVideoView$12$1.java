package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a;

/**
 * Click listener that records whether the click came from a text view and
 * then either plays the template action or reports a video play click.
 */
final class MBridgeVideoView$12$1 extends a {
    final MBridgeVideoView$12 parent;

    MBridgeVideoView$12$1(MBridgeVideoView$12 parent) {
        this.parent = parent;
    }

    protected final void onNoDoubleClick(View view) {
        // The source is set before branching so either call below sees it: 1 for TextView clicks,
        // 2 otherwise.
        if (view instanceof TextView) {
            parent.this$0.b_3.setTriggerClickSource(1);
        } else {
            parent.this$0.b_3.setTriggerClickSource(2);
        }
        // A null template mode falls back to the play-click report, like any mode but 902.
        if (parent.this$0.b_3.getRewardTemplateMode() == null || parent.this$0.b_3.getRewardTemplateMode().f() != 902) {
            MBridgeVideoView.access$68700(parent.this$0, "video_play_click");
        } else {
            MBridgeVideoView.access$68600(parent.this$0);
        }
    }
}
