/*
 * Gson model of the remote configuration: version strings, a changelog, five ad zones and string
 * settings for links and display options. fromJson builds an instance from JSON text and toJson
 * writes it back, so an instance can round-trip through a string. There are no setters, so values
 * come only from Gson and are kept exactly as parsed, with no checking.
 */
package welmevan.applocker.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig {

    /**
     * Version values are strings, so any comparison between them needs parsing first.
     */
    @SerializedName("app_version")
    @Expose
    private String appVersion;

    @SerializedName("last_version_supported")
    @Expose
    private String lastVersionSupported;

    @SerializedName("app_version_name")
    @Expose
    private String appVersionName;

    @SerializedName("changelog")
    @Expose
    private String changelog;

    /**
     * Each zone is a nested AdZone object; a key absent from the JSON leaves its getter returning
     * null.
     */
    @SerializedName("zone1")
    @Expose
    private AdZone zone1;

    @SerializedName("zone2")
    @Expose
    private AdZone zone2;

    @SerializedName("zone3")
    @Expose
    private AdZone zone3;

    @SerializedName("zone4")
    @Expose
    private AdZone zone4;

    @SerializedName("zone5")
    @Expose
    private AdZone zone5;

    /**
     * Held as a string despite the limit-like name; whoever uses it must parse it.
     */
    @SerializedName("first_time_dont_show_limit")
    @Expose
    private String firstTimeDontShowLimit;

    @SerializedName("secondary_api_address")
    @Expose
    private String secondaryApiAddress;

    @SerializedName("app_offer_location")
    @Expose
    private String appOfferLocation;

    @SerializedName("app_offer_list")
    @Expose
    private String appOfferList;

    @SerializedName("aboutus_privacy_url")
    @Expose
    private String aboutusPrivacyUrl;

    @SerializedName("app_rate_type")
    @Expose
    private String appRateType;

    @SerializedName("app_rate_url")
    @Expose
    private String appRateUrl;

    @SerializedName("app_developerlist_type")
    @Expose
    private String appDeveloperlistType;

    @SerializedName("app_developerlist_url")
    @Expose
    private String appDeveloperlistUrl;

    @SerializedName("button_store_type")
    @Expose
    private String buttonStoreType;

    @SerializedName("button_store_url")
    @Expose
    private String buttonStoreUrl;

    public static AppConfig fromJson(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, AppConfig.class);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLastVersionSupported() {
        return lastVersionSupported;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getChangelog() {
        return changelog;
    }

    public AdZone getZone1() {
        return zone1;
    }

    public AdZone getZone2() {
        return zone2;
    }

    public AdZone getZone3() {
        return zone3;
    }

    public AdZone getZone4() {
        return zone4;
    }

    public AdZone getZone5() {
        return zone5;
    }

    public String getFirstTimeDontShowLimit() {
        return firstTimeDontShowLimit;
    }

    public String getSecondaryApiAddress() {
        return secondaryApiAddress;
    }

    public String getAppOfferLocation() {
        return appOfferLocation;
    }

    public String getAppOfferList() {
        return appOfferList;
    }

    public String getAboutusPrivacyUrl() {
        return aboutusPrivacyUrl;
    }

    public String getAppRateType() {
        return appRateType;
    }

    public String getAppRateUrl() {
        return appRateUrl;
    }

    public String getAppDeveloperlistType() {
        return appDeveloperlistType;
    }

    public String getAppDeveloperlistUrl() {
        return appDeveloperlistUrl;
    }

    public String getButtonStoreType() {
        return buttonStoreType;
    }

    public String getButtonStoreUrl() {
        return buttonStoreUrl;
    }

    /**
     * Default Gson leaves null fields out, so a partly filled config round-trips with those fields
     * still null.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
