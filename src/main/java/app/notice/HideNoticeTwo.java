/*
 * Runnable that hides the given NoticeTwo's text view by setting it GONE, which also removes it
 * from layout.
 */
package app.notice;

import android.view.View;

public class HideNoticeTwo implements Runnable {
    public final NoticeTwo notice;

    public HideNoticeTwo(NoticeTwo notice){
        this.notice = notice;
    }

    @Override
    public void run() {
        notice.view.setVisibility(View.GONE);
    }
}
