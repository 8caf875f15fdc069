package toolkit.app.base.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Ends the app when the dialog's button is pressed.
 */
public class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ExitOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, the activity is finished.
        activity.finish();
    }
}
