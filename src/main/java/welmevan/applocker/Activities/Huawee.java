/*
 * Shows a guidance screen that sends the user to a vendor system-manager page for startup or
 * background protection, then records the choice under App.keyHuw and returns to MainActivity. The
 * layout depends on the API level and on which of two explicit system-manager activities resolves.
 * Below API 28, when neither resolves, it stores 1 and leaves at once. Done stores 1, while Not
 * now and Back store 0. onResume may put AppEnterPass on top, based on MainActivity's lock state.
 */
package welmevan.applocker.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.PreferenceStore;

import mehdi.sakout.fancybuttons.FancyButton;

public class Huawee extends AppCompatActivity {


    Context context;


    /**
     * Back counts as declining: it stores 0 and opens MainActivity instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        AppSettings.saveIntPref(App.keyHuw, 0, Huawee.this);
        Intent intent2 = new Intent(Huawee.this, MainActivity.class);
        startActivity(intent2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);






         context = this;

        PreferenceStore store = new PreferenceStore(this);

        // The stored language is applied before any layout is set.
        String language = store.getValue("lang");
        if (!language.equals("")) {
            AppUtil.setLanguage(context, language);
        }




        // From API 28 the api_9 layout is used without probing. Below that, the probes pick
        // api_7_8 for the startup manager or api_6 for the protect screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setContentView(R.layout.huwaei_api_9);
        } else {


            Intent startupIntent = new Intent();
            startupIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");

            Intent protectIntent = new Intent();
            protectIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (canResolve(startupIntent)) {

                setContentView(R.layout.huwaei_api_7_8);
            } else if (canResolve(protectIntent)) {
                setContentView(R.layout.huwaei_api_6);
            } else {
                // With neither screen present, the flag is saved as 1 and the activity finishes,
                // but onCreate still goes on to bind the buttons on the api_9 layout.
                setContentView(R.layout.huwaei_api_9);
                AppSettings.saveIntPref(App.keyHuw, 1, Huawee.this);
                Intent intent2 = new Intent(Huawee.this, MainActivity.class);
                startActivity(intent2);
                finish();
            }


        }

        // All three buttons are looked up in whichever layout was set, so each of those layouts
        // must define hw_settings, hw_done and hw_notnow.
        FancyButton huw_settings = findViewById(R.id.hw_settings);
        FancyButton huw_done = findViewById(R.id.hw_done);
        FancyButton huw_notnow = findViewById(R.id.hw_notnow);

        huw_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.saveIntPref(App.keyHuw, 1, Huawee.this);
                Intent intent2 = new Intent(Huawee.this, MainActivity.class);
                startActivity(intent2);
                finish();


            }
        });

        huw_notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.saveIntPref(App.keyHuw, 0, Huawee.this);
                Intent intent2 = new Intent(Huawee.this, MainActivity.class);
                startActivity(intent2);
                finish();


            }
        });




        huw_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startupIntent = new Intent();
                startupIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");

                Intent protectIntent = new Intent();
                protectIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");


                // Same order as in onCreate: the startup manager first, then the protect screen.
                // The general settings screen opens when neither resolves or when starting the
                // chosen one throws.
                if (canResolve(startupIntent)) {

                    try {
                        startActivity(startupIntent);

                    } catch (Exception e) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));

                    }
                } else {


                    if (canResolve(protectIntent)) {

                        try {
                            startActivity(protectIntent);

                        } catch (Exception e) {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }


                    } else {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }

                }
            }
        });


    }

    /**
     * True when at least one activity matches the explicit intent under MATCH_DEFAULT_ONLY. This
     * keeps the code from starting a component that is not installed.
     */
    private boolean canResolve(Intent intent) {
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On each resume, AppEnterPass is started over this screen when MainActivity.isLockEnabled
        // is true, keyIconHider is 0 and MainActivity.sessionFlag equals App.statusOff.
        if ((MainActivity.isLockEnabled(this)) && (AppSettings.getIntPref(App.keyIconHider, 0, this) == 0) && (MainActivity.sessionFlag== App.statusOff))
        {
            Intent intent2 = new Intent(this, AppEnterPass.class);
            this.startActivity(intent2);
        }


    }


}
