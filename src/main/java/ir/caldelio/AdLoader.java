/*
 * Sends ad requests to the server and turns the replies into an AdInfo or an AdError for a
 * LoadCallback. Each call builds a fresh AdConfig and ErrorFactory and wraps its arguments in an
 * AdRequest with model "Ad" and fun "get" or "addclick". It then enqueues the request on the AdApi
 * from this loader's own ApiClient, so the network work runs off the calling thread. BannerAdView
 * and FullScreenAd use requestAd, while sendAdClick reports a click and ignores the outcome.
 */
package ir.caldelio;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AdLoader {

    private AdConfig config;
    ErrorFactory errors;
    /**
     * Holds the callback of the latest requestAd call. Replies go to whatever this holds when they
     * arrive, so a later call on the same loader also redirects a pending reply.
     */
    private LoadCallback callback;
    ApiClient apiClient = new ApiClient();
    AdApi adApi = apiClient.adApi;

    public AdLoader() {
    }

    /**
     * Fire-and-forget click report: only the id parameter is set, and neither the response nor a
     * failure is passed on.
     */
    public void sendAdClick(String adid) {

        config = new AdConfig();
        errors = new ErrorFactory();

        AdRequest adRequest = new AdRequest(
                config.requestKey,
                "Ad",
                "addclick",
                new AdRequestParams(null, null, null, adid)
        );

        Call<ResponseBody> call = adApi.postAd(adRequest);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Posts a get request for the package, market and model ("banner" or "fullscreen" in the
     * callers). It reports at most one outcome to the callback: success with the parsed AdInfo, or
     * an error from the stage that failed (network, HTTP status, body read, server error text or
     * JSON).
     */
    public void requestAd(String packageName, String targetMarket, String adModel, final LoadCallback callback) {

        this.callback = callback;

        config = new AdConfig();
        errors = new ErrorFactory();

        AdRequest adRequest = new AdRequest(
                config.requestKey,
                "Ad",
                "get",
                new AdRequestParams(packageName, targetMarket, adModel, null)
        );

        Call<ResponseBody> call = adApi.postAd(adRequest);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String responseContent = "";
                    try {
                        // string() reads the whole body into memory; an IOException here ends the
                        // call with a read error.
                        responseContent = response.body().string();
                    } catch (IOException ex) {
                        if (AdLoader.this.callback != null) {
                            AdLoader.this.callback.onError(errors.errorReadBody(ex.getMessage()));
                        }
                        return;
                    }
                    // The server signals logical errors as a JSON string literal, so the trimmed
                    // body starts with a quote. Both prefixes are handled the same way, and the
                    // raw body goes into the error.
                    if (responseContent.trim().startsWith("\"error:") || responseContent.trim().startsWith("\"erorr:")) {
                        if (AdLoader.this.callback != null) {
                            AdLoader.this.callback.onError(errors.errorLogicalServer(responseContent));
                        }
                    } else {

                        AdInfo adInfo = null;
                        try {
                            adInfo = AdInfo.fromJson(responseContent);
                        } catch (Exception ex) {
                            if (AdLoader.this.callback != null) {
                                AdLoader.this.callback.onError(errors.errorJsonFormat(ex.getMessage()));
                            }
                            return;
                        }
                        if (AdLoader.this.callback != null) {
                            AdLoader.this.callback.onSuccess(adInfo);
                        }
                    }
                } else {
                    if (AdLoader.this.callback != null) {
                        AdLoader.this.callback.onError(errors.errorUnsuccessfulResponse());
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (AdLoader.this.callback != null) {
                    AdLoader.this.callback.onError(errors.errorNoConnection(throwable.getMessage()));
                }
            }
        });
    }

    public interface LoadCallback {
        void onSuccess(AdInfo adInfo);

        void onError(AdError error);
    }
}
