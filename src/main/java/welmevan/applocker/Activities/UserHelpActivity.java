/*
 * Shows a help screen that cycles its step panels on a timer and, when "got it" is pressed, opens
 * the system accessibility settings and closes. onCreate picks the starting step from the
 * manufacturer and SDK level. A CountDownTimer then calls advanceStep every 1.5 s and restarts
 * itself at the end of each 20 s run, so the cycle keeps going until onDestroy cancels it.
 * useStepOne and currentStep are the state that advanceStep reads and writes.
 */
package welmevan.applocker.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import welmevan.applocker.R;
import welmevan.applocker.lib.AppUtil;
import ir.caldelio.TextViewPlus;

import butterknife.BindView;
import butterknife.ButterKnife;

import mehdi.sakout.fancybuttons.FancyButton;

public class UserHelpActivity extends AppCompatActivity {

    /**
     * True only on Samsung or Xiaomi at Android P or later, and decides whether step 1 is part of
     * the cycle.
     */
    private boolean useStepOne;
    private int currentStep;
    CountDownTimer timer;

    @BindView(R.id.step1)
    LinearLayout step1;
    @BindView(R.id.step2)
    LinearLayout step2;
    @BindView(R.id.step3)
    LinearLayout step3;
    @BindView(R.id.gotit)
    FancyButton gotit;
    @BindView(R.id.sam_mi)
    TextViewPlus samMi;


    /**
     * Moves on one step and shows only that panel: with useStepOne the order is 1, 2, 3, 1 and so
     * on, otherwise 2, 3, 2, so step 1 never appears.
     */
    private void advanceStep() {
        switch (currentStep) {
            case 1:
                currentStep = 2;
                step1.setVisibility(View.GONE);
                step2.setVisibility(View.VISIBLE);
                step3.setVisibility(View.GONE);
                break;

            case 2:
                currentStep = 3;
                step1.setVisibility(View.GONE);
                step2.setVisibility(View.GONE);
                step3.setVisibility(View.VISIBLE);
                break;

            case 3:
                if (useStepOne) {
                    currentStep = 1;
                    step1.setVisibility(View.VISIBLE);
                    step2.setVisibility(View.GONE);
                } else {
                    currentStep = 2;
                    step1.setVisibility(View.GONE);
                    step2.setVisibility(View.VISIBLE);
                }
                step3.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);

        ButterKnife.bind(this);

        gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.setInternalIntentFlag(UserHelpActivity.this);
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });

        // Samsung gets one settings label, and every other maker, not only Xiaomi, gets the _mi
        // one.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            samMi.setText(getResources().getString(R.string.InstalledServices));
        }
        else {
            samMi.setText(getResources().getString(R.string.InstalledServices_mi));
        }

        if ((Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) && AppUtil.getSdkVersion() >= Build.VERSION_CODES.P) {
            useStepOne = true;
            currentStep = 1;
            step1.setVisibility(View.VISIBLE);
            step2.setVisibility(View.GONE);
        }
        else {
            useStepOne = false;
            currentStep = 2;
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.VISIBLE);
        }

        step3.setVisibility(View.GONE);

        // Runs of 20000 ms with a tick every 1500 ms; onFinish calls start() again, so the ticking
        // never stops on its own.
        timer = new CountDownTimer(20000, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {
                advanceStep();
            }
            @Override
            public void onFinish() {
                start();
            }
        };
        timer.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling is needed because the self-restarting timer would otherwise keep calling
            // advanceStep on this activity's views after it is destroyed.
            timer.cancel();
        }
        catch (Exception ignored) {
        }
    }
}
