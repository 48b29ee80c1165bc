// Stand-in for com.github.ajalt.reprint.core.Reprint (a library Maven Central does not serve),
// written from the app's callers: fingerprint authentication handed on to the platform's
// android.hardware.fingerprint.FingerprintManager.
package com.github.ajalt.reprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class Reprint {

    /** The module tag passed to listeners: the platform fingerprint module. */
    private static final int MODULE_TAG = 1;

    private static Context appContext;
    private static CancellationSignal cancellationSignal;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    private static FingerprintManager manager() {
        if (appContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        return appContext.getSystemService(FingerprintManager.class);
    }

    public static boolean isHardwarePresent() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasFingerprintRegistered() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /** Starts listening for a finger; an earlier authentication still running is cancelled. */
    public static void authenticate(final AuthenticationListener listener) {
        cancelAuthentication();
        FingerprintManager manager = manager();
        if (manager == null || !manager.isHardwareDetected()) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                    "Fingerprint hardware not available", MODULE_TAG, 0);
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true,
                    "No fingerprints registered", MODULE_TAG, 0);
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal.isCanceled()) return;
                finished(signal);
                listener.onSuccess(MODULE_TAG);
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal.isCanceled()) return;
                listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false,
                        "Fingerprint not recognized", MODULE_TAG, 0);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (signal.isCanceled()) return;
                listener.onFailure(AuthenticationFailureReason.SENSOR_FAILED, false,
                        helpString == null ? "" : helpString, MODULE_TAG, helpCode);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal.isCanceled()) return;
                finished(signal);
                boolean lockedOut = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                listener.onFailure(lockedOut ? AuthenticationFailureReason.LOCKED_OUT : AuthenticationFailureReason.UNKNOWN,
                        true, errString == null ? "" : errString, MODULE_TAG, errorCode);
            }
        }, null);
    }

    public static void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private static void finished(CancellationSignal signal) {
        if (cancellationSignal == signal) cancellationSignal = null;
    }
}
