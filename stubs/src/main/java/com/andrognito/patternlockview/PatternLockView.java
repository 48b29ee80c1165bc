// Stand-in for com.andrognito.patternlockview.PatternLockView (a library Maven Central does not
// serve), written from the app's callers: a 3x3 grid of dots drawn on a Canvas; touching and
// dragging connects dots into a pattern reported to the added listeners.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    private static final int SIZE = 3;

    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return row * SIZE + column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawing;
    private float fingerX, fingerY;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(0x55000000);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setColor(0xFF26A69A);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
        for (PatternLockViewListener l : listeners) l.onCleared();
    }

    private void resetPattern() {
        pattern.clear();
        for (int r = 0; r < SIZE; r++)
            for (int c = 0; c < SIZE; c++)
                selected[r][c] = false;
        drawing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square by default: a side not fixed by the parent follows the other one.
        int preferred = (int) (280 * getResources().getDisplayMetrics().density);
        boolean exactW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        boolean exactH = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        int w = resolveSize(preferred, widthMeasureSpec);
        int h = resolveSize(preferred, heightMeasureSpec);
        if (exactW && !exactH) {
            h = resolveSize(w, heightMeasureSpec);
        } else if (exactH && !exactW) {
            w = resolveSize(h, widthMeasureSpec);
        } else if (!exactW) {
            w = h = Math.min(w, h);
        }
        setMeasuredDimension(w, h);
    }

    private float cell() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / SIZE;
    }

    private float centerX(int column) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (w - cell() * SIZE) / 2f + cell() * (column + 0.5f);
    }

    private float centerY(int row) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (h - cell() * SIZE) / 2f + cell() * (row + 0.5f);
    }

    /** The dot under (x, y), or null when the point is not close enough to one. */
    private Dot hit(float x, float y) {
        float radius = cell() * 0.35f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) return new Dot(r, c);
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        if (!pattern.isEmpty()) {
            // A dot lying exactly between the last dot and this one is passed over, so it joins too.
            Dot last = pattern.get(pattern.size() - 1);
            int dr = dot.row - last.row;
            int dc = dot.column - last.column;
            if (dr % 2 == 0 && dc % 2 == 0) {
                int mr = last.row + dr / 2;
                int mc = last.column + dc / 2;
                if (!selected[mr][mc]) {
                    selected[mr][mc] = true;
                    pattern.add(new Dot(mr, mc));
                }
            }
        }
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener l : listeners) l.onProgress(progress);
    }

    private void touch(float x, float y) {
        Dot dot = hit(x, y);
        if (dot == null || selected[dot.row][dot.column]) return;
        if (pattern.isEmpty()) {
            for (PatternLockViewListener l : listeners) l.onStarted();
        }
        addDot(dot);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                resetPattern();
                drawing = true;
                fingerX = event.getX();
                fingerY = event.getY();
                touch(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) return true;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touch(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                fingerX = event.getX();
                fingerY = event.getY();
                touch(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) return true;
                touch(event.getX(), event.getY());
                drawing = false;
                invalidate();
                if (!pattern.isEmpty()) {
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : listeners) l.onComplete(complete);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                boolean hadDots = !pattern.isEmpty();
                resetPattern();
                invalidate();
                if (hadDots) {
                    for (PatternLockViewListener l : listeners) l.onCleared();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        if (cell <= 0) return;
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, pathPaint);
        }
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float x = centerX(c);
                float y = centerY(r);
                canvas.drawCircle(x, y, cell * 0.22f, ringPaint);
                dotPaint.setColor(selected[r][c] ? pathPaint.getColor() : Color.WHITE);
                canvas.drawCircle(x, y, cell * (selected[r][c] ? 0.14f : 0.09f), dotPaint);
            }
        }
    }
}
