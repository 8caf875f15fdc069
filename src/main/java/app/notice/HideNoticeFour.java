/*
 * Runnable that hides the given NoticeFour's text view by setting it GONE, which also removes it
 * from layout.
 */
package app.notice;

import android.view.View;

public class HideNoticeFour implements Runnable {
    public final NoticeFour notice;

    public HideNoticeFour(NoticeFour notice){
        this.notice = notice;
    }

    @Override
    public void run() {
        notice.view.setVisibility(View.GONE);
    }
}
