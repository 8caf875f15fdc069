/*
 * A runnable that does nothing; the activity argument is not stored.
 */
package app.pelreno.main;

import nava.apps.talkrooms.Main.MainActivity;

public class EmptyRunnable implements Runnable {
    public EmptyRunnable(MainActivity activity) {
    }
    @Override
    public void run() {}
}
