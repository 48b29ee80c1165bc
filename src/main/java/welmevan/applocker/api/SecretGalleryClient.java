/*
 * Builds a Retrofit client for a caller-supplied base URL and exposes its SecretGalleryApi proxy;
 * Retrofit's baseUrl throws for a URL it cannot parse.
 */
package welmevan.applocker.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SecretGalleryClient {
    public Retrofit retrofit;
    public SecretGalleryApi api;
    public SecretGalleryClient(String baseUrl) {
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        api = retrofit.create(SecretGalleryApi.class);
    }
}
