/*
 * Prints a short report on a launched app instead of asserting anything: how many feeds loaded,
 * which entry plays, its title and description, and the time label after each of three 2-second
 * spells of play.
 */
package com.renvolor.sStandard;

import com.renvolor.sStandard.animation.Animations;
import com.renvolor.sStandard.customview.ControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: `mvn -q test -Dtest=StartApp` runs the app in Robolectric as a launcher would and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppRun run = AppRun.start();
        MyApplication app = run.app;
        ControlView view = Animations.mainControlView;
        System.out.println("feeds loaded: " + app.videoinfosMap.size() + ", entries in the first feed: " + app.videoInfoList.size());
        System.out.println("on screen: " + run.play.getClass().getSimpleName() + ", entry " + view.viewID
                + (ControlView.mediaPlayer.isPlaying() ? ", playing" : ", not playing"));
        System.out.println("title: " + view.infoTitle.getText());
        System.out.println("description: " + view.infoContent.getText());
        // Each pass plays 2 s more, so the label is read at 2, 4 and 6 s of play.
        for (int i = 1; i <= 3; i++) {
            run.playFor(Duration.ofSeconds(2));
            System.out.println("time label after " + 2 * i + " s: " + view.playingTime.getText());
        }
        // Stops the view's update timer and the stub server so neither outlives the run.
        run.stop();
    }
}
