/*
 * Declares one POST endpoint; the RemoteCall is serialized to JSON by the client's converter, and
 * the raw body is returned for callers to parse.
 */
package welmevan.applocker.api;

import welmevan.applocker.model.RemoteCall;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppApi {
    @POST("/api/app")
    Call<ResponseBody> postApp(@Body RemoteCall remoteCall);
}
