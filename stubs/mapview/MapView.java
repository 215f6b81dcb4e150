// Stand-in for a map renderer (none is served here): a plain placeholder of the area around a
// centre point, a grid with the centre's coordinates and a marker on it. A drag pans the map, a tap
// moves the centre to the tapped point; the snapshot is the same drawing as a Bitmap.
package mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Locale;

public class MapView extends View {
    /** Degrees of latitude or longitude per pixel: about 2 m, a building site fills the screen. */
    private static final double DEGREES_PER_PIXEL = 0.00002;
    private static final int GRID = 100, SNAPSHOT_WIDTH = 640, SNAPSHOT_HEIGHT = 480;

    public interface OnMoveListener {
        void onMove(double latitude, double longitude);
    }

    private final Paint grid = new Paint(), marker = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double latitude, longitude;
    private float downX, downY, lastX, lastY;
    private boolean dragged;
    private OnMoveListener listener;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid.setColor(Color.rgb(176, 190, 197));
        grid.setStrokeWidth(2);
        marker.setColor(Color.rgb(198, 40, 40));
        text.setColor(Color.rgb(33, 33, 33));
        text.setTextSize(32);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    public void setCenter(double latitude, double longitude) {
        this.latitude = Math.max(-85, Math.min(85, latitude));
        this.longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude + 180) % 360 + 360) % 360 - 180;
        invalidate();
        if (listener != null) listener.onMove(this.latitude, this.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The area as shown, or at 640x480 while the view has no size yet. */
    public Bitmap getSnapshot() {
        int w = getWidth() > 0 ? getWidth() : SNAPSHOT_WIDTH, h = getHeight() > 0 ? getHeight() : SNAPSHOT_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        paint(new Canvas(bitmap), w, h);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint(canvas, getWidth(), getHeight());
    }

    private void paint(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(236, 239, 241));
        // Grid lines are fixed to the coordinates, so they move with the map.
        double left = longitude / DEGREES_PER_PIXEL - w / 2.0, top = -latitude / DEGREES_PER_PIXEL - h / 2.0;
        for (float x = (float) (GRID - ((left % GRID) + GRID) % GRID); x < w; x += GRID) canvas.drawLine(x, 0, x, h, grid);
        for (float y = (float) (GRID - ((top % GRID) + GRID) % GRID); y < h; y += GRID) canvas.drawLine(0, y, w, y, grid);
        canvas.drawCircle(w / 2f, h / 2f, 12, marker);
        canvas.drawText(String.format(Locale.ROOT, "%.6f, %.6f", latitude, longitude), 16, h - 16, text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragged) {
                    setCenter(latitude + (event.getY() - lastY) * DEGREES_PER_PIXEL, longitude - (event.getX() - lastX) * DEGREES_PER_PIXEL);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    setCenter(latitude - (event.getY() - getHeight() / 2f) * DEGREES_PER_PIXEL, longitude + (event.getX() - getWidth() / 2f) * DEGREES_PER_PIXEL);
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
