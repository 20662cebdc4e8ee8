/*
 * Services the host activity gives its fragments: fragment switching and back stack cleanup,
 * starting and stopping recording with a status listener, sharing, playback, interstitials,
 * settings, the billing helper and a Main object.
 */
package us.velrizo.recorder.interfaces;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tuns.ryji218225.Main;

import us.velrizo.recorder.util.IabHelper;

public interface Bridge {
    void showInterstitial();
    void switchTo(Fragment fragment, boolean addToBackStack);
    FragmentManager getMainSupportFragmentManager();
    void cleanBackStack();
    void launchShareIntent(String shareUri);
    void startGeneralRecording();
    void stopGeneralRecording();
    void setRecordingListener(OnStartStopVideoListener listener);
    void playVideo(String data);
    IabHelper getHelper();
    void openSettings();
    Main getMainAds();
}
