/*
 * Converts the current time into an x position on an EPG timeline running from startPeriod to
 * endPeriod, clamped to 0 … width - 1 and then shifted right by leftPart.
 */
package com.tordanor.android.stb.ui.tv.epg.indicator;

import android.util.Log;

import com.tordanor.android.core.utils.DateFormatUtils;

public class EpgIndicatorCalcUtil {

    public static float calculateIndicatorX(float width, long startPeriod, long endPeriod, float leftPart) {
        float indIconX;
        long now = System.currentTimeMillis() - startPeriod;
        long end = endPeriod - startPeriod;

        if (now < 0) {
            indIconX = 0;
        } else if (now > end) {
            indIconX = width - 1;
        } else {
            // Example: a quarter of the way through the period with width 400 gives 0.25 * 400 =
            // 100.
            indIconX = now / (float) end * width;
        }

        indIconX += leftPart;

        Log.d("EPGInd", " indIconX=" + indIconX + " width " + width + " now " + now + " end " + end + " leftPart " + leftPart + " " + DateFormatUtils.formProgrammeTimeString(System.currentTimeMillis()));

        return indIconX;
    }
}
