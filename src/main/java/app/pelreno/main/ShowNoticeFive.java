/*
 * Shows the current NoticeFive view if it is not already visible and schedules HideNoticeFive to
 * hide it 2500 ms later.
 */
package app.pelreno.main;

import android.os.Handler;
import android.view.View;

import app.notice.HideNoticeFive;
import app.notice.NoticeFive;

public final class ShowNoticeFive implements Runnable {

    @Override
    public void run() {
        NoticeFive notice = NoticeFive.current;
        if (notice.view == null) return;
        // An already visible notice is skipped, so repeated calls never stack hide callbacks.
        if (notice.view.getVisibility() != View.VISIBLE) {
            notice.view.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new HideNoticeFive(notice), 2500);
        }
    }
}
