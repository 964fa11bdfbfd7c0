package com.common.android.utils.amz;

/**
 * Base of the loaders that ask Amazon APS for a bid on one slot.
 */
public abstract class AmzApsAdLoader {
    protected static final String TAG = "AmzApsAdLoader";

    private final String slotId;

    public AmzApsAdLoader(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public abstract void onAmzApsLoadAd(AmzAdLoaderListener listener);
}
