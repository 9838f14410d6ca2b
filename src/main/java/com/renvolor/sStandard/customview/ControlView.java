/*
 * Shows one video from the app's shared list on a TextureView, using a MediaPlayer pooled in
 * MyApplication, and overlays playing, paused and info states plus gesture controls. The
 * constructor inflates the layout and init() finds the views. setListeners() creates the
 * MediaController and attaches the touch listeners. onSurfaceTextureAvailable() then calls
 * setViewID(0). That call detaches the previously bound player, binds the chosen entry's player,
 * starts it and starts a quarter-second UI refresh timer. Vertical flings, long press and
 * completion choose another index through playVideoWithPosition. Horizontal flings go through
 * swipeAnim. The activity's onSwipeupdownAnim and onSwipeleftrightAnim flags act as a lock, so
 * only one transition starts at a time.
 */
package com.renvolor.sStandard.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolor.sStandard.MyApplication;
import com.renvolor.sStandard.R;
import com.renvolor.sStandard.activity.VideoPlayActivity;
import com.renvolor.sStandard.activity.WebViewActivity;
import com.renvolor.sStandard.animation.Animations;
import com.renvolor.sStandard.global.Conf;
import com.renvolor.sStandard.model.VideoInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object serves as the double-tap listener, the MediaController's player control, and the
 * target of the MediaPlayer and TextureView callbacks, so every callback sees the same viewID and
 * surface.
 */
public class ControlView extends LinearLayout implements GestureDetector.OnDoubleTapListener,MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {

    /**
     * The cast in the constructor throws ClassCastException if the context is not a
     * VideoPlayActivity.
     */
    private VideoPlayActivity playActivity;
    public View contentView;
    /**
     * Used as the string key into playerHashMap; it stays -1 until the first setViewID, so that
     * first call looks up the key "-1" when detaching.
     */
    public int viewID = -1;

    private GestureDetectorCompat mDetector;
    private GestureDetectorCompat mVideoViewDetector;

    public LinearLayout loadingStatusView, playingStatusView, pauseStatusView, infoView;
    public TextView infoTitle, infoContent;
    public TextView pauseTime,pauseLabel;
	public TextView loadingTime,loadLabel;
    public TextView playingTime,playLabel;

    public RelativeLayout topControlView;
    public View touchView, loadingProgressView, playingProgressView;
    /**
     * Raw screen X of the previous seek touch event, so each move reports only the distance since
     * the last event.
     */
    public float lastEventX;
    /**
     * True while a seek drag is in progress; the refresh timer then skips updating the playing
     * time so the drag position is not overwritten.
     */
    public boolean startSeekMove = false;

    public VideoInfo videoInfo;

    public CustomTextureView videoParent;
    public MediaController mediaController;
    public Timer playTimer;
    public int videoTotalTimeWithSeconds;
    public String videoTotalTimeWithFormat;
    public int videoRealDurationWithMili;

    /**
     * Static, so every ControlView shares one current player reference and each setViewID or swipe
     * overwrites it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set once a texture surface exists; setViewID only starts playback when it is true.
     */
    public boolean surfaceCreated = false;

    public Surface surface;

    public ControlView(Context context) {
        super(context);
        playActivity = (VideoPlayActivity)context;
        contentView = playActivity.getLayoutInflater().inflate(R.layout.layout_control_view, null);
        init();
    }

    /**
     * Switches this view to another list index: unbinds the old player, loads the new entry's size
     * and text, resets the overlays and, if the surface is ready, attaches and restarts the new
     * entry's player. setListeners must have run first, because this method uses mediaController.
     */
    public void setViewID(int id) {
        //release mediaplayer and let it back to the available players

        mediaPlayer = MyApplication.getInstance().playerHashMap.get(String.valueOf(viewID));

		if (mediaPlayer != null) {
			// Detaching the surface stops the old player from drawing into the texture the new
			// video will use.
			mediaPlayer.setSurface(null);

			//pause the player if it is running
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}

            // Clearing the listeners keeps a pooled player's later callbacks, such as
            // onCompletion, from acting on this view after it shows another video.
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnPreparedListener(null);
        }

        viewID = id;

        videoInfo = MyApplication.getInstance().videoInfoList.get(viewID);

