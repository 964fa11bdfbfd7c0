// Stand-in for the Unity Ads web view (an ad network, not rebuilt here): a plain android WebView.
package com.unity3d.services.core.webview;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
