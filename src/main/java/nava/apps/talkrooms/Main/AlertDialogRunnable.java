/*
 * Shows a one-button alert dialog built from the fields captured at construction. It is a Runnable
 * so that code off the main thread can pass it to runOnUiThread, as MainActivity.showAlert does.
 */
package nava.apps.talkrooms.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogRunnable implements Runnable {
    public final MainActivity context;
    public final String title;
    public final String message;
    public final String positiveButton;


    public AlertDialogRunnable(MainActivity activity, String title, String message, String positiveButton) {
        this.context = activity;
        this.title = title;
        this.message = message;
        this.positiveButton = positiveButton;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    // The listener does nothing because tapping an AlertDialog's positive button
                    // already dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
