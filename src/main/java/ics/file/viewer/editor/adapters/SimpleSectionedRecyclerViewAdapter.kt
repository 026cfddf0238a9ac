package ics.file.viewer.editor.adapters

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps a base adapter and shows a header row (the section layout, its text view set to the
 * section's title) before the base item at each section's firstPosition. Changes to the base
 * adapter are passed on as a full refresh.
 */
class SimpleSectionedRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(
    context: Context,
    private val sectionResourceId: Int,
    private val textResourceId: Int,
    private val baseAdapter: RecyclerView.Adapter<VH>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext = context
    // Keyed by the header's position in this adapter.
    private val mSections = SparseArray<Section>()

    init {
        baseAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    class Section(val firstPosition: Int, val title: CharSequence)

    class SectionViewHolder(view: View, textResourceId: Int) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(textResourceId)
    }

    /**
     * Each header goes before its first item and after every earlier header, so a section's
     * header position is its firstPosition plus the number of sections before it.
     */
    fun setSections(sections: Array<Section>) {
        mSections.clear()
        sections.sortedBy { it.firstPosition }.forEachIndexed { offset, section ->
            mSections.append(section.firstPosition + offset, section)
        }
        notifyDataSetChanged()
    }

    private fun isSectionHeaderPosition(position: Int) = mSections.get(position) != null

    private fun sectionedPositionToPosition(position: Int): Int {
        var headersBefore = 0
        while (headersBefore < mSections.size() && mSections.keyAt(headersBefore) < position) headersBefore++
        return position - headersBefore
    }

    override fun getItemCount() = baseAdapter.itemCount + mSections.size()

    override fun getItemViewType(position: Int) =
        if (isSectionHeaderPosition(position)) SECTION_TYPE
        else baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == SECTION_TYPE) SectionViewHolder(
            LayoutInflater.from(mContext).inflate(sectionResourceId, parent, false), textResourceId
        )
        else baseAdapter.onCreateViewHolder(parent, viewType - 1)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionHeaderPosition(position)) {
            (holder as SectionViewHolder).title.text = mSections.get(position).title
        } else {
            baseAdapter.onBindViewHolder(holder as VH, sectionedPositionToPosition(position))
        }
    }

    companion object {
        private const val SECTION_TYPE = 0
    }
}
