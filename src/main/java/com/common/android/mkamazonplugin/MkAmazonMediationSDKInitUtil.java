package com.common.android.mkamazonplugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.amz.AmzApsAdLoader;
import com.common.android.utils.amz.AmzApsUtil;

/*
    Handles Aps actions passed in the extra bundle: SDK initialization and ad loader creation.
 */
public class MkAmazonMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {

    /*
        added some extra work you want to do in aps sdk initialization
     */
    @Override
    public void handleExtraWork(Bundle extras) {
        // Null extras do nothing.
        if(null != extras){
            // Main Process to initialize aps ad sdk
            int nAction = extras.getInt("ACTION");
            if(nAction == AmzApsUtil.ACTION_INIT_SDK){

                // APP_ID is passed to AdRegistration as read, even when null.
                String sAppId = extras.getString("APP_ID");
                // initialize
                Activity _activity = CustomActivityManager.getInstance().getMainActivity();
                // With no main activity, the init action is dropped and no retry is made here.
                if(_activity != null){
                    AdRegistration.getInstance(sAppId, _activity);
                    // Declares MAX as the mediating network for APS bids.
                    AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                    AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

                    // Testing and logging both follow the app's debug flag.
                    AdRegistration.enableTesting(AppUtils.isDebug());
                    AdRegistration.enableLogging(AppUtils.isDebug());
                }
            }

            // Main Process to create an ad loader for the slot
            if(nAction == AmzApsUtil.ACTION_CREATE_LOADER){
                int nAdType = extras.getInt("AD_TYPE");
                String sSlotId = extras.getString("AD_SLOT");
                // An empty or missing slot registers no loader.
                if(TextUtils.isEmpty(sSlotId)){
                    return;
                }

                // 11 = banner, 12 = interstitial, 13 = video
                switch (nAdType){
                    case 11:{
                        AmzApsAdLoader oLoader = new AmzApsBannerLoader(sSlotId);
                        // Loaders are registered under their slot id, one per ad type case.
                        AmzApsUtil.addAmzApsAdLoader(sSlotId, oLoader);
                        break;
                    }
                    case 12:{
                        AmzApsAdLoader oLoader = new AmzApsInterstitialLoader(sSlotId);
                        AmzApsUtil.addAmzApsAdLoader(sSlotId, oLoader);
                        break;
                    }
                    case 13:{
                        AmzApsAdLoader oLoader = new AmzApsVideoLoader(sSlotId);
                        AmzApsUtil.addAmzApsAdLoader(sSlotId, oLoader);
                        break;
                    }
                    // Any type other than 11, 12 or 13 registers nothing.
                    default: {
                        break;
                    }
                }

            }
        }
    }

    /*
        does other things you want to do before initializing aps ad sdk
     */
    @Override
    public void initAdNetworkExtraBundle() {

    }

    @Override
    public void checkMediationSDKInitializerStatus() {

    }

    /*
        do other things you want to do when ad network sdk initialization finished
     */
    @Override
    public void endWaitingAdMediationSDKInit() {

    }

    /*
        does other things you want to do before ad network sdk initialization finished
     */
    @Override
    public void waitingAdMediationSDKInit() {

    }
}
