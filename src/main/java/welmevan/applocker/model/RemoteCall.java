/*
 * Gson request envelope carrying a key, a model name, a function name serialized as "fun" and a
 * UserReport as its parameters. It has no getters, so it is only ever serialized.
 */
package welmevan.applocker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteCall {

  @SerializedName("key")
  @Expose
  private String key;

  @SerializedName("model")
  @Expose
  private String model;

  @SerializedName("fun")
  @Expose
  private String function;

  @SerializedName("parameters")
  @Expose
  private UserReport parameters;

  public RemoteCall() {
  }

  public RemoteCall(String key, String model, String function, UserReport userReport) {
    this.key = key;
    this.model = model;
    this.function = function;
    this.parameters = userReport;
  }
}
