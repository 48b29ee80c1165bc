/*
 * A two-step interstitial ad. load fetches an ad with model "fullscreen" and records it. show then
 * starts FullScreenAdActivity with the ad as JSON and passes that activity's dismiss callback on
 * to the caller's listener. The loaded flag links the two calls: show before a successful load
 * does nothing.
 */
package ir.caldelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FullScreenAd {

    private Context context;
    private Activity activity;
    private FullScreenAdListener listener;
    private FullScreenDismissListener dismissListener;
    private AdLoader adLoader;
    /**
     * True only after the most recent load succeeded; a later failed load clears it.
     */
    private boolean loaded;
    private AdInfo adData;

    public FullScreenAd() {
        loaded = false;
        adLoader = new AdLoader();
    }

    public void load(final Context context, String packageName, String targetMarket, FullScreenAdListener listener) {
        this.listener = listener;
        this.context = context;
        // The context must be an Activity, because it is cast here and later used to start the ad
        // activity and set its transition.
        this.activity = (Activity) this.context;
        adLoader.requestAd(packageName, targetMarket, "fullscreen", new AdLoader.LoadCallback() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                adData = adInfo;
                loaded = true;
                if (FullScreenAd.this.listener != null) {
                    FullScreenAd.this.listener.onLoaded();
                }
            }

            @Override
            public void onError(AdError error) {
                loaded = false;
                if (FullScreenAd.this.listener != null) {
                    FullScreenAd.this.listener.onFailed(error);
                }

            }
        });

    }

    public void show(FullScreenDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        if (loaded) {
            Intent adIntent = new Intent(activity, FullScreenAdActivity.class);
            adIntent.putExtra("ad", adData.toJson());
            activity.startActivity(adIntent);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            // The listener is registered statically on FullScreenAdActivity after startActivity
            // and forwards to this object's current dismissListener.
            FullScreenAdActivity.setDismissListener(new FullScreenAdActivity.DismissListener() {
                @Override
                public void onDismiss() {
                    if (FullScreenAd.this.dismissListener != null) {
                        FullScreenAd.this.dismissListener.onDismiss();
                    }
                }
            });
        }
    }


    public interface FullScreenAdListener {
        void onLoaded();

        void onFailed(AdError error);
    }

    public interface FullScreenDismissListener {
        void onDismiss();
    }
}
