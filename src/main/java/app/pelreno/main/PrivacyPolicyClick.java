/*
 * Handles the privacy-policy menu click by clearing the stored acceptance flag and showing an
 * alert built from localized strings. Both buttons and cancelling the dialog end the process with
 * exit status 1, so the app cannot continue after acceptance is revoked here.
 */
package app.pelreno.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.pelreno.client.storage.PreferenceStore;
import nava.apps.talkrooms.Main.MainActivity;
import nava.apps.talkrooms.R;

public class PrivacyPolicyClick implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Caller-supplied array of at least four labels. Indexes 0 to 2 are overwritten below, and
     * index 3 is used as given for the negative button text.
     */
    public final String labels[];

    public PrivacyPolicyClick(MainActivity activity, String labels[]) {
        this.activity = activity;
        this.labels = labels;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore.getInstance(activity).setPolicyAccepted(false);
        // The String cast requires plain resource text. Styled strings come back as another
        // CharSequence type, and the cast would throw.
        labels[0] = (String) activity.getResources().getText(R.string.PRIVACY_POLICY_MENU_TITLE);
        labels[1] = (String) activity.getResources().getText(R.string.OK);
        labels[2] = (String) activity.getResources().getText(R.string.POLICY_ERROR);
        new AlertDialog.Builder(activity).setTitle(labels[0]).setMessage(labels[2])
                .setPositiveButton(labels[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(1);
                    }
                })
                .setNegativeButton(labels[3], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(1);
                    }
                }).show();
    }
}
