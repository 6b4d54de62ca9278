// Stand-in for Google Mobile Ads, an ad service that no registry here serves: only the members the
// app calls. It starts no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

}
