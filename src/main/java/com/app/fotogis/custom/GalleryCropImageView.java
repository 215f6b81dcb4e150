/*
 * CropImageView for the gallery that refuses layout frames until a drawable has been set; its four
 * constructors pass straight through to the parent.
 */
package com.app.fotogis.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.cesards.cropimageview.CropImageView;

//for adding crop image view to gallery
public class GalleryCropImageView extends CropImageView {
    public GalleryCropImageView(Context context) {
        super(context);
    }

    public GalleryCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GalleryCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        //if bitmap not loaded yet, skip setting the frame
        if(getDrawable()==null)
            return false;
        // With a drawable present the frame goes to CropImageView as usual. Before that, returning
        // false reports the frame as unchanged.
        return super.setFrame(l,t,r,b);
    }
}
