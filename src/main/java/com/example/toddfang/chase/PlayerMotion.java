/*
 * Angle helper for motion code: folds a difference of headings, in degrees, into -180..180 so
 * its size is the real turn between them.
 */
package com.example.toddfang.chase;

import net.minecraft.util.Mth;

/** Small motion arithmetic shared with Todd's gait. */
public final class PlayerMotion {
    private PlayerMotion() {}

    /** {@code degrees} wrapped into [-180, 180). */
    public static float wrap(float degrees) {
        return Mth.wrapDegrees(degrees);
    }
}
