// Stand-in for the Mintegral SDK's banner size (an ad service, not rebuilt here).
package com.mbridge.msdk.out;

public class BannerSize {
    private final int width;
    private final int height;

    /** The kind of size is taken as given; the stand-in keeps only the width and height in dp. */
    public BannerSize(int type, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
