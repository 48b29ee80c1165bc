// Stand-in for net.steamcrafted.materialiconlib.MaterialIconView (a library Maven Central does not
// serve), written from the app's callers: an ImageView that draws a simple glyph for the icon set
// with setIcon, in the colour set with setColor.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconValue icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The library also reads the icon and its colour from XML attributes; this stub ignores them,
     * so nothing is drawn until setIcon is called.
     */
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The library shows its icon as the view's drawable, rendered from an icon font; here rough
     * path glyphs are painted in onDraw instead, so getDrawable never returns the icon.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(w, h);
        if (s <= 0) return;
        // Glyphs are drawn on a unit square (0..1) centred in the content area.
        canvas.save();
        canvas.translate(getPaddingLeft() + (w - s) / 2f, getPaddingTop() + (h - s) / 2f);
        canvas.scale(s, s);
        paint.setStrokeWidth(0.08f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        switch (icon) {
            case ALERT:
            case ALERT_OUTLINE:
                path.moveTo(0.5f, 0.1f);
                path.lineTo(0.92f, 0.88f);
                path.lineTo(0.08f, 0.88f);
                path.close();
                paint.setStyle(icon == MaterialDrawableBuilder.IconValue.ALERT ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                if (icon == MaterialDrawableBuilder.IconValue.ALERT_OUTLINE) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(0.5f, 0.4f, 0.5f, 0.62f, paint);
                    canvas.drawPoint(0.5f, 0.76f, paint);
                }
                break;
            case CAMERA:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(new RectF(0.08f, 0.28f, 0.92f, 0.84f), 0.08f, 0.08f, paint);
                canvas.drawLine(0.36f, 0.2f, 0.64f, 0.2f, paint);
                canvas.drawCircle(0.5f, 0.56f, 0.15f, paint);
                break;
            case CHECK_ALL:
                paint.setStyle(Paint.Style.STROKE);
                path.moveTo(0.06f, 0.52f);
                path.lineTo(0.28f, 0.74f);
                path.lineTo(0.66f, 0.3f);
                path.moveTo(0.4f, 0.74f);
                path.lineTo(0.94f, 0.22f);
                canvas.drawPath(path, paint);
                break;
            case DELETE_FOREVER:
            case DELETE_SWEEP:
                // A bin: lid and body. FOREVER adds a cross, SWEEP three lines beside it.
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0.22f, 0.18f, 0.78f, 0.18f, paint);
                canvas.drawLine(0.42f, 0.1f, 0.58f, 0.1f, paint);
                canvas.drawRect(0.28f, 0.26f, 0.72f, 0.9f, paint);
                if (icon == MaterialDrawableBuilder.IconValue.DELETE_FOREVER) {
                    canvas.drawLine(0.4f, 0.46f, 0.6f, 0.7f, paint);
                    canvas.drawLine(0.6f, 0.46f, 0.4f, 0.7f, paint);
                } else {
                    canvas.drawLine(0.78f, 0.4f, 0.96f, 0.4f, paint);
                    canvas.drawLine(0.78f, 0.58f, 0.92f, 0.58f, paint);
                    canvas.drawLine(0.78f, 0.76f, 0.88f, 0.76f, paint);
                }
                break;
            case FINGERPRINT:
                paint.setStyle(Paint.Style.STROKE);
                for (int i = 1; i <= 4; i++) {
                    float r = 0.1f * i;
                    canvas.drawArc(new RectF(0.5f - r, 0.55f - r, 0.5f + r, 0.55f + r), 190, 160, false, paint);
                }
                canvas.drawLine(0.5f, 0.5f, 0.5f, 0.9f, paint);
                break;
            case MICRO_SD:
                paint.setStyle(Paint.Style.FILL);
                path.moveTo(0.2f, 0.1f);
                path.lineTo(0.8f, 0.1f);
                path.lineTo(0.8f, 0.9f);
                path.lineTo(0.2f, 0.9f);
                path.lineTo(0.2f, 0.5f);
                path.lineTo(0.28f, 0.42f);
                path.lineTo(0.2f, 0.34f);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case RESTART:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(0.16f, 0.16f, 0.84f, 0.84f), -60, 300, false, paint);
                paint.setStyle(Paint.Style.FILL);
                path.moveTo(0.56f, 0.06f);
                path.lineTo(0.84f, 0.2f);
                path.lineTo(0.6f, 0.38f);
                path.close();
                canvas.drawPath(path, paint);
                break;
        }
        canvas.restore();
    }
}
