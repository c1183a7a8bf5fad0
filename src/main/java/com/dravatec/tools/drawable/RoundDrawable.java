/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle. onBoundsChange rescales the
 * shader so the whole bitmap stretches over the bounds, ignoring its aspect ratio, and draw fills
 * mRect with mRadius corners. Alpha and color filter go on the one Paint, and setRadius, setAlpha
 * and setColorFilter each ask for a redraw.
 */
package com.dravatec.tools.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched to the bounds with rounded corners.
 */
public class RoundDrawable extends Drawable {
    private Bitmap mBitmap;
    private Resources mResources;
    private BitmapShader mShader;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private float mRadius;

    public RoundDrawable(Resources res, Bitmap bitmap) {
        mResources = res;
        mBitmap = bitmap;
        // CLAMP repeats edge pixels outside the bitmap; the scale set in onBoundsChange makes the
        // bitmap cover the bounds exactly.
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mRect.set(bounds);
        Matrix matrix = new Matrix();
        // Width and height scale separately with float division; e.g. a 100x50 bitmap in 200x200
        // bounds scales by 2 across and 4 down.
        matrix.setScale(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
        // Translating after scaling puts the bitmap's corner at the bounds' left-top instead of
        // the canvas origin.
        matrix.postTranslate(mRect.left, mRect.top);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The bitmap's size converted from its own density to the screen's.
        return mBitmap.getScaledWidth(mResources.getDisplayMetrics());
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getScaledHeight(mResources.getDisplayMetrics());
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
