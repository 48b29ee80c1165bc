/*
 * Declares the one Retrofit endpoint: a JSON POST to /api/app that returns the raw response body.
 */
package ir.caldelio;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface AdApi {

    @POST("/api/app")
    Call<ResponseBody> postAd(@Body AdRequest adRequest);

}
