// Stand-in for Google Mobile Ads' AdSize: no ad service is rebuilt here.
package com.google.android.gms.ads;

/**
 * SMART_BANNER keeps 50 dp here; real smart banners vary with screen height.
 */
public final class AdSize {

    /** As wide as the screen, with the usual banner height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp, heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
