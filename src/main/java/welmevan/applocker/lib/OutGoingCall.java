/*
 * Broadcast receiver for outgoing calls: when the dialed number equals the "number" preference
 * (default "*0000*"), it cancels the call and opens the main activity; any other number, or a
 * missing one, leaves the call alone.
 */
package welmevan.applocker.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import welmevan.applocker.Activities.AppSettings;
import welmevan.applocker.Activities.MainActivity;
import welmevan.applocker.App;

public class OutGoingCall extends BroadcastReceiver {
    // Dialing the configured code opens the app instead of placing the call
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            App.logPair("dev2020","outgoingcall");
            String number = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
            String numberToCall = AppSettings.getStringPref("number", "*0000*", context);
            Intent in;
            // A null number falls into the else branch and returns, same as a non-matching number.
            if (number != null && number.equals(numberToCall)) {
                in = new Intent(context, MainActivity.class);

            } else {
                return;
            }
            // NEW_TASK is required because the activity is started from a receiver context, not an
            // activity.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clearing the result data of this ordered broadcast stops the call from being placed.
            setResultData(null);
            context.startActivity(in);
        }
    }

}
