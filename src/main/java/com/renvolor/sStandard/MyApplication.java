/*
 * Holds app-wide state as a singleton that is set in onCreate: the parsed video lists for each
 * feed, the current list, display sizes and a pool of MediaPlayer objects keyed by list index.
 * updateBuffer keeps players prepared for a window of indexes around a position. It creates the
 * missing ones through prepareBuffer and releases the others through releaseBuffer, but it never
 * releases key "0". The pool map and key list are changed under the instance lock, and each
 * release runs on its own thread that waits for that lock.
 */
package com.renvolor.sStandard;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.renvolor.sStandard.global.Conf;
import com.renvolor.sStandard.model.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {

    /**
     * Assigned only at the end of onCreate, so getInstance returns null until the fonts and the
     * XML folder have been set up.
     */
    private static MyApplication instance;

    /**
     * Keyed by the decimal string of a player's index in videoInfoList, for example "3"; entries
     * are added by prepareBuffer and removed by releaseBuffer.
     */
    public HashMap<String, MediaPlayer> playerHashMap;
    /**
     * MainActivity fills this with keys "0", "1", … in the order feeds parse with at least one
     * item, so a key is not the feed's position in its URL array.
     */
    public HashMap<String, ArrayList<VideoInfo>> videoinfosMap = new HashMap<>();

    /**
     * Mirrors the map's keys; an index is added here before its player is made, so a second
     * prepareBuffer call for it does nothing.
     */
    public ArrayList<String> playerHashkeyList;
    public ArrayList<VideoInfo> videoInfoList;

    public int displayWidth, displayHeight;

    public int currentVideoWidth, currentVideoHeight;

    public boolean animationStart = false;

    public boolean potrait = true;

    /**
     * Key in videoinfosMap of the list now in videoInfoList.
     */
    public int currentXML = 0;

    public static Typeface helveticaBoldFont,helveticaLightFont,helveticaNormalFont;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        playerHashMap = new HashMap<>();
        videoInfoList = new ArrayList<>();
        playerHashkeyList = new ArrayList<>();

        helveticaBoldFont = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.otf");
        helveticaLightFont = Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
        helveticaNormalFont = Typeface.createFromAsset(getAssets(), "fonts/helvetica_normal.ttf");

        initFolder();

        instance = this;
    }

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void initFolder() {
        // initFolder and getXMLDir build the same path, so MainActivity's downloads land in the
        // folder created here.
        String rootPath = getExternalFilesDir(null).getAbsolutePath();
        File xmlFolder = new File(rootPath + File.separator + Conf.XML_DIR);
        if(!xmlFolder.exists()) {
            // mkdir creates only the last folder, so it relies on getExternalFilesDir having made
            // its parent.
            xmlFolder.mkdir();
        }
    }

    public String getXMLDir() {
        String rootPath = getExternalFilesDir(null).getAbsolutePath();
        return rootPath + File.separator + Conf.XML_DIR;
    }

    public int dip2px(float dpValue) {
        Resources r = getApplicationContext().getResources();
        // For example, 10 dp at density 2.0 gives 20 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
    }

    //////////////// MediaPlayer pool management ///////////////
    public synchronized void prepareBuffer(int controlviewid) throws IOException {

        try {
            if(!playerHashkeyList.contains(String.valueOf(controlviewid))) {

                playerHashkeyList.add(String.valueOf(controlviewid));
                if(!playerHashMap.containsKey(String.valueOf(controlviewid))) {
                    MediaPlayer player = new MediaPlayer();
                    playerHashMap.put(String.valueOf(controlviewid),player);
                    // An index past the list's end throws here and lands in the catch below.
                    // prepareAsync returns at once, and the player becomes ready later.
                    player.setDataSource(videoInfoList.get(controlviewid).url);
                    player.prepareAsync();
                }
            }
        } catch (Exception e) {
            // The release thread waits for this method's lock, so the removal takes effect only
            // after prepareBuffer returns.
            Log.e("Super", "create error = " + e.getLocalizedMessage());
            // A player that can't take its source is taken out of the pool, so a later update tries again.
            releaseBuffer(String.valueOf(controlviewid));
        }
    }


    // Taken under the pool's lock, so no release thread changes the list while it is copied.
    public synchronized ArrayList<String> copyPlayerKeys() {
        return new ArrayList<>(playerHashkeyList);
    }

    /**
     * Returns at once. An unknown key is harmless, because removing a missing entry from the map
     * or list changes nothing.
     */
    public void releaseBuffer(final String controlViewID) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                // The pool's map and list are plain collections: one thread at a time changes them.
                synchronized (MyApplication.this) {
                    MediaPlayer player = playerHashMap.get(controlViewID);
                    if(player!=null) {
                        try {
                            player.release();
                            player.setOnBufferingUpdateListener(null);
                            player.setOnCompletionListener(null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Removed even when no player was found, so the map and key list stay in step.
                    playerHashMap.remove(controlViewID);
                    playerHashkeyList.remove(controlViewID);
                }
            }
        }).start();
    }

    public void updateBuffer(final int currentPos) throws IOException {

        // The size is read on the calling thread before the worker starts, so the window is
        // clipped to the list as it was at call time.
        final int videoListSize = videoInfoList.size();
        new Thread( new Runnable() {
            @Override
            public void run() {
                // With 20 videos and currentPos 5 this gives 2..8; at currentPos 0 it gives 0..3;
                // an empty list gives backward −1, so the loop does not run.
                int forward = Math.max(0, currentPos - 3);
                int backward = Math.min(videoListSize - 1, currentPos + 3);

                // creating in forward and backward
                for(int i = forward; i <= backward; i++) {
                    if(!playerHashkeyList.contains(String.valueOf(i))) {
                        try {
                            prepareBuffer(i);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // release
                // A copy, since each releaseBuffer thread removes its key from the list.
                for(String playerKey : copyPlayerKeys()) {
                    // With currentPos 10, key "2" is released, but "0" and "7" are kept.
                    if ((checkReleaseCondition(playerKey, currentPos))) {
                         releaseBuffer(playerKey);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true only for a key other than "0" that lies outside the same ±3 window updateBuffer
     * prepares, clipped to the list size read now.
     */
    private boolean checkReleaseCondition(String key, int currentPos) {
        int videoListSize = videoInfoList.size();
        int forward;
        int backward;
        boolean release = true;

        if(key.equals("0")) { // This is to make the player of first view always prepared.
            release = false;
        } else {
            forward = Math.max(0, currentPos - 3);
            backward = Math.min(videoListSize - 1, currentPos + 3);

            for(int i = forward; i <= backward; i++) {
                if(key.equals(String.valueOf(i))) {
                    release = false;
                    break;
                }
            }
        }
        return release;
    }

}
