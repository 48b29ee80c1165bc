/*
 * Builds a Retrofit client whose base URL is the decrypted apiAddress constant, with Gson
 * converting bodies, and exposes its AppApi proxy for ServerClient.
 */
package welmevan.applocker.api;

import welmevan.applocker.lib.Decryptor;
import welmevan.applocker.lib.EncodedStrings;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public Retrofit retrofit;
    public AppApi api;
    public ApiClient() {
        EncodedStrings constants = new EncodedStrings();
        Decryptor decryptor = new Decryptor();
        // baseUrl throws if the decrypted apiAddress is not a valid HTTP URL.
        retrofit = new Retrofit.Builder().baseUrl(decryptor.decrypt(constants.apiAddress))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The proxy turns each AppApi method call into an HTTP Call against the base URL.
        api = retrofit.create(AppApi.class);
    }
}
