// Stand-in for online.devliving.passcodeview.PasscodeView (a library Maven Central does not serve),
// written from the app's callers: shows the digits set with setText as filled dots among four
// places, holds at most four, and tells its PasscodeEntryListener when all four are set.
package online.devliving.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PasscodeView extends View {

    private static final int LENGTH = 4;

    public interface PasscodeEntryListener {
        void onPasscodeEntered(String passcode);
    }

    private PasscodeEntryListener listener;
    private String text = "";
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF26A69A);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(0xFF26A69A);
    }

    public void setPasscodeEntryListener(PasscodeEntryListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence value) {
        String digits = value == null ? "" : value.toString();
        if (digits.length() > LENGTH) digits = digits.substring(0, LENGTH);
        text = digits;
        invalidate();
        if (text.length() == LENGTH && listener != null) {
            listener.onPasscodeEntered(text);
        }
    }

    /** Clears the digits entered. */
    public void reset() {
        text = "";
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (float) getWidth() / LENGTH;
        float radius = Math.min(slot, getHeight()) * 0.22f;
        for (int i = 0; i < LENGTH; i++) {
            float x = slot * (i + 0.5f);
            float y = getHeight() / 2f;
            if (i < text.length()) {
                canvas.drawCircle(x, y, radius, fillPaint);
            }
            canvas.drawCircle(x, y, radius, ringPaint);
        }
    }
}
