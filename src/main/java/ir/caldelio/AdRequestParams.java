/*
 * The nested parameters object of an AdRequest. A get request sets packagename, target_market and
 * model, a click sets only id, and default Gson leaves the null fields out of the JSON.
 */
package ir.caldelio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class AdRequestParams {

    @SerializedName("packagename")
    @Expose
    private String packageName;

    @SerializedName("target_market")
    @Expose
    private String targetMarket;

    @SerializedName("model")
    @Expose
    private String model;

    @SerializedName("id")
    @Expose
    private String id;

    public AdRequestParams() {
    }

    public AdRequestParams(String packagename, String targetMarket, String model, String id) {
        this.packageName = packagename;
        this.targetMarket = targetMarket;
        this.model = model;
        this.id = id;
    }
}
