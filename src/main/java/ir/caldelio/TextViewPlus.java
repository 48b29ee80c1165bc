/*
 * Text view that can set its typeface from a font file in the app's assets, named by the
 * customFont XML attribute.
 */
package ir.caldelio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewPlus extends AppCompatTextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    /**
     * Only the constructors used for XML inflation read the attribute; the one-argument
     * constructor keeps the default typeface.
     */
    public TextViewPlus(Context context, AttributeSet attrs){
        super(context,attrs);
        readCustomFontAttr(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        readCustomFontAttr(context, attrs);
    }

    private void readCustomFontAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String customFont = typedArray.getString(R.styleable.TextViewPlus_customFont);

        loadCustomFont(context, customFont);

        // The TypedArray is recycled after reading because it is a pooled resource.
        typedArray.recycle();
    }

    /**
     * Returns false and keeps the current typeface when createFromAsset throws, for example on a
     * missing asset path; the error is logged.
     */
    public boolean loadCustomFont(Context context, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(),asset);
        } catch (Exception e) {
            Log.e("TextView","Could not get typeface: "+e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
