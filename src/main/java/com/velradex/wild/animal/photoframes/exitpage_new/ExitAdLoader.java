/*
 * A background thread that first downloads and parses the config and calls onAdShown as soon as it
 * parses. It then holds every icon in memory before creating any file. Once all icons are written,
 * it adds each icon's local path into the same JSON and saves the whole config, then calls
 * onAdDismissed. Any exception ends run() in its catch block, so after a failed icon download
 * onAdShown has fired but onAdDismissed never does.
 */
package com.velradex.wild.animal.photoframes.exitpage_new;

import android.content.Context;
import android.os.Environment;

import com.velradex.wild.animal.photoframes.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the exit page's app list on a background thread: the exit-ads config from the URL in
 * R.string.exit_ads_url and each entry's icon. Only when all of it has arrived are the icons
 * written under <ext>/.Visu/icons/ and the config, with each icon's local path, written to the
 * file ExitActivity reads; a failed download writes nothing.
 */
public class ExitAdLoader extends Thread {

    private final Context context;
    private final ExitAdListener listener;

    public ExitAdLoader(Context context, ExitAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The whole response body is decoded as UTF-8; a body that is not a JSON object throws
            // JSONException and ends the run.
            JSONObject config = new JSONObject(new String(
                    download(context.getString(R.string.exit_ads_url)), "UTF-8"));
            listener.onAdShown();
            JSONArray ads = config.getJSONArray("exit_ads");
            // Icons are kept in memory so that no file is touched until every download has
            // succeeded.
            byte[][] icons = new byte[ads.length()][];
            for (int i = 0; i < ads.length(); i++) {
                // An entry without "app_icon_link" throws and aborts the whole load.
                icons[i] = download(ads.getJSONObject(i).getString("app_icon_link"));
            }
            File root = new File(Environment.getExternalStorageDirectory(), ".Visu");
            File iconDir = new File(root, "icons");
            // The result of mkdirs is not checked; if the folder cannot be made, the first write
            // throws FileNotFoundException.
            iconDir.mkdirs();
            for (int i = 0; i < ads.length(); i++) {
                // Names come from the index (icon_0.png, icon_1.png, …), so each run overwrites
                // the previous run's files at the same positions.
                File icon = new File(iconDir, "icon_" + i + ".png");
                write(icon, icons[i]);
                // put changes the object held inside ads, which belongs to config, so
                // config.toString() below carries the local path.
                ads.getJSONObject(i).put("local_path_for_app_icon", icon.getAbsolutePath());
            }
            File file = new File(root, "scripts/vs_exitAds.txt");
            file.getParentFile().mkdirs();
            write(file, config.toString().getBytes("UTF-8"));
            listener.onAdDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both the connect and the read give up after 10 seconds with an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, including a redirect, is treated as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // In finally, the connection is released whether the read succeeds or throws.
            connection.disconnect();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // In finally, the file is closed even when the write throws.
            out.close();
        }
    }
}
