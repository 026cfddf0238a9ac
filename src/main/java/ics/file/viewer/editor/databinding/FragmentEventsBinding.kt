/*
 * Wraps the events layout, whose root is the RecyclerView itself, so rvEvents and root are one
 * object.
 */
package ics.file.viewer.editor.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ics.file.viewer.editor.R

/**
 * View binding for layout/fragment_events, written as Android's build would generate it.
 */
class FragmentEventsBinding(val root: RecyclerView) {
    val rvEvents: RecyclerView = root

    companion object {
        /**
         * With attachToParent true, LayoutInflater returns parent rather than the new root, so the
         * cast would fail.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentEventsBinding(inflater.inflate(R.layout.fragment_events, parent, attachToParent) as RecyclerView)
    }
}
