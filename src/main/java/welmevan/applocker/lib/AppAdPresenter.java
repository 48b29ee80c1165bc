/*
 * Decides whether to show an ad for a banner zone (1) and four full-screen zones (2 to 5), picks
 * one of two ad SDKs for it (1 is Panda, 2 is Cheshmak), then loads and shows it. Each load or
 * banner call passes three persisted gates in order: the first-run skip counter in AppUtil, the
 * zone's active flag and the density counter. Only after all three pass does pickAdPlatform use up
 * one unit of that zone's stored rotation line. A full-screen zone needs loadZoneN before
 * isZoneNReady and showZoneN, because the load records which SDK the zone uses. A single Panda
 * interstitial, a single Cheshmak interstitial and one load listener and one close listener are
 * shared by all zones, so a later call for any zone replaces what an earlier zone set.
 */
package welmevan.applocker.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import welmevan.applocker.R;

import welmevan.applocker.data.UserPrefs;

import welmevan.applocker.model.AdZone;

import ir.caldelio.AdError;
import ir.caldelio.BannerAdView;
import ir.caldelio.FullScreenAd;

import java.util.ArrayList;

import me.cheshmak.android.sdk.advertise.BannerCallback;
import me.cheshmak.android.sdk.advertise.CheshmakBannerAd;
import me.cheshmak.android.sdk.advertise.CheshmakInterstitialAd;
import me.cheshmak.android.sdk.advertise.InterstitialCallback;

/**
 * Class to present which AppAd system:
 * zone Types: PD Panda:1, ChM Cheshmak:2
 *
 */

public class AppAdPresenter {
    /**
     * Supplies the package name and target market passed to the Panda SDK.
     */
    private EncodedStrings constants;
    /**
     * Persists each zone's rotation line under the key "zone" plus the zone number, and the
     * density counter shared by all zones.
     */
    private UserPrefs settings;
    private Context context;
    private BannerAdView pandaBanner;
    private CheshmakBannerAd cheshmakBanner;
    private FullScreenAd pandaInterstitial;
    private CheshmakInterstitialAd cheshmakInterstitial;
    /**
     * Ready flags are set by the Panda load callback through markAdReady and cleared when that
     * zone is shown. For Cheshmak the ready checks ask the SDK instead.
     */
    private boolean zone2Ready = false;
    private boolean zone3Ready = false;
    private boolean zone4Ready = false;
    private boolean zone5Ready = false;
    /**
     * A load clears a zone's flag and the first show sets it. Any later show of the same load
     * skips the ad and only reports close.
     */
    private boolean zone3AdShown;
    private boolean zone4AdShown;
    private boolean zone5AdShown;
    private boolean zone2AdShown;
    private AdLoadListener adLoadListener;
    private AdCloseListener adCloseListener;
    private BannerClickListener bannerClickListener;
    private LinearLayout adContainer;
    /**
     * 0 means no SDK has been chosen yet, 1 is Panda and 2 is Cheshmak. Only loadZone4 and
     * loadZone5 reset their type to 0, so zones 2 and 3 keep the previous type when their load
     * returns early.
     */
    private int zone2Type;
    private int zone3Type;
    private int zone4Type;
    private int zone5Type;
    /**
     * A single counter under this key serves the banner and every full-screen zone, so each
     * density check in any zone moves the same count.
     */
    private final String densityStateTagKey = "DENSITY_STATE_TAG";

    //_______________________________________
    //Class Constructor
    //It will set all needed data by caller activity
    public AppAdPresenter(Context context, LinearLayout adContainer) {
        AppUtil.logError("AD Decide System: AppAdPresentor inited");
        // The container receives the banner views, and showBanner hides it when the zone is
        // skipped or inactive.
        constants = new EncodedStrings();
        this.context = context;
        settings = new UserPrefs(context);
        this.adContainer = adContainer;
    }

