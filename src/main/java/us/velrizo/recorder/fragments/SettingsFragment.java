/*
 * Shows the settings screen, loading the pro or standard preference XML according to
 * Constants.PREMIUM. It attaches click handlers for rating the app and, when not premium, for
 * buying the full version. Purchases go through the IabHelper obtained from the Bridge given to
 * setBridge, so setBridge must be called before any purchase click. One shared listener handles
 * every purchase result and records premium status both in Constants.PREMIUM and in the "premium"
 * key of the private preferences opened in onCreate.
 */
package us.velrizo.recorder.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import us.velrizo.recorder.Constants;
import us.velrizo.recorder.PremiumDialog;
import us.velrizo.recorder.R;
import us.velrizo.recorder.interfaces.Bridge;
import us.velrizo.recorder.util.IabHelper;
import us.velrizo.recorder.util.IabResult;
import us.velrizo.recorder.util.Purchase;

public class SettingsFragment extends PreferenceFragment {

    /**
     * The parameters are ignored; every call returns a new instance with no arguments.
     */
    public static SettingsFragment newInstance(Object... parameters) {
        return new SettingsFragment();
    }

    /**
     * Opened in onCreate; the purchase listener writes the premium flag through it, so it must be
     * set before any purchase result arrives.
     */
    private SharedPreferences mPrefs;
    /**
     * Not filled in on attach: it stays null until setBridge is called, and every purchase path
     * dereferences it.
     */
    private Bridge mBridge;

    public void setBridge(Bridge bridge) {
        mBridge = bridge;
    }

    /**
     * Constants.PREMIUM is read once here, so setting it after a purchase does not swap the loaded
     * preference XML until the fragment is created again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get saved settings
        mPrefs = getActivity().getSharedPreferences("ScreenRecorderThatWorks",
                Context.MODE_PRIVATE);

        // load settings based on version
        if (Constants.PREMIUM)
            addPreferencesFromResource(R.xml.settings_pro);
        else
            addPreferencesFromResource(R.xml.settings);
    }

    /**
     * Listeners are attached before the base class builds the view. findPreference returns null
     * for a key the loaded XML lacks, and the next call would then throw; "proversion" and
     * "duration" are looked up only when not premium.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rating preference
        Preference ratePref = findPreference("rating");
        ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri
                        .parse("market://details?id="
                                + getActivity().getPackageName());
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                // The intent starts only if some activity can handle it; otherwise the click does
                // nothing and no ActivityNotFoundException is thrown.
                if (getActivity().getPackageManager()
                        .queryIntentActivities(rateAppIntent, 0).size() > 0) {
                    startActivity(rateAppIntent);
                }

                return true;
            }
        });

        if (!Constants.PREMIUM) {
            // proversion preference
            Preference proPref = findPreference("proversion");
            proPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    try {
                        // The listener treats only the "full_version" SKU passed here as a
                        // successful purchase; 10001 is the request code and "premium" the
                        // payload.
                        mBridge.getHelper().launchPurchaseFlow(
                                getActivity(), "full_version", 10001,
                                mPurchaseFinishedListener, "premium");
                    } catch (Exception e) {
                        // Any exception from starting the flow, including a NullPointerException
                        // from an unset Bridge, ends in a toast instead of a crash.
                        e.printStackTrace();
                        showToast(getString(R.string.account_error));

                    }
                    // Returning false leaves the click unhandled, so the preference's default
                    // click handling still runs.
                    return false;
                }
            });

            // duration preference
            if (!Constants.PREMIUM) {
                Preference durationPref = findPreference("duration");
                durationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // In the non-premium layout, a click on duration opens the purchase
                        // prompt.
                        showPremiumAlert();
                        return false;
                    }
                });
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The positive button starts the same purchase flow as the proversion preference, with the
     * same error toast; the negative button only dismisses the dialog.
     */
    private void showPremiumAlert() {
        Log.v("Premium", "Show Premium Alert");
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.buy_premium_error))
                .setPositiveButton(getString(R.string.buy_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    mBridge.getHelper().launchPurchaseFlow(
                                            getActivity(),
                                            "full_version", 10001,
                                            mPurchaseFinishedListener,
                                            "premium");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast(getString(R.string.account_error));
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * getActivity() must be non-null here, so a call after the fragment detaches throws
     * NullPointerException.
     */
    private void showToast(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg,
                Toast.LENGTH_LONG).show();
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Any non-zero response counts as a failure, because IabResult.isSuccess checks
            // response == 0.
            if (result.isFailure()) {

                // already owned
                if (result.getResponse() == 7) {
                    // An owned item is treated like a restored purchase: the flag is set in memory
                    // and persisted, as on success, but no PremiumDialog is shown.
                    showToast("You already own this item!");
                    Constants.PREMIUM = true;
                    SharedPreferences.Editor edit = mPrefs.edit();
                    edit.putBoolean("premium", true);
                    // commit writes synchronously, so the flag is saved before the callback goes
                    // on.
                    edit.commit();

                }
                // Logged for every failure, code 7 included.
                Log.v("Premium", "Error: " + result.getMessage() + "    resp:"
                        + result.getResponse());
            }
            // purchase successful
            else if (purchase.getSku().equals("full_version")) {

                // Only the "full_version" SKU unlocks premium; a successful purchase of any other
                // SKU changes nothing.
                Constants.PREMIUM = true;
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putBoolean("premium", true);
                edit.commit();
                PremiumDialog premiumDialog = new PremiumDialog();
                // Shown through the fragment manager the Bridge supplies, with no tag.
                premiumDialog.show(mBridge.getMainSupportFragmentManager(), null);
            }
        }
    };
}
