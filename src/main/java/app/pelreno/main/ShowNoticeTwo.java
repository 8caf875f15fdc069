/*
 * Makes the current NoticeTwo view visible unless it already is, then posts HideNoticeTwo after
 * MainActivity.NOTICE_DELAY milliseconds.
 */
package app.pelreno.main;

import android.os.Handler;
import android.view.View;

import app.notice.HideNoticeTwo;
import app.notice.NoticeTwo;
import nava.apps.talkrooms.Main.MainActivity;

public final class ShowNoticeTwo implements Runnable {

    @Override
    public void run() {
        NoticeTwo notice = NoticeTwo.current;
        if (notice.view == null) return;
        if (notice.view.getVisibility() != View.VISIBLE) {
            notice.view.setVisibility(View.VISIBLE);
            // The Handler is tied to the running thread's looper, so this must run on a thread
            // that has one.
            new Handler().postDelayed(new HideNoticeTwo(notice), MainActivity.NOTICE_DELAY);
        }
    }
}
