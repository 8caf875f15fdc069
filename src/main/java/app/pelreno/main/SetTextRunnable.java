/*
 * Sets the activity's online-users text view to a fixed string, as a Runnable that can be posted
 * to the UI thread Android requires for view changes.
 */
package app.pelreno.main;

import nava.apps.talkrooms.Main.MainActivity;

public class SetTextRunnable implements Runnable {
    public final MainActivity activity;
    public final String text;

    public SetTextRunnable(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.onlineUsersText.setText(text);

    }
}