        // Reads the video's pixel size from its URL; Integer.valueOf throws NumberFormatException
        // if either value comes back null.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoInfo.url, new HashMap<String, String>());
        String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().currentVideoWidth = Integer.valueOf(width);
        MyApplication.getInstance().currentVideoHeight = Integer.valueOf(height);
        // Must follow the two assignments above, since the layout choice depends on the stored
        // width and height.
        setTopControlViewHeight();

        // Blanks the texture so the previous video's last frame is not shown while the new one
        // loads; a failure here is only logged.
        if (surface!=null) {


            try {
                clearSurface(surface);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        Handler handler = new Handler();
        // After 300 ms, hides the neighbouring view and clears onSwipeupdownAnim, which
        // playVideoWithPosition set to block further transitions.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playActivity.nextControlView.contentView.setVisibility(View.GONE);
                playActivity.onSwipeupdownAnim = false;
            }
        }, 300);

        videoParent.setSurfaceTextureListener(this);

        infoTitle.setText(videoInfo.title);
        infoContent.setText(videoInfo.description);

        touchView.setVisibility(VISIBLE);
        playingStatusView.setVisibility(VISIBLE);
        infoView.setVisibility(GONE);
        pauseStatusView.setVisibility(GONE);

        // The duration text is normalised, for example "3:05" gives 185 seconds and then
        // "00:03:05".
        videoTotalTimeWithSeconds = getSecondsFromTime(videoInfo.duration);
        videoTotalTimeWithFormat = changeSecondsToTimeFormat(videoTotalTimeWithSeconds);

        // Now fetched with the new viewID, so listeners and playback below apply to the incoming
        // player.
        mediaPlayer = MyApplication.getInstance().playerHashMap.get(String.valueOf(viewID));

        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);

            // Without a surface nothing starts here; onSurfaceTextureAvailable calls setViewID(0)
            // later and takes this path.
            if(surfaceCreated) {
                Animations.setCurrentLoadingTimeFromPercentage(0);
                Animations.updateSeekbar();
                if (mediaPlayer != null) {
                    mediaController.setAnchorView(videoParent);
                    mediaController.setMediaPlayer(this);
                    mediaController.setEnabled(true);
                }
                if(surface!=null)
                    mediaPlayer.setSurface(surface);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }

                // A pooled player may have played before, so it is rewound and every showing
                // starts from the beginning.
                if (mediaPlayer.getCurrentPosition() > 0)
                    seekTo(0);

                setUpdateTimer();
            }
        }
        // Both detectors are created on the first call and reused; the touch listeners dereference
        // them.
        if (mDetector == null) {
            mDetector = new GestureDetectorCompat(playActivity, parentViewGestureListener);
            mDetector.setOnDoubleTapListener(this);
        }
        if (mVideoViewDetector == null)
        {
            mVideoViewDetector = new GestureDetectorCompat(playActivity,videotextureViewGestureListener);
        }
    }

    /**
     * Chooses where the top control sits from the aspect ratio, using float division. A 640x480
     * video (1.33, below 16/9) puts it at index 1 with a fixed dimension height. A 1280x720 video
     * (exactly 16/9) takes the else branch: index 0 with weight 1, filling the leftover height.
     * Removing the view before adding it avoids adding a child that already has a parent.
     */
    private void setTopControlViewHeight() {
        if ((float)MyApplication.getInstance().currentVideoWidth/MyApplication.getInstance().currentVideoHeight < 16f/9f) {
            ((LinearLayout)videoParent.getParent()).removeView(topControlView);
            ((LinearLayout)videoParent.getParent()).addView(topControlView,1);
            int videoParentHeightInDimen = (int)getResources().getDimension(R.dimen.top_control_view_height);
            topControlView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, videoParentHeightInDimen));
        } else {
            ((LinearLayout)videoParent.getParent()).removeView(topControlView);
            ((LinearLayout)videoParent.getParent()).addView(topControlView,0);
            topControlView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
    }

    // Clears the surface's last frame by drawing a blank frame through EGL.
    private void clearSurface(Surface surface) {
        // A short-lived EGL context is built for each clear and released at the end, so no GL
        // state outlives the call.
        EglCore mEglCore = new EglCore();
        WindowSurface mEglSurface = new WindowSurface(mEglCore, surface, false);
        // Must come before the GLES20 calls, so they act on this window surface.
        mEglSurface.makeCurrent();
        // Clears to white with zero alpha; swapBuffers then posts that frame to the surface.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mEglSurface.swapBuffers();
        // The window surface is released before the EglCore that created it.
        mEglSurface.release();
        mEglCore.release();
    }

    /**
     * Creates the MediaController only once, even across repeated calls, and wires tapping,
     * seeking and gesture handling to the child views.
     */
    public void setListeners() {

        if (mediaController == null) {
            mediaController = new MediaController(playActivity) {
                @Override
                public void show() {
                    // Every call to show() is turned into hide() in portrait, so the controller
                    // only appears in landscape.
                    if (MyApplication.getInstance().potrait) {

                        super.hide();
                    }else
                        super.show();
                }
            };
        }

        // Tapping the title or description toggles play and pause, the same as a single tap on the
        // content.
        infoTitle.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pauseAction();
                    }
                }
        );
        infoContent.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pauseAction();
                    }
                }
        );

        touchView.setOnTouchListener(seekTouchListener);

        contentView.setOnTouchListener(parentTouchListener);

        videoParent.setOnTouchListener(videoTextureviewTouchListener);
    }

    /**
     * Cancels and nulls the timer, so it is safe to call repeatedly from setUpdateTimer, swipes
     * and surface destruction.
     */
    public void removeUpdateTimer() {
        if (playTimer != null) {
            playTimer.cancel();

            playTimer = null;
        }
    }

    private void setUpdateTimer() {
        removeUpdateTimer();
        playTimer = new Timer();
        // Runs immediately and then every 1000/4 = 250 ms, four updates per second.
        playTimer.scheduleAtFixedRate(new UpdateCurrentTask(), 0, 1000 / 4);
    }

    /**
     * Timer tasks run on the Timer's own thread, so the UI update is posted to the activity's main
     * thread.
     */
    private class UpdateCurrentTask extends TimerTask {
        @Override
        public void run() {
            playActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!startSeekMove)
                        Animations.updateCurrentPlayingTime();
                }
            });
        }
    }

    /**
     * Binds the inflated layout's children to fields and applies the app fonts; the pause status
     * and info panel start hidden.
     */
    private void init() {
        loadingProgressView = contentView.findViewById(R.id.loading_progressbar);
        playingProgressView = contentView.findViewById(R.id.playing_progressbar);

        pauseStatusView = (LinearLayout) contentView.findViewById(R.id.pause_status);
        pauseStatusView.setVisibility(GONE);

        playingStatusView = (LinearLayout) contentView.findViewById(R.id.playing_status);

        loadingStatusView = (LinearLayout) contentView.findViewById(R.id.loading_status);
        loadingTime = (TextView) contentView.findViewById(R.id.loading_time);
        loadingTime.setTypeface(MyApplication.helveticaLightFont);
		loadLabel = (TextView) contentView.findViewById(R.id.load_label);
        loadLabel.setTypeface(MyApplication.helveticaBoldFont);

        playingTime = (TextView) contentView.findViewById(R.id.playing_time);
        playingTime.setTypeface(MyApplication.helveticaLightFont);
		playLabel = (TextView) contentView.findViewById(R.id.play_label);
        playLabel.setTypeface(MyApplication.helveticaBoldFont);

        pauseTime = (TextView) contentView.findViewById(R.id.pause_time);
        pauseTime.setTypeface(MyApplication.helveticaLightFont);
		pauseLabel = (TextView) contentView.findViewById(R.id.pause_label);
        pauseLabel.setTypeface(MyApplication.helveticaBoldFont);

        infoView = (LinearLayout) contentView.findViewById(R.id.infoview);
        infoView.setVisibility(GONE);

        infoTitle = (TextView) contentView.findViewById(R.id.info_title);
        infoTitle.setTypeface(MyApplication.helveticaNormalFont);

        infoContent = (TextView) contentView.findViewById(R.id.info_content);
        infoContent.setTypeface(MyApplication.helveticaLightFont);

        videoParent = (CustomTextureView) contentView.findViewById(R.id.videoviewparent);

        touchView = contentView.findViewById(R.id.seek_touchview);

        topControlView = (RelativeLayout) contentView.findViewById(R.id.topcontrol);
        topControlView.setVisibility(VISIBLE);
    }

    /**
     * Parses "s", "m:s" or "h:m:s" into seconds. For example "45" gives 45, "3:05" gives 185 and
     * "1:02:03" gives 3723. An empty string or an empty first part such as ":30" gives 0, and four
     * or more parts also give 0. A null string fails at split, and a non-numeric part throws
     * NumberFormatException.
     */
    private int getSecondsFromTime(String duration) {
        int videoTotalTimeWithSeconds = 0;
        String sep = ":";
        String[] durationStr = duration.split(sep);
        int len = durationStr.length;
        if (TextUtils.isEmpty(duration)) {
            videoTotalTimeWithSeconds = 0;
        } else if (TextUtils.isEmpty(durationStr[0])) {
            videoTotalTimeWithSeconds = 0;
        } else if (len == 1) {
            videoTotalTimeWithSeconds = Integer.parseInt(durationStr[0]);
        } else if (len == 2) {
            videoTotalTimeWithSeconds = Integer.parseInt(durationStr[0]) * 60 + Integer.parseInt(durationStr[1]);
        } else if (len == 3) {
            videoTotalTimeWithSeconds = Integer.parseInt(durationStr[0]) * 3600 + Integer.parseInt(durationStr[1]) * 60 + Integer.parseInt(durationStr[2]);
        }
        return videoTotalTimeWithSeconds;
    }

    /**
     * Hours are not wrapped: 3723 gives "01:02:03" and 360000 gives "100:00:00".
     */
    public String changeSecondsToTimeFormat(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 3600 % 60);
    }

    /**
     * Ignored while either transition flag is set; otherwise it claims onSwipeupdownAnim, which
     * setViewID clears 300 ms later, and hands the index and direction to Animations.
     */
    public void playVideoWithPosition(int position, boolean isnext) {
        if (!playActivity.onSwipeleftrightAnim && !playActivity.onSwipeupdownAnim) {

            playActivity.onSwipeupdownAnim = true;
            Animations.playVideoWithAnimations(position, isnext);
        }
    }

    /**
     * Toggles playback and swaps the overlays. When pausing, the seek touch view is hidden so
     * drags cannot seek a paused video. With no player bound it does nothing.
     */
    public void pauseAction() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            infoView.setVisibility(VISIBLE);
            touchView.setVisibility(GONE);
            pauseStatusView.setVisibility(VISIBLE);
            playingStatusView.setVisibility(GONE);
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
            infoView.setVisibility(GONE);
            touchView.setVisibility(VISIBLE);
            pauseStatusView.setVisibility(GONE);
            playingStatusView.setVisibility(VISIBLE);
        }
    }

    /**
     * Horizontal swipe handler, skipped while a vertical transition runs. It stops the refresh
     * timer, unbinds and pauses the player, blanks the surface and releases the buffer of every
     * pooled player key before starting the animation.
     */
    private void swipeAnim(boolean isswipeleft) {


        if (!playActivity.onSwipeupdownAnim) {
            playActivity.onSwipeleftrightAnim = true;
            removeUpdateTimer();
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
                //pause the player if it is running
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnPreparedListener(null);
            }

            if (surface!=null) {


                try {
                    clearSurface(surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            for (String playerKey : MyApplication.getInstance().copyPlayerKeys()) {
                MyApplication.getInstance().releaseBuffer(playerKey);
            }
            Animations.swipeAnim(isswipeleft);
        }
    }

    /**
     * Fires only once the double-tap timeout has passed, so a double tap does not also toggle
     * pause.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        pauseAction();
        return true;
    }

    /**
     * Shows the system UI and hides it again after 3000 ms, and records the double tap on the
     * activity.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        playActivity.doubleTap = true;
        playActivity.showSystemUI();
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playActivity.hideSystemUI();
            }
        }, 3000);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }
    /**
     * The MediaPlayerControl methods below forward to the shared static player, which must be
     * non-null when the controller calls them.
     */
    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        // Routed through pauseAction, so the controller's pause button also updates the overlays;
        // that means it toggles rather than only pausing.
        pauseAction();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Returning 0 means the controller shows no buffered portion.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Animations.setCurrentLoadingTimeFromPercentage(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Skipped during transitions or when the position reads 0. Otherwise it advances with
        // wraparound: with 5 videos, viewID 2 goes to 3 as "next", and viewID 4 wraps to 0 with
        // isnext false.
        if (mp.getCurrentPosition() != 0 && !playActivity.onSwipeupdownAnim && !playActivity.onSwipeleftrightAnim) {
            int position = viewID + 1;
            if (viewID == MyApplication.getInstance().videoInfoList.size() - 1) {
                position = 0;
            }
            if (position == 0)
                playVideoWithPosition(position, false);
            else
                playVideoWithPosition(position, true);

            Animations.updateSeekbartoFinalPosition();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts a player as soon as it is prepared, unless it is already running.
        if (!mp.isPlaying()) {
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, and MediaPlayer then invokes the
        // OnCompletionListener.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the new texture in a Surface and always binds list index 0 once it is ready.
        surface = new Surface(surfaceTexture);
        surfaceCreated = true;
        setViewID(0);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The timer is stopped first, so no tick runs against a released surface.
        removeUpdateTimer();
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture; a new one comes through
        // onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Gestures on the video area. onDown returns true so the detector keeps receiving the rest of
     * each gesture.
     */
    private GestureDetector.OnGestureListener videotextureViewGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {

            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {

            // In portrait, a tap on a paused video opens its link in WebViewActivity and any
            // exception is ignored. In landscape, a tap toggles the media controller.
            if (MyApplication.getInstance().potrait) {
                try {
                    if (!mediaPlayer.isPlaying()) {
                        Intent intent = new Intent(playActivity, WebViewActivity.class);
                        intent.putExtra("url", videoInfo.link);
                        playActivity.startActivity(intent);
                    }
                } catch (Exception e) {

                }

            } else {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }

            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            // Portrait only. A mostly horizontal fling past both thresholds triggers swipeAnim:
            // rightward (positive diffX) passes false and leftward passes true. Short or slow
            // horizontal flings return false, and mostly vertical ones return true without acting
            // here.
            if (MyApplication.getInstance().potrait) {
                try {
                    float diffY = motionEvent1.getY() - motionEvent.getY();
                    float diffX = motionEvent1.getX() - motionEvent.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {

                        if (Math.abs(diffX) > Conf.SWIPE_THRESHOLD && Math.abs(velocityX) > Conf.SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                swipeAnim(false);
                            } else {
                                swipeAnim(true);
                            }
                            return true;
                        }
                        return false;
                    }
                    return true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                return false;
            } else
                return true;
        }
    };

    /**
     * Gestures on the whole content view. A long press jumps back to the first video unless it is
     * already shown.
     */
    private GestureDetector.OnGestureListener parentViewGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            if (viewID != 0) {
                playVideoWithPosition(0, false);
            }

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            // In portrait with no transition running, a mostly vertical fling past both thresholds
            // moves one step without wraparound. Downward goes to viewID - 1 unless at 0, and
            // upward goes to viewID + 1 unless at the last index; for example viewID 3 of 5 moves
            // to 4.
            if (!playActivity.onSwipeleftrightAnim && !playActivity.onSwipeupdownAnim && MyApplication.getInstance().potrait) {
                try {
                    float diffY = motionEvent1.getY() - motionEvent.getY();
                    float diffX = motionEvent1.getX() - motionEvent.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        return true;
                    } else {
                        if (Math.abs(diffY) > Conf.SWIPE_THRESHOLD && Math.abs(velocityY) > Conf.SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                int position = viewID - 1;
                                if (viewID != 0) {
                                    playVideoWithPosition(position, false);
                                }
                            } else {
                                int position = viewID + 1;
                                if (viewID != MyApplication.getInstance().videoInfoList.size() - 1) {
                                    playVideoWithPosition(position, true);
                                }
                            }
                            return true;
                        }
                    }
                    return true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return false;
                }
            }
            return true;
        }
    };

    private OnTouchListener parentTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's return value decides whether the view keeps receiving this gesture's
            // events.
            return mDetector.onTouchEvent(event);
        }
    };

    private OnTouchListener videoTextureviewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mVideoViewDetector.onTouchEvent(event);
        }
    };

    private View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Drag-to-seek over the touch view. A drag only starts if the video is playing; it
            // then pauses, and playback resumes on release.
            int action = event.getActionMasked();
            switch(action)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    try {
                        if(mediaPlayer.isPlaying())
                        {
                            mediaPlayer.pause();
                            lastEventX = event.getRawX();
                            startSeekMove = true;
                        }
                        else
                            return false;

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    // Only the change since the previous event is passed. For example, a last X of
                    // 100 and a new raw X of 112 pass dx = 12 to Animations.seekMove.
                    float dx = event.getRawX() - lastEventX;
                    lastEventX = event.getRawX();
                    Animations.seekMove(dx);
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    // Clearing the flag lets the refresh timer resume showing the playing time.
                    startSeekMove = false;
                    if(!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    break;
                }
            }
            return true;
        }
    };
}
