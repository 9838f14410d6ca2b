/*
 * Drives the feed download through AppRun and checks what the app keeps: each feed saved as a
 * numbered file and parsed into entries, unusable feeds dropped, a toast when none is usable, and
 * the hand-over to the player only after both the splash and the download have finished. Tests
 * that need other feeds write them into a temporary folder that the stub server uses as its site.
 */
package com.renvolor.sStandard.activity;

import android.content.Intent;

import com.renvolor.sStandard.AppRun;
import com.renvolor.sStandard.MyApplication;
import com.renvolor.sStandard.model.VideoInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedDownloadTest {

    /**
     * An empty folder used as the site leaves every feed path unreachable until serve writes a
     * file there.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each test assigns it, and the After method stops its server and update timer.
     */
    private AppRun run;

    @After
    public void stop() {
        run.stop();
    }

    private static String item(String title, String more) {
        return "<item><title>" + title + "</title>" + more + "</item>";
    }

    /** Serves each given feed body at the path of the app's feed with that index. */
    private void serve(File site, String... feeds) throws Exception {
        for (int i = 0; i < feeds.length; i++) {
            // A null body writes no file, so that feed stays unreachable.
            if (feeds[i] == null) {
                continue;
            }
            File file = new File(site, new URL(run.main.xmllinkArray[i]).getPath());
            file.getParentFile().mkdirs();
            // Each body is wrapped in an rss element and a channel, with the itunes prefix
            // declared.
            Files.write(file.toPath(), ("<rss xmlns:itunes=\"x\"><channel>" + feeds[i] + "</channel></rss>").getBytes());
        }
    }

    private String started() {
        Intent next = shadowOf(run.main).getNextStartedActivity();
        // Each call takes the next started intent off the shadow's queue; null means no activity
        // was started since the last call.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachFeedIsSavedAndItsItemsParsed() throws Exception {
        // A stale file placed in the app's XML folder before launch.
        File old = new File(((MyApplication) RuntimeEnvironment.getApplication()).getXMLDir(), "old.xml");
        old.createNewFile();
        run = new AppRun(AppRun.SITE);
        // Checked before download runs, so the launch itself clears old files from the folder.
        assertFalse(old.exists());

        run.download();
        // Each of the seven feeds is saved under its index plus ".xml".
        for (int i = 0; i < 7; i++) {
            assertTrue(new File(run.app.getXMLDir(), i + ".xml").isFile());
        }
        VideoInfo first = run.app.videoinfosMap.get("0").get(0);
        assertEquals("Morning headlines", first.title);
        assertEquals("http://feeds.example/pages/0-0.html", first.link);
        assertEquals("http://media.example/videos/0-0.mp4", first.url);
        assertEquals("The day's first stories in two minutes.", first.description);
        assertEquals("1:40", first.duration);
        // feed 2 is answered with a redirect to the place it is served from
        assertEquals("Fastest lap", run.app.videoinfosMap.get("2").get(0).title);
        // the item with no enclosure is skipped
        ArrayList<VideoInfo> arch = run.app.videoinfosMap.get("3");
        assertEquals(2, arch.size());
        assertEquals("Timber towers", arch.get(1).title);
    }

    @Test
    public void unreachableAndEmptyFeedsAreLeftOut() throws Exception {
        File site = temp.getRoot();
        run = new AppRun(site);
        String bare = item("Bare", "<enclosure url=\"http://media.example/bare.mp4\"/>");
        AppRun.tellVideo("http://media.example/bare.mp4", 60000, 1280, 720);
        // feed 0 can't be reached, feed 1 has no enclosure, feeds 2 and 3 load, the rest can't be reached
        serve(site, null, item("No video", ""), bare, bare + bare);

        run.download();
        // Only feeds 2 and 3 are kept, and their keys close up: feed 2's one entry is under "0"
        // and feed 3's two entries are under "1".
        assertEquals(2, run.app.videoinfosMap.size());
        assertEquals(1, run.app.videoinfosMap.get("0").size());
        assertEquals(2, run.app.videoinfosMap.get("1").size());
        // videoInfoList holds the first kept feed, here feed 2 with its bare item.
        VideoInfo bareInfo = run.app.videoInfoList.get(0);
        // An item with only a title and an enclosure gets empty strings, not null, for the fields
        // it lacks.
        assertEquals("", bareInfo.link);
        assertEquals("", bareInfo.description);
        assertEquals("", bareInfo.duration);

        // Two usable feeds are enough for the finished splash to hand over to the player.
        run.finishSplash();
        assertEquals(VideoPlayActivity.class.getName(), started());
    }

    @Test
    public void noUsableFeedShowsToastAndStaysOnSplash() throws Exception {
        run = new AppRun(temp.getRoot());
        run.download();
        run.finishSplash();
        // With the empty site no feed loads, so finishing the splash shows the toast, starts
        // nothing and leaves the activity open.
        assertEquals("Can't get video info", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertFalse(run.main.isFinishing());
    }

    @Test
    public void handOverWaitsForSplashAndDownloadInEitherOrder() throws Exception {
        run = new AppRun(AppRun.SITE);
        // Splash first: its finished video alone starts nothing while the download is still
        // pending.
        run.finishSplash();
        assertNull(started());
        run.download();
        assertEquals(VideoPlayActivity.class.getName(), started());
        // The first run is stopped before the second one starts over the same application.
        run.stop();

        run = new AppRun(AppRun.SITE);
        // Download first: the loaded feeds alone start nothing until the splash completes.
        run.download();
        assertNull(started());
        run.finishSplash();
        assertEquals(VideoPlayActivity.class.getName(), started());
    }
}
