/*
 * Looks up the main activity's views once, from its LinearLayout root, and keeps them as typed
 * fields. inflate builds the layout with no parent and wraps it.
 */
package ics.file.viewer.editor.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import ics.file.viewer.editor.R

/**
 * View binding for layout/activity_main, written as Android's build would generate it.
 */
class ActivityMainBinding(val root: LinearLayout) {
    /**
     * Each lookup runs once, in the constructor; an id missing from the layout makes construction
     * throw, since every field is non-null.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val adView: AdView = root.findViewById(R.id.adView)
    val lyMain: FrameLayout = root.findViewById(R.id.lyMain)
    val lyPermission: LinearLayout = root.findViewById(R.id.lyPermission)
    val btnGrantPermission: Button = root.findViewById(R.id.btnGrantPermission)

    companion object {
        // The cast fails with ClassCastException if the layout's root is not a LinearLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}
