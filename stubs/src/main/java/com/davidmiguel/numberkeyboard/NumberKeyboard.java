// Stand-in for com.davidmiguel.numberkeyboard.NumberKeyboard (a library Maven Central does not
// serve), written from the app's callers: a grid of digit keys 1-9 and 0 with a left and a right
// (backspace) aux key, reporting clicks to its NumberKeyboardListener.
package com.davidmiguel.numberkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberKeyboard extends LinearLayout {

    private NumberKeyboardListener listener;
    private TextView rightAuxKey;

    /**
     * The library styles its keys from XML attributes such as keyboard type, key size, backgrounds
     * and aux icons; this stub ignores attrs and always uses the fixed sizes and colours set in
     * createKey.
     */
    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {-1, 0, -2}};
        for (int[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (final int key : row) {
                TextView view = createKey(context, key);
                if (key == -1) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onLeftAuxButtonClicked();
                        }
                    });
                } else if (key == -2) {
                    rightAuxKey = view;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onRightAuxButtonClicked();
                        }
                    });
                } else {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onNumberClicked(key);
                        }
                    });
                }
                line.addView(view);
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView createKey(Context context, int key) {
        float density = getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, key >= 0 ? 26 : 16);
        view.setText(key >= 0 ? String.valueOf(key) : (key == -2 ? "DEL" : ""));
        if (key != -1) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(0x66000000);
            background.setCornerRadius(12 * density);
            view.setBackground(background);
        }
        int margin = (int) (6 * density);
        LayoutParams params = new LayoutParams(0, (int) (56 * density), 1f);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        return view;
    }

    public void setListener(NumberKeyboardListener listener) {
        this.listener = listener;
    }

    public void setRightAuxButtonBackground(int resId) {
        rightAuxKey.setBackgroundResource(resId);
    }
}
