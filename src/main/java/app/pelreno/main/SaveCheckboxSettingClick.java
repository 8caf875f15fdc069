/*
 * Click handler that copies a checkbox's state into the activity's soundEnabled field, persists it
 * under preference key MEM5, and dismisses the settings dialog.
 */
package app.pelreno.main;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import app.pelreno.client.storage.PreferenceStore;
import nava.apps.talkrooms.Main.MainActivity;

public class SaveCheckboxSettingClick implements View.OnClickListener {
    public final MainActivity activity;
    public final CheckBox checkBox;
    public final Dialog dialog;

    public SaveCheckboxSettingClick(MainActivity activity, CheckBox checkBox, Dialog dialog) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.soundEnabled = checkBox.isChecked();
        SharedPreferences.Editor editor = PreferenceStore.getInstance(activity).preferences.edit();
        editor.putBoolean("MEM5", activity.soundEnabled);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the click does not block on storage.
        editor.apply();
        dialog.dismiss();
    }
}
