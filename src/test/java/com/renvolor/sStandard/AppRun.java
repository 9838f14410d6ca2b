package com.renvolor.sStandard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;

import com.renvolor.sStandard.activity.MainActivity;
import com.renvolor.sStandard.activity.VideoPlayActivity;
import com.renvolor.sStandard.animation.Animations;
import com.renvolor.sStandard.customview.ControlView;
import com.renvolor.sStandard.customview.CustomVideoView;
import com.renvolor.sStandard.model.VideoInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import feedserver.FeedServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Runs the app in Robolectric as a launcher and the device would. The stub feed server stands in
 * for the feed host, the manifest's launch intent starts the app, and the shadows are told what
 * the device would know: each enclosure's duration and video size, the splash video's completion
 * and the TextureView's surface. The feed download waits in downloads until download() runs it.
 */
public class AppRun {

    public static final File SITE = new File("stubs/site");

    public final List<Runnable> downloads = new ArrayList<>();
    public final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    public final FeedServer server;
    public final MainActivity main;
    public ActivityController<VideoPlayActivity> playController;
    public VideoPlayActivity play;

    public AppRun(File site) throws Exception {
        server = new FeedServer(site);
        server.useAsProxy();
        // The shadows must know every enclosure before any player is prepared from it.
        tellMedia(site);
        // AsyncTasks are queued and not run, so each test chooses when the download happens
        // relative to the splash.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // Starting through the manifest's launch intent makes the cast below fail unless
        // MainActivity is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Launches the app on the stub's feeds and goes on until entry 0 plays. */
    public static AppRun start() throws Exception {
        AppRun run = new AppRun(SITE);
        run.download();
        run.finishSplash();
        run.openPlayer();
        run.giveSurface(run.play.mainControlView);
        return run;
    }

    private static void tellMedia(File folder) throws Exception {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                tellMedia(file);
            } else if (file.getName().endsWith(".xml")) {
                // Every .xml file under the folder is read as a feed, with one told video per
                // item.
                NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("item");
                for (int i = 0; i < items.getLength(); i++) {
                    VideoInfo info = new VideoInfo();
                    info.setVideoInfo(i, (Element) items.item(i));
                    int seconds = 0;
                    for (String part : info.duration.split(":")) {
                        // Parts are read as h:m:s from the left, so "1:40" is 100 s and 100000 ms.
                        // An empty part counts as 0, so "" gives 0 ms.
                        seconds = seconds * 60 + (part.isEmpty() ? 0 : Integer.parseInt(part));
                    }
                    // Every stub video is told as 1280x720.
                    tellVideo(info.url, seconds * 1000, 1280, 720);
                }
            }
        }
    }

    public static void tellVideo(String url, int durationMs, int width, int height) {
        // A preparation delay of 0 lets these players prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
    }

    /** Runs the pending feed download and its result on the main thread. */
    public void download() {
        for (Runnable task : downloads) {
            task.run();
        }
        downloads.clear();
        // The main looper then delivers the result of the download.
        idleMainLooper();
    }

    public void finishSplash() {
        CustomVideoView splash = (CustomVideoView) main.findViewById(R.id.splashvideoview);
        // The completion listener is called as the player would call it, with null for the player.
        shadowOf(splash).getOnCompletionListener().onCompletion(null);
        idleMainLooper();
    }

    /** Creates the activity that MainActivity started, as the system would. */
    public void openPlayer() {
        // Robolectric records started activities but does not create them, so the player is built
        // from the recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        playController = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        play = playController.get();
    }

    /** Gives the view's TextureView its surface once the pool has the view's player. */
    public void giveSurface(ControlView view) {
        // The pool prepares players on other threads, so the surface is given only once entry 0's
        // player exists.
        waitFor(() -> app.playerHashMap.containsKey("0"));
        // The listener is called as the system would call it once the view's texture is available.
        view.videoParent.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        idleMainLooper();
    }

    /** Lets the player play for the given time, then lets the 250 ms timer update the screen. */
    public void playFor(Duration time) throws InterruptedException {
        idleMainLooper(time.toMillis(), TimeUnit.MILLISECONDS);
        // 300 ms is longer than the 250 ms update period, so the timer fires at least once before
        // the looper runs its posts.
        Thread.sleep(300);
        idleMainLooper();
    }

    /** Waits up to 5 s for what the pool's threads do, then runs the main looper. */
    public static void waitFor(BooleanSupplier done) {
        // After 5 s it gives up without failing, and the caller's asserts show what was not
        // reached.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The looper runs even after a timeout.
        idleMainLooper();
    }

    public void stop() {
        // Animations.mainControlView outlives the run, so its timer is stopped here and cannot
        // fire into the next test.
        if (Animations.mainControlView != null) {
            Animations.mainControlView.removeUpdateTimer();
        }
        server.stop();
    }
}
