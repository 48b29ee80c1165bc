/*
 * Holds one ad as the server returns it, with every field a String mapped from a snake_case JSON
 * key, including colors, URLs, the position code and the show seconds. AdLoader builds it with
 * fromJson from the response body. FullScreenAd turns it back into JSON with toJson to pass it
 * through an Intent extra, and BannerAdView reads the getters to fill its layout. Both directions
 * use a default Gson, so @Expose has no effect here and all fields are mapped. Any key missing
 * from the JSON leaves its field null.
 */
package ir.caldelio;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class AdInfo {

    @SerializedName("ad_front_stars_text")
    @Expose
    private String frontStarsText;

    @SerializedName("ad_front_stars_text_color")
    @Expose
    private String frontStarsTextColor;

    @SerializedName("ad_defense_text")
    @Expose
    private String defenseText;

    @SerializedName("ad_defense_text_color")
    @Expose
    private String defenseTextColor;

    /**
     * BannerAdView trims this and handles it three ways: empty hides the platform badge, a value
     * starting with http is loaded as an image, and anything else is shown as text.
     */
    @SerializedName("ad_platform_logo_url")
    @Expose
    private String platformLogoUrl;

    /**
     * BannerAdView uses this as the badge's text color when the badge is shown as text. Like the
     * other color fields, it goes through Color.parseColor, so it must be a form that method
     * accepts, such as #RRGGBB.
     */
    @SerializedName("ad_platform_logo_url_color")
    @Expose
    private String platformLogoUrlColor;

    @SerializedName("ad_platform_background_color")
    @Expose
    private String platformBackgroundColor;

    /**
     * IntentLauncher.openUrl opens this when either form of the platform badge is tapped.
     */
    @SerializedName("ad_platform_url")
    @Expose
    private String platformUrl;

    /**
     * Corner code for the platform badge: "1" top-left, "2" top-right, "3" bottom-right, "4"
     * bottom-left; any other value leaves the FrameLayout default gravity.
     */
    @SerializedName("ad_platform_position")
    @Expose
    private String platformPosition;


    /**
     * The click report sends this server id back in its addclick request when the banner is
     * tapped.
     */
    @SerializedName("ad_id")
    @Expose
    private String adId;

    @SerializedName("ad_icon_url")
    @Expose
    private String iconUrl;

    /**
     * A value that is non-empty after trimming makes BannerAdView render the GIF layout instead of
     * the static one.
     */
    @SerializedName("ad_gif_url")
    @Expose
    private String gifUrl;

    @SerializedName("ad_banner_url")
    @Expose
    private String bannerUrl;

    @SerializedName("ad_fs_background_url")
    @Expose
    private String fullScreenBackgroundUrl;

    @SerializedName("ad_fs_background_url_horizontal")
    @Expose
    private String fullScreenBackgroundUrlHorizontal;

    @SerializedName("ad_fs_background_color")
    @Expose
    private String fullScreenBackgroundColor;

    @SerializedName("ad_fs_cancel_text")
    @Expose
    private String fullScreenCancelText;

    @SerializedName("ad_fs_cancel_text_color")
    @Expose
    private String fullScreenCancelTextColor;

    @SerializedName("ad_title")
    @Expose
    private String title;

    @SerializedName("ad_title_color")
    @Expose
    private String titleColor;

    @SerializedName("ad_text1")
    @Expose
    private String text1;

    @SerializedName("ad_text1_color")
    @Expose
    private String text1Color;

    @SerializedName("ad_text2")
    @Expose
    private String text2;

    @SerializedName("ad_text2_color")
    @Expose
    private String text2Color;

    @SerializedName("ad_button_text")
    @Expose
    private String buttonText;

    @SerializedName("ad_button_text_color")
    @Expose
    private String buttonTextColor;

    @SerializedName("ad_button_color")
    @Expose
    private String buttonColor;

    /**
     * If this is empty after trimming, the static banner hides the sponsor label; otherwise the
     * label shows this text and is colored with the two fields below.
     */
    @SerializedName("ad_sponser_text")
    @Expose
    private String sponsorText;

    @SerializedName("ad_sponser_text_color")
    @Expose
    private String sponsorTextColor;

    @SerializedName("ad_sponser_background_color")
    @Expose
    private String sponsorBackgroundColor;

    @SerializedName("ad_market_logo_url")
    @Expose
    private String marketLogoUrl;

    @SerializedName("ad_inite_show_seconds")
    @Expose
    private String initShowSeconds;

    /**
     * This type code and the url below are passed together to IntentLauncher.openByCode when the
     * banner is tapped.
     */
    @SerializedName("ad_type")
    @Expose
    private String type;

    @SerializedName("ad_url")
    @Expose
    private String url;

    @SerializedName("ad_stars_url")
    @Expose
    private String starsUrl;

    /**
     * Creates a new default Gson on each call. Malformed JSON makes Gson throw, and AdLoader
     * catches that and reports it as a JSON format error.
     */
    public static AdInfo fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, AdInfo.class);
    }

    public String getFrontStarsText() {
        return frontStarsText;
    }

    public String getFrontStarsTextColor() {
        return frontStarsTextColor;
    }

    public String getDefenseText() {
        return defenseText;
    }

    public String getDefenseTextColor() {
        return defenseTextColor;
    }

    public String getPlatformLogoUrl() {
        return platformLogoUrl;
    }

    public String getPlatformLogoUrlColor() {
        return platformLogoUrlColor;
    }

    public String getPlatformBackgroundColor() {
        return platformBackgroundColor;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }

    public String getPlatformPosition() {
        return platformPosition;
    }

    /**
     * Turns the whole object into a String so it can travel as an Intent extra. Null fields are
     * left out of the output and come back as null through fromJson.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getAdId() {
        return adId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getFullScreenBackgroundUrl() {
        return fullScreenBackgroundUrl;
    }

    public String getFullScreenBackgroundUrlHorizontal() {
        return fullScreenBackgroundUrlHorizontal;
    }

    public String getFullScreenBackgroundColor() {
        return fullScreenBackgroundColor;
    }

    public String getFullScreenCancelText() {
        return fullScreenCancelText;
    }

    public String getFullScreenCancelTextColor() {
        return fullScreenCancelTextColor;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getText1() {
        return text1;
    }

    public String getText1Color() {
        return text1Color;
    }

    public String getText2() {
        return text2;
    }

    public String getText2Color() {
        return text2Color;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getSponsorText() {
        return sponsorText;
    }

    public String getSponsorTextColor() {
        return sponsorTextColor;
    }

    public String getSponsorBackgroundColor() {
        return sponsorBackgroundColor;
    }

    public String getMarketLogoUrl() {
        return marketLogoUrl;
    }

    public String getInitShowSeconds() {
        return initShowSeconds;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getStarsUrl() {
        return starsUrl;
    }


}
