/*
 * Background thread that feeds the static pttCounter into setAudioLevel every 50 ms while the
 * activity's talking flag stays true, about 20 updates a second.
 */
package app.pelreno.main;

import nava.apps.talkrooms.Main.MainActivity;

public class PollingThread extends Thread {
    public final MainActivity activity;

    public PollingThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while(activity.talking) {
        	int counter = MainActivity.pttCounter;
        	activity.setAudioLevel(counter);
        	// An interrupt is printed and ignored; only a false talking flag ends the loop.
        	try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
	    }
    }
}
