/*
 * Runs the app from the console as one test: it launches the manifest's launcher activity, replays
 * the taps from the command line and prints each screen in between. Between taps, settle moves the
 * looper and real time forward together, grants each new permission request, follows activity
 * starts within the package and prints the screen whenever its text changes. screenRoot, describe
 * and find share one idea of the screen: the latest dialog while it shows, otherwise the current
 * activity, with invisible views and their children left out.
 */
package nava.apps.talkrooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

/**
 * Starts the app as a device would: the manifest's launcher activity in Robolectric. It does the
 * host's part only (window focus, the device's ANDROID_ID, granting the permission request) and
 * prints what each screen shows. The user's taps come from -Dtaps=label,label,... (a label that no
 * view shows is typed into the dialog's text field).
 * Run: mvn -q test -Dtest=StartApp -Dtaps=Accept,Alice,Save,Select
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Replaced whenever settle follows a start into another activity of the app.
     */
    Activity activity;
    /**
     * The last printed description; a screen is printed only when it differs from this.
     */
    String lastScreen = "";
    /**
     * The request already answered; requests are compared by identity, so each one is granted
     * once.
     */
    ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // A random 16-character hex id, the first half of a UUID without dashes, so each run looks
        // like a new device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("nava.apps.talkrooms");
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        activity.onWindowFocusChanged(true);
        // An unset property yields a single empty label; remove drops only the first empty entry.
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("taps", "").split(",")));
        taps.remove("");
        settle();
        while (!taps.isEmpty()) {
            String tap = taps.poll();
            View target = find(screenRoot(), tap);
            // A label that no visible text outside an EditText matches is typed into the focused
            // field, and the loop continues without settling, so a typed value and the tap after
            // it follow straight on.
            if (target == null && screenRoot().findFocus() instanceof EditText) {
                System.out.println("[user] types '" + tap + "'");
                ((EditText) screenRoot().findFocus()).setText(tap);
                continue;
            }
            System.out.println("[user] taps '" + tap + "'" + (target == null ? ": nothing shows it" : ""));
            // A label nothing shows is reported and not clicked; settle still runs.
            if (target != null) target.performClick();
            settle();
        }
        System.out.println(activity.getClass().getSimpleName() + " waits for the user.");
    }

    /** Runs the app for a while in real time, doing the host's part, and prints the screen when it changes. */
    void settle() throws Exception {
        // 30 rounds of 100 ms looper time and a 50 ms real sleep: 3 s of app time and at least 1.5
        // s of real time for network threads.
        for (int i = 0; i < 30; i++) {
            TestSupport.idleFor(100);
            Thread.sleep(50);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                System.out.println("[host] grants " + Arrays.toString(request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // The new int array holds zeros, PERMISSION_GRANTED for each permission.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only starts inside the app's package are followed; other intents are taken from the
            // queue and dropped.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                System.out.println("[host] starts " + next.getComponent().getShortClassName());
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            String screen = describe(screenRoot(), new StringBuilder()).toString();
            if (!screen.equals(lastScreen)) {
                System.out.println("== " + activity.getClass().getSimpleName() + (topDialog() != null ? ", dialog:" : ":") + "\n" + screen);
                lastScreen = screen;
            }
        }
    }

    /**
     * Only the latest dialog counts, and only while showing; an earlier dialog still open beneath
     * it is not seen.
     */
    Dialog topDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    View screenRoot() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Order matters: Spinner is a ViewGroup and EditText and Button are TextViews, so the narrower
     * cases come first. Empty plain TextViews print nothing, and multi-line text keeps the indent,
     * e.g. 'a\nb' prints as '  a' and '  b'.
     */
    StringBuilder describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof Spinner) {
            out.append("  (").append(((Spinner) view).getSelectedItem()).append(" of ").append(((Spinner) view).getCount()).append(")\n");
        } else if (view instanceof EditText) {
            out.append("  <").append(((EditText) view).getText()).append(">\n");
        } else if (view instanceof Button) {
            out.append("  [").append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().trim().replace("\n", "\n  ")).append("\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Depth-first, and the first match wins; Buttons match by text ignoring case, EditTexts never
     * do, so text already typed is not taken for a tap target.
     */
    View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && !(view instanceof EditText) && label.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
