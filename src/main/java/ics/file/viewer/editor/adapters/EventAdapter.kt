/*
 * Binds iCal4j VEvent objects to event_item rows, showing the summary as the title, a time or date
 * range, the start's day of month and month, and an optional location. The adapter keeps the same
 * list object the caller passed in. add and remove change that list and notify the RecyclerView,
 * so row positions stay in step with the data.
 */
package ics.file.viewer.editor.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ics.file.viewer.editor.R
import java.text.SimpleDateFormat
import net.fortuna.ical4j.model.component.VEvent

class EventAdapter(context: Context, data: ArrayList<VEvent>) :
    RecyclerView.Adapter<EventAdapter.SimpleViewHolder>() {

    private val mContext = context
    private var mData: ArrayList<VEvent>? = data


    init {
        Log.e("TAG", "data size = : " + mData?.size)
    }

    fun add(s: VEvent, position: Int) {
        // A position of -1 appends to the end: with 3 items, add(e, -1) inserts at index 3. Any
        // other position must lie between 0 and itemCount, or ArrayList.add throws.
        val insertPosition = if (position == -1) itemCount else position
        mData?.add(insertPosition, s)
        notifyItemInserted(insertPosition)
    }

    fun remove(position: Int) {
        // Positions at or beyond itemCount are ignored without any change or notification.
        if (position < itemCount) {
            mData?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.event_item, parent, false)

        return SimpleViewHolder(view)
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {

        holder.tvTitle.text = mData!![position].summary?.value

        // Each constructor uses the device's default locale and time zone, and a new set of
        // formatters is built on every bind.
        val timeFormat = SimpleDateFormat("HH:mm")
        val dateDayOfMonth = SimpleDateFormat("dd")
        val dateMonth = SimpleDateFormat("MMM")
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")

        val startTime: String = timeFormat.format(mData!![position].startDate.date)
        val endTime: String = timeFormat.format(mData!![position].endDate.date)
        val startDate: String = dateFormat.format(mData!![position].startDate.date)
        val endDate: String = dateFormat.format(mData!![position].endDate.date)
        // Same-day events are detected by comparing their dd/MM/yyyy strings. Such an event shows
        // only times, for example start 09:30 and end 11:00 give "09:30  -  11:00".
        if (startDate.equals(endDate, ignoreCase = true)) {
            holder.tvTime.text = "$startTime  -  $endTime"
        } else {
            // For multi-day events, a start time that formats as exactly "01:00" shows dates only.
            // Any other start time shows date and time on both sides.
            if (startTime.equals("01:00", ignoreCase = true)) {
                holder.tvTime.text = "$startDate  -  $endDate"
            } else {
                holder.tvTime.text = "$startDate $startTime  -  $endDate $endTime"
            }
        }

        holder.tvDayOfMonth.text = dateDayOfMonth.format(mData!![position].startDate.date)
        holder.tvMonth.text = dateMonth.format(mData!![position].startDate.date)

        val location = mData!![position].location
        // Visibility is set on both branches because a recycled holder may still carry the state
        // from an earlier row.
        if (location != null) {
            holder.tvAddress.text = location.value
            holder.tvAddress.visibility = View.VISIBLE
        } else {
            holder.tvAddress.visibility = View.GONE
        }

        Log.e("TAG", "onBindViewHolder: title = " + mData!![position].summary?.value)
        Log.e("TAG", "onBindViewHolder: start time = $startTime  endtime = $endTime")
        Log.e("TAG", "onBindViewHolder: start date = $startDate  enddate = $endDate")


        holder.itemView.setOnClickListener {
        }
    }

    /**
     * mData is assigned only at construction, so the non-null assertion holds for the adapter's
     * lifetime.
     */
    override fun getItemCount() = mData!!.size

    class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvAddress: TextView = view.findViewById(R.id.tvAddress)
        val tvDayOfMonth: TextView = view.findViewById(R.id.tvDayOfMonth)
        val tvMonth: TextView = view.findViewById(R.id.tvMonth)
    }


}
