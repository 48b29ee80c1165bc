/*
 * Wraps LocalDataHelper, converting AppConfig to JSON on save and from JSON on load; loadConfig
 * returns null when no configuration is stored.
 */
package welmevan.applocker.data;

import android.content.Context;

import welmevan.applocker.model.AppConfig;

public class LocalDataStore {
    LocalDataHelper helper;
    public LocalDataStore(Context context) {
        helper = new LocalDataHelper(context);
    }


    public AppConfig loadConfig() {
        return helper.loadSettings();
    }

    public void saveConfig(AppConfig config) {
        helper.saveSettings(config.toJson());
    }
}
