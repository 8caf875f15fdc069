/*
 * Runs as one job: it lists the owned subscriptions, keeps those whose signatures verify, and can
 * then fetch product details for them and for extra product ids. It hands the filled Inventory and
 * a BillingResult to the listener on the handler's thread. The helper's async flag is cleared when
 * the job ends, so another operation can start.
 */
package billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the owned subscriptions, and their product details when asked, from the store's billing
 * service into an Inventory, then posts the result to the listener through the handler.
 */
public class QueryInventoryTask implements Runnable {
    public final BillingHelper helper;
    public final boolean querySkuDetails;
    public final List<String> moreSkus;
    public final BillingHelper.QueryInventoryFinishedListener listener;
    public final Handler handler;

    public QueryInventoryTask(BillingHelper helper, boolean querySkuDetails, List<String> moreSkus,
                              BillingHelper.QueryInventoryFinishedListener listener, Handler handler) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.moreSkus = moreSkus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as success and is replaced on failure by a store error code, -1001 for a
        // RemoteException, or -1002 for unparseable JSON.
        BillingResult result = new BillingResult(0, "Inventory refresh successful.");
        final Inventory inventory = new Inventory();
        try {
            int response = queryPurchases(inventory);
            // Details are fetched only after the purchases query succeeded, since the list of ids
            // starts from the owned products.
            if (response == 0 && querySkuDetails) {
                response = querySkuDetails(inventory);
            }
            if (response != 0) {
                result = new BillingResult(response, "Error refreshing inventory.");
            }
        } catch (RemoteException e) {
            result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
        }
        // Cleared on every caught outcome and before the listener is scheduled, so the listener
        // may start a new operation.
        helper.flagEndAsync();
        final BillingResult finalResult = result;
        // Nothing is posted once the helper is disposed. On failure the listener still gets the
        // inventory, holding whatever was filled before the error.
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(finalResult, inventory);
                }
            });
        }
    }

    /** Owned purchases count only when the store's signature checks out with the helper's key. */
    int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        Bundle owned = helper.service.getPurchases(BillingHelper.API_VERSION, helper.context.getPackageName(),
                BillingHelper.ITEM_TYPE_SUBS, null);
        int response = BillingHelper.getResponseCode(owned);
        if (response != 0) {
            return response;
        }
        // The two lists are parallel: the signature at index i belongs to the purchase at index i.
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // A successful response that lacks either list is treated as a bad response, -1002.
        if (purchases == null || signatures == null) {
            return -1002;
        }
        for (int i = 0; i < purchases.size(); i++) {
            // A purchase whose signature fails is dropped without an error, and the result stays
            // successful. Entries are keyed by product id, so a later purchase of the same product
            // replaces an earlier one.
            if (PurchaseSignature.verify(helper.signatureBase64, purchases.get(i), signatures.get(i))) {
                PurchaseInfo purchase = new PurchaseInfo(BillingHelper.ITEM_TYPE_SUBS, purchases.get(i), signatures.get(i));
                inventory.purchaseInfoMap.put(purchase.productId, purchase);
            }
        }
        return 0;
    }

    int querySkuDetails(Inventory inventory) throws RemoteException, JSONException {
        // The request holds the owned product ids plus moreSkus; an id found in both is listed
        // twice.
        ArrayList<String> skus = new ArrayList<>(inventory.purchaseInfoMap.keySet());
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        // With nothing owned and no extra ids, the service is not called and the result is
        // success.
        if (skus.isEmpty()) {
            return 0;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = helper.service.getSkuDetails(BillingHelper.API_VERSION, helper.context.getPackageName(),
                BillingHelper.ITEM_TYPE_SUBS, query);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // A missing details list means failure: the bundle's own code, or -1002 if that code says
        // OK, so a bundle with code 0 and no list gives -1002.
        if (list == null) {
            int response = BillingHelper.getResponseCode(details);
            return response != 0 ? response : -1002;
        }
        for (String json : list) {
            SkuDetails sku = new SkuDetails(BillingHelper.ITEM_TYPE_SUBS, json);
            inventory.skuDetailsMap.put(sku.productId, sku);
        }
        return 0;
    }
}
