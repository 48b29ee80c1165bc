/*
 * Declares a form-encoded POST carrying key, email, type and pass fields; the raw response body is
 * returned, and ServerClient.authenticate compares it with "ok".
 */
package welmevan.applocker.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SecretGalleryApi {
    @FormUrlEncoded
    @POST("/secretgallery/api.php")
    Call<ResponseBody> postAuth(@Field("key") String apiKey, @Field("email") String email, @Field("type") String type, @Field("pass") String password);
}
