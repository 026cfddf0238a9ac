// Stand-in for Google Mobile Ads (not served here): the errors that the callbacks receive.
package com.google.android.gms.ads

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)
