package us.velrizo.recorder.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Play in-app billing, which is not to be had here. Every purchase answers
 * unpaid (billing unavailable); only a test's own call to {@link #setResponseForTests} changes the answer.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String[] RESPONSE_DESC = {
            "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};

    private static int sResponse = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
    }

    public static void setResponseForTests(int response) {
        sResponse = response;
    }

    /**
     * Answers at once, unlike the real helper, which opens Play's purchase screen and answers
     * later through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result = new IabResult(sResponse, null);
        listener.onIabPurchaseFinished(result, result.isSuccess() ? new Purchase(sku) : null);
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return code + ":" + RESPONSE_DESC[code];
        }
        return code + ":Unknown";
    }
}
