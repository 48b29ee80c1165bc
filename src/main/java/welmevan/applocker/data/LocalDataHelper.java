/*
 * Opens the asset-backed SQLite database localdata.db at version 10 and reads or writes the JSON
 * data column of the settings row whose datakey is targetMarket. setForcedUpgrade(10) makes
 * SQLiteAssetHelper replace an older database with the asset copy instead of running upgrade
 * scripts.
 */
package welmevan.applocker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.EncodedStrings;
import welmevan.applocker.model.AppConfig;

public class LocalDataHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {
    private SQLiteDatabase db;
    private EncodedStrings constants;
    public LocalDataHelper(Context context) {
        super(context, "localdata.db", null, 10);
        setForcedUpgrade(10);
        // Opened once in the constructor and kept for the helper's lifetime; both methods check
        // isOpen before use.
        db = this.getReadableDatabase();
        constants = new EncodedStrings();
    }

    public AppConfig loadSettings() {
        if(db.isOpen()) {
            // Reads the single settings row keyed by targetMarket. That row must exist, because the
            // first cursor row is read without checking.
            String settingsQuery = "select data from settings where datakey='"+constants.targetMarket+"'";
            Cursor cursor = db.rawQuery(settingsQuery, null);
            cursor.moveToPosition(0);
            String data = cursor.getString(0);
            AppUtil.logError("tester appc: data: " + data);
            cursor.close();
            // A stored value of "off" means no configuration. Callers get null both for "off" and
            // for a closed database.
            if(!data.equals("off")) {
                return AppConfig.fromJson(data);
            } else AppUtil.logError("1.0 test : data.equals(\"off\")");
        } else  AppUtil.logError("1.0 test : !!! db.isOpen() == false !");
        return null;
    }

    public void saveSettings(String json) {
        if(db.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("data", json);
            // Update only: if no row matches targetMarket, nothing is written.
            db.update("settings", contentValues,"datakey='"+ constants.targetMarket +"'",null);
        }
    }

}
