/*
 * Dialog button handler that opens a purchase options dialog with no title and a transparent
 * background, then wires its three plans. Each plan has an icon button and a text view, and both
 * of a pair buy the same product: icon1/text1 subscription1, icon2/text2 subscription6,
 * icon3/text3 subscription12. Every listener receives the new dialog, so it can dismiss it after
 * launching the purchase.
 */
package app.pelreno.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import nava.apps.talkrooms.Main.MainActivity;
import nava.apps.talkrooms.R;

public class PurchaseOptionsClick implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PurchaseOptionsClick (MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        final Dialog purchaseOptionsDialog;
        View purchaseOptionsView;
        purchaseOptionsDialog = new Dialog(activity);
        // Inflating with a null parent drops the layout root's layout params; the dialog sizes the
        // view through setContentView.
        purchaseOptionsView = activity.getLayoutInflater().inflate(R.layout.activity_purchase_options, null);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        purchaseOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        purchaseOptionsDialog.setContentView(purchaseOptionsView);
        purchaseOptionsDialog.setTitle("");
        purchaseOptionsDialog.setCancelable(true);
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        purchaseOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        purchaseOptionsDialog.show();
        final Button purchaseIcon1 = (Button) purchaseOptionsView.findViewById(R.id.purchase_icon1);
        final Button purchaseIcon2 = (Button) purchaseOptionsView.findViewById(R.id.purchase_icon2);
        final Button purchaseIcon3 = (Button) purchaseOptionsView.findViewById(R.id.purchase_icon3);
        final TextView purchaseText1 = (TextView) purchaseOptionsView.findViewById(R.id.purchase_txt1);
        final TextView purchaseText2 = (TextView) purchaseOptionsView.findViewById(R.id.purchase_txt2);
        final TextView purchaseText3 = (TextView) purchaseOptionsView.findViewById(R.id.purchase_txt3);
        purchaseIcon1.setOnClickListener(new SubscribeOneClick(activity, purchaseOptionsDialog));
        purchaseText1.setOnClickListener(new SubscribeOneTextClick(activity, purchaseOptionsDialog));
        purchaseIcon2.setOnClickListener(new SubscribeSixClick(activity, purchaseOptionsDialog));
        purchaseText2.setOnClickListener(new SubscribeSixTextClick(activity, purchaseOptionsDialog));
        purchaseIcon3.setOnClickListener(new SubscribeTwelveClick(activity, purchaseOptionsDialog));
        purchaseText3.setOnClickListener(new SubscribeTwelveTextClick(activity, purchaseOptionsDialog));
        return;
    }
}
