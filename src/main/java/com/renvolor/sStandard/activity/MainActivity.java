/*
 * Splash screen that plays a bundled video while a background task downloads a fixed set of XML
 * feeds, then opens VideoPlayActivity. Each feed's URL is checked once for a redirect, the file is
 * saved as i.xml, and it is parsed into VideoInfo items that have a non-empty url. Each non-empty
 * list is stored in the application's videoinfosMap. onPostExecute makes feed "0" current, starts
 * the player window at index 0 and sets xmlDownloaded. The video's completion sets videoPlayed,
 * and whichever of these two callbacks runs second opens the player screen. Both run on the main
 * thread, so the flags need no locking.
 */
package com.renvolor.sStandard.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvolor.sStandard.MyApplication;
import com.renvolor.sStandard.R;
import com.renvolor.sStandard.customview.CustomVideoView;
import com.renvolor.sStandard.model.VideoInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity {

    private CustomVideoView videoView;

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's own request.
     */
    private static final int REQUEST_PERMISSIONS = 1999;
    /**
     * The array index becomes the saved file's name, for example entry 2 is written to 2.xml.
     */
    String[] xmllinkArray ={
            "http://feeds.example/feeds/sStandard_feed_1.xml",
            "http://feeds.example/feeds/EDITION_feed_2.xml",
            "http://feeds.example/feeds/cX1FASTEST2.xml",
            "http://feeds.example/feeds/cARCH.xml",
            "http://feeds.example/feeds/eBriefTalker_feed_2.xml",
            "http://feeds.example/feeds/JOURNEY_feed_2.xml",
            "http://feeds.example/feeds/eDriverEdition_feed_2.xml"
    };

    /**
     * Set by the completion listener, while xmlDownloaded is set by onPostExecute; navigation
     * needs both.
     */
    private boolean videoPlayed = false;
    private boolean xmlDownloaded = false;

    View mDecorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        init();

    }

    private void init() {

        mDecorView = getWindow().getDecorView();
        videoView = (CustomVideoView) findViewById(R.id.splashvideoview);
        hideSystemUI();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoPlayed = true;
                if(xmlDownloaded) {
                    gotoPlayActivity();
                }
            }
        });

        // Clears files left by an earlier run before the new download writes into the folder; it
        // deletes only files directly inside it.
        deleteXMLFile();

        playVideo();

        downloadXMLFile();

        getScreensize();
    }

    private void deleteXMLFile() {

        String path = MyApplication.getInstance().getXMLDir();
        File file = new File(path);
        if(file.exists()) {
            for(File f: file.listFiles()) {
                f.delete();
            }
        }
    }

    private void playVideo() {
        // An android.resource URI made from the raw resource's id, so the clip plays from the
        // package itself.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.demoa1);
        videoView.setVideoURI(uri);
        // Playback starts only once the view reports it is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
    }

    private void downloadXMLFile() {
        new DownloadTask().execute();
    }

    /**
     * execute() passes no arguments and doInBackground returns null, so the generic types carry no
     * data.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        public DownloadTask() {
        }

        @Override
        protected String doInBackground(String... sUrl) {

            // Feeds are fetched one after another; an IOException on one skips only that feed.
            for(int i =0;i<xmllinkArray.length;i++) {
                String path = MyApplication.getInstance().getXMLDir() + File.separator + i + ".xml";
                String url = xmllinkArray[i];

                URL redirectUrl = null;
                try {
                    redirectUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection)redirectUrl.openConnection();
                    // With redirects off, a 3xx reply's Location header can be read;
                    // getHeaderField sends the request. Only one hop is resolved, and the original
                    // URL is used when there is no Location.
                    connection.setInstanceFollowRedirects(false);
                    String realUrl = connection.getHeaderField("Location");
                    if(realUrl == null)
                        realUrl = url;

                    if(connection !=null)
                        connection.disconnect();

                    // Also parses the file, so videoinfosMap is filled on this background thread
                    // before onPostExecute reads it.
                    downloadUsingStream(realUrl, path, i);

                }  catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if(MyApplication.getInstance().videoinfosMap == null) {
                MyApplication.getInstance().showToast("Can't get video info");
            } else {

                // Key "0" is the first feed that parsed with at least one item, which is not
                // necessarily the first URL.
                MyApplication.getInstance().videoInfoList = MyApplication.getInstance().videoinfosMap.get(String.valueOf(0));
                MyApplication.getInstance().currentXML = 0;

                // Null when no feed produced a list.
                if(MyApplication.getInstance().videoInfoList == null || MyApplication.getInstance().videoInfoList.size() == 0) {
                    MyApplication.getInstance().showToast("Can't get video info");
                } else {

                    try {
                        // Prepares players 0..3 early; VideoPlayActivity calls updateBuffer(0)
                        // again, and keys already listed are skipped.
                        MyApplication.getInstance().updateBuffer(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    xmlDownloaded = true;
                    if(videoPlayed) {
                        gotoPlayActivity();
                    }
                }
            }
        }
    }

    private void downloadUsingStream(String urlStr, String file, int position) throws IOException{
        URL url = new URL(urlStr);
        BufferedInputStream bis = new BufferedInputStream(url.openStream());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count=0;
            // count is the number of bytes read, so a final partial chunk writes only those bytes.
            while((count = bis.read(buffer,0,1024)) != -1)
            {
                fos.write(buffer, 0, count);
            }
        } finally {
            if (fos != null)
                fos.close();
            bis.close();
        }

        // Runs after both streams are closed, so the parser sees the complete file.
        XMLParserFromFile(file,position);
    }

    private void XMLParserFromFile(String path, int position){
        try
        {
            File fXmlFile = new File(path);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // External general and parameter entities are switched off, so entities declared
                // outside the file are neither fetched nor expanded.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            doc.getDocumentElement().normalize();

            // Returns every "item" element at any depth, in document order.
            NodeList nList = doc.getElementsByTagName("item");

            ArrayList<VideoInfo> videoInfoArrayList = new ArrayList<>();
            for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    VideoInfo videoInfo = new VideoInfo();
                    // temp is the position among all item elements, so it can differ from the list
                    // position when earlier items lack a url.
                    videoInfo.setVideoInfo(temp, eElement);

                    if(!TextUtils.isEmpty(videoInfo.url)) {
                        videoInfoArrayList.add(videoInfo);
                    }
                }
            }

            if(videoInfoArrayList.size() > 0) {
                // The key equals the number of lists already stored: the first successful feed
                // gets "0", the next "1", and a feed that fails takes no key.
                MyApplication.getInstance().videoinfosMap.put(String.valueOf(MyApplication.getInstance().videoinfosMap.size()),videoInfoArrayList);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void gotoPlayActivity() {

        Intent intent = new Intent(this,VideoPlayActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, and the overridden finish adds the
        // fade.
        finish();
    }


    private void getScreensize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the area under the system bars, which matches the full-screen
        // layout.
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;

        MyApplication.getInstance().displayHeight = height;
        MyApplication.getInstance().displayWidth = width;
    }


    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    /**
     * Collects only the permissions not yet granted; below API 23 nothing is requested. When all
     * are already granted, it runs init directly.
     */
    private void requestMultipePermissions(){
        int permissionsRead = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int permissionInternet = ContextCompat.checkSelfPermission(this, INTERNET);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionInternet != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(INTERNET);
        }
        if (permissionsRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE);
        }
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Some permissions are not granted
            String[] array = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(array, REQUEST_PERMISSIONS);
            }
        } else {
            // Permissions have already been granted
            init();
        }
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // init runs only if every result is granted; any denial returns silently, and a length
            // mismatch shows the toast.
            if(grantResults.length == permissions.length ) {
                for (int i = 0; i < permissions.length;i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        return;
                }

                init();

            } else {

                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Non-sticky immersive mode: bars revealed by a swipe stay visible until the flags are set
     * again.
     */
    public void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
