/*
 * Decides, as soon as it is constructed, whether to show a forced update, an optional update, an
 * up-to-date notice or nothing. It compares the fixed number 120 with the version numbers in
 * AppConfig. A counter in UserPrefs limits how often the optional prompt appears on automatic
 * checks. The update button hands the store type and URL from AppConfig to IntentLauncher.
 */
package welmevan.applocker.lib;

import androidx.appcompat.app.AppCompatActivity;

import welmevan.applocker.R;
import welmevan.applocker.data.UserPrefs;
import welmevan.applocker.model.AppConfig;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class UpdateChecker {

    private AppCompatActivity activity;
    private AppConfig updateInfo;
    private UserPrefs settingsStore;

    /**
     * The check and any dialog run inside the constructor, so building an instance is enough to
     * trigger it. The version fields must parse as integers, or NumberFormatException is thrown.
     */
    public UpdateChecker(AppCompatActivity activity, AppConfig updateInfo, boolean isManualCheck) {

        this.updateInfo = updateInfo;
        this.activity = activity;
        settingsStore = new UserPrefs(this.activity);

        checkVersion(isManualCheck);
    }

    private void checkVersion(boolean isManualCheck) {

        // The forced branch wins first. For example, lastVersionSupported "121" gives a forced
        // update, while "120" with appVersion "125" falls through to the optional branch.
        if (120 < Integer.parseInt(updateInfo.getLastVersionSupported())) {
            showUpdateDialog(true);
        } else if (120 < Integer.parseInt(updateInfo.getAppVersion())) {
            // A manual check always shows the optional prompt. Because of the ||, the counter
            // advances only on automatic checks.
            if (isManualCheck || shouldShowUpdateDialog())
                showUpdateDialog(false);
        } else {
            if (isManualCheck)
                showUpToDateDialog();
        }
    }

    // Shows the optional update prompt on the first check, then once every third check.
    private boolean shouldShowUpdateDialog() {
        // An empty value counts as 0; any other text that is not a number throws
        // NumberFormatException.
        String showUpdateValue = settingsStore.getValue("show_update_dialog");
        int currentShowUpdateCount = Integer.parseInt(showUpdateValue.equals("") ? "0" : showUpdateValue);
        // Trace: stored 0 becomes 1 and returns true, 1 becomes 2 and returns false, 2 becomes 3
        // and returns false, and 3 resets to 1 and returns true. A stored value above 3 keeps
        // growing and returns false from then on.
        if (currentShowUpdateCount == 0) {
            currentShowUpdateCount++;
            settingsStore.putValue("show_update_dialog", currentShowUpdateCount+"");
            AppUtil.logError("[show_update_dialog] wait until 3 cur is"+currentShowUpdateCount);
        } else if (currentShowUpdateCount == 3) {
            settingsStore.putValue("show_update_dialog", "1");
            return true;
        } else {
            currentShowUpdateCount++;
            settingsStore.putValue("show_update_dialog", currentShowUpdateCount+"");
            AppUtil.logError("[show_update_dialog] wait until 3 cur is"+currentShowUpdateCount);
            return false;
        }

        return true;
    }

    private void showUpToDateDialog(){
        DialogHelper dialogHelper=new DialogHelper(activity);
        // An empty cancel text hides the second button, the 0 colours keep the default cards, and
        // the null listener means OK only closes the dialog.
        dialogHelper.showTintedIconDialog(true, MaterialDrawableBuilder.IconValue.CHECK_ALL, activity.getResources().getString(R.string.Congrats),activity.getResources().getString(R.string.YoureUsingLastVersion),activity.getResources().getString(R.string.OK),"",0,0,null);
    }

    private void showUpdateDialog(boolean forceUpdate) {
        DialogHelper dialogHelper = new DialogHelper(activity);
        // The current version shown is the literal "4.2.3", not a value from updateInfo.
        dialogHelper.showUpdateDialog(forceUpdate, "4.2.3", updateInfo.getAppVersionName(), updateInfo.getChangelog(), new DialogHelper.UpdateListener() {
            @Override
            public void onUpdate() {
                IntentLauncher intentLauncher = new IntentLauncher(activity);
                intentLauncher.openAppFromAltStore(updateInfo.getButtonStoreType(), updateInfo.getButtonStoreUrl());
            }

            // Choosing later only closes the dialog; the counter already controls when the prompt
            // appears again.
            @Override
            public void onLater() {

            }

            @Override
            public void onExit() {
                // finishAffinity closes this activity and the ones below it in the same task that
                // share its affinity.
                activity.finishAffinity();
            }
        });
    }


}
