// Stand-in for me.cheshmak.android.sdk.advertise.CheshmakBannerAd (an ad SDK Maven Central does
// not serve), written from the app's callers. Plain stand-in: it never has an ad to show, so the
// view stays empty and the load reports failure through the callback.
package me.cheshmak.android.sdk.advertise;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class CheshmakBannerAd extends View {

    public CheshmakBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(final BannerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad();
            }
        });
    }
}
