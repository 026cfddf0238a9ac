// Stand-in for Google Mobile Ads (not served here): a grey placeholder that shows where the banner sits.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER
    }

    fun loadAd(request: AdRequest) {
        text = "Ad"
    }
}
