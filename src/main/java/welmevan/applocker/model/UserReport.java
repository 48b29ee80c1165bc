/*
 * Gson model sent as the parameters of a RemoteCall: package and target market, ad visit data, an
 * id and a number, plus user name, contact and comment. It has no getters and is only written out.
 */
package welmevan.applocker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserReport {

    @SerializedName("packagename")
    @Expose
    private String packageName;

    @SerializedName("target_market")
    @Expose
    private String targetMarket;

    @SerializedName("visited_ad_data")
    @Expose
    private String visitedAdData;

    @SerializedName("id")
    @Expose
    private Integer reportId;

    @SerializedName("num")
    @Expose
    private Integer number;

    @SerializedName("user_name")
    @Expose
    private String userName;

    @SerializedName("contact")
    @Expose
    private String contact;

    @SerializedName("comment")
    @Expose
    private String comment;

    public UserReport() { }

    /**
     * Arguments are stored in declaration order with no checks; any may be null, and default Gson
     * then omits that key from the output.
     */
    public UserReport(String packageName, String targetMarket, String visitedAdData, Integer reportId, Integer number, String userName, String contact, String comment) {
        this.packageName = packageName;
        this.targetMarket = targetMarket;
        this.visitedAdData = visitedAdData;
        this.reportId = reportId;
        this.number = number;
        this.userName = userName;
        this.contact = contact;
        this.comment = comment;
    }
}
