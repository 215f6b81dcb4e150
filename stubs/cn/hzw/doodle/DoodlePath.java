// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: a stroke kept as an
// item, with the pen, shape, colour and size it was drawn with.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;

public class DoodlePath implements IDoodleItem {

    private final IDoodlePen mPen;
    private final DoodleShape mShape;
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private float mLastX, mLastY;

    /**
     * Starts at (x, y) in bitmap coordinates. The size is kept in bitmap pixels, so the stroke
     * looks as wide as the pen was on screen.
     */
    public DoodlePath(IDoodle doodle, float x, float y) {
        mPen = doodle.getPen().copy();
        mShape = doodle.getShape();
        mPen.config(this, mPaint);
        mPaint.setColor(doodle.getColor().getColor());
        mPaint.setStrokeWidth(doodle.getSize() / doodle.getDoodleScale());
        mPath.moveTo(x, y);
        mLastX = x;
        mLastY = y;
    }

    public void lineTo(float x, float y) {
        if (x == mLastX && y == mLastY) {
            // a zero-length segment, so a tap leaves a dot
            mPath.lineTo(x, y);
        } else {
            mShape.lineTo(mPath, mLastX, mLastY, x, y);
        }
        mLastX = x;
        mLastY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }
}
