/*
 * Checks SplashActivity's start-up flow on a fresh app: the privacy policy dialog, the request for
 * phone-state and audio permissions, the ad and the start of MainActivity. start builds the
 * activity, gives it window focus and runs 2.1 s of looper time. The tests then answer dialogs and
 * the permission request by hand and read the outcome from preferences, shown dialogs and the
 * started-activity queue. The flags MEM1 and MEM4 are set beforehand to take the returning-user
 * paths.
 */
package nava.apps.talkrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nava.apps.talkrooms.Main.MainActivity;
import nava.apps.talkrooms.Splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    SplashActivity activity;
    SharedPreferences preferences;

    @Before
    public void setUp() {
        // The same preferences the app uses, so tests can seed flags before start and read them
        // afterwards.
        preferences = TestSupport.preferences();
    }

    SplashActivity start() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The activity gets window focus, then 2.1 s of looper time lets its delayed steps run.
        activity.onWindowFocusChanged(true);
        TestSupport.idleFor(2100);
        return activity;
    }

    void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Checks the request's shape (code 0, phone state then record audio) and answers both with
     * result: 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
     */
    int[] answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[1]);
        int[] results = {result, result};
        activity.onRequestPermissionsResult(0, request.requestedPermissions, results);
        TestSupport.idle();
        return results;
    }

    /**
     * Drains the started-activity queue until it finds MainActivity; intents it reads are
     * consumed, so a second call only sees later starts.
     */
    boolean mainStarted() {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newUserSeesAdAndPolicyThenAcceptsAndOpensMain() {
        start();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        String text = ((TextView) policy.findViewById(R.id.Privacy_Policy_Text)).getText().toString();
        assertTrue(text.startsWith("Talk Rooms Privacy Policy"));

        // Accepting stores true under MEM4, and the permissions are granted on the application as
        // well as answered, so a later permission check also finds them granted.
        clickDialogButton(R.id.Privacy_Policy_Accept_Button);
        assertTrue(preferences.getBoolean("MEM4", false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        answerPermissions(0);

        // Without MEM1 the ad is shown, MainActivity starts, MEM2 goes from absent to 1 and the
        // splash finishes.
        assertTrue(TestSupport.adShown());
        assertTrue(mainStarted());
        assertEquals(1, preferences.getInt("MEM2", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningPremiumUserSkipsAdAndPolicy() {
        // With MEM1 and MEM4 set and permissions already granted, nothing is answered:
        // MainActivity starts, the interstitial is never loaded and nothing is logged under the ad
        // tag.
        preferences.edit().putBoolean("MEM1", true).putBoolean("MEM4", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        start();
        assertTrue(mainStarted());
        assertFalse(activity.interstitialAd.isLoaded());
        assertFalse(TestSupport.adShown());
    }

    @Test
    public void denyingPolicyStoresRefusalAndShowsError() {
        start();
        clickDialogButton(R.id.Privacy_Policy_Deny_Button);
        // Read with a default of true, so false proves that a refusal was stored.
        assertFalse(preferences.getBoolean("MEM4", true));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.POLICY_ERROR), shadowOf(error).getMessage().toString());
        assertFalse(mainStarted());
    }

    @Test
    public void leavingBeforeTheFlowStopsTheSpinner() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        activity = controller.get();
        activity.onWindowFocusChanged(true);
        // Back and destroy come half-way through the 2.1 s; rotation must not change after that
        // and no dialog may ever appear, so the flow's timers stop with the activity.
        TestSupport.idleFor(500);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        float rotation = activity.rotation;
        TestSupport.idleFor(2100);
        assertEquals(rotation, activity.rotation, 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedPermissionsOfferExit() {
        preferences.edit().putBoolean("MEM4", true).commit();
        start();
        // MEM4 set skips the policy, so the first request is the permission one; refusing both
        // shows the exit dialog, whose positive button finishes without starting MainActivity.
        answerPermissions(-1);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.PERMISSION_ERROR), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertFalse(mainStarted());
    }
}
