/*
 * Applies the stored visibility to the recording layout and makes the recording image visible
 * whatever that value is. For example, View.GONE hides the layout but still sets the image
 * VISIBLE.
 */
package app.pelreno.main;

import android.view.View;

import nava.apps.talkrooms.Main.MainActivity;

public class SetVisibilityRunnable implements Runnable {
    public final MainActivity activity;
    public final int visibility;

    public SetVisibilityRunnable(MainActivity activity, int visibility) {
        this.activity = activity;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        activity.recordingLayout.setVisibility(visibility);
        activity.recordingImage.setVisibility(View.VISIBLE);
    }
}
