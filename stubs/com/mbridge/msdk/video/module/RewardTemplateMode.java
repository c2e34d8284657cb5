// Stand-in for the ad SDK (an ad service, not rebuilt here): a campaign's reward template mode.
package com.mbridge.msdk.video.module;

public class RewardTemplateMode {
    private final int mode;

    public RewardTemplateMode(int mode) {
        this.mode = mode;
    }

    /** The mode's number. */
    public int f() {
        return mode;
    }
}
