/*
 * Process-wide holder of the default SharedPreferences and of a single editor that callers write
 * through and commit themselves.
 */
package app.uniqueid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
    public static PreferencesHelper instance;

    /**
     * The first context passed creates the instance, and contexts passed later are ignored.
     */
    public static PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public SharedPreferences pref;

    public SharedPreferences.Editor editor;

    public PreferencesHelper(Context context) {
        this.pref = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = pref.edit();
    }

    /**
     * Reads the id that PlayerIdCallback stores under the same key.
     */
    public String getPlayerId() {
        return pref.getString("oneSignalPlayerId", "");
    }
}
