package com.common.android.beans;

import java.util.Map;

/**
 * The JSON kept in the "common_key" file.
 */
public class CommonKeyBean {

    private Map<String, String> commonKeyExtra;

    /**
     * "" where there is no value for the key.
     */
    public String getExtraDataByKey(String key) {
        if (commonKeyExtra != null && commonKeyExtra.get(key) != null) {
            return commonKeyExtra.get(key);
        }
        return "";
    }
}
