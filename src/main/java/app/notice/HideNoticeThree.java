/*
 * Runnable that hides the given NoticeThree's text view by setting it GONE, which also removes it
 * from layout.
 */
package app.notice;

import android.view.View;

public class HideNoticeThree implements Runnable {
    public final NoticeThree notice;

    public HideNoticeThree(NoticeThree notice){
        this.notice = notice;
    }

    @Override
    public void run() {
        notice.view.setVisibility(View.GONE);
    }
}
