/*
 * Plays the stub feeds through AppRun and drives the player screen with touches sent through the
 * activity's window, checking entry info, the time and progress bars, paused and playing states,
 * moves between entries and between feeds, the player pool and the time formats. The touch helpers
 * keep one rising event clock so that later gestures never go back in time, and they idle the main
 * looper between events and after gestures so delayed work runs as it would on a device. Each test
 * starts with entry 0 of feed 0 playing and stops the run afterwards.
 */
package com.renvolor.sStandard.customview;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvolor.sStandard.AppRun;
import com.renvolor.sStandard.MyApplication;
import com.renvolor.sStandard.activity.WebViewActivity;
import com.renvolor.sStandard.animation.Animations;
import com.renvolor.sStandard.model.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    // Points on the 320x470 screen: the bottom strip beside the labels, and the video.
    private static final float[] PAGE = {300, 450};
    /**
     * x 160 is the middle of the 320 px width, so flingVideo's swipes are centred horizontally.
     */
    private static final float[] VIDEO = {160, 260};

    private AppRun run;
    private MyApplication app;
    /**
     * The time of the last event sent; touch only moves it forward.
     */
    private long eventTime;

    @Before
    public void start() throws Exception {
        run = AppRun.start();
        app = run.app;
    }

    @After
    public void stop() {
        run.stop();
    }

    private ControlView view() {
        return Animations.mainControlView;
    }

    private MediaPlayer player() {
        return ControlView.mediaPlayer;
    }

    private String title() {
        return view().infoTitle.getText().toString();
    }

    /**
     * One touch through the window: down at the first point, up at the last, 50 ms a step. The main
     * looper runs between the events, as it does on a device.
     */
    private void touch(float... xy) {
        // The looper idles in the tests move the clock, so a gesture starts from the later of the
        // last event and the current uptime.
        eventTime = Math.max(eventTime, SystemClock.uptimeMillis());
        // Each gesture starts 50 ms after that, and every later point comes 50 ms after the one
        // before.
        long down = eventTime += 50;
        for (int i = 0; i < xy.length / 2; i++) {
            // The first point is DOWN, the last UP and any in between MOVE; a single point yields
            // only a DOWN, so the finger stays down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length / 2 - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (i > 0) {
                idleMainLooper();
            }
            // All events carry the gesture's down time, which ties them into one gesture.
            run.play.dispatchTouchEvent(MotionEvent.obtain(down, i == 0 ? down : (eventTime += 50), action, xy[2 * i], xy[2 * i + 1], 0));
        }
    }

    private void tapPage() {
        touch(PAGE[0], PAGE[1], PAGE[0], PAGE[1]);
        // The idle keeps this tap apart from the next touch;
        // doubleTapShowsTheSystemBarsForThreeSeconds shows that two touches with no idle between
        // them make a double tap.
        idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private void flingPage(float dy) {
        // Three points over 100 ms: down at PAGE, a move halfway, and up at PAGE plus dy; a
        // negative dy moves up the screen.
        touch(PAGE[0], PAGE[1], PAGE[0], PAGE[1] + dy / 2, PAGE[0], PAGE[1] + dy);
        // Lets the delayed work started by the fling run before the test reads the view.
        idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    /**
     * A horizontal fling on the video. The players are released on threads before the looper
     * reaches the new feed's buffering, 500 ms on, and then the new first entry gets its surface.
     */
    private void flingVideo(float dx) {
        // The swipe is centred on VIDEO: with dx -200 it runs from x 260 through 160 to 60,
        // leftwards.
        touch(VIDEO[0] - dx / 2, VIDEO[1], VIDEO[0], VIDEO[1], VIDEO[0] + dx / 2, VIDEO[1]);
        AppRun.waitFor(() -> app.playerHashMap.isEmpty());
        idleMainLooper(1500, TimeUnit.MILLISECONDS);
        run.giveSurface(view());
    }

    @Test
    public void entryZeroShowsItsInfoAndMovesItsTimeAndBars() throws Exception {
        assertEquals("The day's first stories in two minutes.", view().infoContent.getText().toString());
        // Entry 0's duration "1:40" gives 1 × 60 + 40 = 100 s.
        assertEquals(100, view().videoTotalTimeWithSeconds);

        run.playFor(Duration.ofSeconds(5));
        assertEquals("00:00:05 / 00:01:40", view().playingTime.getText().toString());
        // 5 s of 100 s along the 240 px track
        assertEquals(12, ((LinearLayout.LayoutParams) view().touchView.getLayoutParams()).leftMargin);
        assertEquals(12, ((RelativeLayout.LayoutParams) view().playingProgressView.getLayoutParams()).leftMargin);

        // the player reports 50 % buffered to the listener the view set on it
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player(), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player(), 50);
        // 50 % of the 100 s total is shown as 50 s loaded.
        assertEquals("00:00:50 / 00:01:40", view().loadingTime.getText().toString());
        assertEquals(118, ((RelativeLayout.LayoutParams) view().loadingProgressView.getLayoutParams()).leftMargin);
    }

    @Test
    public void topControlIsPlacedByTheVideosAspectRatio() {
        LinearLayout parent = (LinearLayout) view().videoParent.getParent();
        // For entry 0's 1280x720 video, the top control is the parent's first child and takes a
        // weight of 1.
        assertEquals(0, parent.indexOfChild(view().topControlView));
        assertEquals(1f, ((LinearLayout.LayoutParams) view().topControlView.getLayoutParams()).weight, 0f);

        // Once entry 1 has a 640x480 size, setViewID(1) moves the top control to index 1 and gives
        // it a fixed 120 px height instead of a weight.
        AppRun.tellVideo(app.videoInfoList.get(1).url, 95000, 640, 480);
        view().setViewID(1);
        assertEquals(1, parent.indexOfChild(view().topControlView));
        assertEquals(120, view().topControlView.getLayoutParams().height);
    }

    @Test
    public void tapsToggleThePauseAndLeavingPauses() {
        tapPage();
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, view().infoView.getVisibility());
        assertEquals(View.VISIBLE, view().pauseStatusView.getVisibility());
        assertEquals(View.GONE, view().playingStatusView.getVisibility());

        int[] at = new int[2];
        view().infoTitle.getLocationInWindow(at);
        // Tapping 5 px inside the title's window position hits the info view shown while paused,
        // which resumes play and hides the view.
        touch(at[0] + 5, at[1] + 5, at[0] + 5, at[1] + 5);
        idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(player().isPlaying());
        assertEquals(View.GONE, view().infoView.getVisibility());
        assertEquals(View.VISIBLE, view().playingStatusView.getVisibility());

        // Pausing the activity itself pauses the player and brings back the paused state.
        run.playController.pause();
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, view().infoView.getVisibility());
        assertEquals(View.VISIBLE, view().pauseStatusView.getVisibility());
    }

    @Test
    public void verticalFlingsAndLongPressMoveBetweenEntries() {
        // Entry 0 has nothing before it, so a downward fling leaves it in place; entries don't
        // wrap as feeds do.
        flingPage(300);
        assertEquals(0, view().viewID);

        // An upward fling moves to the next entry: its pooled player becomes the playing one, and
        // the next control view's content is hidden again.
        flingPage(-300);
        assertEquals(1, view().viewID);
        assertEquals("Market open", title());
        assertSame(app.playerHashMap.get("1"), player());
        assertTrue(player().isPlaying());
        assertEquals(View.GONE, run.play.nextControlView.contentView.getVisibility());

        // Two more upward flings from entry 1 reach entry 2 and stop there.
        flingPage(-300);
        flingPage(-300);
        assertEquals(2, view().viewID);
        flingPage(300);
        assertEquals(1, view().viewID);

        // A single-point touch is a DOWN with no UP; idling 1.5 s with the finger down makes a
        // long press before the next tap.
        touch(PAGE[0], PAGE[1]);
        idleMainLooper(1500, TimeUnit.MILLISECONDS);
        touch(PAGE[0], PAGE[1], PAGE[0], PAGE[1]);
        assertEquals(0, view().viewID);
        assertEquals("Morning headlines", title());
    }

    @Test
    public void aFinishedVideoAdvancesAndWrapsAfterTheLast() {
        // 101 s runs just past entry 0's 100 s, so its completion moves play on to entry 1.
        idleMainLooper(101, TimeUnit.SECONDS);
        assertEquals(1, view().viewID);
        idleMainLooper(96, TimeUnit.SECONDS);
        assertEquals(2, view().viewID);
        // The third idle ends entry 2, and play wraps to entry 0 and goes on.
        idleMainLooper(126, TimeUnit.SECONDS);
        assertEquals(0, view().viewID);
        assertTrue(player().isPlaying());
    }

    @Test
    public void horizontalFlingsSwitchFeedsWrappingBothWays() {
        // A leftward swipe goes to feed 1, and the pool is rebuilt so that feed's entry 0 is again
        // under key "0".
        flingVideo(-200);
        assertEquals(1, app.currentXML);
        // the swipe view ran from the right edge out past the left one
        assertEquals(330, ((RelativeLayout.LayoutParams) run.play.swipeAnimView.getLayoutParams()).rightMargin);
        assertEquals(View.GONE, run.play.swipeAnimView.getVisibility());
        assertEquals("Weekend edition", title());
        assertSame(app.playerHashMap.get("0"), player());
        assertTrue(player().isPlaying());

        ControlView switchedTo = view();
        // A rightward swipe goes back one feed, from 1 to 0.
        flingVideo(200);
        // the second switch hid the page that the first one made
        assertEquals(View.GONE, switchedTo.contentView.getVisibility());
        // From feed 0, another rightward swipe wraps to the last of the seven feeds, 6.
        flingVideo(200);
        assertEquals(6, app.currentXML);
        assertEquals("Winter tyres", title());
        // A leftward swipe from 6 wraps forward to 0.
        flingVideo(-200);
        assertEquals(0, app.currentXML);
        assertEquals("Morning headlines", title());

        // Pausing after the switches still reaches the player now on screen.
        run.playController.pause();
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, view().infoView.getVisibility());
    }

    @Test
    public void aPlayerLeftWhilePreparingDoesNotStartLater() throws Exception {
        // entry 1's player is made anew on a slow source that takes 10 s to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.videoInfoList.get(1).url), new ShadowMediaPlayer.MediaInfo(60000, 10000));
        // Releasing entry 1 and rebuilding the pool around entry 0 makes a new player for entry 1,
        // which gets the 10 s preparation.
        app.releaseBuffer("1");
        AppRun.waitFor(() -> !app.playerHashMap.containsKey("1"));
        app.updateBuffer(0);
        AppRun.waitFor(() -> app.playerHashMap.containsKey("1"));
        MediaPlayer slow = app.playerHashMap.get("1");
        // as on a device, starting it before it is prepared is an error, not a start
        shadowOf(slow).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Two upward flings pass entry 1 while it is still preparing and land on entry 2.
        flingPage(-300);
        flingPage(-300);
        assertEquals(2, view().viewID);
        // After 10 s, entry 1 has finished preparing; it must stay stopped while entry 2 keeps
        // playing.
        idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(slow.isPlaying());
        assertTrue(player().isPlaying());
    }

    @Test
    public void aTextureThatGoesAwayReleasesItsSurfaceAndANewOnePlays() {
        Surface old = view().surface;
        // Returning true tells the TextureView it may release the SurfaceTexture, and the view's
        // old Surface is released with it.
        assertTrue(view().videoParent.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0)));
        assertFalse(old.isValid());

        // A new texture gives a new, valid Surface, and play goes on.
        run.giveSurface(view());
        assertTrue(view().surface.isValid());
        assertTrue(player().isPlaying());
    }

    @Test
    public void draggingTheHandleSeeksOnlyWhilePlaying() throws Exception {
        int[] at = new int[2];
        view().touchView.getLocationInWindow(at);
        // Down 5 px inside the handle, two 30 px moves, and an UP at the same spot: a 60 px drag.
        touch(at[0] + 5, at[1] + 5, at[0] + 35, at[1] + 5, at[0] + 65, at[1] + 5, at[0] + 65, at[1] + 5);
        // 60 px of the 240 px track over 100 s
        assertEquals(60, ((RelativeLayout.LayoutParams) view().playingProgressView.getLayoutParams()).leftMargin);
        // 60 px of the 240 px track is a quarter, and a quarter of 100 s is 25000 ms.
        assertEquals(25000, player().getCurrentPosition());
        assertTrue(player().isPlaying());
        // Playing for zero time still lets the 250 ms timer run, which moves the handle and the
        // label to the new position.
        run.playFor(Duration.ZERO);
        assertEquals(60, ((LinearLayout.LayoutParams) view().touchView.getLayoutParams()).leftMargin);
        assertEquals("00:00:25 / 00:01:40", view().playingTime.getText().toString());

        tapPage();
        // tapPage paused the video, so a later drag must leave the position where the pause left
        // it.
        int pausedAt = player().getCurrentPosition();
        touch(at[0] + 65, at[1] + 5, at[0] + 125, at[1] + 5, at[0] + 185, at[1] + 5);
        assertEquals(pausedAt, player().getCurrentPosition());
        assertFalse(player().isPlaying());
    }

    @Test
    public void aTapOnAPausedVideoOpensItsPage() {
        // While the video plays, a tap on it starts no activity; the page opens only once the
        // video is paused.
        touch(VIDEO[0], VIDEO[1], VIDEO[0], VIDEO[1]);
        assertNull(shadowOf(run.play).getNextStartedActivity());

        tapPage();
        touch(VIDEO[0], VIDEO[1], VIDEO[0], VIDEO[1]);
        Intent page = shadowOf(run.play).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building the started activity from its intent shows that it loads the entry's link from
        // the feed.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("http://feeds.example/pages/0-0.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void doubleTapShowsTheSystemBarsForThreeSeconds() {
        View decor = run.play.getWindow().getDecorView();
        // Two touches with no idle between them make a double tap, which clears the fullscreen
        // flag.
        touch(PAGE[0], PAGE[1], PAGE[0], PAGE[1]);
        touch(PAGE[0], PAGE[1], PAGE[0], PAGE[1]);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertTrue(run.play.doubleTap);

        // After 3 s the flag is set again, and the video is still playing.
        idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertTrue(player().isPlaying());
    }

    @Test
    public void thePoolKeepsThreeEachSideAndEntryZero() throws Exception {
        ArrayList<VideoInfo> list = new ArrayList<>();
        // Ten entries with their own URLs, each given a 60 s length so that players can be made
        // for them.
        for (int i = 0; i < 10; i++) {
            VideoInfo info = new VideoInfo();
            info.url = "http://media.example/pool/" + i + ".mp4";
            AppRun.tellVideo(info.url, 60000, 1280, 720);
            list.add(info);
        }
        app.videoInfoList = list;
        // Centred on entry 6: three before it (3, 4, 5) and three after it (7, 8, 9), plus entry
        // 0, which stays pooled although it is out of that range.
        app.updateBuffer(6);
        HashSet<String> kept = new HashSet<>(Arrays.asList("0", "3", "4", "5", "6", "7", "8", "9"));
        AppRun.waitFor(() -> app.playerHashMap.keySet().equals(kept));
        assertEquals(kept, app.playerHashMap.keySet());
        // The key list and the map must hold the same eight keys.
        assertEquals(kept, new HashSet<>(app.playerHashkeyList));

        // Tearing down the activity releases every pooled player and empties both the map and the
        // key list.
        run.playController.pause().stop().destroy();
        AppRun.waitFor(() -> app.playerHashMap.isEmpty());
        assertTrue(app.playerHashMap.isEmpty());
        assertTrue(app.playerHashkeyList.isEmpty());
    }

    @Test
    public void durationsAndTimesFollowTheirForms() {
        String[] durations = {"", "45", "2:05", "1:02:03"};
        // Parts count as hours, minutes and seconds from the right: "2:05" is 2 × 60 + 5 = 125,
        // "1:02:03" is 3600 + 120 + 3 = 3723, and an empty string gives 0.
        int[] seconds = {0, 45, 125, 3723};
        for (int i = 0; i < durations.length; i++) {
            app.videoInfoList.get(0).duration = durations[i];
            // setViewID recomputes the total from the edited duration.
            view().setViewID(0);
            assertEquals(seconds[i], view().videoTotalTimeWithSeconds);
        }
        assertEquals("01:02:03", view().videoTotalTimeWithFormat);
        // 360000 s is 100 hours, and the hours field grows to three digits rather than wrapping.
        assertEquals("100:00:00", view().changeSecondsToTimeFormat(360000));
    }
}
