/*
 * Sets up ads for one activity: an interstitial that is requested as soon as the object is built
 * and requested again each time it is closed, plus a banner found in the activity's layout. Both
 * requests list the test device ids from resources. showAD shows the interstitial after a delay,
 * but only if one has finished loading. The context passed in must be an Activity whose content
 * view is already set, because the constructor casts it and looks up the banner view.
 */
package com.privinia.cattranslator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {
    private static String TAG = "GAdv";



    public InterstitialAd interstitial;
    private Context myActivity;
    Activity activity;


    public GAdv(Context act) {
        myActivity = act;
        // The cast throws if the context is not an Activity, and the banner lookup further down
        // needs that activity's content view already set.
        activity = (Activity) myActivity;

// Create the interstitial.
        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));


        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Every id in this resource array is added to both the interstitial request and the banner
        // request.
        String[] testIds = myActivity.getResources().getStringArray(R.array.devices_id);

        for (int i = 0; i < testIds.length; i++) {
            adRequestBuilder.addTestDevice(testIds[i]);
        }

        final AdRequest adRequest = adRequestBuilder.build();


        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

                // Requesting a new ad when the current one closes keeps one ready for the next
                // showAD call; the same built request is reused each time.
                interstitial.loadAd(adRequest);

            }
        });
        interstitial.loadAd(adRequest);

        //banner


        AdView mAdView = activity.findViewById(R.id.adv_bottom);

        AdRequest.Builder adRequestBuilder2 = new AdRequest.Builder();

// Add the test devices to show Test Ads
        for (int i = 0; i < testIds.length; i++) {
            adRequestBuilder2.addTestDevice(testIds[i]);
        }

        mAdView.loadAd(adRequestBuilder2.build());

    }

    public void showAD(int delay) {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread; delay is in milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // If no ad has loaded yet, the call does nothing and is not retried.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        }, delay);
    }
}
