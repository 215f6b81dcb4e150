// Stand-in for the camera view module's AspectRatio (a device library not served anywhere):
// a width:height ratio in lowest terms.
package com.google.android.cameraview;

public final class AspectRatio implements Comparable<AspectRatio> {
    final int x, y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Each call builds a new object, where the library hands back one cached instance per ratio,
     * so compare ratios with equals, never with ==.
     */
    public static AspectRatio of(int x, int y) {
        int a = Math.abs(x), b = Math.abs(y);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a == 0 ? new AspectRatio(x, y) : new AspectRatio(x / a, y / a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }

    @Override
    public int compareTo(AspectRatio o) {
        return Long.compare((long) x * o.y, (long) o.x * y);
    }
}
