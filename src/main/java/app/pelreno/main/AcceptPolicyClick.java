/*
 * Click handler for a policy dialog. It stores acceptance as true through the PreferenceStore
 * instance for this activity, then dismisses the dialog it was given. PrivacyPolicyClick writes
 * false to the same flag.
 */
package app.pelreno.main;

import android.app.Dialog;
import android.view.View;

import app.pelreno.client.storage.PreferenceStore;
import nava.apps.talkrooms.Main.MainActivity;

public class AcceptPolicyClick implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public AcceptPolicyClick(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore.getInstance(activity).setPolicyAccepted(true);
        dialog.dismiss();
    }
}