    /**
     * Rotates between the SDKs by a stored line of remaining counts, one per SDK, and takes one
     * from the first nonzero entry. Example: getAd1 2 and getAd2 1 give [2,1], so 1 is picked and
     * "1-1" is stored. Next calls give "0-1" (picks 1), then [0,0] (picks 2); with all counts at
     * zero the line is stored empty, so the following call starts a new round from adZone.
     */
    private int pickAdPlatform(AdZone adZone, int zone) {
        // Stays 1 when every count is zero, so a zone whose counts are both zero always gets
        // Panda.
        int selectedPlatform = 1;
        try {
            //Ad line holds the remaining show count of each platform, joined with "-"
            String adLineStr = settings.getValue("zone" + zone);
            AppUtil.logError("ZONE" + zone + " AD Decide System: first ad_line loaded: " + adLineStr);

            String newAdLineStr = "";

            // An empty line means a new round: the counts are taken from adZone, not from storage.
            if (adLineStr.equals("")) {
                ArrayList<Integer> lineArr = new ArrayList<>();
                int adPanda = adZone.getAd1();
                int adCheshmak = adZone.getAd2();
                lineArr.add(adPanda);
                lineArr.add(adCheshmak);

                // The break makes sure only one count is used up per call, always from the
                // lowest-numbered SDK that still has shows left.
                for (int i = 0; i < lineArr.size(); i++) {
                    int temp = lineArr.get(i);
                    if (temp > 0) {
                        temp = temp - 1;
                        selectedPlatform = i + 1;

                        lineArr.set(i, temp);
                        break;
                    }
                }

                for (int i = 0; i < lineArr.size(); i++) {
                    newAdLineStr += lineArr.get(i);
                    if (i != lineArr.size() - 1) {
                        newAdLineStr += "-";
                    }
                }

                boolean allZero = true;
                for (int i = 0; i < lineArr.size(); i++) {
                    if (lineArr.get(i) > 0) {
                        allZero = false;
                    }
                }
                AppUtil.logError("AD Decide System2: ZONE" + zone + " current_ad_show_select = " + selectedPlatform);
                AppUtil.logError("AD Decide System2: ZONE" + zone + " all_zero = " + allZero);
                AppUtil.logError("ZONE" + zone + " AD Decide System: ad_line: (refreshed data) " + newAdLineStr);

                // Clearing the line instead of storing "0-0" lets the next call reload fresh
                // counts from adZone.
                if (allZero) {
                    settings.putValue("zone" + zone, "");
                } else {
                    settings.putValue("zone" + zone, newAdLineStr);
                }

            } else {
                // Parses the stored "a-b" line back into counts. The number of entries follows the
                // stored text, not the two SDKs.
                String adLineStrs[] = settings.getValue("zone" + zone).split("-");
                ArrayList<Integer> lineArr = new ArrayList<>();
                for (String tempStr : adLineStrs) {
                    int temp = Integer.parseInt(tempStr);
                    lineArr.add(temp);
                }

                for (int i = 0; i < lineArr.size(); i++) {
                    int temp = lineArr.get(i);
                    if (temp > 0) {
                        temp = temp - 1;
                        selectedPlatform = i + 1;

                        lineArr.set(i, temp);
                        break;
                    }
                }

                // This pass both rebuilds the "-" joined line and checks whether every count has
                // reached zero.
                boolean allZero = true;
                for (int i = 0; i < lineArr.size(); i++) {
                    newAdLineStr += lineArr.get(i);
                    if (i != lineArr.size() - 1) {
                        newAdLineStr += "-";
                    }
                    if (lineArr.get(i) > 0) {
                        allZero = false;
                    }
                }

                AppUtil.logError("AD Decide System2: {else} ZONE" + zone + " current_ad_show_select = " + selectedPlatform);
                AppUtil.logError("AD Decide System2: {else} ZONE" + zone + " all_zero = " + allZero);
                AppUtil.logError("ZONE" + zone + " AD Decide System: ad_line: " + newAdLineStr);

                if (allZero) {
                    settings.putValue("zone" + zone, "");
                } else {
                    settings.putValue("zone" + zone, newAdLineStr);
                }

            }
            AppUtil.logError("ZONE" + zone + " AD Decide System: current_ad_show_select: " + selectedPlatform);
        } catch (Exception ex) {
            AppUtil.logError(ex.getMessage());
        }
        return selectedPlatform;
    }

