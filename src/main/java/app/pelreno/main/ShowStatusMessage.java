/*
 * Fills the static warning text view with a message, color and size, aligned left. It then shows
 * the current NoticeSix view for 10 seconds unless it is already visible. The activity argument is
 * not stored.
 */
package app.pelreno.main;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import app.notice.HideNoticeSix;
import app.notice.NoticeSix;
import nava.apps.talkrooms.Main.MainActivity;

public class ShowStatusMessage implements Runnable {
    public final String text;
    public final int color;
    public final int size;

    public ShowStatusMessage(MainActivity activity, String text, int color, int size) {
        this.text = text;
        this.color = color;
        this.size = size;
    }

    @Override
    public void run() {
        MainActivity.warningAlert.setText(text);
        // Subtracting 16777216 (0x1000000) gives a plain RGB value an opaque alpha: 0xFF0000
        // becomes 0xFFFF0000, opaque red.
        MainActivity.warningAlert.setTextColor(color - 16777216);
        // Without a unit argument, setTextSize reads size as scaled pixels.
        MainActivity.warningAlert.setTextSize(size);
        MainActivity.warningAlert.setGravity(Gravity.LEFT);
        NoticeSix notice = NoticeSix.current;
        if (notice.view == null) return;
        if (notice.view.getVisibility() != View.VISIBLE) {
            notice.view.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new HideNoticeSix(notice), 10000);
        }
    }
}
