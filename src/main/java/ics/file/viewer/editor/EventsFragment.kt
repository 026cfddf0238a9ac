/*
 * Shows the events of one iCalendar file as a list split into sections by start year, and shows an
 * interstitial ad a few seconds after the view opens. onCreateView starts the file load, which
 * first shows a non-cancelable progress dialog and then reads and parses the file on a worker
 * thread using the "path" and "type" arguments. The worker groups the VEVENT components by year,
 * builds a row adapter wrapped by a sectioned adapter, and hands it to the RecyclerView on the UI
 * thread. Ad loading runs alongside: the load callback stores the ad in mInterstitialAd, and a
 * delayed task shows it only if it has arrived by then and the fragment is still attached.
 */
package ics.file.viewer.editor

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import ics.file.viewer.editor.adapters.EventAdapter
import ics.file.viewer.editor.adapters.SimpleSectionedRecyclerViewAdapter
import ics.file.viewer.editor.databinding.FragmentEventsBinding

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.data.ParserException
import net.fortuna.ical4j.filter.Filter
import net.fortuna.ical4j.filter.PeriodRule
import net.fortuna.ical4j.filter.Rule
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Dur
import net.fortuna.ical4j.model.Period
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.util.CompatibilityHints

class EventsFragment : Fragment() {
    private var _binding: FragmentEventsBinding? = null
    /**
     * Set by startProgressDialog, which must run before the worker thread in openIcsFile dismisses
     * it; reading it earlier throws because it is lateinit.
     */
    lateinit var progressDialog: ProgressDialog
    val TAG = "EventsFragment"
    /**
     * Holds the ad from the load callback until it is shown; it is null before loading finishes,
     * after a failed load, and once the ad has been shown, so each load shows at most once.
     */
    var mInterstitialAd: InterstitialAd? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEventsBinding.inflate(inflater, container, false)
        // openIcsFile needs _binding set on the line above, since it configures the RecyclerView
        // before starting its worker thread.
        openIcsFile()
        initInterstitialAds()
        // The show check is scheduled right after the load request; if loading takes longer than
        // the delay, the ad is not shown.
        displayInterstitialAds()
        return binding.root
    }

    private fun displayInterstitialAds() {
        // The Handler is bound to the looper of the calling thread, here the main thread, and runs
        // the check after 5000 ms; the attached check guards requireActivity, which throws once
        // the fragment is detached.
        Handler().postDelayed({
            if (mInterstitialAd != null) {
                if (activity != null && isAdded) {
                    mInterstitialAd?.show(requireActivity())
                }
            } else {
                Log.e("TAG", "The interstitial ad wasn't ready yet.")
            }
        }, 5000)
    }

    private fun initInterstitialAds() {
        val adRequest = AdRequest.Builder().build()
        // Loading is asynchronous; the ad unit id comes from the interstitial string resource, and
        // the result arrives only through the callback below.
        InterstitialAd.load(requireActivity(), getString(R.string.interstitial), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.message)
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.e(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad was dismissed.")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d(TAG, "Ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(TAG, "Ad showed fullscreen content.")
                        // Clearing the reference once shown means a later show check finds null
                        // and does nothing.
                        mInterstitialAd = null
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    private fun openIcsFile() {
        startProgressDialog()
        // type is "path" for a file-system path from the scanned list; otherwise path holds a
        // content URI string from the document picker.
        val filePath = arguments?.getString("path")
        val fileType = arguments?.getString("type")
        val rvEvents = binding.rvEvents
        rvEvents.setHasFixedSize(true)
        rvEvents.layoutManager = LinearLayoutManager(requireContext())
        rvEvents.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        Thread {
            // These hints are global to ical4j, so they affect every later parse in the process
            // too; they are set before any CalendarBuilder here runs.
            CompatibilityHints.setHintEnabled("ical4j.parsing.relaxed", true)
            CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true)
            CompatibilityHints.setHintEnabled("ical4j.validation.relaxed", true)
            CompatibilityHints.setHintEnabled("ical4j.compatibility.outlook", true)
            CompatibilityHints.setHintEnabled("ical4j.compatibility.notes", true)
            CompatibilityHints.setHintEnabled("ical4j.compatibility.vcard", true)

            val eventList = ArrayList<VEvent>()
            val fileInputStream: InputStream?
            var newCal: Calendar? = null
            try {
                // Compared ignoring case; any other value, including a missing one, goes through
                // the content resolver.
                if (fileType.equals("path", true)) {
                    fileInputStream = FileInputStream(File(filePath))
                } else {
                    fileInputStream = activity?.contentResolver?.openInputStream(Uri.parse(filePath))
                }

                val builder = CalendarBuilder()
                // use closes the stream after build, also when build throws.
                newCal = fileInputStream.use { builder.build(it) }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(TAG, "openIcsFile: Error: " + e.message)
            } catch (e: ParserException) {
                e.printStackTrace()
                Log.e(TAG, "openIcsFile: Error: " + e.message)
            }

            if (newCal != null) {
                try {
                    // Writes the parsed calendar back to iCalendar text and parses that text
                    // again; if this second parse throws, newCal keeps the first result and the
                    // list is still built from it.
                    val inputStream = newCal.toString().reader()
                    val builder = CalendarBuilder()
                    newCal = builder.build(inputStream)
                } catch (e: IOException) {
                    e.printStackTrace()
                    activity?.let { a -> a.runOnUiThread { Toast.makeText(a, "Error Occured: ${e.message}", Toast.LENGTH_LONG).show() } }
                    progressDialog.dismiss()
                } catch (e: ParserException) {
                    e.printStackTrace()
                    activity?.let { a -> a.runOnUiThread { Toast.makeText(a, "Error Occured: ${e.message}", Toast.LENGTH_LONG).show() } }
                    progressDialog.dismiss()
                }
            }


            // Runs on every path, including after the dismiss calls in the catch blocks above.
            progressDialog.dismiss()

            if (newCal != null) {
                Log.e(TAG, "Calendar: $newCal")
                newCal.properties.toArray().forEach {
                    Log.e(TAG, "prop: $it")
                }
                // Only VEVENT components are taken; to-dos, journals and other component kinds in
                // the file are not listed.
                val events = newCal.getComponents(Component.VEVENT);
                events.forEach { c ->
                    val ev = c as VEvent
                    eventList.add(ev)
                    Log.e(TAG, "event: ${ev.summary?.value} (${ev.startDate.date} - ${ev.endDate.date})")
                }

                // The window runs from now to 60 days later, because Dur(60, 0, 0, 0) means 60
                // days, 0 hours, 0 minutes and 0 seconds. Events inside the window are already in
                // the list, so they are not added a second time.
                val rule: Array<Rule> = arrayOf(PeriodRule(Period(DateTime(Date().time), Dur(60, 0, 0, 0))))
                Filter(rule, Filter.MATCH_ALL).filter(events).forEach {
                    val ev = it as VEvent
                    if (!eventList.contains(ev)) eventList.add(ev)
                    Log.e(TAG, "filtered event: ${ev.summary?.value} (${ev.startDate.date} - ${ev.endDate.date})")
                }

                try {

                    Log.e(TAG, "openIcsFile: eventlist size = ${eventList.size}")
                    val groupData = groupDataIntoHashMap(eventList)

                    // Rows are laid out year group by year group, so they match the section positions below.
                    val eventAdapter = EventAdapter(requireContext(), ArrayList(groupData.values.flatten()))

                    var sectionIndex = 0
                    val sections: MutableList<SimpleSectionedRecyclerViewAdapter.Section> = mutableListOf()

                    // Each section starts at the running count of rows before it: groups of 3 and
                    // 2 events give sections at positions 0 and 3, titled by their year keys.
                    groupData.entries.forEach { entry ->
                        val key = entry.key
                        val value = entry.value
                        println("$key = $value")
                        sections.add(SimpleSectionedRecyclerViewAdapter.Section(sectionIndex, key))
                        sectionIndex += value.size
                    }

                    Log.e(TAG, "openIcsFile: ${groupData.size}")
                    val adapter = SimpleSectionedRecyclerViewAdapter(requireContext(),
                        R.layout.row_event_section, R.id.section_text, eventAdapter)
                    adapter.setSections(sections.toTypedArray())

                    // The RecyclerView may only be touched on the UI thread, and this code runs on
                    // a worker thread. The view is gone if the user left the screen meanwhile.
                    activity?.runOnUiThread {
                        _binding?.rvEvents?.adapter = adapter
                    }
                } catch (e: Exception) {
                    activity?.let { a -> a.runOnUiThread { Toast.makeText(a, "Error Occured: ${e.message}", Toast.LENGTH_LONG).show() } }
                }
            }
        }.start()
    }

    /**
     * Must run on the UI thread before the worker starts, since the worker dismisses this dialog;
     * setCancelable(false) keeps back presses and outside taps from closing it while loading.
     */
    private fun startProgressDialog() {
        progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Loading...")
        progressDialog.setTitle("Ics Event Viewer")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.show()
        progressDialog.setCancelable(false)
    }

    /**
     * Buckets events by the four-digit year of their start date, formatted in the default time
     * zone, and keeps input order within each bucket. Two events from one year and one from
     * another give two keys with lists of two and one. The HashMap gives no order among the years.
     */
    private fun groupDataIntoHashMap(listOfEvents: List<VEvent>): HashMap<String, MutableList<VEvent>> {
        val groupedHashMap: HashMap<String, MutableList<VEvent>> = HashMap()
        for (event in listOfEvents) {
            val hashMapKey = SimpleDateFormat("yyyy").format(event.startDate.date)
            Log.e(TAG, "groupDataIntoHashMap: year =$hashMapKey")

            if (groupedHashMap.containsKey(hashMapKey)) {
                groupedHashMap[hashMapKey]!!.add(event)
            } else {
                val list: MutableList<VEvent> = mutableListOf()
                list.add(event)
                groupedHashMap[hashMapKey] = list
            }
        }

        return groupedHashMap
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the worker's _binding?. check in openIcsFile skip setting the
        // adapter once the view is gone.
        _binding = null
    }

}
