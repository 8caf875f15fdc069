/*
 * Finishes the given activity when the dialog it listens to is cancelled, so cancelling also
 * leaves that screen.
 */
package toolkit.app.base.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Ends the app when the dialog is cancelled.
 */
public class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public ExitOnCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
