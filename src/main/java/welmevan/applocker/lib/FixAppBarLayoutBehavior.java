/*
 * Extends the app bar's coordinator behavior so that a fling-driven (non-touch) nested scroll is
 * halted once the bar reaches either end of its travel. Both scroll callbacks first let the base
 * behavior move the bar, then pass the vertical delta to a shared check. That check compares the
 * bar's current offset with zero and with the negative of its total scroll range. Touch scrolls
 * are never stopped here.
 */
package welmevan.applocker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
  public FixAppBarLayoutBehavior() {
    super();
  }

  public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Stops a non-touch nested scroll once the app bar is fully expanded or fully collapsed
  private void fixViewOnScroll(int dyUnconsumed, AppBarLayout child, View target, int type) {

    // Touch drags (TYPE_TOUCH) skip the check and keep the base behavior unchanged.
    if (type == ViewCompat.TYPE_NON_TOUCH) {
      int currentOverScroll = getTopAndBottomOffset();

      // Offset 0 means fully expanded, so a negative delta there is stopped; an offset equal to
      // minus the scroll range, e.g. -200 for a range of 200, means fully collapsed, so a positive
      // delta is stopped.
      if ((dyUnconsumed < 0 && currentOverScroll == 0) || (dyUnconsumed > 0 && currentOverScroll == -child.getTotalScrollRange())) {
        ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
      }

    }
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                             View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                             int dyUnconsumed, int type) {
    super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    // Runs after super so the offset it reads already includes this step's movement.
    fixViewOnScroll(dyUnconsumed, child, target, type);

  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    // Here the full requested dy is checked, not an unconsumed remainder as in onNestedScroll.
    fixViewOnScroll(dy, child, target, type);
  }
}
