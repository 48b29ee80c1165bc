// Stand-in for mehdi.sakout.fancybuttons.FancyButton (a library Maven Central does not serve),
// written from the app's callers: a button showing a text (setText, click listeners).
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The library's FancyButton is a LinearLayout, not a Button as here.
 */
public class FancyButton extends AppCompatButton {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
