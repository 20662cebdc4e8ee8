/*
 * Shows the record screen, wiring its start, stop, settings and preferences buttons to the hosting
 * Bridge held in mBridge. It registers a listener through which the host drives the screen from
 * outside. The listener toggles which button is visible and which of two text views shows. The
 * start text carries the countdown and, after stopping, the last file path; the stop text carries
 * the path during recording. mContentView and mBridge are inherited from BaseFragment.
 */
package us.velrizo.recorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.velrizo.recorder.R;
import us.velrizo.recorder.interfaces.OnStartStopVideoListener;

public class RecordFragment extends BaseFragment {

    private View mStartButton;
    private View mStopButton;
    private TextView mStartText;
    private TextView mStopText;

    @Override
    public String getFragmentTag() {
        return "RecordFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.record_fragment, container, false);
        mStartButton = mContentView.findViewById(R.id.start_button);
        mStopButton = mContentView.findViewById(R.id.stop_button);
        mStartText = (TextView) mContentView.findViewById(R.id.start_text);
        mStopText = (TextView) mContentView.findViewById(R.id.stop_text);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording does not start here; the host counts down first and then calls back
                // through mListener.
                mBridge.startGeneralRecording();
            }
        });
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBridge.stopGeneralRecording();
            }
        });
        mContentView.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBridge.openSettings();
            }
        });
        mContentView.findViewById(R.id.preferences_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preferences screen is pushed onto the back stack so Back returns here. It is
                // given the same bridge this fragment uses.
                SettingsFragment settingsFragment = SettingsFragment.newInstance();
                settingsFragment.setBridge(mBridge);
                mBridge.switchTo(settingsFragment, true);
            }
        });

        // Registered on every view creation, so the host always updates the views just inflated
        // rather than those of an older view.
        mBridge.setRecordingListener(mListener);
        return mContentView;
    }

    /**
     * Built once per fragment instance when the field initializes. Its methods touch the view
     * fields, so they need onCreateView to have run first.
     */
    private final OnStartStopVideoListener mListener = new OnStartStopVideoListener() {
        @Override
        public void onStart() {
            // Recording state: stop button visible, countdown hidden, file path shown.
            onShowStopButton();
            onUpdateStartTextVisibility(View.GONE);
            onUpdateStopTextVisibility(View.VISIBLE);
        }

        @Override
        public void onStop() {
            // Idle state: start button back, path hidden, start text visible again.
            onShowStartButton();
            onUpdateStopTextVisibility(View.GONE);
            onUpdateStartTextVisibility(View.VISIBLE);
        }

        @Override
        public void onRefreshAdapter() {
            // the record screen lists no videos
        }

        @Override
        public void onUpdateStartTextVisibility(int visible) {
            mStartText.setVisibility(visible);
        }

        @Override
        public void onUpdateStopTextVisibility(int visible) {
            mStopText.setVisibility(visible);
        }

        @Override
        public void onUpdateStartText(String text) {
            mStartText.setText(text);
        }

        @Override
        public void onUpdateStopText(String text) {
            mStopText.setText(text);
        }

        @Override
        public void onShowStartButton() {
            // Each of these two methods hides one button and shows the other, so exactly one is
            // visible after the call.
            mStopButton.setVisibility(View.GONE);
            mStartButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShowStopButton() {
            mStartButton.setVisibility(View.GONE);
            mStopButton.setVisibility(View.VISIBLE);
        }
    };
}
