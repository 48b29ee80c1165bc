/*
 * The top-level request body, which Retrofit's Gson converter writes as {"key", "model", "fun",
 * "parameters"}. AdLoader fills key from AdConfig, model with "Ad", and fun with "get" or
 * "addclick".
 */
package ir.caldelio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class AdRequest {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("fun")
    @Expose
    private String function;
    @SerializedName("parameters")
    @Expose
    private AdRequestParams parameters;

    public AdRequest() {
    }

    public AdRequest(String key, String model, String function, AdRequestParams parameters) {
        this.key = key;
        this.model = model;
        this.function = function;
        this.parameters = parameters;
    }
}
