// Stand-in for Inverce Mod's Screen (not served): density conversion for the current context.
package com.inverce.mod.core;

public final class Screen {
    private Screen() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * IM.context().getResources().getDisplayMetrics().density);
    }
}
