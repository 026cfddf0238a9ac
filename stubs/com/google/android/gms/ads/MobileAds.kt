// Stand-in for Google Mobile Ads (not served here): no ad network, initialisation completes at once.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
}
