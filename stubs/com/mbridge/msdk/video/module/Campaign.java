// Stand-in for the ad SDK (an ad service, not rebuilt here): the campaign a video view shows.
package com.mbridge.msdk.video.module;

public class Campaign {
    private final RewardTemplateMode rewardTemplateMode;
    private int triggerClickSource;

    public Campaign(RewardTemplateMode rewardTemplateMode) {
        this.rewardTemplateMode = rewardTemplateMode;
    }

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public int getTriggerClickSource() {
        return triggerClickSource;
    }

    public void setTriggerClickSource(int triggerClickSource) {
        this.triggerClickSource = triggerClickSource;
    }
}
