// Stand-in for com.davidmiguel.numberkeyboard.NumberKeyboardListener (a library Maven Central does
// not serve), written from the app's callers.
package com.davidmiguel.numberkeyboard;

public interface NumberKeyboardListener {

    void onNumberClicked(int number);

    void onLeftAuxButtonClicked();

    void onRightAuxButtonClicked();
}
