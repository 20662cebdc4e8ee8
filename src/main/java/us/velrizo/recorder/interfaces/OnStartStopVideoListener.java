/*
 * Callbacks that carry recording start and stop events and the matching button, text, visibility
 * and adapter updates.
 */
package us.velrizo.recorder.interfaces;

import java.io.Serializable;

public interface OnStartStopVideoListener extends Serializable {
    void onStart();

    void onStop();

    void onRefreshAdapter();

    void onUpdateStartTextVisibility(int visible);

    void onUpdateStopTextVisibility(int visible);

    void onUpdateStartText(String text);

    void onUpdateStopText(String text);

    void onShowStartButton();

    void onShowStopButton();
}
