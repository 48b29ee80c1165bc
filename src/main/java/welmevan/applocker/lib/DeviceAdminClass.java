package welmevan.applocker.lib;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; while active the app cannot be uninstalled.
 */
public class DeviceAdminClass extends DeviceAdminReceiver {
}
