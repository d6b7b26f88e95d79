package com.meltador.android.util;

import android.graphics.Point;

/**
 * Screen figures the chat screen's emoji panel sizes itself by. MeltadorApp fills density and
 * displaySize (in pixels) at start and on every configuration change; the chat screen writes
 * statusBarHeight.
 */
public class AndroidUtilities {

    public static float density = 1;
    public static Point displaySize = new Point();
    public static int statusBarHeight = 0;

    /** Density-independent pixels to pixels, rounded up. */
    public static int dp(float value) {
        return (int) Math.ceil(density * value);
    }
}
