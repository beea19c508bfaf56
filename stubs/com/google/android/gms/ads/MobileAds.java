/*
 * Stand-in for the mobile ad service's entry point (there is no ad service here): nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
