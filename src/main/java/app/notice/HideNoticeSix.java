/*
 * Runnable that hides the given NoticeSix's text view by setting it GONE, which also removes it
 * from layout.
 */
package app.notice;

import android.view.View;

public class HideNoticeSix implements Runnable {
    public final NoticeSix notice;

    public HideNoticeSix(NoticeSix notice){
        this.notice = notice;
    }

    @Override
    public void run() {
        notice.view.setVisibility(View.GONE);
    }
}
