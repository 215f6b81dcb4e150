/*
 * A Glide transformation that scales a bitmap to cover the requested size, then shifts it so that
 * the chosen fractions decide which part of the overflow stays visible. Glide's caches identify it
 * through equals, hashCode and updateDiskCacheKey, and all three depend only on the two fractions,
 * so crops at different positions get separate cache entries.
 */
package com.app.fotogis.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales the image to fill the target like a centre crop, but keeps the part at the given relative
 * position: 0 is the left or top edge, 1 the right or bottom edge. (0, 1) keeps the bottom left
 * corner, where the date is imprinted.
 */
public class PositionedCrop extends BitmapTransformation {

    /**
     * A fixed identifier mixed into the hash and into the disk cache key.
     */
    private static final String ID = "com.app.fotogis.custom.PositionedCrop";

    private final float xPercentage;
    private final float yPercentage;

    public PositionedCrop(Context context, float xPercentage, float yPercentage) {
        this.xPercentage = xPercentage;
        this.yPercentage = yPercentage;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // When the size already matches, the input is returned unchanged, with no pooled copy.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        // The larger ratio makes the scaled image cover both dimensions. For a 400x300 source into
        // 100x100, max(0.25, 0.333) is 0.333, so the image becomes about 133x100.
        float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        // The overflow is zero or negative. In the example, a fraction of 0 shifts nothing and
        // keeps the left edge, while 1 moves the image left by the whole 33 px and keeps the right
        // edge.
        float dx = (outWidth - toTransform.getWidth() * scale) * xPercentage;
        float dy = (outHeight - toTransform.getHeight() * scale) * yPercentage;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));

        // A source with no known config is drawn into ARGB_8888.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        // The pooled bitmap may be a reused one, so it takes its alpha setting from the source.
        TransformationUtils.setAlpha(toTransform, result);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, matrix, new Paint(TransformationUtils.PAINT_FLAGS));
        // Detaches the canvas from the result before the result is returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PositionedCrop
                && ((PositionedCrop) o).xPercentage == xPercentage
                && ((PositionedCrop) o).yPercentage == yPercentage;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * Float.floatToIntBits(xPercentage) + 961 * Float.floatToIntBits(yPercentage);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Eight bytes, holding the two fractions as floats, so each position pair gets its own
        // disk cache entry.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(xPercentage).putFloat(yPercentage).array());
    }
}
