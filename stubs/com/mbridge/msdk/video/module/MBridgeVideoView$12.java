// Stand-in for the ad SDK (an ad service, not rebuilt here): the video view's set-up step that
// registers its click listener.
package com.mbridge.msdk.video.module;

final class MBridgeVideoView$12 implements Runnable {
    final MBridgeVideoView this$0;

    MBridgeVideoView$12(MBridgeVideoView view) {
        this$0 = view;
    }

    public final void run() {
        MBridgeVideoView$12$1 listener = new MBridgeVideoView$12$1(this);
        this$0.setOnClickListener(listener);
        this$0.textView.setOnClickListener(listener);
    }
}
