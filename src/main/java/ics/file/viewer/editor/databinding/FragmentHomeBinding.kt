/*
 * Holds typed references to the home screen's open controls and file list. They are looked up once
 * from the FrameLayout root when the binding is built, and inflate creates the layout and wraps
 * it.
 */
package ics.file.viewer.editor.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ics.file.viewer.editor.R

/**
 * View binding for layout/fragment_home, written as Android's build would generate it.
 */
class FragmentHomeBinding(val root: FrameLayout) {
    val tvOpen: TextView = root.findViewById(R.id.tvOpen)
    val fabOpen: FloatingActionButton = root.findViewById(R.id.fabOpen)
    val btnSelectIcs: Button = root.findViewById(R.id.btnSelectIcs)
    val rvIcsList: RecyclerView = root.findViewById(R.id.rvIcsList)

    companion object {
        // Passing attachToParent true makes LayoutInflater return parent, so the cast to
        // FrameLayout then holds only if parent is one.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent) as FrameLayout)
    }
}
