/*
 * Sets the activity's recording counter text to a fixed string when posted to the UI thread.
 */
package nava.apps.talkrooms.Main;

public class CounterTextRunnable implements Runnable {
    public final MainActivity context;
    public final String text;

    @Override
    public void run() {
        context.recordingCounterText.setText(text);
    }

    public CounterTextRunnable(MainActivity c, String txt) {
        context = c;
        text = txt;
    }
}
