package com.common.android.base.monitor;

import android.os.Bundle;

/**
 * Extra work of a mediation SDK's start, done by one subclass per network.
 */
public abstract class MkBaseMediationSDKInitUtil {

    public abstract void handleExtraWork(Bundle extras);

    public abstract void initAdNetworkExtraBundle();

    public abstract void checkMediationSDKInitializerStatus();

    public abstract void endWaitingAdMediationSDKInit();

    public abstract void waitingAdMediationSDKInit();
}
