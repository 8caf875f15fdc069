/*
 * Drives MainActivity's billing under Robolectric with a stub store service. The test supplies the
 * RSA key pair and registers the stub so the billing bind resolves. It then feeds in the server's
 * connect event carrying the public key, walks the upgrade dialog and hands back purchase results.
 * Tests cover setup without a store, a signed purchase, three kinds of failed purchase, and owned
 * subscriptions found at start with a good or a bad signature.
 */
package nava.apps.talkrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.StoreBillingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import nava.apps.talkrooms.Main.MainActivity;

/** The test plays the server, sending its own public key, and the store, signing with its private key. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    KeyPair keys;
    /**
     * The stub billing service; it is null in tests that never call installStore.
     */
    StoreBillingService store;

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit key pair per test; the app accepts only signatures made with its
        // private half, as the bad-signature cases show.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // No user name yet, so the app stays off the real server while the test plays it
        controller = TestSupport.startMain();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    void installStore() {
        // Without this resolve entry the bind intent finds no service, which is the situation the
        // no-store test relies on.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        store = new StoreBillingService(RuntimeEnvironment.getApplication());
        // Binding the intent connects the app to this stub instance, so a test can add owned
        // purchases to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), store);
    }

    void serverConnected() throws Exception {
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // The key is sent rotated, with its last 70 characters moved to the front, so purchases
        // verify only if the app undoes that rotation. For a 216-character key, characters 146 to
        // 215 come first, then 0 to 145.
        String rotated = key.substring(key.length() - 70) + key.substring(0, key.length() - 70);
        activity.serverConnectedListener.call(10, 10, 5, 8, 11025, "1.0", "USA",
                new JSONArray("[\"Lobby\"]"), new JSONArray("[\"USA\"]"), rotated);
        TestSupport.idle();
    }

    void waitForInventory() throws Exception {
        // Waits until the premium key has been written, which the tests show happens once the
        // inventory is handled, whether the user turns out premium or not.
        TestSupport.waitFor("the inventory", () -> TestSupport.preferences().contains("MEM1"));
    }

    String purchase(String product) throws Exception {
        // A minimal purchase JSON; the tests vary only its productId.
        return new JSONObject().put("productId", product).put("developerPayload", "").put("purchaseToken", "token").toString();
    }

    String sign(String data) throws Exception {
        // Uses the same algorithm and encoding as PurchaseSignature.verify, so data signed here
        // verifies against the public key sent in serverConnected.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    void chooseSixMonths() {
        activity.showUpgradeDialog();
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The second icon is the six-month plan, as the product id asserted in the purchase test
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_icon2).performClick();
        TestSupport.idle();
    }

    void deliver(int resultCode, String data, String signature) {
        // The store's code inside the intent is always 0; the tests vary only the activity result
        // code, the data and the signature.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        // 10001 is the request code the purchase flow was launched with, as the signed-purchase
        // test asserts.
        activity.onActivityResult(10001, resultCode, result);
        TestSupport.idle();
    }

    /** How many alerts with this message were shown (the real server's progress dialogs may come between). */
    int alerts(int message) {
        int count = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is left out explicitly.
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)
                    && activity.getString(message).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void withoutAStoreSetupFailsQuietlyAndPurchasesFail() throws Exception {
        // No installStore here, so the bind finds no service and setup never finishes.
        serverConnected();
        assertFalse(activity.billingHelper.setupDone);
        assertFalse(activity.premiumUser);
        chooseSixMonths();
        // The purchase fails at launch with one failure alert rather than an exception.
        assertEquals(1, alerts(R.string.UNSUCCESSFULL_PURCHASE_TEXT));
        assertFalse(activity.premiumUser);
    }

    @Test
    public void signedPurchaseFromTheStoreMakesThePremiumUser() throws Exception {
        installStore();
        serverConnected();
        waitForInventory();
        assertTrue(activity.billingHelper.setupDone);
        assertFalse(activity.premiumUser);

        chooseSixMonths();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(10001, request.requestCode);
        // Sending the captured intent sender makes the stub start its purchase activity, whose
        // intent shows which product was asked for.
        request.send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreBillingService.ACTION_PURCHASE, buy.getAction());
        assertEquals("talk_room_subscription6", buy.getStringExtra("productId"));

        String data = purchase("talk_room_subscription6");
        deliver(Activity.RESULT_OK, data, sign(data));
        assertTrue(activity.premiumUser);
        // A premium user's ad view is detached from its parent.
        assertNull(activity.adView.getParent());
        assertTrue(TestSupport.preferences().getBoolean("MEM1", false));
        assertEquals(1, alerts(R.string.SUCCESSFULL_PURCHASE_TEXT));
    }

    @Test
    public void badSignatureCancelAndUnknownProductFail() throws Exception {
        installStore();
        serverConnected();
        waitForInventory();
        chooseSixMonths();
        String data = purchase("talk_room_subscription6");
        String other = purchase("another_product");
        // Three results in turn: a signature over different JSON, a cancel with no data, and a
        // correctly signed purchase of an unknown product. Each must add exactly one failure
        // alert.
        String[][] results = {{data, sign(other)}, {null, null}, {other, sign(other)}};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < codes.length; i++) {
            deliver(codes[i], results[i][0], results[i][1]);
            assertEquals(i + 1, alerts(R.string.UNSUCCESSFULL_PURCHASE_TEXT));
            assertFalse(activity.premiumUser);
            // Reading with a default of true proves the premium flag was actually written as
            // false, not merely absent.
            assertFalse(TestSupport.preferences().getBoolean("MEM1", true));
        }
    }

    boolean premiumAtStartOwning(boolean signedWithTheKey) throws Exception {
        installStore();
        String data = purchase("talk_room_subscription12");
        // The bad case signs a different JSON, so the signature is well formed but does not match
        // the data.
        store.addOwnedPurchase(data, signedWithTheKey ? sign(data) : sign(purchase("talk_room_subscription1")));
        serverConnected();
        waitForInventory();
        // The ad view must be detached exactly when the user is premium, and the saved flag must
        // agree with the field.
        assertEquals(activity.premiumUser, activity.adView.getParent() == null);
        assertEquals(activity.premiumUser, TestSupport.preferences().getBoolean("MEM1", false));
        return activity.premiumUser;
    }

    @Test
    public void ownedSubscriptionMakesThePremiumUserAtStart() throws Exception {
        assertTrue(premiumAtStartOwning(true));
    }

    @Test
    public void ownedSubscriptionWithABadSignatureDoesNotCount() throws Exception {
        assertFalse(premiumAtStartOwning(false));
    }
}
