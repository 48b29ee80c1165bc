/*
 * Builds a Retrofit client on AdConfig's base URL with a Gson converter and creates the AdApi
 * proxy; each AdLoader makes its own instance.
 */
package ir.caldelio;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {

    public Retrofit retrofit;
    public AdApi adApi;

    public ApiClient() {

        AdConfig adConfig = new AdConfig();

        // AdApi's path begins with a slash, so Retrofit resolves it against the host of this base
        // URL and drops any path the base URL has.
        retrofit = new Retrofit.Builder()
                .baseUrl(adConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        adApi = retrofit.create(AdApi.class);
    }
}