    /**
     * Creates a new Panda interstitial each time, replacing the one any other zone loaded. The
     * callbacks read the adLoadListener field when they run, so they notify whichever listener the
     * latest load stored.
     */
    private void loadPandaFullScreen(final int zone) {
        pandaInterstitial = new FullScreenAd();
        pandaInterstitial.load(context, constants.packageName, constants.targetMarket, new FullScreenAd.FullScreenAdListener() {
            @Override
            public void onLoaded() {
                // Sets the ready flag for this zone, which isZoneNReady returns for Panda zones.
                markAdReady(zone);
                if (adLoadListener != null)
                    adLoadListener.onLoaded();

                AppUtil.logError("AD Show System: Panda FullScreeen AdReady ");
            }

            @Override
            public void onFailed(AdError error) {
                if (adLoadListener != null)
                    adLoadListener.onFailed();

                AppUtil.logError("AD Show System: Panda FullScreeen error: " + error.getErrorMessage());
            }
        });
    }

    /**
     * Only the listener from the most recent load call is kept; a null listener is allowed and
     * just skipped.
     */
    public interface AdLoadListener {
        void onLoaded();

        void onFailed();
    }

    /**
     * Panda reports a banner click directly, while Cheshmak reports it through
     * onAdLeftApplication.
     */
    public interface BannerClickListener {
        void onClick();
    }

    public interface AdCloseListener {
        void onClose();
    }

    /**
     * Returns !isOdd once the counter reaches roll and resets it to 0; otherwise it returns isOdd
     * and adds one. With isOdd false this shows one ad in roll+1 calls, and with isOdd true it
     * skips one in roll+1.
     */
    private boolean rollDensity(int adDensity, int roll, boolean isOdd) {
        if (adDensity >= roll) {
            settings.putValue(densityStateTagKey, "0");
            return !isOdd;
        } else {
            settings.putValue(densityStateTagKey, String.valueOf(adDensity + 1));
            return isOdd;
        }
    }

    /**
     * Density 10 always shows and 0 never shows; values outside 0 to 10 also show. Example for
     * density 1 (roll 7, isOdd false): stored counts 0 to 6 return false and count up, and count 7
     * returns true and resets, so 1 in 8 calls shows. Density 6 shows every second call; density 9
     * (roll 4, isOdd true) shows 4 of every 5.
     */
    private boolean shouldShowAd(int density) {
        if (density == 10) {
            return true;
        } else if (density == 0) {
            return false;
        }

        String initialDensityState = settings.getValue(densityStateTagKey);
        // A missing key is read as "", which starts the counter at 0.
        if (initialDensityState.equals(""))
            initialDensityState = "0";

        int adDensity = Integer.parseInt(initialDensityState);
        switch (density) {
            case 1:
                return rollDensity(adDensity, 7, false);
            case 2:
                return rollDensity(adDensity, 5, false);
            case 3:
                return rollDensity(adDensity, 4, false);
            case 4:
                return rollDensity(adDensity, 3, false);
            case 5:
                return rollDensity(adDensity, 2, false);
            case 6:
                return rollDensity(adDensity, 1, false);
            case 7:
                return rollDensity(adDensity, 2, true);
            case 8:
                return rollDensity(adDensity, 3, true);
            case 9:
                return rollDensity(adDensity, 4, true);
        }

        return true;
    }

    /**
     * Only zones 2 to 5 have a flag. Other zone numbers are ignored.
     */
    private void markAdReady(int zone) {
        switch (zone) {
            case 2:
                zone2Ready = true;
                break;
            case 3:
                zone3Ready = true;
                break;
            case 4:
                zone4Ready = true;
                break;
            case 5:
                zone5Ready = true;
                break;
        }
    }

    /**
     * Creates a new Cheshmak interstitial and sets its callback, replacing the one from any other
     * zone. Load results go to adLoadListener and close goes to adCloseListener, both read when
     * the event fires, so the close reaches the listener from the latest show call. The other
     * events are ignored.
     */
    private void prepareCheshmakInterstitial() {
        cheshmakInterstitial = new CheshmakInterstitialAd(context);
        cheshmakInterstitial.setCallback(new InterstitialCallback() {
            @Override
            public void onAdLoaded() {
                AppUtil.logError("AD Show System: ShowCheshmakFullScreenAd onAdLoaded()");
                if (adLoadListener != null)
                    adLoadListener.onLoaded();
            }

            @Override
            public void onAdFailedToLoad() {
                if (adLoadListener != null)
                    adLoadListener.onFailed();

                AppUtil.logError("AD Show System: ShowCheshmakFullScreenAd onAdFailedToLoad()");
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (adCloseListener != null)
                    adCloseListener.onClose();
            }

            @Override
            public void onAdImpression() {

            }
        });
    }

