/*
 * Paints a thick arc of just over a half circle, shaded with a radial gradient, behind a ring of
 * items. The circle is centred on the left edge of the bounds, or on the right edge when right
 * aligned. Its rect and gradient are computed lazily in draw and cached, and onBoundsChange clears
 * both so the next draw rebuilds them for the new size. The stroke is as wide as one item plus the
 * extra padding.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ArcDrawable extends Drawable {
    boolean rightAligned;
    float itemWidth;
    int startColor;
    int middleColor;
    int endColor;
    Paint paint;
    RectF arcRect;
    float extraPadding;

    RadialGradient gradient;

    public ArcDrawable(boolean rightAligned, float itemWidth, float extraPadding, int startColor, int middleColor, int endColor) {
        this.rightAligned = rightAligned;
        this.itemWidth = itemWidth;
        this.extraPadding = extraPadding;

        this.startColor = startColor;
        this.middleColor = middleColor;
        this.endColor = endColor;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(itemWidth + extraPadding);
        arcRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!rightAligned) {
            // The rect and gradient are built on the first draw after the bounds are set, while
            // arcRect is still empty, and reused afterwards.
            if (arcRect.isEmpty()) {
                // The rect reaches one bounds width to the left of the bounds, so its centre lies
                // on the left edge and its radius equals the bounds width; bounds 200 wide give a
                // rect 400 wide.
                arcRect.set(getBounds().left - (getBounds().right - getBounds().left), getBounds().top, getBounds().right, getBounds().bottom);

                if (gradient == null) {
                    float diameter = arcRect.width();
                    float radius = diameter / 2;
                    // Gradient stops run from the inner edge of the band out to the rim: width
                    // 200, item 40 and padding 10 give radius 200, start 150/200 = 0.75 and middle
                    // 0.875.
                    float start = (radius - itemWidth - extraPadding) / radius;
                    float middle = (start + 1) / 2;
                    gradient = new RadialGradient(arcRect.centerX(), arcRect.centerY(), radius, new int[]{startColor, middleColor, endColor}, new float[]{start, middle, 1.0f}, Shader.TileMode.MIRROR);
                    paint.setShader(gradient);
                }

                // Insetting by half an item width pulls the stroke's centre line inside the rim of
                // the circle.
                arcRect.inset(itemWidth / 2, itemWidth / 2);
            }

            // Arc drawn from 95 to -95 degrees w.r.t axis
            canvas.drawArc(arcRect, 95, -190, false, paint);
        } else {
            if (arcRect.isEmpty()) {
                // Mirror of the left case: the rect extends one width past the right edge, so the
                // centre sits on the right edge.
                arcRect.set(getBounds().left, getBounds().top, getBounds().right + (getBounds().right - getBounds().left), getBounds().bottom);
                if (gradient == null) {
                    float diameter = arcRect.width();
                    float radius = diameter / 2;
                    float start = (radius - itemWidth - extraPadding) / radius;
                    float middle = (start + 1) / 2;
                    gradient = new RadialGradient(arcRect.centerX(), arcRect.centerY(), radius, new int[]{startColor, middleColor, endColor}, new float[]{start, middle, 1.0f}, Shader.TileMode.MIRROR);
                    paint.setShader(gradient);
                }

                arcRect.inset(itemWidth / 2, itemWidth / 2);
            }
            // Arc drawn from 85 to 275 degrees w.r.t axis
            canvas.drawArc(arcRect, 85, 190, false, paint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        arcRect.setEmpty();
        gradient = null;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
