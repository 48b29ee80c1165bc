/*
 * Loads a UTF-8 properties resource into one shared Properties on the first call to get, then
 * answers each lookup by turning the integer index into its decimal key, so index 5 reads key "5"
 * and an absent key gives null. Loading and lookup both hold the class lock, so the file is read
 * at most once.
 */
package app.config.strings;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The ad SDK's stored strings: entries by index, read once from the plain settings file
 * stored.properties beside this class on the class path (src/main/resources).
 */
public class StoredStrings {

    private static Properties entries;

    public static synchronized String get(int index) {
        if (entries == null) {
            entries = new Properties();
            // A missing resource gives a null stream, so building the reader throws and the error
            // is rethrown as IllegalStateException. entries is already set by then, so later calls
            // skip the load and return null.
            try (InputStream in = StoredStrings.class.getResourceAsStream("stored.properties")) {
                entries.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stored.properties not readable", e);
            }
        }
        return entries.getProperty(String.valueOf(index));
    }
}
