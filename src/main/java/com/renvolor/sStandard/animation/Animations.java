/*
 * Drives the video-play screen's animated transitions and seek-bar layout through static
 * references cached from a VideoPlayActivity. init must run before any other method, since every
 * method reads the cached activity, handler, control view or swipe overlay. swipeAnim cycles
 * through the loaded XML playlists with a horizontal slide and rebuilds both control views when
 * the slide ends, while playVideoWithAnimations switches videos by sliding the current and next
 * control views vertically. The remaining methods convert between media-player position and pixel
 * margins, so that dragging seeks the player and that playback or loading progress moves the bars
 * and their time labels.
 */
package com.renvolor.sStandard.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvolor.sStandard.MyApplication;
import com.renvolor.sStandard.activity.VideoPlayActivity;
import com.renvolor.sStandard.customview.ControlView;
import com.renvolor.sStandard.customview.NextControlView;
import com.renvolor.sStandard.global.Conf;

import java.io.IOException;

/**
 * Has only static members, so each method acts on whatever activity and views the last init call,
 * or the last finished swipe, left here.
 */
public class Animations {

    /**
     * These stay null until init runs; mainControlView is swapped for a fresh ControlView each
     * time a swipe animation ends.
     */
    public static Handler           handler;
    public static VideoPlayActivity playActivity;
    public static ControlView       mainControlView;
    public static View              swipeAnimView;

    /**
     * Caches the activity's views and handler; swipeAnim later replaces mainControlView here and in
     * the activity alike.
     */
    public static void init(final VideoPlayActivity activity) {
        playActivity = activity;
        mainControlView = playActivity.mainControlView;
        swipeAnimView = playActivity.swipeAnimView;
        handler = playActivity.handler;
    }

