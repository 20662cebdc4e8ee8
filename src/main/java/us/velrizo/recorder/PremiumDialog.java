/*
 * Shows a full-screen, untitled dialog with a translucent background built from the premium_dialog
 * layout, which only its OK button closes. SettingsDialog shows it after a successful purchase.
 */
package us.velrizo.recorder;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class PremiumDialog extends DialogFragment {

    private MainActivity mActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog made by the superclass is discarded; the one built below is what the fragment
        // shows.
        super.onCreateDialog(savedInstanceState);

        Dialog dialog = new Dialog(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.premium_dialog, null);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_white);
        // FILL_PARENT in both dimensions makes the window cover the whole screen over the
        // translucent background.
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT
        );

       Button okButton = (Button) layout.findViewById(R.id.premium_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismissing through the fragment, not the Dialog, also removes the fragment from
                // its manager.
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Stores the host activity; nothing in this class reads it.
     */
    public void setActivity(MainActivity activity) {
        mActivity = activity;
    }
}
