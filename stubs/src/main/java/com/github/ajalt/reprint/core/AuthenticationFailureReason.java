// Stand-in for com.github.ajalt.reprint.core.AuthenticationFailureReason (a library Maven Central
// does not serve), written from the app's callers: the reasons Reprint reports.
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    /** No fingerprint hardware, or Reprint was not initialised. */
    NO_HARDWARE,
    /** The hardware has no fingerprint enrolled. */
    NO_FINGERPRINTS_REGISTERED,
    /** The sensor asked for another try (a partial or dirty read). */
    SENSOR_FAILED,
    /** A finger was read but not recognised. */
    AUTHENTICATION_FAILED,
    /** Too many attempts; the sensor is locked. */
    LOCKED_OUT,
    /** Any other error the platform reports. */
    UNKNOWN
}
