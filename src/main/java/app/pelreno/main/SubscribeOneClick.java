/*
 * Click handler for the first purchase icon. It starts the billing purchase flow for
 * talk_room_subscription1 with the activity's purchase result listener, then dismisses the options
 * dialog. It behaves the same as SubscribeOneTextClick.
 */
package app.pelreno.main;

import android.app.Dialog;
import android.view.View;

import nava.apps.talkrooms.Main.MainActivity;

public class SubscribeOneClick implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public SubscribeOneClick(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        activity.billingHelper.launchPurchaseFlow(
                activity,
                "talk_room_subscription1",
                10001,
                activity.purchaseResultListener,
                ""
        );
        dialog.dismiss();
    }
}
