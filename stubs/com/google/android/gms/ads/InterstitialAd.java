// Stand-in for the ad service's interstitial: loading marks it loaded at once, and show()
// shows nothing and closes it. Each step is logged so a run can see what was asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.i(TAG, "setAdUnitId " + adUnitId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + request);
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This closes inside show(), whereas the real ad waits for the user.
     */
    public void show() {
        Log.i(TAG, "show");
        loaded = false;
        listener.onAdClosed();
    }
}
