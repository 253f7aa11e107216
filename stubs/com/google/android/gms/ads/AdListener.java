// Stand-in for Google Mobile Ads' ad listener: the callbacks that the activities override.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
