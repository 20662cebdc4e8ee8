/*
 * Shows a full-screen, untitled dialog built from the root_dialog layout. Each of its three
 * device-specific description views opens a web page through an ACTION_VIEW intent, and its OK
 * button closes the dialog. It shares its window setup with the other dialogs in the package.
 */
package us.velrizo.recorder;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class RootDialog extends DialogFragment {

    private MainActivity mActivity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass dialog is discarded; the fragment shows the Dialog built and returned
        // below.
        super.onCreateDialog(savedInstanceState);

        Dialog dialog = new Dialog(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.root_dialog, null);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_white);
        // Both dimensions are FILL_PARENT, so the translucent window spans the screen.
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT
        );

        // Tapping the Samsung description hands its URL to whatever activity handles ACTION_VIEW
        // for http links, normally a browser.
        layout.findViewById(R.id.root_samsung_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.kingoapp.com/root-samsung.htm";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Launches through the fragment, which forwards the intent to its host activity.
                RootDialog.this.startActivity(i);
            }
        });

        // Same pattern as above, with the LG page.
        layout.findViewById(R.id.root_lg_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.kingoapp.com/root-lg.htm";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                RootDialog.this.startActivity(i);
            }
        });

        // Same pattern again, with the HTC page.
        layout.findViewById(R.id.root_htc_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.recovery-android.com/root-htc-desire.html";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                RootDialog.this.startActivity(i);
            }
        });


        // OK only closes the dialog; there is no other confirmation or result.
        layout.findViewById(R.id.root_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
