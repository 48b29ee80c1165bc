/*
 * Sends requests to the app backend through AppApi and to a caller-given gallery endpoint,
 * delivering results asynchronously through callback interfaces. Each backend request puts the
 * decrypted API key, an entity name, an action and a UserReport with the package name and target
 * market into a RemoteCall. Each response is checked in turn: HTTP success, body read, then a
 * leading quoted "error:" or "erorr:" prefix marks a server-side failure. Each failure becomes an
 * ErrorResponse from ErrorFactory. Callbacks are stored in fields and read when the response
 * arrives, so if a second call of the same kind starts before the first completes, both results
 * reach the newer callback.
 */
package welmevan.applocker.data;

import android.content.Context;

import welmevan.applocker.App;
import welmevan.applocker.api.ApiClient;
import welmevan.applocker.api.AppApi;
import welmevan.applocker.api.SecretGalleryApi;
import welmevan.applocker.api.SecretGalleryClient;
import welmevan.applocker.api.errors.ErrorFactory;
import welmevan.applocker.lib.Decryptor;
import welmevan.applocker.lib.EncodedStrings;
import welmevan.applocker.model.AppConfig;
import welmevan.applocker.model.ErrorResponse;
import welmevan.applocker.model.RemoteCall;
import welmevan.applocker.model.UserReport;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerClient {

    EncodedStrings constants = new EncodedStrings();
    Decryptor decryptor = new Decryptor();


    /**
     * Created with the instance, so constructing a ServerClient fails if ApiClient cannot build
     * its base URL.
     */
    ApiClient apiClient = new ApiClient();
    AppApi appApi = apiClient.api;
    ErrorFactory errorFactory = new ErrorFactory();

    /**
     * Rebuilt on every authenticate call from the URL passed in.
     */
    SecretGalleryClient secretClient;
    SecretGalleryApi secretApi;
    /**
     * Set by setupUser; null until it runs.
     */
    UserPrefs userPrefs;

    //SetupUser
    private SetupCallback setupCallback;
    /**
     * onSuccess always receives "ok"; onError receives codes 2, 3, 4, 5 or 8.
     */
    public interface SetupCallback {
        void onSuccess(String result);
        void onError(ErrorResponse error);
    }


    //AppConfig
    private ConfigCallback configCallback;
    /**
     * onLoaded receives the parsed AppConfig; onError receives codes 2, 3, 4, 5 or 6.
     */
    public interface ConfigCallback {
        void onLoaded(AppConfig config);
        void onError(ErrorResponse error);
    }

    //Support Text Send
    private SupportCallback supportCallback;
    /**
     * onSuccess receives the trimmed response body.
     */
    public interface SupportCallback {
        void onSuccess(String result);
        void onError(ErrorResponse error);
    }

    //SecretGalleryVerify
    private VerifyCallback verifyCallback;
    /**
     * onFail codes: "1" non-success HTTP status, "10" a body other than "ok", "11" failure while
     * reading the body, "99" network failure.
     */
    public interface VerifyCallback {
        void onOk(String result);
        void onFail(String result);
    }


    /**
     * Posts a Counter add with count as the fifth UserReport argument. The result is only logged,
     * and nothing is reported to a caller.
     */
    public void sendTestCounter(int count) {
        App.logDebug("ctest num = " + count);
        RemoteCall sendData = new RemoteCall(
                decryptor.decrypt(constants.apiKey),
                "Counter",
                "add",
                new UserReport(
                        constants.packageName,
                        constants.targetMarket,
                        null,
                        null,
                        count,
                        null, null,
                        null
                )
        );
        Call<ResponseBody> cs = appApi.postApp(sendData);

        cs.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result;

                if (response.isSuccessful()) {
                    try {
                        // A failed body read is swallowed, so the log still says "ctest ok".
                        App.logDebug("ctest ok reslut : " + response.body().string());
                    } catch (Exception e) {
                    }
                    result = "ctest ok";
                } else {
                    result = "ctest !isSuccessful";
                }
                App.logDebug(result);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                App.logDebug("ctest !failed");
            }
        });
    }

    /**
     * Registers this install with the backend once. The UserPrefs flag guards it, and if the flag
     * is already set the callback gets error code 8 without any request.
     */
    public void setupUser(Context context,SetupCallback callback) {
        userPrefs = new UserPrefs(context);
        setupCallback = callback;
        if(!userPrefs.isUserDataSaved()) {
            RemoteCall sendData = new RemoteCall(
                    decryptor.decrypt(constants.apiKey),
                    "AppUser",
                    "add",
                    new UserReport(
                            constants.packageName,
                            constants.targetMarket,
                            null,
                            null,
                            null,
                            null, null,
                            null
                    )
            );
            Call<ResponseBody> cs = appApi.postApp(sendData);
            cs.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        String serverResponse = "";
                        try {
                            serverResponse = response.body().string();
                        } catch (IOException e) {
                            // A read failure reports the error only; the user stays unregistered.
                            if(setupCallback != null) setupCallback.onError(errorFactory.bodyReadError(e.getMessage()));
                            return;
                        }
                        // A body that is a JSON string starting with either spelling is a
                        // server-side error; for example, "\"error: bad key\"" yields code 5.
                        if(serverResponse.trim().startsWith("\"error:") || serverResponse.trim().startsWith("\"erorr:")) {
                            if(setupCallback != null) setupCallback.onError(errorFactory.serverLogicError(serverResponse));
                        } else {
                            // The flag is set only on success, so any failed attempt is retried on
                            // the next call.
                            userPrefs.markUserDataSaved();
                            if(setupCallback != null) setupCallback.onSuccess("ok");
                        }
                    } else {
                        if(setupCallback != null) setupCallback.onError(errorFactory.unsuccessfulResponseError());
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(setupCallback != null) setupCallback.onError(errorFactory.serverDownError(t.getMessage()));

                }
            });
        } else {
            if(setupCallback != null) setupCallback.onError(errorFactory.customError("User Setup Data Is Already Saved."));
        }
    }

    /**
     * Requests the configuration and parses the body into AppConfig.
     */
    public void loadAppConfig(ConfigCallback callback) {
        configCallback = callback;
        RemoteCall sendData = new RemoteCall(
                decryptor.decrypt(constants.apiKey),
                "AppConfig",
                "get",
                new UserReport(
                        constants.packageName,
                        constants.targetMarket,
                        null, null, null,
                        null, null,
                        null
                )
        );
        Call<ResponseBody> cs = appApi.postApp(sendData);
        cs.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String serverResponse = "";
                    try {
                        serverResponse = response.body().string();
                    } catch (IOException e) {
                        if(configCallback != null) configCallback.onError(errorFactory.bodyReadError(e.getMessage()));
                        return;
                    }
                    // Checked before parsing, so an error string is reported as code 5 rather than
                    // as invalid JSON.
                    if(serverResponse.trim().startsWith("\"error:") || serverResponse.trim().startsWith("\"erorr:")) {
                        if(configCallback == null) return;
                        configCallback.onError(errorFactory.serverLogicError(serverResponse));
                    } else {
                        try {
                            AppConfig config = AppConfig.fromJson(serverResponse);
                            if(configCallback != null) configCallback.onLoaded(config);
                        } catch (JsonSyntaxException e) {
                           if(configCallback == null) return;
                           configCallback.onError(errorFactory.invalidJsonError(e.getMessage()));
                        }
                    }
                } else {
                    if(configCallback != null) configCallback.onError(errorFactory.unsuccessfulResponseError());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(configCallback != null) configCallback.onError(errorFactory.serverDownError(t.getMessage()));

            }
        });
    }

    /**
     * Sends email and problemType as the last two UserReport fields, with an empty string before
     * them.
     */
    public void sendSupportMessage(String problemType, String email, SupportCallback callback) {
        supportCallback = callback;

        RemoteCall sendData = new RemoteCall(
                decryptor.decrypt(constants.apiKey),
                "SupportMessage",
                "send",
                new UserReport(
                        constants.packageName,
                        constants.targetMarket,
                        null, null, null,
                        "", email,
                        problemType
                )
        );
        Call<ResponseBody> cs = appApi.postApp(sendData);
        cs.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String serverResponse = "";
                    try {
                        serverResponse = response.body().string();
                    } catch (IOException e) {
                        if(supportCallback != null) supportCallback.onError(errorFactory.bodyReadError(e.getMessage()));
                        return;
                    }
                    if(serverResponse.trim().startsWith("\"error:") || serverResponse.trim().startsWith("\"erorr:")) {
                        if(supportCallback == null) return;
                        supportCallback.onError(errorFactory.serverLogicError(serverResponse));
                    } else {
                        try {
                            if(supportCallback != null) supportCallback.onSuccess(serverResponse.trim());
                        } catch (Exception e) {
                            if(supportCallback == null) return;
                            supportCallback.onError(errorFactory.invalidJsonError(e.getMessage()));
                        }
                    }
                } else {
                    if(supportCallback != null) supportCallback.onError(errorFactory.unsuccessfulResponseError());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(supportCallback != null) supportCallback.onError(errorFactory.serverDownError(t.getMessage()));

            }
        });
    }

    /**
     * Sends the credentials to the gallery API at url with a fixed key value. Only a trimmed body
     * of exactly "ok" counts as success.
     */
    public void authenticate(String url, String email, String requestType, String password, VerifyCallback callback) {
        verifyCallback = callback;
        secretClient = new SecretGalleryClient(url);
        secretApi = secretClient.api;
        Call<ResponseBody> cs = secretApi.postAuth("API_KEY_PLACEHOLDER", email, requestType, password);

        cs.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    try {
                        String serverResponse = response.body().string().trim();
                        if(serverResponse.equals("ok")) {
                            if(verifyCallback != null) verifyCallback.onOk("ok");
                        } else {
                            if(verifyCallback != null) verifyCallback.onFail("10");
                        }
                    } catch (Exception e) {
                        if(verifyCallback == null) return;
                        verifyCallback.onFail("11");
                    }

                } else {
                    if(verifyCallback == null) return;
                    verifyCallback.onFail("1");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(verifyCallback != null) verifyCallback.onFail("99");
            }
        });
    }
}
