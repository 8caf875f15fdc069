/*
 * Cancel listener whose onCancel does nothing, so cancelling its dialog has no effect here. The
 * activity argument is ignored.
 */
package app.pelreno.main;

import android.content.DialogInterface;

import nava.apps.talkrooms.Main.MainActivity;

public class IgnoreCancelOne implements DialogInterface.OnCancelListener {

    public IgnoreCancelOne (MainActivity activity) { }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
