/*
 * Runnable that shows an alert dialog with a message, an embedded web page and two buttons. The
 * return button only dismisses it. The go button opens the target as a link or as a store listing,
 * reports a missing handler app by toast, and then dismisses. All texts, the page URL and the
 * action are fixed at construction.
 */
package app.pelreno.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import nava.apps.talkrooms.Main.MainActivity;
import nava.apps.talkrooms.R;

public class ShowPopupPage implements Runnable {
    public final MainActivity activity;
    public final String title;
    public final String returnLabel;
    public final String goLabel;
    public final String message;
    public final String url;
    public final String actionType;
    public final String target;

    public ShowPopupPage(MainActivity activity, String title, String message, String url, String returnLabel, String goLabel, String actionType, String target) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.url = url;
        this.returnLabel = returnLabel;
        this.goLabel = goLabel;
        this.actionType = actionType;
        this.target = target;

    }

    @Override
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View popup = activity.getLayoutInflater().inflate(R.layout.activity_popup_page, null);
        builder.setView(popup);
        builder.setTitle(title);
        // The views are looked up in the inflated popup rather than in the dialog, so showing the
        // dialog first does not affect the lookups.
        final AlertDialog popupDialog = builder.create();
        popupDialog.show();
        final Button rtn = popup.findViewById(R.id.popup_rtn);
        final Button go = popup.findViewById(R.id.popup_go);
        final TextView messageText = popup.findViewById(R.id.popup_txt);
        final WebView webView = popup.findViewById(R.id.popup_web);
        messageText.setText(message);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // Initial scale 1 together with overview mode and a wide viewport zooms the page out to
        // fit the dialog's width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.loadUrl(url);
        rtn.setText(returnLabel);
        go.setText(goLabel);
        rtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri;
                Intent intent;
                // actionType must be non-null; any value other than "link" is treated as a store
                // app id.
                if (actionType.equals("link")) {
                    uri = Uri.parse(target);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // As in the store branch, a link that no app opens shows a toast.
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(activity, " unable to find an app for the link", Toast.LENGTH_LONG).show();
                    }
                } else {
                    uri = Uri.parse("market://details?id=" + target);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
                    }
                }
                // The popup is dismissed whether or not an app was found for the intent.
                popupDialog.dismiss();
            }
        });
    }

}
