/*
 * A started service that opens the front camera and takes one still through an off-screen
 * SurfaceTexture preview. It writes the JPEG bytes from the picture callback to a file named after
 * the current time and the package, then stops itself. onDestroy releases the camera and clears
 * the static running flag, which other code can poll to see whether a capture is under way.
 */
package welmevan.applocker.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import welmevan.applocker.lib.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one picture with the front camera and saves it under filesDir/AppLock/ as
 * "intruder____yyyy-MM-dd___HH:mm:ss____package" (the name ShowIntruderImages parses; no
 * extension, as the package name is the last part), then stops itself.
 */
public class CapPhoto extends Service {

    public static boolean running = false;
    private Camera camera;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // With no intent or no "package" extra, the file is tagged with this app's own package
        // name.
        final String packageName = (intent != null && intent.hasExtra("package"))
                ? intent.getStringExtra("package") : getPackageName();
        try {
            camera = Camera.open(findFrontCamera());
            // takePicture needs a running preview, and a preview needs a target; a SurfaceTexture
            // provides one without any view on screen.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    savePicture(data, packageName);
                    stopSelf();
                }
            });
        } catch (Exception e) {
            // Any failure, including a missing front camera, stops the service, so onDestroy still
            // sets running back to false.
            AppUtil.logError("CapPhoto Error: " + e.getMessage());
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return i;
        }
        // This exception is caught in onStartCommand, which logs it and stops the service.
        throw new RuntimeException("no front camera");
    }

    private void savePicture(byte[] data, String packageName) {
        File folder = new File(getFilesDir() + File.separator + "AppLock" + File.separator);
        folder.mkdirs();
        Date now = new Date();
        // Date and time are formatted separately because they are joined by different separators
        // in the name. Locale.ENGLISH keeps the digits Western whatever the device language, so
        // the name keeps the pattern the parser expects.
        String name = "intruder____" + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now)
                + "___" + new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(now)
                + "____" + packageName;
        // A failed save is only logged, and the callback still calls stopSelf afterwards.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
        } catch (Exception e) {
            AppUtil.logError("CapPhoto Save Error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        running = false;
        super.onDestroy();
    }
}
