// Stand-in for me.cheshmak.android.sdk.advertise.CheshmakInterstitialAd (an ad SDK Maven Central
// does not serve), written from the app's callers. Plain stand-in: it never has an ad to show,
// so the load reports failure through the callback, isLoaded is false and show does nothing.
package me.cheshmak.android.sdk.advertise;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CheshmakInterstitialAd {

    public CheshmakInterstitialAd(Context context) {
    }

    public void setCallback(final InterstitialCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad();
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
