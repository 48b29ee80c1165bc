/*
 * Builds the ErrorResponse values ServerClient reports, each pairing a numeric code with a
 * developer detail string and user-facing text. Codes: 2 network or server down, 3 non-success
 * HTTP status, 4 unreadable body, 5 error string from the server, 6 JSON that cannot become the
 * expected object, 8 custom message.
 */
package welmevan.applocker.api.errors;

import welmevan.applocker.model.ErrorResponse;

public class ErrorFactory {
    public ErrorResponse unsuccessfulResponseError() {
        return new ErrorResponse(3, "!response.isSuccessful()", "سرور پاسخ میدهد اما محتوای پاسخ ناموفق نشانه گذاری شده است");
    }

    public ErrorResponse serverDownError(String serverResponse) {
        return new ErrorResponse(2, "Server/Internet Down: " + serverResponse, "مشکلی در ارتباط با سرور وجود دارد. لطفا از اتصال اینترنت مطمئن شوید");
    }

    public ErrorResponse bodyReadError(String serverResponse) {
        return new ErrorResponse(4, "cant read response.body().string(); : " + serverResponse, "خواندن بدنه پاسخ سرور امکان پذیر نیست");
    }

    public ErrorResponse serverLogicError(String serverResponse) {
        return new ErrorResponse(5, "Logical Server Error : " + serverResponse, "خطای منطقی سرور : " + serverResponse);
    }

    public ErrorResponse invalidJsonError(String serverResponse) {
        return new ErrorResponse(6, "Json Is Not In Export Format : " + serverResponse, "پاسخ سرور در یک فرمت اشتباهی از جیسون است و امکان تبدیل به شی خروجی را ندارد");
    }

    public ErrorResponse customError(String errorMessage) {
        // The only factory method whose user-facing text is empty.
        return new ErrorResponse(8, "CustomError : 8 Error:" + errorMessage, "");
    }
}
