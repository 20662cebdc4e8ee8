/*
 * Runs the app's only activity. On create it loads saved preferences into the shared
 * Constants.PREMIUM flag, shows the record screen, and checks for root by running "id" under su,
 * showing RootDialog when that check fails. Fragments reach it through Bridge to swap screens,
 * share or play videos, show ads, and start or stop recording. Starting runs a countdown on the
 * main-thread handler, one tick per second. It then builds a timestamped .mp4 path in the public
 * Movies folder, hands it to MyRecorder, and may post an ongoing notification whose tap returns
 * through onNewIntent to stop. A recording listener must be registered before start or stop,
 * because both call it directly.
 */
package us.velrizo.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tuns.ryji218225.Main;
import com.tuns.ryji218225.Prm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import us.velrizo.recorder.fragments.RecordFragment;
import us.velrizo.recorder.interfaces.Bridge;
import us.velrizo.recorder.interfaces.OnStartStopVideoListener;
import us.velrizo.recorder.util.IabHelper;

public class MainActivity extends FragmentActivity implements Bridge {

    /**
     * The same id is used by notify and cancel, so stopping removes the notification that starting
     * posted.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Channel id, used only on Android O and later, where a notification must name a channel.
     */
    private static final String NOTIFICATION_CHANNEL = "recording";

    private SharedPreferences mPrefs;
    private IabHelper mHelper;
    private Main mMain;
    private Prm mPrm;
    /**
     * Set by the record screen through setRecordingListener. It receives the countdown text, the
     * start and stop state, and the file path.
     */
    private OnStartStopVideoListener mRecordingListener;
    /**
     * Handler() binds to the looper of the thread that builds the activity, so countdown ticks run
     * on the main thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Path of the current or last recording. It is set when the countdown ends and shown again on
     * stop.
     */
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPrefs = getSharedPreferences(Constants.PREFS_KEY, 0);
        // Constants.PREMIUM is static and shared across the app. It is re-read from prefs on every
        // create, so a purchase saved earlier takes effect on the next start.
        Constants.PREMIUM = mPrefs.getBoolean(Constants.PREMIUM_KEY, false);
        mHelper = new IabHelper(this);
        mMain = new Main(this);
        mPrm = new Prm(this);
        if (Constants.PREMIUM) {
            hideBanner();
        }

        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            switchTo(new RecordFragment(), false);
        }

        // Runs synchronously on the main thread. Any nonzero exit counts as no root, including the
        // -1 that ShellUtils returns when su cannot be started.
        if (ShellUtils.execCommand("id", true).result != 0) {
            RootDialog rootDialog = new RootDialog();
            rootDialog.setActivity(this);
            rootDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stop action, sent by the notification's tap, is acted upon; every other intent
        // is ignored.
        if (Constants.NOTIFICATION_ACTION_STOP.equals(intent.getAction())) {
            stopGeneralRecording();
        }
    }

    public void hideBanner() {
        findViewById(R.id.banner).setVisibility(View.GONE);
    }

    public Prm getPrm() {
        return mPrm;
    }

    @Override
    public IabHelper getHelper() {
        return mHelper;
    }

    @Override
    public Main getMainAds() {
        return mMain;
    }

    @Override
    public void showInterstitial() {
        // Premium users never see the interstitial.
        if (!Constants.PREMIUM) {
            mMain.startInterstitialAd();
        }
    }

    @Override
    public void switchTo(Fragment fragment, boolean addToBackStack) {
        // replace removes whatever sits in the container. When the transaction is added to the
        // back stack, Back restores the previous fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public FragmentManager getMainSupportFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void cleanBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the first
        // screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void launchShareIntent(String shareUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareUri));
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void playVideo(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(data), "video/mp4");
        startActivity(intent);
    }

    @Override
    public void setRecordingListener(OnStartStopVideoListener listener) {
        mRecordingListener = listener;
    }

    @Override
    public void openSettings() {
        SettingsDialog settingsDialog = new SettingsDialog();
        settingsDialog.setActivity(this);
        settingsDialog.show(getFragmentManager(), null);
    }

    @Override
    public void startGeneralRecording() {
        // Countdown length in seconds comes from prefs and defaults to 5 when never saved.
        countDown(mPrefs.getInt(Constants.COUNTDOWN_KEY, 5));
    }

    /**
     * Shows the remaining seconds, then reschedules itself one second later with one less. For
     * example, 2 shows "2", after 1 s shows "1", and after another second reaches 0 and records.
     * Zero or a negative value records at once.
     */
    private void countDown(final int seconds) {
        if (seconds > 0) {
            mRecordingListener.onUpdateStartText("" + seconds);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown(seconds - 1);
                }
            }, 1000);
            return;
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The mkdirs result is ignored; it is false when the folder already exists.
        folder.mkdirs();
        // The file name is the current local time to the second in yyyyMMdd_HHmmss form, plus
        // ".mp4".
        mVideoPath = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4").getPath();
        MyRecorder.startRecording(mPrefs, mVideoPath);
        mRecordingListener.onStart();
        // While recording, the stop text shows where the video is written.
        mRecordingListener.onUpdateStopText(mVideoPath);
        // Notifications are on unless the user turned them off.
        if (mPrefs.getBoolean(Constants.NOTIFICATIONS_KEY, true)) {
            showNotification();
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Explicit intent back to this activity carrying the stop action. With request code 0 and
        // FLAG_UPDATE_CURRENT, repeated recordings reuse one PendingIntent.
        Intent stopIntent = new Intent(this, MainActivity.class).setAction(Constants.NOTIFICATION_ACTION_STOP);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_media_pause)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, stopIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Creating the same channel id again on later recordings does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(NOTIFICATION_CHANNEL);
        }
        manager.notify(NOTIFICATION_ID, builder.getNotification());
    }

    @Override
    public void stopGeneralRecording() {
        // Stops the recorder, removes the notification, and then puts the screen back in start
        // state with the last path shown.
        MyRecorder.stopRecording();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        mRecordingListener.onStop();
        mRecordingListener.onUpdateStartText(mVideoPath);
    }
}
