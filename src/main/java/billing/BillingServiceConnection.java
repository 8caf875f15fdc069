/*
 * Called back by the platform when the billing service binds. It hands the service to the helper,
 * asks whether subscription billing is supported, and tells the setup listener the outcome. Only a
 * zero response marks the helper as set up.
 */
package billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connects the helper to the store's billing service and reports whether subscriptions can be
 * bought.
 */
public class BillingServiceConnection implements ServiceConnection {
    public final BillingHelper helper;
    public final BillingHelper.OnSetupFinishedListener listener;

    public BillingServiceConnection(BillingHelper helper, BillingHelper.OnSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // If the helper was disposed before the bind completed, it gets no service and the
        // listener is not called.
        if (helper.disposed) {
            return;
        }
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        try {
            int response = helper.service.isBillingSupported(BillingHelper.API_VERSION,
                    helper.context.getPackageName(), BillingHelper.ITEM_TYPE_SUBS);
            if (response != 0) {
                listener.onSetupFinished(new BillingResult(response, "Error checking for billing support."));
                return;
            }
            // Any nonzero answer or RemoteException leaves setupDone false, so launchPurchaseFlow
            // then reports code 3.
            helper.setupDone = true;
            listener.onSetupFinished(new BillingResult(0, "Setup successful."));
        } catch (RemoteException e) {
            listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // setupDone is left as it is, but a null service still makes launchPurchaseFlow report
        // that billing is not set up.
        helper.service = null;
    }
}
