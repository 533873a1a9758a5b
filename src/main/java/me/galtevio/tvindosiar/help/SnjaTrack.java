package me.galtevio.tvindosiar.help;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.galtevio.tvindosiar.Config;

/**
 * Sends a report or error text, off the UI thread, as the body of a POST to Config.URLREPORT.
 */
public class SnjaTrack {
    public SnjaTrack(Context c, final String text){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(Config.URLREPORT).openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    OutputStream os = con.getOutputStream();
                    os.write(text.getBytes("UTF-8"));
                    os.close();
                    Log.d("report", "sent: " + con.getResponseCode());
                    con.disconnect();
                } catch (Exception e) {
                    // A failed report is only logged.
                    Log.e("report", "failed", e);
                }
            }
        }).start();
    }
}
