/*
 * Shows the current NoticeFour view when hidden and posts HideNoticeFour after
 * MainActivity.pttWaitSeconds converted to milliseconds, for example 3 seconds gives 3000.
 */
package app.pelreno.main;

import android.os.Handler;
import android.view.View;

import app.notice.HideNoticeFour;
import app.notice.NoticeFour;
import nava.apps.talkrooms.Main.MainActivity;

public final class ShowNoticeFour implements Runnable {

    @Override
    public void run() {
        NoticeFour notice = NoticeFour.current;
        // NoticeFour.current must be set beforehand; only a null view is checked here.
        if (notice.view == null) return;
        if (notice.view.getVisibility() != View.VISIBLE) {
            notice.view.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new HideNoticeFour(notice), MainActivity.pttWaitSeconds * 1000);
        }
    }
}
