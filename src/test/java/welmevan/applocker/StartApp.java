/*
 * Holds the start run and the helpers the test classes share. retrofitOnMainThread comes first,
 * follow turns started-activity intents into built activities, texts flattens a view tree into its
 * visible strings, and png renders the result. start chains them: backend, Retrofit platform,
 * launcher, follow, then polled looper time so server replies land before the screen is read.
 */
package welmevan.applocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.BindException;

import stubs.server.Backend;

import welmevan.applocker.Activities.LauncherMain;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for README's start command: starts the stub backend (stubs/server) on 8089 unless
 * one already runs there, boots the app from its launcher activity in Robolectric, follows the
 * activities it starts, prints the texts on screen (the dialog over it included) and writes the
 * screen to target/start.png. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stays null when another process holds the port, so only a backend started here is
        // stopped at the end.
        Backend backend = null;
        try {
            backend = Backend.start(8089);
        } catch (BindException e) {
            System.out.println("Backend: port 8089 taken, using the one running there");
        }
        retrofitOnMainThread();
        Activity screen = follow(Robolectric.buildActivity(LauncherMain.class).setup().get());
        // give the server calls of the start their replies
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(texts(screen.getWindow().getDecorView(), new StringBuilder()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        png(screen, "target/start.png");
        System.out.println("Wrote target/start.png");
        if (backend != null)
            backend.stop();
    }

    /**
     * Retrofit delivers its callbacks on Android's main thread only when java.vm.name is "Dalvik",
     * which Robolectric's JVM is not; this sets it just while Retrofit picks its platform. It picks
     * it once per sandbox, so every test class calls this first, whichever class runs first.
     */
    public static void retrofitOnMainThread() throws ClassNotFoundException {
        // The old value is restored in finally even if loading fails. Class.forName with
        // initialize true forces the static initialisation during which the platform is chosen.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StartApp.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts each activity that the given one started, as Android would, and returns the last. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        // Stops at an empty queue or at an intent with no component, such as a settings or store
        // action, which cannot be built as an activity. Each new activity's own started intents
        // are then followed.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // Runs the final activity's posted work before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the shown views under root, one per line. */
    public static String texts(View root, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, and empty TextViews add nothing. The
        // order is depth-first, parent before children.
        if (root.getVisibility() != View.VISIBLE) return out.toString();
        if (root instanceof TextView && ((TextView) root).getText().length() > 0)
            out.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                texts(((ViewGroup) root).getChildAt(i), out);
        return out.toString();
    }

    /** Draws the activity's window, and the latest dialog centred over it, into a PNG file. */
    public static void png(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1 when the window was never laid out, since
        // createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Dims the screen with black at alpha 120 of 255, then centres the dialog by shifting
            // the canvas half the leftover size. For example, 1080 wide minus 800 shifts it 140 to
            // the right.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on the lossless PNG format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
