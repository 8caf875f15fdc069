/*
 * Dialog click listener whose onClick does nothing for any button id. The activity argument is not
 * kept.
 */
package app.pelreno.main;

import android.content.DialogInterface;

import nava.apps.talkrooms.Main.MainActivity;

public class IgnoreClickTwo implements DialogInterface.OnClickListener {

    public IgnoreClickTwo (MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