    /**
     * The Panda banner is built in code and added straight to the container.
     */
    private void addPandaBanner() {
        pandaBanner = new BannerAdView(context, constants.packageName, constants.targetMarket);
        adContainer.addView(pandaBanner);
    }

    private void addCheshmakBanner(){
        // The layout is inflated without a parent, the banner view is looked up inside it, and the
        // whole inflated view is added to the container.
        View cheshmakView = LayoutInflater.from(context).inflate(R.layout.ad_cheshmak_banner, null);
        cheshmakBanner = cheshmakView.findViewById(R.id.cheshmak_banner);
        adContainer.addView(cheshmakView);
    }
    /**
     * The shown flag and listener are set before the gates, so even when the load returns early, a
     * later showZone2 call reports close, not a stale ad.
     */
    public void loadZone2(AdZone adZone, AdLoadListener loadListener) {
        zone2AdShown = false;
        adLoadListener = loadListener;
        // This check also advances the persisted skip counter, so every load call counts toward
        // the first-run limit.
        if (AppUtil.shouldSkipFirstAds(context)) {
            return;
        }

        if (adZone.getActive() != 1) {
            return;
        }

        // The density counter only advances for zones that passed the skip and active checks.
        if (!shouldShowAd(adZone.getDensity()))
            return;

        // Zone 2 keeps its own rotation line under the key "zone2".
        int adPlatform = pickAdPlatform(adZone, 2);

        switch (adPlatform) {
            case 1:
                zone2Type = 1;
                loadPandaFullScreen(2);
                break;
            case 2:
                zone2Type = 2;
                prepareCheshmakInterstitial();
                break;
        }
    }

