// Stand-in for net.steamcrafted.materialiconlib.MaterialDrawableBuilder (a library Maven Central
// does not serve), written from the app's callers: only the IconValue names the app uses.
package net.steamcrafted.materialiconlib;

public class MaterialDrawableBuilder {

    public enum IconValue {
        ALERT,
        ALERT_OUTLINE,
        CAMERA,
        CHECK_ALL,
        DELETE_FOREVER,
        DELETE_SWEEP,
        FINGERPRINT,
        MICRO_SD,
        RESTART
    }
}
