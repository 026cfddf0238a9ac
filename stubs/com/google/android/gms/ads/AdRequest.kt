// Stand-in for Google Mobile Ads (not served here): a request carries nothing.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}
