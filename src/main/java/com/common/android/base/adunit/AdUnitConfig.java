/*
 * Holds the settings of one ad unit: vendor and adapter class names, app id, unit and slot
 * strings, and three boolean flags. An instance can be filled by the four-argument constructor, by
 * setters, or through Builder, whose setters write into a single instance and return the builder
 * for chaining.
 */
package com.common.android.base.adunit;

public class AdUnitConfig {

    private String adVendorName;
    private String adapterClassName;
    private String appId;
    private String adUnit;
    private String adSlot;
    /**
     * All three flags start false, so any flag never set reads as false.
     */
    private boolean bFullScreenAd = false;
    private boolean bRewardAd = false;
    private boolean bSupportAmazonAps = false;

    public AdUnitConfig() {
        super();
    }

    /**
     * Leaves adVendorName null and all three flags false.
     */
    public AdUnitConfig(String appId, String adUnit, String adSlot, String adapterClassName) {
        this.appId = appId;
        this.adUnit = adUnit;
        this.adSlot = adSlot;
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public void setAdapterClassName(String adapterName) {
        this.adapterClassName = adapterName;
    }

    public String getAdVendorName() {
        return adVendorName;
    }

    public void setAdVendorName(String name) {
        this.adVendorName = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    public boolean isFullScreenAd() {
        return bFullScreenAd;
    }

    public void setIsFullScreenAd(boolean bFullScreenAd) {
        this.bFullScreenAd = bFullScreenAd;
    }

    public boolean isRewardAd() {
        return bRewardAd;
    }

    public void setIsRewardAd(boolean bRewardAd) {
        this.bRewardAd = bRewardAd;
    }

    public boolean isSupportAmazonAps() {
        return bSupportAmazonAps;
    }

    public void setSupportAmazonAps(boolean support) {
        this.bSupportAmazonAps = support;
    }

    /**
     * Wraps the one AdUnitConfig created in its constructor, and every setter writes straight into
     * it.
     */
    public static class Builder {
        private AdUnitConfig config;

        public Builder() {
            config = new AdUnitConfig();
        }

        public Builder setAppId(String appId) {
            config.setAppId(appId);
            return this;
        }

        public Builder setAdUnit(String adUnit) {
            config.setAdUnit(adUnit);
            return this;
        }

        public Builder setAdSlot(String adSlot) {
            config.setAdSlot(adSlot);
            return this;
        }

        public Builder setAdVendorName(String vendorName) {
            config.setAdVendorName(vendorName);
            return this;
        }

        public Builder setAdapterClassName(String adapterName) {
            config.setAdapterClassName(adapterName);
            return this;
        }

        public Builder setIsRewardAd(boolean bReward) {
            config.setIsRewardAd(bReward);
            return this;
        }

        public Builder setIsFullScreenAd(boolean bFullScreen) {
            config.setIsFullScreenAd(bFullScreen);

            return this;
        }

        public Builder setSupportAmazonAps(boolean support) {
            config.setSupportAmazonAps(support);
            return this;
        }

        /**
         * Returns that same instance rather than a copy. A Builder setter called after build()
         * therefore changes the config already handed out, and a second build() returns the same
         * object.
         */
        public AdUnitConfig build() {
            return config;
        }
    }
}
