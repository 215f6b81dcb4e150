// Stand-in for cesards' CropImageView (no reachable registry serves it): an ImageView that, each
// time its frame is set, scales the drawable to cover the whole view and centres it, cropping the rest.
package com.cesards.cropimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The constructors read no crop type from the attributes, so every image is centred, whereas the
 * library lets its crop attribute align the image to an edge or corner.
 */
public class CropImageView extends ImageView {
    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float vw = r - l - getPaddingLeft() - getPaddingRight(), vh = b - t - getPaddingTop() - getPaddingBottom();
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float scale = Math.max(vw / dw, vh / dh);
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            m.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
            setImageMatrix(m);
        }
        return changed;
    }
}
