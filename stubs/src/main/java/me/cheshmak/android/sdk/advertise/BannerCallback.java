// Stand-in for me.cheshmak.android.sdk.advertise.BannerCallback (an ad SDK Maven Central does not
// serve), written from the app's callers. Plain stand-in: there is never an ad to show.
package me.cheshmak.android.sdk.advertise;

public interface BannerCallback {

    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();

    void onAdImpression();
}
