// Stand-in for the IronSource SDK's banner view (an ad network service, not rebuilt here): a
// FrameLayout of a given size that holds the loaded banner and one listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public ISBannerSize getSize() {
        return size;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void removeBannerListener() {
        bannerListener = null;
    }

    /** Puts a loaded banner of this layout's size (in dp) into it. */
    void fill() {
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        addView(new View(getContext()), new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
    }

    BannerListener getBannerListener() {
        return bannerListener;
    }
}
