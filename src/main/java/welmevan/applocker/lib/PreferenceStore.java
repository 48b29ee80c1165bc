/*
 * Reads and writes string values in the app's default SharedPreferences; a missing key reads as
 * "". Writes use apply, so the new value can be read at once while saving to disk happens in the
 * background.
 */
package welmevan.applocker.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    public void putValue(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }
}
