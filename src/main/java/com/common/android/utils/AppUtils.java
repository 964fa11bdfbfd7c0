package com.common.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AppUtils {

    private static boolean sIsDebug = false;

    /**
     * Keeps whether the app is debuggable, as read from its ApplicationInfo.
     */
    public static void syncIsDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        sIsDebug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    /**
     * Null when the text does not parse.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            TLog.e("AppUtils", "fromJson: " + e.getMessage());
            return null;
        }
    }

    /**
     * A screen of size large or more counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * {width, height} in dp of a 728x90 banner, scaled down with its ratio kept where the screen
     * is narrower than 728 dp.
     */
    public static int[] getAdjustBannerSize4Tablet(Context context) {
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        if (screenWidthDp > 0 && screenWidthDp < 728) {
            return new int[]{screenWidthDp, screenWidthDp * 90 / 728};
        }
        return new int[]{728, 90};
    }
}
