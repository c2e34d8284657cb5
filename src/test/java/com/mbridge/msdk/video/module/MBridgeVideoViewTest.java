/*
 * Robolectric test of the video view's click handling. It builds views for campaigns with reward
 * template modes 902, 901 or none, clicks them, and checks the click source stored on each
 * campaign. It also checks the messages logged under the view's tag.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MBridgeVideoViewTest {
    @Test
    public void clickRecordsItsSourceAndActsOncePerDoubleClick() {
        Context context = RuntimeEnvironment.getApplication();
        Campaign template = new Campaign(new RewardTemplateMode(902));
        MBridgeVideoView view = new MBridgeVideoView(context, template);
        view.getChildAt(0).performClick();
        // The test expects this second, immediate click on the text view to be dropped, so only
        // one template action is logged.
        view.getChildAt(0).performClick();
        assertEquals(1, template.getTriggerClickSource());

        Campaign none = new Campaign(null);
        new MBridgeVideoView(context, none).performClick();
        assertEquals(2, none.getTriggerClickSource());
        // Mode 901 is expected to log the same report as a campaign with no template.
        new MBridgeVideoView(context, new Campaign(new RewardTemplateMode(901))).performClick();

        List<String> logs = ShadowLog.getLogsForTag("MBridgeVideoView").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("template action, click source 1",
                "report video_play_click, click source 2",
                "report video_play_click, click source 2"), logs);
    }
}
