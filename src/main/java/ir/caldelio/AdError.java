/*
 * Carries an error passed to ad listeners: a numeric code plus two message strings, which Gson
 * maps from error_code, error_message and error_message_fa. AdLoader gets these objects from
 * ErrorFactory.
 */
package ir.caldelio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdError {
    @SerializedName("error_code")
    @Expose
    private Integer errorCode;

    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    @SerializedName("error_message_fa")
    @Expose
    private String errorMessageFa;

    /**
     * The no-argument constructor lets Gson create instances when deserializing.
     */
    public AdError() {
    }

    public AdError(Integer errorCode, String errorMessage, String errorMessageFa) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorMessageFa = errorMessageFa;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
