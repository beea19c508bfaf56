/*
 * Stand-in for the mobile ad service's listener (there is no ad service here): the callbacks that
 * InterstitialAd below makes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
