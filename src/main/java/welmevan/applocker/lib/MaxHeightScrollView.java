/*
 * ScrollView capped at a height read from the maxHeight layout attribute. While measuring, it
 * replaces the parent's height spec with an AT_MOST spec of that size, so shorter content wraps
 * and taller content scrolls. The attribute is read only by the constructors that receive an
 * attribute set, and only outside the layout editor.
 */
package welmevan.applocker.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import welmevan.applocker.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Passed straight to getDimensionPixelSize as the fallback, so it is a raw pixel count, not
     * dp.
     */
    private final int defaultMaxHeight = 200;
    /**
     * Stays 0 when built from code alone or in the layout editor, which caps the measured height
     * at zero.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (! isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (! isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (! isInEditMode()) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes (Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, defaultMaxHeight);
            // The TypedArray goes back to a shared pool here, so every value must be read before
            // this call.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded entirely, even an EXACTLY one; with maxHeight 300
        // and content of 500, the view measures 300 and scrolls.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
