package com.tuns.ryji218225;

import android.app.Activity;
import android.widget.Toast;

/** Stand-in for the ad network's SDK, which is not to be had here: a plain toast in place of an interstitial ad. */
public class Main {
    private final Activity mActivity;

    public Main(Activity activity) {
        mActivity = activity;
    }

    public void startInterstitialAd() {
        Toast.makeText(mActivity, "Interstitial ad", Toast.LENGTH_SHORT).show();
    }
}
