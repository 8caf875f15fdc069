/*
 * Runnable that hides the given NoticeOne's text view by setting it GONE, which also removes it
 * from layout.
 */
package app.notice;

import android.view.View;

public class HideNoticeOne implements Runnable {
    public final NoticeOne notice;

    public HideNoticeOne(NoticeOne notice){
        this.notice = notice;
    }

    @Override
    public void run() {
        notice.view.setVisibility(View.GONE);
    }
}
