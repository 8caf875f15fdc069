/*
 * Holds the connection to the store's in-app billing service and the state that guards its use:
 * whether setup finished, whether the helper was disposed, and which single asynchronous operation
 * is running. BillingServiceConnection fills in service and setupDone, and QueryInventoryTask
 * reads owned subscriptions through the helper. launchPurchaseFlow starts a subscription purchase
 * whose result returns through the activity. Only subscription items are requested, and at most
 * one asynchronous operation may be flagged at a time.
 */
package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * The app's side of the store's in-app billing service: setup state, the purchase flow and the
 * listeners that report back.
 */
public class BillingHelper {
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";

    /**
     * Set by BillingServiceConnection once the store reports subscription billing as supported.
     */
    public boolean setupDone = false;
    public boolean disposed = false;
    /**
     * Guard pair for flagStartAsync and flagEndAsync; asyncOperation names the running operation
     * for the error message.
     */
    public boolean asyncInProgress = false;
    public String asyncOperation = "";
    public Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    /** Request code and item type of the running purchase, and who hears of its end. */
    public int requestCode;
    public String purchasingItemType;
    public OnPurchaseFinishedListener purchaseListener;
    /** The base64 RSA public key that checks the store's purchase signatures. */
    public String signatureBase64;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context is kept instead of the caller's, so the helper does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    public void flagStartAsync(String operation) {
        // A second start before flagEndAsync throws, naming both operations; for example, a
        // purchase launched while an inventory query is still flagged.
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Codes 0 to 8 come from the store. The negative ones are this package's own, such as -1001
     * for a RemoteException and -1004 when the buy intent cannot be sent.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Service Unavailable";
            case 3: return "Billing Unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item not owned";
            case -1001: return "Remote exception during initialization";
            case -1002: return "Bad response received";
            case -1003: return "Purchase signature verification failed";
            case -1004: return "Send intent failed";
            case -1005: return "User cancelled";
            case -1006: return "Unknown purchase response";
            case -1008: return "Unknown error";
            default: return "Unknown response code " + code;
        }
    }

    static int getResponseCode(Bundle bundle) {
        // The code may arrive as an Integer or a Long; a Long is narrowed to int, and a bundle
        // with no code counts as 0, meaning OK.
        Object code = bundle.get(RESPONSE_CODE);
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return code == null ? 0 : (Integer) code;
    }

    /**
     * Asks the store for a buy intent and starts it; the result comes back through the activity's
     * onActivityResult. Where billing is not set up, the listener hears of the failure at once.
     */
    public void launchPurchaseFlow(Activity activity, String product, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        // Reported with code 3, Billing Unavailable, before the async flag is touched, so a
        // purchase attempt with no store does not throw here.
        if (disposed || !setupDone || service == null) {
            listener.onPurchaseFinished(new BillingResult(3, "Billing is not set up."), null);
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), product, ITEM_TYPE_SUBS, payload);
            int response = getResponseCode(buyIntentBundle);
            if (response != 0) {
                // Each failure path clears the async flag before telling the listener, so a later
                // operation can start.
                flagEndAsync();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The request code, listener and item type are stored only after the store has granted
            // the buy intent, for matching the result that comes back later.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = ITEM_TYPE_SUBS;
            // On success the async flag is still set when this method returns; any flagStartAsync
            // before flagEndAsync will throw.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
        }
    }
}
