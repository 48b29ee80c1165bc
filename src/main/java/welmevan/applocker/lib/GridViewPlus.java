/*
 * GridView whose measure pass ignores the parent's height limit, so it sizes itself to all of its
 * rows.
 */
package welmevan.applocker.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewPlus extends GridView {
    public GridViewPlus(Context context) {
        super(context);
    }

    public GridViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take the full height of its content instead of scrolling itself
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because a measure spec keeps its mode in the top two
        // bits, leaving 30 bits for the size; AT_MOST with that huge size makes GridView report
        // its full content height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
