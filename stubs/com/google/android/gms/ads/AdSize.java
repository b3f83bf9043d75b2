// Plain stand-in for the Google Mobile Ads SDK's AdSize (ad services are not rebuilt).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * BANNER has no size in this stub, whereas the SDK's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
