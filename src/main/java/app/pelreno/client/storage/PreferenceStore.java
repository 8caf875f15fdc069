/*
 * Wraps the app's private SharedPreferences file, named after the package, and writes the
 * policy-acceptance and premium flags under fixed keys.
 */
package app.pelreno.client.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: policy acceptance, premium membership, user name and sound.
 */
public class PreferenceStore {
    public static final String KEY_POLICY_ACCEPTED = "MEM4";
    public static final String KEY_PREMIUM_MEMBERSHIP = "MEM1";

    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; nothing is cached, and every instance opens the same
     * named file.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public void setPolicyAccepted(boolean accepted) {
        // apply changes the in-memory values at once and writes to disk in the background, so the
        // call does not block.
        preferences.edit().putBoolean(KEY_POLICY_ACCEPTED, accepted).apply();
    }

    public void savePremiumMembership(boolean premium) {
        preferences.edit().putBoolean(KEY_PREMIUM_MEMBERSHIP, premium).apply();
    }
}
