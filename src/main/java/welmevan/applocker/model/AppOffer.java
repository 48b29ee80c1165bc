/*
 * Gson model of one promoted app entry: image, name, intent type and intent URL, filled only
 * through fromJson and read through getters.
 */
package welmevan.applocker.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppOffer {

    @SerializedName("app_img")
    @Expose
    private String appImage;

    @SerializedName("app_name")
    @Expose
    private String appName;

    @SerializedName("intent_type")
    @Expose
    private String intentType;

    @SerializedName("intent_url")
    @Expose
    private String intentUrl;

    /**
     * Returns null for null or empty text and throws JsonSyntaxException on malformed JSON;
     * missing keys leave fields null.
     */
    public static AppOffer fromJson(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, AppOffer.class);
    }

    public String getAppImage() {
        return appImage;
    }

    public String getAppName() {
        return appName;
    }

    public String getIntentType() {
        return intentType;
    }

    public String getIntentUrl() {
        return intentUrl;
    }
}
