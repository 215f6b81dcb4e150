// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: a plain colour for pens.
package cn.hzw.doodle;

public class DoodleColor {

    private final int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
