package com.bratavio.shimmerview;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can carry a moving light band (the "slide to dismiss" hint of the charging
 * screen). ShimmerAnimator moves the band; without it the text draws plainly.
 */
public class ShimmerTextView extends TextView {

    private LinearGradient gradient;
    private final Matrix gradientMatrix = new Matrix();

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns the band on: the text colour with a white band the width of the view. */
    void startShimmer() {
        int width = Math.max(1, getWidth());
        int base = getCurrentTextColor();
        gradient = new LinearGradient(-width, 0, 0, 0, new int[]{base, 0xFFFFFFFF, base},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
        setShimmerPosition(0f);
    }

    /** Moves the band: 0 is left of the text, 1 is past its right edge. */
    void setShimmerPosition(float fraction) {
        if (gradient == null) {
            return;
        }
        gradientMatrix.setTranslate(fraction * 2 * Math.max(1, getWidth()), 0);
        gradient.setLocalMatrix(gradientMatrix);
        invalidate();
    }

    /** Removes the band; the text draws in its own colour again. */
    void stopShimmer() {
        gradient = null;
        getPaint().setShader(null);
        invalidate();
    }
}
