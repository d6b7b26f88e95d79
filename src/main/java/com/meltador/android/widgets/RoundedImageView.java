/*
 * onDraw turns whatever drawable the view holds into a bitmap, builds a matrix that scales and
 * centres that bitmap, and paints a circle through a BitmapShader using the matrix, so only the
 * circle's pixels are drawn. The paint and matrix are fields reused on every frame, while a new
 * shader is created on each draw.
 */
package com.meltador.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that draws its picture as a circle: the picture is scaled to cover the
 * view's square (center crop) and everything outside the inscribed circle is left out.
 */
public class RoundedImageView extends NetworkImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, or no room inside the padding, the picture is skipped entirely.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        float size = Math.min(width, height);
        // The bitmap's shorter side is matched to the circle's diameter, so the longer side
        // overflows and is cropped. For example, a 200x100 bitmap in a 50x50 view gets scale 0.5,
        // becoming 100x50 with 25 px cut off on each side.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        matrix.setScale(scale, scale);
        // The scaled bitmap is shifted so that its centre lies on the circle's centre (cx, cy).
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats edge pixels outside the bitmap; because the scale covers the whole square,
        // the circle stays within the bitmap anyway.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, size / 2f, paint);
    }

    /** The drawable's own bitmap, or the drawable painted into a bitmap of the view's size. */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable's own bounds are saved and restored around drawing at the view's size, so
        // its layout elsewhere is unchanged; a drawable that is not a bitmap gets a fresh bitmap
        // on every draw.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
