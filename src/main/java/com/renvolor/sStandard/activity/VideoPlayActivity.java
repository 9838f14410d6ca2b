/*
 * Hosts playback: a ControlView's content fills controlview_parent, and a NextControlView is
 * stacked at the same position but kept hidden. onCreate also hides the swipe animation view and
 * starts the player window at index 0. It then initialises Animations and sets the main view to id
 * 0. onPause pauses a playing shared player and shows the info and pause views, and onDestroy
 * releases every pooled player.
 */
package com.renvolor.sStandard.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renvolor.sStandard.MyApplication;
import com.renvolor.sStandard.R;
import com.renvolor.sStandard.animation.Animations;
import com.renvolor.sStandard.customview.ControlView;
import com.renvolor.sStandard.customview.NextControlView;

import java.io.IOException;

public class VideoPlayActivity extends AppCompatActivity {

    public ControlView mainControlView;
    public View swipeAnimView;
    public RelativeLayout mainView;

    /**
     * Cleared each time hideSystemUI runs.
     */
    public boolean doubleTap = false;

    /**
     * Created when the activity is constructed, so its posts run on the main thread.
     */
    public Handler handler = new Handler();

    public NextControlView nextControlView;

    public boolean onSwipeleftrightAnim = false;
    public boolean onSwipeupdownAnim = false;

    View mDecorView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_play);

        mainView = (RelativeLayout) findViewById(R.id.controlview_parent);
        swipeAnimView = findViewById(R.id.swipeanimview);
        swipeAnimView.setVisibility(View.GONE);

        mainControlView = new ControlView(this);
        mainView.addView(mainControlView.contentView);

        // Called after the content view is attached to mainView.
        mainControlView.setListeners();

        try {
            // Keeps players 0..3 ready; indexes MainActivity already prepared are skipped.
            MyApplication.getInstance().updateBuffer(0);
        } catch (IOException e) {
            e.printStackTrace();
        }


        mDecorView = getWindow().getDecorView();

        // Create next to play video view (the position is same with mainView but set up visibility to gone).
        nextControlView = new NextControlView(this);
        mainView.addView(nextControlView.contentView);
        nextControlView.contentView.setVisibility(View.GONE);

        //Initialise animation
        Animations.init(this);

        mainControlView.setViewID(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideSystemUI();

        mainControlView.pauseAction();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keys are copied under the pool lock, and each release runs on its own thread, so
        // players may be freed after onDestroy returns.
        for(String playerKey : MyApplication.getInstance().copyPlayerKeys()) {
            MyApplication.getInstance().releaseBuffer(playerKey);
        }
    }

    public void hideSystemUI() {


        // Sticky immersive mode hides bars again on its own after a swipe shows them; LOW_PROFILE
        // dims any that remain.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        doubleTap = false;
    }

    public void showSystemUI() {
        // Keeps the layout flags, so content does not shift when the bars come back.
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The player is shared through ControlView and can be null. isPlaying can throw in
            // some player states, which the catch absorbs.
            if (ControlView.mediaPlayer != null && ControlView.mediaPlayer.isPlaying()) {
                mainControlView.pause();
                mainControlView.infoView.setVisibility(View.VISIBLE);
                mainControlView.pauseStatusView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
