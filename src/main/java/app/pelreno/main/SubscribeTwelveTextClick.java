/*
 * Click handler for the third purchase text. It starts the billing purchase flow for
 * talk_room_subscription12 with the activity's purchase result listener, then dismisses the
 * options dialog. It behaves the same as SubscribeTwelveClick.
 */
package app.pelreno.main;

import android.app.Dialog;
import android.view.View;

import nava.apps.talkrooms.Main.MainActivity;

public class SubscribeTwelveTextClick implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public SubscribeTwelveTextClick(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        activity.billingHelper.launchPurchaseFlow(
                activity,
                "talk_room_subscription12",
                10001,
                activity.purchaseResultListener,
                ""
        );
        dialog.dismiss();
    }

}
