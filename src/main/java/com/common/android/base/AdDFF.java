/*
 * Holds one process-wide child-directed tag and one maximum ad content rating. The Gson serialized
 * names on the two fields let them map from a JSON config. Setters store any value. The getters
 * check the stored value on every read and fall back when it is not recognized. isDesignForFamily
 * combines both raw fields without going through the getters.
 */
package com.common.android.base;

import android.text.TextUtils;

import com.common.android.utils.TLog;
import com.google.gson.annotations.SerializedName;

/**
 * 儿童定向与年龄分级
 */

public class AdDFF {
    public static int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0; //不是儿童定向广告
    public static int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;  //是儿童定向广告
    public static String MAX_AD_CONTENT_RATING_G = "G"; // 适合全年龄段的内容
    public static String MAX_AD_CONTENT_RATING_PG = "PG"; // 适合家长指导常规内容
    public static String MAX_AD_CONTENT_RATING_T = "T"; // 设计为青少年，部分内容不适合18以下
    public static String MAX_AD_CONTENT_RATING_MA = "MA"; // 面向成熟的受众，此类内容可能包括暴力、性或成人主题

    private static AdDFF instance;

    /**
     * 当前内容分级设定，默认每个app出厂的默认设定
     * 可选分级包括：
     * MAX_AD_CONTENT_RATING_G // 适合全年龄段的内容
     * MAX_AD_CONTENT_RATING_PG // 适合家长指导常规内容
     * MAX_AD_CONTENT_RATING_T // 设计为青少年，部分内容不适合18以下
     * MAX_AD_CONTENT_RATING_MA // 面向成熟的受众，此类内容可能包括暴力、性或成人主题
     */

    @SerializedName("Max_Ad_Content_Rating")
    private String maxAdContentRating = MAX_AD_CONTENT_RATING_T;

    /**
     * 儿童定向广告设置状态，默认每个app出厂的默认设定
     * 有效设置包括：
     * TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE // 非儿童相关广告
     * TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE // 儿童相关广告
     */

    @SerializedName("Tag_For_Child_Directed_Treatment")
    private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static AdDFF getInstance() {
        if (instance == null) {
            synchronized (AdDFF.class) {
                if (instance == null) {
                    instance = new AdDFF();
                }
            }
        }
        return instance;
    }

    /**
     * Matching ignores case and the result is upper case, so a stored "pg" returns "PG". Any other
     * text, such as "X", logs an error and returns "G". An empty or null value does the same.
     * Callers therefore always receive one of the four rating constants.
     */
    public String getMaxAdContentRating() {
        if (!TextUtils.isEmpty(maxAdContentRating)) {
            if (maxAdContentRating.toUpperCase().equals(AdDFF.MAX_AD_CONTENT_RATING_G)
                    || maxAdContentRating.toUpperCase().equals(AdDFF.MAX_AD_CONTENT_RATING_PG)
                    || maxAdContentRating.toUpperCase().equals(AdDFF.MAX_AD_CONTENT_RATING_T)
                    || maxAdContentRating.toUpperCase().equals(AdDFF.MAX_AD_CONTENT_RATING_MA)) {
                return maxAdContentRating.toUpperCase();
            } else {
                TLog.e("AdDFF", "maxAdContentRating is an illegal value, force to set: MAX_AD_CONTENT_RATING_G");
                return AdDFF.MAX_AD_CONTENT_RATING_G;
            }
        } else {
            TLog.e("AdDFF", "maxAdContentRating is null, force to set: MAX_AD_CONTENT_RATING_G");
            return AdDFF.MAX_AD_CONTENT_RATING_G;
        }
    }

    /**
     * No check happens here, so an unrecognized value stays stored. getMaxAdContentRating only
     * replaces it on read, and isDesignForFamily compares the raw value.
     */
    public void setMaxAdContentRating(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    /**
     * The values 0, 1 and -1 pass through unchanged, so callers must handle -1 as well as the two
     * named constants. Any other value, such as 5, is logged and reported as 1.
     */
    public int getTagForChildDirectedTreatment() {
        if (this.tagForChildDirectedTreatment == AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                || this.tagForChildDirectedTreatment == AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                || this.tagForChildDirectedTreatment == -1) {
            return this.tagForChildDirectedTreatment;
        } else {
            TLog.e("AdDFF", "tagForChildDirectedTreatment is an illegal value, force to set: TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE");
            return AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
        }
    }

    /**
     * The value is stored as given; the range check happens only in
     * getTagForChildDirectedTreatment.
     */
    public void setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    /**
     * 是否面向家庭
     */
    public boolean isDesignForFamily() {
        // Reads the raw fields rather than the getters, so the comparison is case-sensitive: a
        // stored "g" does not count as "G" here, though the getter would return "G". A null
        // rating does not count either.
        return this.tagForChildDirectedTreatment == AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE &&
                AdDFF.MAX_AD_CONTENT_RATING_G.equals(this.maxAdContentRating);
    }
}
