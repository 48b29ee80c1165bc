package welmevan.applocker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import welmevan.applocker.App;

/**
 * FrameLayout that reports back key releases to a BackListener.
 */
public class FrameLayoutWithBackDetect extends FrameLayout {

  private BackListener listener;

  public FrameLayoutWithBackDetect(Context context) {
    super(context);
  }

  public FrameLayoutWithBackDetect(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FrameLayoutWithBackDetect(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setListener(BackListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    App.logDebug("V3: KEYCODE_BACK");
    // Fires on ACTION_UP of the back key. The event still goes to super, so children receive it
    // too.
    if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
      listener.onBack();
    }
    return super.dispatchKeyEvent(event);
  }

  public interface BackListener {
    public void onBack();
  }

}
