package com.tuns.ryji218225;

import android.app.Activity;
import android.widget.Toast;

/** Stand-in for the ad network's SDK, which is not to be had here: a plain toast in place of the smart-wall ad. */
public class Prm {
    private final Activity mActivity;

    public Prm(Activity activity) {
        mActivity = activity;
    }

    public void runSmartWallAd() {
        Toast.makeText(mActivity, "Smart wall ad", Toast.LENGTH_SHORT).show();
    }
}
