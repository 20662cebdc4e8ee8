/*
 * Base for fragments that reach their host activity through Bridge and post work through a
 * Handler; both are set up when the fragment attaches.
 */
package us.velrizo.recorder.fragments;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import us.velrizo.recorder.interfaces.Bridge;

public abstract class BaseFragment extends Fragment {
    protected View mContentView;
    protected Handler mHandler;
    protected Bridge mBridge;

    public abstract String getFragmentTag();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the host activity does not implement Bridge.
        mBridge = (Bridge) getActivity();
        mHandler = new Handler();
    }
}
