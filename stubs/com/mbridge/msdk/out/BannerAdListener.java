// Stand-in for the Mintegral SDK's banner listener (an ad service, not rebuilt here).
package com.mbridge.msdk.out;

public interface BannerAdListener {
    void onLoadFailed(MBridgeIds ids, String errorMsg);

    void onLoadSuccessed(MBridgeIds ids);

    void onLogImpression(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void closeFullScreen(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);
}
