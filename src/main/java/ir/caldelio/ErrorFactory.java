/*
 * Builds AdError values for failures of an ad request, each pairing a fixed numeric code (2 to 6)
 * with a technical English text and a second localized text. Where a msg argument is taken it is
 * appended to the technical text, and for code 5 to both texts.
 */
package ir.caldelio;

class ErrorFactory {


    AdError errorUnsuccessfulResponse() {
        return new AdError(3, "!response.isSuccessful()", "سرور پاسخ میدهد اما محتوای پاسخ ناموفق نشانه گذاری شده است") ;
    }

    AdError errorNoConnection(String msg) {
        return new AdError(2, "Server/Internet Down: " + msg, "مشکلی در ارتباط با سرور وجود دارد. لطفا از اتصال اینترنت مطمئن شوید");
    }

    AdError errorReadBody(String msg) {
        return new AdError(4, "cant read response.body().string(); : " + msg, "خواندن بدنه پاسخ سرور امکان پذیر نیست");
    }

    AdError errorLogicalServer(String msg) {
        return new AdError(5, "Logical Server Error : " + msg, "خطای منطقی سرور : " + msg);
    }

    AdError errorJsonFormat(String msg) {
        return new AdError(6, "Json Is Not In Export Format : " + msg, "پاسخ سرور در یک فرمت اشتباهی از جیسون است و امکان تبدیل به شی خروجی را ندارد");
    }


}
