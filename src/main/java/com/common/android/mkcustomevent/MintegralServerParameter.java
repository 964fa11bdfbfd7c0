package com.common.android.mkcustomevent;

import android.text.TextUtils;

import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.utils.AppUtils;

/**
 * The Mintegral custom event's "parameter" server value: a JSON object with appId, appKey, unitId
 * and placementId.
 */
public class MintegralServerParameter {
    private String appId;
    private String appKey;
    private String unitId;
    private String placementId;

    /**
     * The app id comes back as "appId-appKey", the form MkMintegralPlugin splits. Null for text
     * that is not such an object or lacks appId, appKey or unitId.
     */
    public static AdUnitConfig parseFromServerParameter(String serverParameter) {
        MintegralServerParameter parameter = AppUtils.fromJson(serverParameter, MintegralServerParameter.class);
        if (parameter == null || TextUtils.isEmpty(parameter.appId) || TextUtils.isEmpty(parameter.appKey)
                || TextUtils.isEmpty(parameter.unitId)) {
            return null;
        }
        AdUnitConfig config = new AdUnitConfig();
        config.setAppId(parameter.appId + "-" + parameter.appKey);
        config.setAdSlot(parameter.unitId);
        config.setAdUnit(parameter.placementId);
        return config;
    }
}