    /**
     * Does nothing unless videoinfosMap has at least two entries; otherwise moves currentXML one
     * step with wraparound, forward for a left swipe and back for a right one, then slides the
     * overlay across the screen.
     */
    public static void swipeAnim(final boolean isswipeleft) {
        if (MyApplication.getInstance().videoinfosMap != null &&
                MyApplication.getInstance().videoinfosMap.size() > 1) {

            int nextxmlnum;

            if (isswipeleft) {
                // With three entries and currentXML 2, a left swipe gives 3, which exceeds size -
                // 1 = 2 and wraps to 0.
                nextxmlnum = MyApplication.getInstance().currentXML + 1;
                if (nextxmlnum > MyApplication.getInstance().videoinfosMap.size() - 1) {
                    nextxmlnum = 0;
                }

            } else {
                // From index 0 a right swipe gives -1, which wraps to the last index, size - 1.
                nextxmlnum = MyApplication.getInstance().currentXML - 1;
                if (nextxmlnum < 0) {
                    nextxmlnum = MyApplication.getInstance().videoinfosMap.size() - 1;
                }
            }

            MyApplication.getInstance().currentXML = nextxmlnum;

            // The main control view is hidden and the next one shown for the duration of the
            // slide; both are replaced when it ends.
            playActivity.mainControlView.contentView.setVisibility(View.GONE);
            playActivity.nextControlView.contentView.setVisibility(View.VISIBLE);
            swipeAnimView.setVisibility(View.VISIBLE);

            final RelativeLayout.LayoutParams swipeParams  = (RelativeLayout.LayoutParams) swipeAnimView.getLayoutParams();

            // The value sweeps from one side past the display to the other, e.g. from 1090 to
            // -1090 on a display 1080 px wide.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(MyApplication.getInstance().displayWidth + 10,
                                                              -MyApplication.getInstance().displayWidth - 10).setDuration(Conf.SWIPE_ANIM_TIME);

            // The map is keyed by the index as a string, and videoInfoList is switched here,
            // before the delayed buffer update below runs.
            MyApplication.getInstance().videoInfoList = MyApplication.getInstance().videoinfosMap.get(String.valueOf(nextxmlnum));

            // start cache to next XML file
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Buffers index 0 of the new list, the same index setViewID(0) later
                        // selects; any exception from it is caught and dropped.
                        MyApplication.getInstance().updateBuffer(0);
                    } catch (Exception e) {}
                }
            }, 500);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int current = (Integer) animation.getAnimatedValue();

                    // Only one margin is nonzero at a time: on a left swipe positive values go to
                    // leftMargin and negative values, negated, to rightMargin, and a right swipe
                    // mirrors this. For example, -300 on a left swipe gives rightMargin 300 and
                    // leftMargin 0.
                    if (isswipeleft) {
                        if (current < 0) {
                            swipeParams.rightMargin = -current;
                            swipeParams.leftMargin = 0;
                        } else {
                            swipeParams.leftMargin = current;
                            swipeParams.rightMargin = 0;
                        }
                    } else {
                        if (current < 0) {
                            swipeParams.leftMargin = -current;
                            swipeParams.rightMargin = 0;
                        } else {
                            swipeParams.rightMargin = current;
                            swipeParams.leftMargin = 0;
                        }
                    }

                    // The params object is mutated in place, so setting it again is what makes the
                    // view lay out at the new margin.
                    swipeAnimView.setLayoutParams(swipeParams);
                }
            });

            valueAnimator.start();

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    playActivity.mainView.removeView(mainControlView.contentView);
                    playActivity.mainView.removeView(playActivity.nextControlView.contentView);

                    mainControlView = new ControlView(playActivity);
                    playActivity.mainControlView = mainControlView;
                    playActivity.mainView.addView(mainControlView.contentView);
                    mainControlView.setListeners();

                    playActivity.nextControlView = new NextControlView(playActivity);
                    playActivity.mainView.addView(playActivity.nextControlView.contentView);
                    // The new next view is added hidden, ready for the next transition.
                    playActivity.nextControlView.contentView.setVisibility(View.GONE);

                    swipeAnimView.setVisibility(View.GONE);
                    // The activity's onSwipeleftrightAnim flag is cleared only after the views are
                    // rebuilt and the overlay hidden.
                    playActivity.onSwipeleftrightAnim = false;
                    mainControlView.setViewID(0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Switches to video nextVideo by sliding the current control view off screen vertically while
     * the next one slides in; isnext true moves the content upward, false downward. The update
     * timer is removed first and the buffer is updated synchronously; an IOException there is
     * printed and the animation still runs.
     */
    public static void playVideoWithAnimations(final int nextVideo, final boolean isnext) {
        AnimatorSet          animatorSet   = new AnimatorSet();
        Animator             newAnim;
        Animator             oldAnim;
        mainControlView.removeUpdateTimer();

        try {
            MyApplication.getInstance().updateBuffer(nextVideo);
        } catch (IOException e) {
            e.printStackTrace();
        }

        playActivity.nextControlView.contentView.setVisibility(View.VISIBLE);

        if (!isnext) {
            // For a previous video the next view starts one screen above; with a height of 1920
            // the old view moves 0 to 1920 while the new one moves -1920 to 0.
            playActivity.nextControlView.contentView.setTranslationY(-MyApplication.getInstance().displayHeight);
            oldAnim = ObjectAnimator.ofFloat(mainControlView.contentView,
                                             "translationY",
                                             0.0f,
                                             MyApplication.getInstance().displayHeight).setDuration(Conf.ANIMTIME_NEXT_WITHOUT_SCROLL);
            newAnim = ObjectAnimator.ofFloat(playActivity.nextControlView.contentView,
                                             "translationY",
                                             -MyApplication.getInstance().displayHeight,
                                             0).setDuration(Conf.ANIMTIME_NEXT_WITHOUT_SCROLL);

        }
        else {
            // For a next video the directions are mirrored: the new view comes up from 1920 to 0
            // while the old one leaves to -1920.
            playActivity.nextControlView.contentView.setTranslationY(MyApplication.getInstance().displayHeight);
            oldAnim = ObjectAnimator.ofFloat(mainControlView.contentView,
                                             "translationY",
                                             0.0f,
                                             -MyApplication.getInstance().displayHeight).setDuration(Conf.ANIMTIME_NEXT_WITHOUT_SCROLL);
            newAnim = ObjectAnimator.ofFloat(playActivity.nextControlView.contentView,
                                             "translationY",
                                             MyApplication.getInstance().displayHeight,
                                             0).setDuration(Conf.ANIMTIME_NEXT_WITHOUT_SCROLL);

        }

        // The incoming view starts 150 ms after the outgoing one, though both share the same
        // duration.
        newAnim.setStartDelay(150);
        animatorSet.playTogether(oldAnim, newAnim);
        animatorSet.start();


        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The main view, moved off screen by the slide, is put back at offset 0 and given
                // nextVideo.
                mainControlView.contentView.setTranslationY(0);
                mainControlView.setViewID(nextVideo);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("Super","animator is cancelled");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("Super","animator is repeated");
            }
        });
    }

    /**
     * Moves the touch handle and the progress view by deltaX, each only if its new left margin
     * stays within 0 and displayWidth - dip2px(79); the player is seeked only when the touch
     * handle moved, and nothing happens without a media player.
     */
    public static void seekMove(float deltaX) {

        if (ControlView.mediaPlayer != null) {
            boolean updateSeek = false;
            LinearLayout.LayoutParams   touchViewParams      = (LinearLayout.LayoutParams) mainControlView.touchView.getLayoutParams();
            RelativeLayout.LayoutParams seekVideoProgressBar = (RelativeLayout.LayoutParams) mainControlView.playingProgressView.getLayoutParams();

            if (touchViewParams.leftMargin + deltaX >= 0 && touchViewParams.leftMargin + deltaX <= (MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(79))) {

                // Compound assignment to the int margin truncates the float sum: a margin of 100
                // plus 2.7 becomes 102.
                touchViewParams.leftMargin += deltaX;

                updateSeek = true;
            }

            if (seekVideoProgressBar.leftMargin + deltaX >= 0 && seekVideoProgressBar.leftMargin + deltaX <= (MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(79))) {

                seekVideoProgressBar.leftMargin += deltaX;
            }

            if (updateSeek) {
                mainControlView.touchView.setLayoutParams(touchViewParams);
                mainControlView.playingProgressView.setLayoutParams(seekVideoProgressBar);
                int currentposition = 0;

                // The two ends map exactly to 0 and the total; between them seconds are scaled by
                // total over displayWidth - dip2px(80). With 300 s, a 1080 px display and
                // dip2px(80) = 240, the span is 840 px and a margin of 420 gives 150 s.
                if (seekVideoProgressBar.leftMargin == 0)
                    currentposition = 0;
                else if (seekVideoProgressBar.leftMargin == (MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(79)))
                    currentposition = mainControlView.videoTotalTimeWithSeconds;
                else
                    currentposition = (int) ((float) mainControlView.videoTotalTimeWithSeconds / (MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(80)) * seekVideoProgressBar.leftMargin);


                // seekTo takes milliseconds, hence the factor of 1000.
                ControlView.mediaPlayer.seekTo(currentposition * 1000);

                updateCurrentPlayingTime();
            }
        }
    }

    /**
     * Reattaches the surface when there is one, refreshes the total time only while playing,
     * writes "current / total" into both the playing and the paused label, then repositions the
     * seek bar; any exception is printed and the update dropped.
     */
    public static void updateCurrentPlayingTime() {
        if (ControlView.mediaPlayer != null) {
            try {
                if (mainControlView.surface != null) ControlView.mediaPlayer.setSurface(mainControlView.surface);

                if (ControlView.mediaPlayer.isPlaying()) {

                    // Integer division drops the fraction: 125900 ms becomes 125 s.
                    mainControlView.videoTotalTimeWithSeconds = ControlView.mediaPlayer.getDuration() / 1000;

                    mainControlView.videoTotalTimeWithFormat  = mainControlView.changeSecondsToTimeFormat(mainControlView.videoTotalTimeWithSeconds);
                }

                int playingSeconds = ControlView.mediaPlayer.getCurrentPosition() / 1000;
                String plusString  = mainControlView.changeSecondsToTimeFormat(playingSeconds);
                plusString += " / " + mainControlView.videoTotalTimeWithFormat;
                mainControlView.playingTime.setText(plusString);
                mainControlView.pauseTime.setText(plusString);

                updateSeekbar();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    public static void updateSeekbar() {
        if (ControlView.mediaPlayer != null) {
            // Positions are counted in quarter seconds. With a 300000 ms duration (1200 units), a
            // position of 150000 ms (600 units) and an 840 px span, the margin is 840 / 1200 * 600
            // = 420.
            int                               currentplayingTime   = ControlView.mediaPlayer.getCurrentPosition() / 250;
            int                               leftmargin           = (int) ((float) (MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(80))/ (ControlView.mediaPlayer.getDuration() / 250) * currentplayingTime);
            LinearLayout.LayoutParams touchViewParams      = (LinearLayout.LayoutParams) mainControlView.touchView.getLayoutParams();
            RelativeLayout.LayoutParams   seekVideoParams        = null;
            RelativeLayout.LayoutParams   playingStatusParams    = null;
            RelativeLayout.LayoutParams   pauseStatusParams      = null;

            touchViewParams.leftMargin = leftmargin;

            mainControlView.touchView.setLayoutParams(touchViewParams);

            // update seekbar position
            if (!mainControlView.startSeekMove) {
                // Skipped while startSeekMove is set, so a drag in progress keeps the position
                // seekMove gave the progress view.
                seekVideoParams = (RelativeLayout.LayoutParams) mainControlView.playingProgressView.getLayoutParams();
                seekVideoParams.leftMargin = leftmargin;
                mainControlView.playingProgressView.setLayoutParams(seekVideoParams);
            }

            // update played time position
            playingStatusParams = (RelativeLayout.LayoutParams) mainControlView.playingStatusView.getLayoutParams();
            int width = mainControlView.playingStatusView.getWidth();
            // Subtracting the label's own width keeps the label's right edge within the span, so
            // the label reaches the end when the bar does.
            leftmargin = (int) ((float) (MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(80) - width)/ (ControlView.mediaPlayer.getDuration() / 250) * currentplayingTime);
            // The playing label sits 1 px left of the computed margin, clamped at 0.
            playingStatusParams.leftMargin = Math.max(leftmargin-1, 0);
            mainControlView.playingStatusView.setLayoutParams(playingStatusParams);

            // update pause time position
            pauseStatusParams = (RelativeLayout.LayoutParams) mainControlView.pauseStatusView.getLayoutParams();
            // The pause label reuses the same margin without the 1 px shift or the clamp.
            pauseStatusParams.leftMargin = leftmargin;
            mainControlView.pauseStatusView.setLayoutParams(pauseStatusParams);
        }
    }

    /**
     * Puts every seek-bar element at the end of the span, using the same margins updateSeekbar
     * gives at full duration, but reads nothing from the media player.
     */
    public static void updateSeekbartoFinalPosition() {

        int                               leftmargin           = MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(80);
        LinearLayout.LayoutParams         touchViewParams      = (LinearLayout.LayoutParams) mainControlView.touchView.getLayoutParams();
        RelativeLayout.LayoutParams       seekVideoParams      = null;
        RelativeLayout.LayoutParams       playingStatusParams  = null;
        RelativeLayout.LayoutParams       pauseStatusParams    = null;

        touchViewParams.leftMargin = leftmargin;

        mainControlView.touchView.setLayoutParams(touchViewParams);

        // update seekbar position
        if (!mainControlView.startSeekMove) {
            seekVideoParams = (RelativeLayout.LayoutParams) mainControlView.playingProgressView.getLayoutParams();
            seekVideoParams.leftMargin = leftmargin;
            mainControlView.playingProgressView.setLayoutParams(seekVideoParams);
        }

        // update played time position
        playingStatusParams = (RelativeLayout.LayoutParams) mainControlView.playingStatusView.getLayoutParams();
        int width = mainControlView.playingStatusView.getWidth();
        leftmargin = MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(80) - width;
        playingStatusParams.leftMargin = Math.max(leftmargin-1, 0);
        mainControlView.playingStatusView.setLayoutParams(playingStatusParams);

        // update pause time position
        pauseStatusParams = (RelativeLayout.LayoutParams) mainControlView.pauseStatusView.getLayoutParams();
        pauseStatusParams.leftMargin = leftmargin;
        mainControlView.pauseStatusView.setLayoutParams(pauseStatusParams);

    }

    /**
     * Converts a load percentage into seconds of the total, e.g. 40 percent of 300 s gives 120 s,
     * then shows it in the loading label and moves the loading bar and its label to match.
     */
    public static void setCurrentLoadingTimeFromPercentage(int percentage) {

        int  loadedSecods = (int) (mainControlView.videoTotalTimeWithSeconds / 100f * percentage);
        String loadedTime;
        int  leftmargin;

        // At 100 percent the total's own text is shown, so rounding in the computed seconds cannot
        // show a time below the total.
        if (percentage < 100)
            loadedTime  = mainControlView.changeSecondsToTimeFormat(loadedSecods);
        else
            loadedTime  = mainControlView.videoTotalTimeWithFormat;

        loadedTime  += " / " + mainControlView.videoTotalTimeWithFormat;

        mainControlView.loadingTime.setText(loadedTime);


        // With an 840 px span, 300 s and 120 s loaded, the margin is 840 / 300 * 120 = 336.
        leftmargin = (int) (((float)MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(80))/mainControlView.videoTotalTimeWithSeconds*loadedSecods);
        RelativeLayout.LayoutParams loadingBarParams  = (RelativeLayout.LayoutParams) mainControlView.loadingProgressView.getLayoutParams();
        // The bar sits 2 px left of the computed margin with no clamp, so at 0 percent it is -2.
        loadingBarParams.leftMargin = leftmargin-2;

        mainControlView.loadingProgressView.setLayoutParams(loadingBarParams);


        RelativeLayout.LayoutParams loadingTimeParams = (RelativeLayout.LayoutParams) mainControlView.loadingStatusView.getLayoutParams();
        int width = mainControlView.loadingStatusView.getWidth();
        // As with the playing label, the label's width is taken from the span, and the result is
        // clamped at 0 for a label wider than the span.
        leftmargin    = (int) (((float) MyApplication.getInstance().displayWidth - MyApplication.getInstance().dip2px(80) - width)/mainControlView.videoTotalTimeWithSeconds*loadedSecods);
        leftmargin = Math.max(leftmargin, 0);
        loadingTimeParams.leftMargin = leftmargin;

        mainControlView.loadingStatusView.setLayoutParams(loadingTimeParams);
    }
}
