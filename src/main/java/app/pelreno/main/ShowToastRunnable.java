/*
 * Shows a long toast with the stored text, using the activity as context. Toast needs a looper, so
 * this must run on such a thread, for example the main thread.
 */
package app.pelreno.main;

import android.widget.Toast;

import nava.apps.talkrooms.Main.MainActivity;

public class ShowToastRunnable implements Runnable {
    public final MainActivity activity;
    public final String text;

    public ShowToastRunnable(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
