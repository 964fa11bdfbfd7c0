// Stand-in for the IronSource SDK's integration check (an ad network service, not rebuilt here): it only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "validateIntegration for " + activity.getClass().getName());
    }
}
