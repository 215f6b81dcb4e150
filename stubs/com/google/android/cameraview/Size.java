// Stand-in for the camera view module's Size (a device library not served anywhere): a picture
// size, written "WxH".
package com.google.android.cameraview;

public final class Size implements Comparable<Size> {
    private final int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int compareTo(Size o) {
        return Long.compare((long) width * height, (long) o.width * o.height);
    }
}
