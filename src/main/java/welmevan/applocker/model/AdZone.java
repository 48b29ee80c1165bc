/*
 * Gson model for one ad zone of the remote config: four integers read from the JSON keys active,
 * density, ad1 and ad2, with getters only. Boxed Integer lets a missing key stay null instead of
 * 0.
 */
package welmevan.applocker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdZone {

    @SerializedName("active")
    @Expose
    private Integer active;

    @SerializedName("density")
    @Expose
    private Integer density;

    @SerializedName("ad1")
    @Expose
    private Integer ad1;

    @SerializedName("ad2")
    @Expose
    private Integer ad2;

    public Integer getActive() {
        return active;
    }

    public Integer getDensity() {
        return density;
    }

    public Integer getAd1() {
        return ad1;
    }

    public Integer getAd2() {
        return ad2;
    }
}
