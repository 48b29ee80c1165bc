// Stand-in for com.github.ajalt.reprint.core.AuthenticationListener (a library Maven Central does
// not serve), written from the app's callers.
package com.github.ajalt.reprint.core;

public interface AuthenticationListener {

    void onSuccess(int moduleTag);

    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);
}