    public void showBanner(AdZone adZone, BannerClickListener clickListener) {
        bannerClickListener = clickListener;
        if (AppUtil.shouldSkipFirstAds(context)) {
            AppUtil.logError("AD Decide System: FirstTimeDontShowAds");
        } else {
            AppUtil.logError("AD Decide System: !FirstTimeDontShowAds. Now Show Ad");
            if (adZone.getActive() == 1) {
                AppUtil.logError("AD Decide System: AdZone is Active");
                // If the density check fails, the method returns without hiding the container,
                // which differs from the skip and inactive cases.
                if (shouldShowAd(adZone.getDensity())) {
                    AppUtil.logError("AD Decide System: Density Check: YES SHOW");
                    int which_ad_platform = pickAdPlatform(adZone, 1);
                    AppUtil.logError("AD Decide System: which_ad_platform: " + which_ad_platform);
                    switch (which_ad_platform) {
                        case 1: {
                            addPandaBanner();
                            // The listener is read from the field when the click happens, so a
                            // later showBanner call redirects clicks from earlier banners.
                            pandaBanner.setClickListener(new BannerAdView.BannerClickListener() {
                                @Override
                                public void onBannerClick() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor bannerAdClick panda");
                                    if (bannerClickListener != null)
                                        bannerClickListener.onClick();
                                }
                            });
                            break;
                        }
                        case 2: {
                            addCheshmakBanner();
                            cheshmakBanner.setCallback(new BannerCallback() {
                                @Override
                                public void onAdLoaded() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor admob onAdLoaded");
                                }

                                @Override
                                public void onAdFailedToLoad() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor admob onAdFailedToLoad");
                                }

                                @Override
                                public void onAdOpened() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor admob onAdOpened");
                                }

                                @Override
                                public void onAdClicked() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor admob onAdClicked");
                                }

                                // For Cheshmak, leaving the app is the only event forwarded to the
                                // click listener.
                                @Override
                                public void onAdLeftApplication() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor admob onAdLeftApplication");
                                    if (bannerClickListener != null)
                                        bannerClickListener.onClick();
                                }

                                @Override
                                public void onAdClosed() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor admob onAdClosed");
                                }

                                @Override
                                public void onAdImpression() {
                                    AppUtil.logError("ClickReporter, AppAdPresentor admob onAdImpression");
                                }
                            });
                            break;
                        }
                    }
                    return;

                } else {
                    AppUtil.logError("AD Decide System: Density Check: NO DO'NT SHOW");
                    return;
                }
            } else {
                AppUtil.logError("AD Decide System: AdZone is Not Active");
            }
        }
        // Reached only when the first-run skip applies or the zone is inactive.
        adContainer.setVisibility(View.GONE);
    }

    /**
     * The first call after a load shows the ad of the chosen type and clears the ready flag. With
     * type 0 nothing is shown and close is not reported. Any repeat call reports close at once so
     * the caller can go on.
     */
    public void showZone2(AdCloseListener closeListener) {
        adCloseListener = closeListener;
        AppUtil.logError("test33 zone2_ad_showed : " + zone2AdShown);
        if (!zone2AdShown) {
            zone2AdShown = true;
            zone2Ready = false;
            AppUtil.logError("test33 zone2_current_type : " + zone2Type);
            switch (zone2Type) {
                case 1:
                    // Needs the Panda interstitial created by loadPandaFullScreen in the last
                    // load.
                    pandaInterstitial.show(new FullScreenAd.FullScreenDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (adCloseListener != null) {
                                adCloseListener.onClose();
                            }
                        }
                    });
                    break;
                case 2:
                    // Close for Cheshmak comes through the onAdClosed callback from
                    // prepareCheshmakInterstitial, which reads the adCloseListener just stored.
                    cheshmakInterstitial.show();
                    break;
            }
        } else {
            if (adCloseListener != null)
                adCloseListener.onClose();
        }
    }

    /**
     * For Cheshmak this asks the shared interstitial, which is the one most recently prepared by
     * any zone; for Panda or no type it returns the flag set by the load callback.
     */
    public boolean isZone2Ready() {
        if (zone2Type == 2) {
            return cheshmakInterstitial.isLoaded();
        } else {
            return zone2Ready;
        }
    }

    /**
     * Same gates as loadZone2 with rotation line "zone3", but zone3Type is not reset, so an early
     * return keeps the type from the last successful load.
     */
    public void loadZone3(AdZone adZone, AdLoadListener loadListener) {
        zone3AdShown = false;
        adLoadListener = loadListener;
        if (AppUtil.shouldSkipFirstAds(context)) {
            return;
        }

        if (adZone.getActive() != 1) {
            return;
        }

        if (shouldShowAd(adZone.getDensity())) {
            AppUtil.logError("AD Decide System: Density Check: YES SHOW");
            int which_ad_platform = pickAdPlatform(adZone, 3);
            AppUtil.logError("AD Decide System: which_ad_platform: " + which_ad_platform);
            switch (which_ad_platform) {
                case 1:
                    zone3Type = 1;
                    loadPandaFullScreen(3);
                    break;
                case 2:
                    zone3Type = 2;
                    prepareCheshmakInterstitial();
                    break;
            }
        } else {
            AppUtil.logError("AD Decide System: Density Check: NO DO'NT SHOW");
        }
    }

    /**
     * Follows showZone2: the first show after a load plays the ad, and repeats only report close.
     */
    public void showZone3(AdCloseListener closeListener) {
        adCloseListener = closeListener;
        if (!zone3AdShown) {
            zone3AdShown = true;
            zone3Ready = false;
            switch (zone3Type) {
                case 1:
                    pandaInterstitial.show(new FullScreenAd.FullScreenDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (adCloseListener != null) {
                                adCloseListener.onClose();
                            }
                        }
                    });
                    break;
                case 2:
                    cheshmakInterstitial.show();
                    break;
            }
        } else {
            if (adCloseListener != null)
                adCloseListener.onClose();
        }
    }

    /**
     * Cheshmak readiness comes from the shared interstitial; otherwise it is the Panda load flag
     * for zone 3.
     */
    public boolean isZone3Ready() {
        if (zone3Type == 2) {
            return cheshmakInterstitial.isLoaded();
        } else {
            return zone3Ready;
        }
    }

    /**
     * Resetting zone4Type to 0 first means that if a gate stops the load, showZone4Pending shows
     * nothing and isZone4Ready falls back to the zone 4 flag.
     */
    public void loadZone4(AdZone adZone, AdLoadListener loadListener) {
        zone4AdShown = false;
        zone4Type = 0;
        adLoadListener = loadListener;
        if (AppUtil.shouldSkipFirstAds(context)) {
            return;
        }

        if (adZone.getActive() != 1) {
            return;
        }

        if(shouldShowAd(adZone.getDensity())) {
            AppUtil.logError("zz4 AD Decide System: Density Check: YES SHOW");
            int which_ad_platform = pickAdPlatform(adZone, 4);
            AppUtil.logError("zz4 AD Decide System: which_ad_platform: " + which_ad_platform);
            switch (which_ad_platform) {
                case 1:
                    zone4Type = 1;
                    loadPandaFullScreen(4);
                    break;
                case 2:
                    zone4Type = 2;
                    prepareCheshmakInterstitial();
                    break;
            }
        } else {
            AppUtil.logError("zz4 AD Decide System: Density Check: NO DO'NT SHOW");
        }
    }

    /**
     * The first call after loadZone5 shows the ad; with type 0 nothing happens and no close is
     * reported. Repeat calls report close at once.
     */
    public void showZone5(AdCloseListener closeListener) {
        adCloseListener = closeListener;
        if (!zone5AdShown) {
            zone5AdShown = true;
            zone5Ready = false;
            switch (zone5Type) {
                case 1:
                    pandaInterstitial.show(new FullScreenAd.FullScreenDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (adCloseListener != null) {
                                adCloseListener.onClose();
                            }
                        }
                    });
                    break;
                case 2:
                    cheshmakInterstitial.show();
                    break;
            }
        } else {
            if (adCloseListener != null)
                adCloseListener.onClose();
        }
    }

    /**
     * Cheshmak readiness comes from the shared interstitial; otherwise it is the Panda load flag
     * for zone 4.
     */
    public boolean isZone4Ready() {
        if (zone4Type == 2) {
            return cheshmakInterstitial.isLoaded();
        } else {
            return zone4Ready;
        }
    }

    /**
     * Shows the zone 4 ad once without taking a close listener: Panda dismissal is ignored, and a
     * Cheshmak close still goes to whatever adCloseListener an earlier show stored. Repeat calls
     * do nothing.
     */
    public void showZone4Pending(){
        if (!zone4AdShown) {
            zone4AdShown = true;
            zone4Ready = false;
            switch (zone4Type) {
                case 1:
                    pandaInterstitial.show(new FullScreenAd.FullScreenDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    break;
                case 2:
                    cheshmakInterstitial.show();
                    break;
            }
        }
    }

    /**
     * Same gates as loadZone4 with rotation line "zone5", and the type is reset to 0 first.
     */
    public void loadZone5(AdZone adZone, AdLoadListener loadListener) {
        zone5AdShown = false;
        zone5Type = 0;
        adLoadListener = loadListener;
        if (AppUtil.shouldSkipFirstAds(context)) {
            return;
        }

        if (adZone.getActive() != 1) {
            return;
        }

        if(shouldShowAd(adZone.getDensity())) {
            AppUtil.logError("zz5 AD Decide System: Density Check: YES SHOW");
            int which_ad_platform = pickAdPlatform(adZone, 5);
            AppUtil.logError("zz5 AD Decide System: which_ad_platform: " + which_ad_platform);
            switch (which_ad_platform) {
                case 1:
                    zone5Type = 1;
                    loadPandaFullScreen(5);
                    break;
                case 2:
                    zone5Type = 2;
                    prepareCheshmakInterstitial();
                    break;
            }
        } else {
            AppUtil.logError("zz5 AD Decide System: Density Check: NO DO'NT SHOW");
        }
    }

    /**
     * Cheshmak readiness comes from the shared interstitial; otherwise it is the Panda load flag
     * for zone 5.
     */
    public boolean isZone5Ready() {
        if (zone5Type == 2) {
            return cheshmakInterstitial.isLoaded();
        } else {
            return zone5Ready;
        }
    }
}
