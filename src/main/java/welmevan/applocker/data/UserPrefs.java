/*
 * Stores string values in the default SharedPreferences, where a missing key reads as an empty
 * string. The registration flag counts as set for any non-empty value under IsUserDataSaved and is
 * written as "1".
 */
package welmevan.applocker.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPrefs {
    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getValue(String key) { return prefs.getString(key, "");  }

    public void putValue(String key,String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply writes to disk asynchronously, but later reads through prefs see the new value at
        // once.
        edit.apply();
    }

    public boolean isUserDataSaved() { return !getValue("IsUserDataSaved").equals("");  }

    public void markUserDataSaved() {
        putValue("IsUserDataSaved", "1");
    }

}
