/*
 * Stands in for the user in the passcode tests. It taps views by id, types on the NumberKeyboard
 * by finding keys through their labels, and drags over a PatternLockView with synthetic touch
 * events. It also reads back started activities and dialog text from Robolectric's shadows.
 * Delayed work that the screens post still needs the caller to advance the looper.
 */
package welmevan.applocker.passcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.davidmiguel.numberkeyboard.NumberKeyboard;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import welmevan.applocker.StartApp;

import static org.robolectric.Shadows.shadowOf;

/** A user's taps and drags on the passcode screens and the lock overlay, and what the screens started or showed. */
public class Pads {

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
     */
    static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void text(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the keys of the number keyboard, "<" being its backspace key. */
    public static void type(NumberKeyboard keyboard, String keys) {
        // Each character is one key press, so "12<3" ends with 13 entered.
        for (char key : keys.toCharArray())
            find(keyboard, key == '<' ? "DEL" : String.valueOf(key)).performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly; returns null
     * when no key carries that label.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** Drags a finger over the given dots (row * 3 + column) of a laid-out pattern view. */
    public static void draw(PatternLockView view, int... dots) {
        // Dots sit on a square 3×3 grid of side min(width, height), centred in the view, so the
        // view must be laid out or every point falls at 0.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs one step more than there are dots: DOWN on the first dot, MOVE on each following
        // one, and a final UP on the last dot again; at least one dot is needed.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            // For example, a 300×600 view gives a cell of 100 and offsets of 0 and 150, so dot 5
            // (row 1, column 2) is touched at x = 250, y = 300.
            float x = (view.getWidth() - cell * 3) / 2 + cell * (dot % 3 + 0.5f);
            float y = (view.getHeight() - cell * 3) / 2 + cell * (dot / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event is 1 ms after the previous one, and all share the same down time.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
    }

    /** Simple names of the activities the given one started, oldest first. */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent next;
        // getNextStartedActivity hands out the newest intent first, so inserting each at the front
        // gives oldest first; the queue is emptied, so a later call returns only later starts;
        // intents without a component are listed by action, and others by the class name after its
        // last dot.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            names.add(0, next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return names;
    }

    /** The texts of the dialog showing last, or "" with none showing. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // StartApp.texts collects the texts under the dialog's window into the builder; a
        // dismissed latest dialog gives "" just as no dialog does.
        return dialog == null || !dialog.isShowing() ? "" : StartApp.texts(dialog.getWindow().getDecorView(), new StringBuilder());
    }
}
