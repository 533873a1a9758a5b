/*
 * Shows AdMob banners and a rate-limited interstitial. The constructor starts loading the
 * interstitial, and show() displays it only when more than interval seconds have passed since
 * last_showing, which is mirrored to the "adstimer" preferences.
 */
package me.galtevio.tvindosiar.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.galtevio.tvindosiar.Config;

public class SnjaAds {
    Context c;
    SharedPreferences sp;
    private long last_showing;
    private int interval;
    InterstitialAd interstitial;
    public SnjaAds(Context c){
        this.c=c;
        sp=c.getSharedPreferences("adstimer", Context.MODE_PRIVATE);
        last_showing = sp.getLong("ads", new Date().getTime());
        interval=Config.DELAY_ADS;
        // This fixed past instant replaces the value read above, so the first show() passes the
        // check unless DELAY_ADS exceeds the time elapsed since then.
        last_showing = new Date("01/01/2018").getTime();
        sp.edit().putLong("ads", last_showing).apply();
        MobileAds.initialize(c);
        interstitial = new InterstitialAd(c);
        interstitial.setAdUnitId(Config.ADMOB_INT);
        interstitial.loadAd(new AdRequest.Builder().build());

    }

    public void banner(final ViewGroup group){
        banner(group, AdSize.SMART_BANNER);
    }

    public void banner(final ViewGroup group, AdSize adSize){
        // Clearing first keeps one banner per group across calls; a failed load clears it again,
        // leaving the group empty.
        group.removeAllViews();
        AdView av = new AdView(c);
        av.setAdUnitId(Config.ADMOB_BAN);
        av.setAdSize(adSize);
        group.addView(av);
        av.setAdListener(new AdListener() {
           @Override
            public void onAdFailedToLoad(int i) {
               group.removeAllViews();
           }
        });
        AdRequest request = new AdRequest.Builder()
                .build();
        av.loadAd(request);

    }

    public void show(){
        Date date = new Date();
        Date last_date = new Date(last_showing);
        long duration  = date.getTime() - last_date.getTime();
        // Seconds are truncated, so with interval 60 a gap of 60.9 s gives 60 and is skipped,
        // while 61 s shows.
        long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        if(diffInSeconds > interval){
            // The timestamp advances even when no ad is loaded, so the wait restarts; the reload
            // below prepares an ad for the next allowed call.
            last_showing = date.getTime();
            sp.edit().putLong("ads", last_showing).apply();
            if(interstitial.isLoaded()){
                interstitial.show();
            }
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }
}
