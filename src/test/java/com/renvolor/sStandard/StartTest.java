/*
 * Checks the whole launch in one run: seven feeds load, feed "0" becomes the list being shown,
 * entry 0's title appears, its pooled player is the one playing, and 5 s of play move the time
 * label.
 */
package com.renvolor.sStandard;

import com.renvolor.sStandard.customview.ControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchLoadsTheFeedsAndPlaysTheFirstEntry() throws Exception {
        AppRun run = AppRun.start();
        try {
            assertEquals(7, run.app.videoinfosMap.size());
            // assertSame, not equals: the shown list must be the very list stored under key "0".
            assertSame(run.app.videoinfosMap.get("0"), run.app.videoInfoList);
            ControlView view = run.play.mainControlView;
            assertEquals("Morning headlines", view.infoTitle.getText().toString());
            assertSame(run.app.playerHashMap.get("0"), ControlView.mediaPlayer);
            assertTrue(ControlView.mediaPlayer.isPlaying());

            run.playFor(Duration.ofSeconds(5));
            // The total comes from entry 0's duration "1:40", that is 1 × 60 + 40 = 100 s.
            assertEquals("00:00:05 / 00:01:40", view.playingTime.getText().toString());
        } finally {
            run.stop();
        }
    }
}
