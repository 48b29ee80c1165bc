/*
 * Gson model of a server error body with a code, a message and a second message under
 * error_message_fa; only the main message has a getter. The empty constructor serves Gson and the
 * three-argument one builds an error in code.
 */
package welmevan.applocker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("error_code")
    @Expose
    private Integer errorCode;

    @SerializedName("error_message")
    @Expose
    private String errorMessage;

    @SerializedName("error_message_fa")
    @Expose
    private String errorMessageFa;

    public ErrorResponse() { }

    public ErrorResponse(Integer errorCode, String errorMessage, String errorMessageFa) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorMessageFa = errorMessageFa;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
