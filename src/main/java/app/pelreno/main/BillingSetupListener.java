/*
 * Runs when the billing helper finishes setup and starts an inventory refresh on a new thread. It
 * passes the activity's purchase listener and a handler for the calling thread to the task. The
 * helper's disposal, setup and async checks run first. Any exception from them or from starting
 * the task marks the user as not premium.
 */
package app.pelreno.main;

import android.os.Handler;

import billing.BillingHelper;
import billing.BillingResult;
import billing.QueryInventoryTask;
import nava.apps.talkrooms.Main.MainActivity;

public class BillingSetupListener implements BillingHelper.OnSetupFinishedListener {
    public final MainActivity activity;
    public BillingSetupListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onSetupFinished(BillingResult result) {
        // The response code does not stop the query below; this branch only builds a message
        // string.
        if (result.responseCode != 0) {
             String message = "Problem setting up In-app Billing: " + result;
        }
        try {
            BillingHelper helper = activity.billingHelper;
            // new Handler() binds to the looper of the thread running this callback, so that
            // thread must have one.
            Handler handler = new Handler();
            helper.checkNotDisposed();
            helper.checkSetupDone("queryInventory");
            helper.flagStartAsync("refresh inventory");
            QueryInventoryTask e = new QueryInventoryTask(
                helper,
                true,
                null,
                activity.purchaseListener,
                handler
            );
            new Thread(e).start();
        } catch (Exception e) {
            String message = "Problem getting inventory" + e;
            activity.premiumUser = false;
        }
    }
}
