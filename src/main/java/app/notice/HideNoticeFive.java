/*
 * Runnable that hides the given NoticeFive's text view by setting it GONE, which also removes it
 * from layout.
 */
package app.notice;

import android.view.View;

public class HideNoticeFive implements Runnable {
    public final NoticeFive notice;

    public HideNoticeFive(NoticeFive notice){
        this.notice = notice;
    }

    @Override
    public void run() {
        notice.view.setVisibility(View.GONE);
    }
}
