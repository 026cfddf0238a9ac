/*
 * Lists IcsFile rows showing name, path and size, and reports the tapped file's path to an
 * optional listener. During binding, the file is stored in the row view's tag. The click handler
 * reads that tag back, so a click always refers to the file the holder last bound.
 */
package ics.file.viewer.editor.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ics.file.viewer.editor.R
import ics.file.viewer.editor.models.IcsFile

class IcsListAdapter(icsList: List<IcsFile>, onClickListener: OnClickListener?) :
    RecyclerView.Adapter<IcsListAdapter.MyViewHolder?>() {

    private var icsFileList: List<IcsFile>? = icsList
    var onClickListener: OnClickListener? = onClickListener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_ics_file, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val file = icsFileList!![position]

        // The click handler set in MyViewHolder's init recovers the file from this tag.
        holder.itemView.tag = file

        holder.name.text = file.fileName
        holder.path.text = file.filePath
        // The size is shown as the raw number from toString, with no unit.
        holder.size.text = file.fileSize.toString()

    }

    override fun getItemCount(): Int {
        return icsFileList!!.size
    }

    /**
     * Because the class is inner, its click handler reads the adapter's current onClickListener,
     * which is public and can be replaced after construction.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById(R.id.tvFileName)
        var path: TextView = view.findViewById(R.id.tvFilePath)
        var size: TextView = view.findViewById(R.id.tvFileSize)

        init {

            view.setOnClickListener {
                Log.e("RecyclerView", "onClick：" + adapterPosition)
                val icsFile = view.tag as IcsFile
                // With a null listener the click only logs. A file whose filePath is null fails
                // the non-null assertion.
                onClickListener?.onClick(icsFile.filePath!!)
            }
        }

    }

    interface OnClickListener {
        fun onClick(path: String)
    }
}
