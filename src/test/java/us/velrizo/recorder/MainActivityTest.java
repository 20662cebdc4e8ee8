/*
 * Runs Robolectric tests that drive MainActivity through its real views, dialogs and fragments,
 * checking recording, notifications, settings, purchases and the Bridge calls. Recording goes
 * through a local screenrecord script set on MyRecorder. The tests then poll the output file for
 * text the script is expected to write: "screenrecord" once recording starts and "finished" once
 * it stops. Main-looper time is advanced by hand so the one-second countdown ticks can be stepped
 * one by one. Statics in ShellUtils, IabHelper and Constants outlive a single test, so setUp
 * resets some of them.
 */
package us.velrizo.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.velrizo.recorder.fragments.SettingsFragment;
import us.velrizo.recorder.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Every test records through this script instead of the system screenrecord command.
        MyRecorder.SYS_RECORD_COMMAND = new File("stubs/bin/screenrecord").getAbsolutePath();
        // Reset because missingSuShowsRootDialog changes this static, and statics carry over
        // between tests.
        ShellUtils.COMMAND_SU = "su";
        // Each test starts with unpaid purchases unless it sets an OK answer itself.
        IabHelper.setResponseForTests(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_KEY, 0);
    }

    private void start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs main-thread tasks that are due now; delayed ones such as countdown ticks wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String waitFor(File file, String text) throws Exception {
        // Polls up to 100 times, 100 ms apart, for about 10 seconds. The recorder process writes
        // the file on its own, outside the looper.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            // A file that does not exist yet counts as empty, so polling continues.
            String content = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            if (content.contains(text)) return content;
        }
        throw new AssertionError(file + " never held " + text);
    }

    private File record() throws Exception {
        click(screen(), R.id.start_button);
        // Ten seconds of looper time covers the default 5-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Once recording starts, the stop text holds the output path.
        File file = new File(text(screen(), R.id.stop_text));
        waitFor(file, "screenrecord");
        return file;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void clickAlertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Start as a free user, with root
    @Test
    public void startShowsRecordScreenAndBanner() {
        // Expects su to run on the test host, so the root check passes and no dialog appears.
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Without su the root dialog shows; its links open the browser, OK closes it
    @Test
    public void missingSuShowsRootDialog() {
        // A path that cannot be run makes exec fail, giving result -1, so the root dialog must
        // show.
        ShellUtils.COMMAND_SU = "/nonexistent/su";
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), R.id.root_lg_description);
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.kingoapp.com/root-lg.htm", browse.getDataString());
        click(dialog.getWindow().getDecorView(), R.id.root_ok);
        assertFalse(dialog.isShowing());
    }

    // Count down, record as a free user with the saved bit rate, stop with the button
    @Test
    public void recordAndStopAsFreeUser() throws Exception {
        // Bit rate is stored as a long and countdown as an int, matching how the app reads them.
        prefs().edit().putLong(Constants.BITRATE_KEY, 3).putInt(Constants.COUNTDOWN_KEY, 2).commit();
        start();
        click(screen(), R.id.start_button);
        // The first tick runs right inside the click, before any looper time passes.
        assertEquals("2", text(screen(), R.id.start_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", text(screen(), R.id.start_text));
        // The second second brings the countdown to 0, which starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File file = new File(text(screen(), R.id.stop_text));
        assertTrue(file.getPath(), file.getName().endsWith(".mp4"));
        // The saved bit rate of 3 is expected as 3000000 on the command line, with the 30-second
        // limit a free user gets.
        assertTrue(waitFor(file, "screenrecord").contains("--bit-rate 3000000 --time-limit 30 "));
        // Notifications are on by default, so exactly one is posted.
        assertEquals(1, notifications().size());

        click(screen(), R.id.stop_button);
        waitFor(file, "finished");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_button).getVisibility());
        // After stopping, the start text shows the file just recorded.
        assertEquals(file.getPath(), text(screen(), R.id.start_text));
        assertTrue(notifications().isEmpty());
    }

    // Tapping the notification stops the recording
    @Test
    public void notificationStopsRecording() throws Exception {
        start();
        File file = record();
        // Takes the intent saved inside the notification's PendingIntent and delivers it as a new
        // intent, as a tap would.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Constants.NOTIFICATION_ACTION_STOP, tap.getAction());
        controller.newIntent(tap);
        waitFor(file, "finished");
        assertTrue(notifications().isEmpty());
    }

    // Premium users get their duration, 0 is no limit; notifications can be off
    @Test
    public void premiumDurationIsUsed() throws Exception {
        // Saved before start because onCreate reads the premium flag only then.
        prefs().edit().putBoolean(Constants.PREMIUM_KEY, true).putInt(Constants.DURATION_KEY, 45)
                .putBoolean(Constants.NOTIFICATIONS_KEY, false).commit();
        start();
        File file = record();
        assertTrue(waitFor(file, "screenrecord").contains("--time-limit 45 "));
        assertTrue(notifications().isEmpty());
        click(screen(), R.id.stop_button);
        waitFor(file, "finished");
        // Deleting the first file means the polling below can match only text from the second
        // recording.
        file.delete();

        // A duration of 0 means no limit, so the flag must be absent altogether.
        prefs().edit().putInt(Constants.DURATION_KEY, 0).commit();
        assertFalse(waitFor(record(), "screenrecord").contains("--time-limit"));
        // Stopped so no recording is left running after the test.
        click(screen(), R.id.stop_button);
    }

    private View openSettings() {
        activity.openSettings();
        idle();
        // The latest dialog is the settings dialog just opened.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    // A free user's settings are shown, saved, and followed by the smart-wall ad
    @Test
    public void settingsDialogSavesSettings() {
        start();
        View settings = openSettings();
        // With nothing saved, the dialog shows the defaults of 8 for bit rate and 30 for duration.
        assertEquals("8", text(settings, R.id.edit_bitrate));
        assertEquals("30", text(settings, R.id.edit_duration));
        type(settings, R.id.edit_framerate, "60");
        type(settings, R.id.edit_bitrate, "12");
        type(settings, R.id.edit_countdown, "3");
        // The click turns notifications off, from their default of on.
        click(settings, R.id.check_notifications);
        click(settings, R.id.save_settings);

        SharedPreferences prefs = prefs();
        assertEquals(60, prefs.getInt(Constants.FRAMERATE_KEY, 0));
        assertEquals(12, prefs.getLong(Constants.BITRATE_KEY, 0));
        assertEquals(3, prefs.getInt(Constants.COUNTDOWN_KEY, 0));
        assertFalse(prefs.getBoolean(Constants.NOTIFICATIONS_KEY, true));
        assertTrue(ShadowToast.showedToast("Settings saved"));
        // A free user gets the smart-wall ad after saving.
        assertTrue(ShadowToast.showedToast("Smart wall ad"));
    }

    // A premium user's duration is shown; an empty field or a bad duration is refused, and no ad follows
    @Test
    public void settingsDialogRefusesBadDuration() {
        prefs().edit().putBoolean(Constants.PREMIUM_KEY, true).putInt(Constants.DURATION_KEY, 90).commit();
        start();
        View settings = openSettings();
        // The premium info entry is hidden for a user who is already premium.
        assertEquals(View.GONE, settings.findViewById(R.id.info_premium).getVisibility());
        assertEquals("90", text(settings, R.id.edit_duration));
        // An empty countdown is refused with the general message before the duration is looked at.
        type(settings, R.id.edit_countdown, "");
        click(settings, R.id.save_settings);
        assertTrue(ShadowToast.showedToast("Value not valid!"));
        assertFalse(ShadowToast.showedToast("Settings saved"));
        type(settings, R.id.edit_countdown, "5");
        type(settings, R.id.edit_duration, "x");
        click(settings, R.id.save_settings);
        assertTrue(ShadowToast.showedToast("Duration value not valid!"));
        // A refused save leaves the stored duration at 90.
        assertEquals(90, prefs().getInt(Constants.DURATION_KEY, 0));
        assertFalse(ShadowToast.showedToast("Smart wall ad"));
    }

    // A paid purchase saves premium, hides the banner and shows PremiumDialog; the next start is premium
    @Test
    public void paidPurchaseGrantsPremium() {
        // Set before the purchase so the flow reports success.
        IabHelper.setResponseForTests(IabHelper.BILLING_RESPONSE_RESULT_OK);
        start();
        click(openSettings(), R.id.info_premium);
        // Confirms the purchase in the alert opened by the premium entry.
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean(Constants.PREMIUM_KEY, false));
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        Dialog premium = ShadowDialog.getLatestDialog();
        click(premium.getWindow().getDecorView(), R.id.premium_ok);
        assertFalse(premium.isShowing());

        // The static flag is cleared, so the second start must read premium back from prefs.
        Constants.PREMIUM = false;
        start();
        assertTrue(Constants.PREMIUM);
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        activity.showInterstitial();
        // No interstitial for a premium user.
        assertFalse(ShadowToast.showedToast("Interstitial ad"));
    }

    private SettingsFragment openPreferences() {
        click(screen(), R.id.preferences_button);
        // The preferences fragment has replaced the record screen in the container.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tap(SettingsFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Calls the click listener directly instead of going through the list's views.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    // Rating opens the store only when something can; unpaid grants nothing, paid grants premium
    @Test
    public void preferencesScreen() {
        start();
        SettingsFragment preferences = openPreferences();
        tap(preferences, "rating");
        // Nothing resolves the store intent yet, so no activity is started.
        assertNull(nextStarted());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=us.velrizo.recorder"));
        // Registering a resolver gives the rating tap a target.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        tap(preferences, "rating");
        assertEquals(market.getData(), nextStarted().getData());

        tap(preferences, "proversion");
        // An unpaid purchase writes nothing, not even false.
        assertFalse(prefs().contains(Constants.PREMIUM_KEY));
        tap(preferences, "duration");
        assertEquals("Longer videos need premium", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Set only now, so the purchase launched by the dialog's positive button succeeds where
        // the one above did not.
        IabHelper.setResponseForTests(IabHelper.BILLING_RESPONSE_RESULT_OK);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean(Constants.PREMIUM_KEY, false));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.premium_ok));
    }

    // Answer 7 ("already owned") grants premium
    @Test
    public void alreadyOwnedGrantsPremium() {
        IabHelper.setResponseForTests(7);
        start();
        tap(openPreferences(), "proversion");
        assertTrue(ShadowToast.showedToast("You already own this item!"));
        assertTrue(prefs().getBoolean(Constants.PREMIUM_KEY, false));
    }

    // The Bridge calls MainActivity offers fragments
    @Test
    public void bridgeCalls() {
        start();
        openPreferences();
        // There is one entry because the preferences screen was pushed with addToBackStack.
        assertEquals(1, activity.getMainSupportFragmentManager().getBackStackEntryCount());
        activity.cleanBackStack();
        idle();
        assertEquals(0, activity.getMainSupportFragmentManager().getBackStackEntryCount());
        // After popping everything, the record screen is back.
        assertNotNull(activity.findViewById(R.id.start_button));

        activity.launchShareIntent("file:///v.mp4");
        // The chooser wraps the share intent in its EXTRA_INTENT extra.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file:///v.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.playVideo("file:///v.mp4");
        assertEquals("video/mp4", nextStarted().getType());
        activity.showInterstitial();
        // A free user, so the interstitial toast shows.
        assertTrue(ShadowToast.showedToast("Interstitial ad"));
    }
}
