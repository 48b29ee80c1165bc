package ir.caldelio;

import app.config.strings.StoredStrings;

/**
 * Each new AdConfig reads both stored strings again.
 */
class AdConfig {
    // index 0 is sent as the request key, index 1 is the API base URL
    public final String requestKey = StoredStrings.get(0);
    public final String baseUrl = StoredStrings.get(1);
}
