// Stand-in for the AdColony SDK's banner view: a FrameLayout holding one content view of the requested size.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context, AdColonyAdSize size) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        addView(new FrameLayout(context), new FrameLayout.LayoutParams(
                Math.round(size.width * density), Math.round(size.height * density)));
    }

    /** Drops the content view. */
    public void destroy() {
        removeAllViews();
    }
}
