/*
 * Draws a check box whose look follows one progress value from 0 to 1: the fill and tick alpha
 * scale with it, and the border changes colour once progress passes one half. setChecked either
 * sets the state at once or animates progress over 200 ms from its current value, cancelling any
 * running animation first, so quick toggles turn back smoothly from where they are.
 */
package welmevan.applocker.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box drawn as a rounded square that fills and shows a check mark when checked. It does
 * not take clicks itself: the rows around it do and call setChecked.
 */
public class SmoothCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    private boolean checked = false;
    // 0 shows the empty box, 1 the checked one.
    private float progress = 0f;
    private ValueAnimator animator;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // Cancelling first means two animators never write progress at the same time.
        if (animator != null)
            animator.cancel();
        if (animate) {
            // The animation starts from the current progress, not from 0 or 1, so a toggle made
            // mid-animation reverses from its present point.
            animator = ValueAnimator.ofFloat(progress, target).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24dp; resolveSize follows an exact size or caps the request at an at-most limit
        // from the parent.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Example: for a 72 px square view, stroke is 6, the box side is 60 and the corner radius
        // is 12.
        float stroke = size / 12f;
        // Insetting by the stroke width keeps the centred border inside the view, and the box
        // stays centred in a view that is not square.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        float side = size - 2 * stroke;
        float radius = side / 5f;
        // At progress 0.5 the alpha is 127.
        int alpha = (int) (255 * progress);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF4CAF50);
        // setAlpha must follow setColor, because setColor replaces the alpha with the colour's
        // own.
        paint.setAlpha(alpha);
        canvas.drawRoundRect(left, top, left + side, top + side, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Because setColor resets the alpha, the border is drawn opaque whatever the progress.
        paint.setColor(progress > 0.5f ? 0xFF4CAF50 : 0xFF9E9E9E);
        canvas.drawRoundRect(left, top, left + side, top + side, radius, radius, paint);

        if (progress > 0f) {
            // The path is rebuilt on every draw because the size can change. Its points are
            // fractions of the box side.
            checkPath.reset();
            checkPath.moveTo(left + side * 0.25f, top + side * 0.52f);
            checkPath.lineTo(left + side * 0.43f, top + side * 0.70f);
            checkPath.lineTo(left + side * 0.76f, top + side * 0.32f);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            canvas.drawPath(checkPath, paint);
        }
    }
}
