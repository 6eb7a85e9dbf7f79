/*
 * Draws a two-stroke tick as a path whose drawn length is progress times the total length of both
 * legs, rebuilt from the view's size on every draw. startTickAnim resets progress to 0 and runs an
 * Animation whose applyTransformation writes the interpolated time into progress and invalidates.
 * Each frame onDraw then rebuilds the partial path. When no animation has run, progress stays 1
 * and the full tick shows.
 */
package com.pritalia.shareapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Draws the check mark of the transfer success screen. startTickAnim draws it stroke by stroke,
 * the short leg first, and tells the listener when the tick is complete.
 */
public class SuccessTickView extends View {
    /**
     * In milliseconds, the unit Animation.setDuration takes.
     */
    private static final long TICK_DURATION = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused and reset on every draw so onDraw allocates nothing.
     */
    private final Path path = new Path();
    // 0 = nothing drawn, 1 = whole tick drawn.
    private float progress = 1f;

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFA5DC86);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void startTickAnim(Animation.AnimationListener listener) {
        // Reset before starting so any draw before the first animation step shows an empty tick.
        progress = 0f;
        Animation tickAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Goes from 0 to 1 over the duration; progress keeps its last value once the
                // animation ends.
                progress = interpolatedTime;
                invalidate();
            }
        };
        tickAnimation.setDuration(TICK_DURATION);
        tickAnimation.setAnimationListener(listener);
        startAnimation(tickAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The stroke scales with the smaller side: a 120x96 view gets an 8 px stroke.
        paint.setStrokeWidth(Math.min(w, h) / 12f);

        // The tick runs from (x0, y0) down to the corner (x1, y1) and up to (x2, y2).
        float x0 = w * 0.25f, y0 = h * 0.52f;
        float x1 = w * 0.42f, y1 = h * 0.68f;
        float x2 = w * 0.75f, y2 = h * 0.34f;
        float shortLeg = (float) Math.hypot(x1 - x0, y1 - y0);
        float longLeg = (float) Math.hypot(x2 - x1, y2 - y1);
        // On a 100x100 view the legs are about 23.3 and 47.4, 70.7 in total. At progress 0.5 the
        // drawn length is 35.4, which is 12.0 past the corner.
        float drawn = progress * (shortLeg + longLeg);

        path.reset();
        path.moveTo(x0, y0);
        if (drawn <= shortLeg) {
            // Guards against dividing by zero on a zero-size view.
            float f = shortLeg == 0 ? 0 : drawn / shortLeg;
            path.lineTo(x0 + (x1 - x0) * f, y0 + (y1 - y0) * f);
        } else {
            // longLeg is positive here, since drawn has passed shortLeg.
            float f = (drawn - shortLeg) / longLeg;
            path.lineTo(x1, y1);
            path.lineTo(x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
        }
        canvas.drawPath(path, paint);
    }
}
