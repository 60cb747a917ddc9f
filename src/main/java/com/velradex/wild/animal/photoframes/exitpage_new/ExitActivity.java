/*
 * Shows an exit screen with rate and exit buttons and six animated app tiles that open market
 * pages. Tile content comes from a JSON config file on external storage, read by readConfigFile
 * and parsed by parseAds. When that file is missing or empty, the first six entries of the
 * built-in link and name arrays fill the tiles instead. onCreate then polls
 * LauncherActivity.isAdReady on the shared handler and, once it returns true, rereads the config
 * and refreshes the tiles. onDestroy empties that handler's queue.
 */
package com.velradex.wild.animal.photoframes.exitpage_new;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.activity.LauncherActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {

    /**
     * marketLinks and appNames are parallel arrays: the link at index i belongs to the name at the
     * same index.
     */
    public static String[] marketLinks = {
            "market://details?id=com.example.backgrounds.funny_photo_editor",
            "market://details?id=com.example.arcade.romantic.photo.frames",
            "market://details?id=com.example.studio.waterfall.photoframes",
            "market://details?id=com.example.studio.photoframes.text.collage",
            "market://details?id=com.example.studio.gif.maker.editor",
            "market://details?id=com.example.arcade.aquarium.live.wallpaper.free",
            "market://details?id=com.example.backgrounds.love_photo_frames_hd",
            "market://details?id=com.example.studio.waterfall.photoframes2",
            "market://details?id=com.example.studio.pic.frames.collage"
    };

    public static String[] appNames = {
            "Funny Photo Editor",
            "Romantic Love Photo Frames",
            "Waterfall Photo Frames",
            "Photo Editor All",
            "Gif Maker",
            "Aquarium Live Wallpaper",
            "Love Photo Frames HD",
            "Waterfall Photo Frames 2",
            "Pic Frames Collage"
    };



    /**
     * Keys looked up in each object of the config's "exit_ads" array; only the local icon path may
     * be absent.
     */
    String appNameKey = "app_name";
    String playStoreLinkKey = "app_play_store_link";
    String iconLinkKey = "app_icon_link";
    String versionKey = "version_number";
    String localIconPathKey = "local_path_for_app_icon";

    String exitConfig;
    private ArrayList<ExitAd> exitAds;

    String configPath = Environment.getExternalStorageDirectory()+"/.Visu/scripts/vs_exitAds.txt";

    Handler handler = new Handler();

    /**
     * imageIds and titleIds are parallel, and each index pairs one tile's image with its title;
     * the length of imageIds sets the tile count.
     */
    int[] imageIds = new int[]{
            R.id.app_image_1,
            R.id.app_image_2,
            R.id.app_image_3,
            R.id.app_image_4,
            R.id.app_image_5,
            R.id.app_image_6
    };
    int[] titleIds = new int[]{
            R.id.app_title_1,
            R.id.app_title_2,
            R.id.app_title_3,
            R.id.app_title_4,
            R.id.app_title_5,
            R.id.app_title_6
    };

    /**
     * One holder per tile, added in id order, so tile i is adViews.get(i).
     */
    ArrayList<AdViewHolder> adViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        // Overrides the duration set in the animation resource. One Animation object is started on
        // all six images, so they run in step.
        animation.setDuration(1700);
        Button rateUs = (Button) findViewById(R.id.rateus);
        Button exit = (Button)findViewById(R.id.exit);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.app_url));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Relies on titleIds having at least as many entries as imageIds.
        for(int i=0;i<imageIds.length;i++) {
            AdViewHolder viewHolder = new AdViewHolder();
             viewHolder.image = (ImageView)findViewById(imageIds[i]);
            viewHolder.title = (TextView)findViewById(titleIds[i]);
            viewHolder.image.startAnimation(animation);
            adViews.add(viewHolder);
        }

        exitAds = new ArrayList<>();

        // readConfigFile handles its own IOException. This catch covers anything else, leaving
        // exitConfig null so the built-in fallback runs.
        try {
            exitConfig = readConfigFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A file that is present but fails to parse gives an empty list, and showAds then leaves
        // every tile as the layout defines it.
        if(exitConfig!=null && exitConfig.length()>0){
            exitAds = parseAds(exitConfig);
        }else {
            // Six matches the tile count; the arrays hold more entries, but only the first six are
            // used.
            for (int i=0;i<6;i++) {
                ExitAd exitAd = new ExitAd();
                exitAd.setPlayStoreLink(marketLinks[i]);
                exitAd.setTitle(appNames[i]);
                exitAds.add(exitAd);
            }
        }

        showAds(exitAds);

        // Runs at once, then posts itself again every 2000 ms until isAdReady returns true. The
        // ready path does not post again, so the refresh happens only once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(LauncherActivity.isAdReady()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Waits a further 500 ms before rereading the file.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String config = null;
                                        try {
                                            config = readConfigFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ArrayList<ExitAd> ads = null;
                                        if(config!=null && config.length()>0){
                                            ads = parseAds(config);
                                            // The shown list is replaced only when the new parse
                                            // found entries; an empty parse adds nothing, and
                                            // showAds redraws the current list.
                                            if(ads.size()>0)
                                                exitAds.clear();
                                            exitAds.addAll(ads);
                                            showAds(exitAds);
                                        }
                                    }
                                },500);

                            }
                        });
                    }else {
                        handler.postDelayed(this,2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },0);

    }

    /**
     * Fills tiles in order, one ad per tile; tiles past ads.size() keep their earlier title, image
     * and click listener. An image is loaded only from an existing local file: above API 22
     * through the app's FileProvider authority, otherwise as a file URI.
     */
    private void showAds(final ArrayList<ExitAd> ads){
        for (int i = 0; i < adViews.size();i++){
            AdViewHolder viewHolder = adViews.get(i);
            if(i<ads.size()) {
                viewHolder.title.setText(ads.get(i).getTitle());
                try {
                    // Fallback ads have no local path, so new File(null) throws
                    // NullPointerException; the catch swallows it and the tile keeps its layout
                    // image.
                    File file = new File(ads.get(i).getLocalPath());
                    if (file.exists()) {
                        Uri uri = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ?
                                FileProvider.getUriForFile(this, getString(R.string.provider), file) : Uri.fromFile(file);
                        viewHolder.image.setImageURI(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final int position = i;
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A null link or a link no app can open makes this throw, and the
                            // catch keeps the screen open.
                            Uri uri = Uri.parse(ads.get(position).getPlayStoreLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }



    /**
     * Joins lines with no separator, so line breaks disappear. Returns an empty string when the
     * file is missing or a read fails, which callers treat as no config.
     */
    public String readConfigFile(){
        StringBuilder sb = new StringBuilder();

        File file = new File(configPath);
        BufferedReader reader = null;

        if(file.exists()){

            try{
                reader = new BufferedReader(new FileReader(file));

                String line;
                while ((line = reader.readLine()) !=null){
                    sb.append(line);
                }

            }catch (IOException e){
                e.printStackTrace();

                // Discards partial content so a half-read file never reaches parseAds.
                if(sb.length()>0)
                    sb.delete(0,sb.length());

            }finally {
                if(reader!=null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return sb.toString();
    }

    /**
     * Expects an object holding an "exit_ads" array. A JSONException stops parsing and returns the
     * entries collected so far: if the third entry lacks a version, the first two come back.
     */
    private ArrayList<ExitAd> parseAds(String config){

        ArrayList<ExitAd> ads = new ArrayList<>();

        try {
            JSONObject rootObject = new JSONObject(config);

            if(rootObject!= JSONObject.NULL){
                JSONArray jsonArray = rootObject.getJSONArray("exit_ads");
                if(jsonArray !=null && jsonArray.length()>0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if(object!= JSONObject.NULL){

                            ExitAd ad = new ExitAd();

                            ad.setTitle(object.getString(appNameKey));
                            ad.setIconLink(object.getString(iconLinkKey));
                            // This inner catch lets an entry with no local icon path still be
                            // added, with localPath left null.
                            try {
                                String localPath = object.getString(localIconPathKey);
                                if(localPath!=null)
                                    ad.setLocalPath(localPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ad.setPlayStoreLink(object.getString(playStoreLinkKey));
                            ad.setVersion(object.getInt(versionKey));

                            ads.add(ad);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ads;
    }

    /**
     * Keeps the image and title views of one tile together.
     */
    class AdViewHolder{
        ImageView image;
        TextView title;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending poll so it cannot run after the activity is destroyed.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }
}
