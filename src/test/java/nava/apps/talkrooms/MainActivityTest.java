/*
 * Exercises MainActivity under Robolectric through its dialogs, menu and saved preferences. It
 * checks the user-name prompt and device id, the drawer and quit item, the interstitial after
 * repeated menu presses, the sound setting across a restart, and the privacy policy's accept and
 * deny buttons. Each test begins with a saved user name so the name prompt is skipped. Tests that
 * need a different start-up destroy the activity and start it again.
 */
package nava.apps.talkrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nava.apps.talkrooms.Main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // commit writes synchronously, so the activity started next already sees the name.
        TestSupport.preferences().edit().putString("MEM3", "Bob").commit();
        start();
    }

    void start() {
        controller = TestSupport.startMain();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    void menu(int id) {
        MainActivity.navigationView.getMenu().performIdentifierAction(id, 0);
        TestSupport.idle();
    }

    @Test
    public void firstStartAsksForTheUserName() {
        // The activity from setUp is destroyed first, so the restart sees the removed name.
        controller.pause().stop().destroy();
        TestSupport.preferences().edit().remove("MEM3").commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.User_Name_Edit_Text);
        // The name field starts filled with the device model.
        assertEquals(Build.MODEL, name.getText().toString());

        name.setText("");
        dialog.findViewById(R.id.User_Name_Save_Button).performClick();
        assertEquals(activity.getString(R.string.NO_USER_NAME_EROOR), ShadowToast.getTextOfLatestToast());
        // A 13-character name is rejected as too long.
        name.setText("ThirteenChars");
        dialog.findViewById(R.id.User_Name_Save_Button).performClick();
        assertEquals(activity.getString(R.string.LONG_USER_NAME_ERROE), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed before saving, so " Alice " is stored as "Alice".
        name.setText(" Alice ");
        dialog.findViewById(R.id.User_Name_Save_Button).performClick();
        TestSupport.idle();

        assertFalse(dialog.isShowing());
        assertEquals("Alice", TestSupport.preferences().getString("MEM3", ""));
        // ANDROID_ID rotated by five characters, and its short id is characters 2 to 6 of that
        assertEquals("3d4e5f6a7b8a1b2c", MainActivity.deviceId);
        // The header shows the short device id, a space, then the name.
        assertEquals("4e5f6 Alice", activity.navHeaderName.getText().toString());
    }

    /** A device's Build where the app has no right to the serial, as from Android 10 on. */
    @Implements(Build.class)
    public static class SerialDenied extends ShadowBuild {
        /**
         * Makes getSerial throw, as on a device where the app has no right to it, so the id must
         * come from ANDROID_ID.
         */
        @Implementation
        protected static String getSerial() {
            throw new SecurityException("getSerial: not allowed");
        }
    }

    @Test
    @Config(shadows = SerialDenied.class)
    public void deviceWithoutAPhoneUsesTheAndroidId() {
        controller.pause().stop().destroy();
        // The phone type is set before the restart, so start-up sees a device with no phone.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        start();
        assertEquals("NON_GSM", MainActivity.deviceType);
        // This is the same id as in the first-start test, so the phone type changes only
        // deviceType.
        assertEquals("3d4e5f6a7b8a1b2c", MainActivity.deviceId);
    }

    @Test
    public void menuButtonOpensTheDrawerBackClosesItQuitLeaves() {
        activity.menuButton.performClick();
        TestSupport.drawFrames(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Back closes an open drawer instead of finishing the activity.
        activity.onBackPressed();
        TestSupport.drawFrames(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        menu(R.id.nav_quit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialShowsAfterMoreThanTheMenuPressLimit() {
        // Exactly menuPressLimit presses show no ad; the next press does, and it resets the count
        // to 0.
        for (int i = 0; i < activity.menuPressLimit; i++) {
            activity.menuButton.performClick();
        }
        TestSupport.idle();
        assertFalse(TestSupport.adShown());
        activity.menuButton.performClick();
        TestSupport.idle();
        assertTrue(TestSupport.adShown());
        assertEquals(0, activity.menuPressCount);
    }

    @Test
    public void settingsTurnSoundsOffAndOn() throws Exception {
        menu(R.id.nav_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox sound = dialog.findViewById(R.id.Settings_Sound_CheckBox);
        // Sound starts enabled when no setting is saved.
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        dialog.findViewById(R.id.Settings_Save_Button).performClick();
        assertFalse(dialog.isShowing());
        // Reading with a default of true proves that false was saved under MEM5.
        assertFalse(TestSupport.preferences().getBoolean("MEM5", true));

        controller.pause().stop().destroy();
        start();
        assertFalse(activity.soundEnabled);
        // Waits for all 8 sounds to load, so the missing click below comes from the setting and
        // not from sounds still loading.
        TestSupport.waitFor("sounds loaded", () -> MainActivity.soundIds.size() == 8);
        activity.menuButton.performClick();
        assertFalse(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.click));

        menu(R.id.nav_settings);
        dialog = ShadowDialog.getLatestDialog();
        sound = dialog.findViewById(R.id.Settings_Sound_CheckBox);
        assertFalse(sound.isChecked());
        sound.setChecked(true);
        dialog.findViewById(R.id.Settings_Save_Button).performClick();
        // The re-enabled setting applies at once, without a restart.
        activity.menuButton.performClick();
        assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void privacyPolicyFromTheMenu() {
        menu(R.id.nav_privacy_policy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.Privacy_Policy_Text);
        assertTrue(text.getText().toString().startsWith("Talk Rooms Privacy Policy"));
        dialog.findViewById(R.id.Privacy_Policy_Accept_Button).performClick();
        assertFalse(dialog.isShowing());
        // Accepting stores true under MEM4; denying, below, stores false and shows the policy
        // error alert.
        assertTrue(TestSupport.preferences().getBoolean("MEM4", false));

        menu(R.id.nav_privacy_policy);
        ShadowDialog.getLatestDialog().findViewById(R.id.Privacy_Policy_Deny_Button).performClick();
        assertFalse(TestSupport.preferences().getBoolean("MEM4", true));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.POLICY_ERROR), shadowOf(error).getMessage().toString());
    }
}
