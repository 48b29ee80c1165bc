/*
 * Keeps static, process-wide state set by init: the Application, an initialized flag, and
 * sandboxMode, which each call resets to false.
 */
package ir.caldelio;

import android.app.Application;

public class AdSdk {
    static Application application;
    static boolean initialized;
    static boolean sandboxMode;

    public static void init(Application app, String publisherId) {

        application = app;
        initialized = true;
        sandboxMode = false;
    }
}
