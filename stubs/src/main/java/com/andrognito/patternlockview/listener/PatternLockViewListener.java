// Stand-in for com.andrognito.patternlockview.listener.PatternLockViewListener (a library Maven
// Central does not serve), written from the app's callers.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    /** A new pattern was started (first dot touched). */
    void onStarted();

    /** A dot was added to the pattern being drawn. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted; the pattern is complete. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
