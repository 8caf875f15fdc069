/*
 * Makes the current NoticeOne view visible unless it already is, then posts HideNoticeOne to run
 * after MainActivity.NOTICE_DELAY milliseconds.
 */
package app.pelreno.main;

import android.os.Handler;
import android.view.View;

import app.notice.HideNoticeOne;
import app.notice.NoticeOne;
import nava.apps.talkrooms.Main.MainActivity;

public final class ShowNoticeOne implements Runnable {

    @Override
    public void run() {
        NoticeOne notice = NoticeOne.current;
        if (notice.view == null) return;
        // A visible notice is left alone, so repeated calls neither queue extra hides nor extend
        // its time.
        if (notice.view.getVisibility() != View.VISIBLE) {
            notice.view.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new HideNoticeOne(notice), MainActivity.NOTICE_DELAY);
        }
    }
}
