/*
 * Reacts to screen-off, screen-on and unlock broadcasts. Screen-off only logs. Screen-on
 * overwrites the saved whitelist with a single-entry set. On unlock it reloads the locked package
 * set and checks the static lastPackage and passScreenRunning fields of TopAppServiceBatteryLove.
 * It then starts the lock service for that package, or opens the fingerprint activity when the
 * pass screen is already up and fingerprint mode is 2.
 */
package welmevan.applocker.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.FingerPrintActivity;
import welmevan.applocker.Activities.InstalledAppsList;
import welmevan.applocker.App;
import welmevan.applocker.Services.EnterLockService;
import welmevan.applocker.Services.TopAppServiceBatteryLove;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ScreenOnOffReciver extends BroadcastReceiver {

  /**
   * Seeded with one entry but reassigned on every unlock before it is read, so the seed is never
   * consulted.
   */
  private Set<String> lockedPackages = new HashSet<>(Arrays.asList("a"));


  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
      AppUtil.logError( "ON_OFF_RECIVER ACTION_SCREEN_OFF");

    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
      AppUtil.logError( "ON_OFF_RECIVER ACTION_SCREEN_ON");
      // Whatever whitelist was saved before is replaced each time the screen turns on.
      InstalledAppsList.saveWhiteList(context, new HashSet<String>(Arrays.asList("a")));

    } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
      AppUtil.logError( "ON_OFF_RECIVER ACTION_USER_PRESENT");
      lockedPackages = InstalledAppsList.getLockedPackages(context);

      // show the password screen if the locked app was in front and it is not already shown
      AppUtil.logError( "ON_OFF_RECIVER lastPackagename : " + TopAppServiceBatteryLove.lastPackage);
      AppUtil.logError( "ON_OFF_RECIVER PassServiceRunning : " + TopAppServiceBatteryLove.passScreenRunning);
      // This check and the fingerprint check below differ on passScreenRunning, so at most one of
      // the two actions runs per unlock.
      if (    lockedPackages.contains( TopAppServiceBatteryLove.lastPackage ) && !TopAppServiceBatteryLove.passScreenRunning ) {
        AppUtil.logError( "ON_OFF_RECIVER start EnterLockService");
        Intent serviceIntent = new Intent(context, EnterLockService.class);
        // The lock service reads the package name from the "pn" extra.
        serviceIntent.putExtra("pn",  TopAppServiceBatteryLove.lastPackage);
        context.startService(serviceIntent);

      }


      // fingerprint
      if (    lockedPackages.contains( TopAppServiceBatteryLove.lastPackage ) && TopAppServiceBatteryLove.passScreenRunning &&
          AppSettings.getIntPref(App.keyFinger, 0, context)  == 2 ) {
        // Reached only when the foreground package is locked, the pass screen is already running
        // and the fingerprint preference equals 2; the default of 0 never matches.
        AppUtil.logError( "ON_OFF_RECIVER start fingerprint activity");
        Intent i = new Intent(context, FingerPrintActivity.class);
        // setFlags replaces any earlier flags, so CLEAR_TOP must come first and the rest are added
        // after; NEW_TASK is needed from a receiver, while NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep the screen off the back stack and recents.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      }

    }
  }
}
