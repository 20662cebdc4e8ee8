/*
 * Edits recording preferences in a full-screen dialog and offers the premium upgrade through
 * in-app billing. onCreateDialog loads current values from the shared preference file into the
 * fields, and the save button writes them back, may show an ad, and dismisses. For non-premium
 * users the duration is fixed at the free limit, and tapping it or the info views opens
 * showPremiumAlert. Its Buy button starts the purchase flow via MainActivity's helper, and
 * mPurchaseFinishedListener then records premium, hides the banner and swaps this dialog for
 * PremiumDialog. setActivity must be called before Buy is pressed or a purchase completes, since
 * both paths dereference mActivity.
 */
package us.velrizo.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import us.velrizo.recorder.util.IabHelper;
import us.velrizo.recorder.util.IabResult;
import us.velrizo.recorder.util.Purchase;

public class SettingsDialog extends DialogFragment {

    private SharedPreferences mPrefs;
    private EditText mEditDuration;
    private EditText mEditFramerate;
    private EditText mEditBitrate;
    private EditText mEditCountdown;
    private CheckBox mCheckNotifications;
    private CheckBox mCheckAudio;
    private TextView mRateButton;

    private MainActivity mActivity;

    /**
     * A failed result is only logged, and a successful purchase of any other SKU is ignored. On a
     * match, premium is set both in the global flag for this run and in preferences for later
     * launches; mPrefs is assigned in onCreateDialog, which must have run first.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                // Handle error
                Log.v("Premium", "Error: " + result.getMessage() + "    resp:" + result.getResponse());
            } else if (purchase.getSku().equals(Constants.ITEM_SKU)) {
                Constants.PREMIUM = true;
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(Constants.PREMIUM_KEY, true);
                // commit writes synchronously, so the premium flag is on disk before the dialog is
                // replaced.
                editor.commit();

                mActivity.hideBanner();

                SettingsDialog.this.dismiss();

                PremiumDialog d = new PremiumDialog();
                d.show(mActivity.getSupportFragmentManager(), null);
            }
        }

    };


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Mode 0 is MODE_PRIVATE, and the file name is the same one MyRecorder receives its
        // preferences from.
        mPrefs = getActivity().getSharedPreferences(Constants.PREFS_KEY, 0);

        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
        View layout = inflater.inflate(R.layout.settings_layout, null);
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.faded_background);
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);

        mEditFramerate = (EditText) layout.findViewById(R.id.edit_framerate);
        // Defaults shown here are framerate 30, bitrate 8 (megabits, multiplied by MyRecorder) and
        // countdown 5.
        mEditFramerate.setText("" + mPrefs.getInt(Constants.FRAMERATE_KEY, 30));

        mEditBitrate = (EditText) layout.findViewById(R.id.edit_bitrate);
        // Bitrate is read and saved as a long to match the getLong in MyRecorder; reading it as an
        // int would throw ClassCastException.
        mEditBitrate.setText("" + mPrefs.getLong(Constants.BITRATE_KEY, 8));

        mEditCountdown = (EditText) layout.findViewById(R.id.edit_countdown);
        mEditCountdown.setText("" + mPrefs.getInt(Constants.COUNTDOWN_KEY, 5));

        mCheckNotifications = (CheckBox) layout.findViewById(R.id.check_notifications);
        mCheckNotifications.setChecked(mPrefs.getBoolean(Constants.NOTIFICATIONS_KEY, true));

        mCheckAudio = (CheckBox) layout.findViewById(R.id.check_audio);
        mCheckAudio.setChecked(mPrefs.getBoolean(Constants.AUDIO_KEY, true));


        // Premium users have nothing to buy, so the premium info view is hidden rather than wired
        // to the alert.
        if (Constants.PREMIUM) {
            layout.findViewById(R.id.info_premium).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.info_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPremiumAlert();
                }
            });
        }

        mEditDuration = (EditText) layout.findViewById(R.id.edit_duration);
        if (Constants.PREMIUM) {
            // A missing duration key shows as 30 here, although MyRecorder treats the same missing
            // key as no time limit.
            mEditDuration.setText("" + mPrefs.getInt(Constants.DURATION_KEY, 30));
        } else {
            mEditDuration.setText("" + Constants.FREE_MAX_DURATION);
            // Turning off focus stops the keyboard from opening, so a tap reaches the click
            // listener and shows the purchase alert instead of editing.
            mEditDuration.setFocusable(false);
            mEditDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPremiumAlert();
                }
            });

            layout.findViewById(R.id.info_duration).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPremiumAlert();
                }
            });
        }

        // The audio info view is hidden below API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layout.findViewById(R.id.info_audio).setVisibility(View.GONE);
        }


        Button saveButton = (Button) layout.findViewById(R.id.save_settings);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mPrefs.edit();
                // The three numeric fields share one try, so any unparsable one, such as "abc" in
                // framerate, shows a toast and returns before commit, and nothing at all is saved.
                try {
                    editor.putInt(Constants.FRAMERATE_KEY, Integer.parseInt(mEditFramerate.getText().toString()));
                    editor.putLong(Constants.BITRATE_KEY, Integer.parseInt(mEditBitrate.getText().toString()));
                    editor.putInt(Constants.COUNTDOWN_KEY, Integer.parseInt(mEditCountdown.getText().toString()));
                } catch (NumberFormatException e) {
                    showToast("Value not valid!");
                    return;
                }
                editor.putBoolean(Constants.NOTIFICATIONS_KEY, mCheckNotifications.isChecked());
                editor.putBoolean(Constants.AUDIO_KEY, mCheckAudio.isChecked());
                // Unlike the fields above, a bad duration only warns and the save continues,
                // leaving the old stored duration. For free users the field holds 30, which is
                // saved but ignored by MyRecorder while PREMIUM is false.
                try {
                    editor.putInt(Constants.DURATION_KEY, Integer.parseInt(mEditDuration.getText().toString()));
                } catch (Exception e) {
                    showToast("Duration value not valid!");
                }
                editor.commit();
                showToast(getString(R.string.info_settings_saved));

                // The ad runs only when ads are enabled, the user is not premium, and both the
                // activity and its getPrm() are non-null.
                if (Constants.ADS && !Constants.PREMIUM && mActivity != null && mActivity.getPrm() != null) {
                    mActivity.getPrm().runSmartWallAd();
                }
                SettingsDialog.this.dismiss();
            }
        });

        return dialog;
    }


    private void showPremiumAlert() {
        Log.v("Premium", "Show Premium Alert");
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getString(R.string.premium_title));
        b.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The helper is given BUY_REQUEST as the request code and
                // mPurchaseFinishedListener to receive the outcome, along with the string
                // "premium".
                mActivity.getHelper().launchPurchaseFlow(getActivity(), Constants.ITEM_SKU, Constants.BUY_REQUEST, mPurchaseFinishedListener, "premium");
            }
        });
        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        b.show();
    }


    /**
     * Uses the application context and a long duration.
     */
    private void showToast(String msg) {
        Toast t = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
        t.show();
    }


    /**
     * Tries the store app's market: URI first, falls back to the web store page, and shows an
     * error toast only when neither can be opened.
     */
    private void rateApp(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.record.screen"));
        if (!MyStartActivity(i)) {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.record.screen"));
            if (!MyStartActivity(i)) {
                Toast.makeText(getActivity(), getString(R.string.error_install_app), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Turns a missing handler into a false return so rateApp can try its fallback instead of
     * crashing.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    /**
     * Builds a listener that opens DirectoryChooserActivity; the chosen folder comes back to this
     * fragment's onActivityResult with request code 3.
     */
    private View.OnClickListener getFolderChooserListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent chooserIntent = new Intent(getActivity().getApplicationContext(), DirectoryChooserActivity.class);

                // Optional: Allow users to create a new directory with a fixed name.
                chooserIntent.putExtra("directory_name",
                        "DirChooserSample");

                startActivityForResult(chooserIntent, 3);
            }
        };
    }

    /**
     * Must be called before the Buy button or a purchase result is used, since both dereference
     * mActivity without a null check.
     */
    public void setActivity(MainActivity activity) {
        mActivity = activity;
    }
}
