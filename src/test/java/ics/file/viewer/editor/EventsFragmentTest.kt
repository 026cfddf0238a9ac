/*
 * Robolectric tests of the events screen, fed minimal iCalendar text built by event and ics. open
 * writes that text as cal.ics in the emulated external storage, launches MainActivity with storage
 * granted and taps the file's row. rows then reads the texts shown in rvEvents. Other tests serve
 * the file through a content URI or drive the adapters directly.
 */
package ics.file.viewer.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ics.file.viewer.editor.adapters.EventAdapter
import ics.file.viewer.editor.adapters.SimpleSectionedRecyclerViewAdapter
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.component.VEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * UID and SUMMARY both take summary, and LOCATION is written only when location is non-null. The
 * times carry no Z or TZID, so they are floating local times.
 */
fun event(summary: String, start: String, end: String, location: String? = null) =
    "BEGIN:VEVENT\nUID:$summary\nDTSTART:$start\nDTEND:$end\nSUMMARY:$summary\n" +
        (location?.let { "LOCATION:$it\n" } ?: "") + "END:VEVENT\n"

fun ics(vararg events: String) = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//test//EN\n" + events.joinToString("") + "END:VCALENDAR\n"

/**
 * The tall screen lets every row be laid out, since screenTexts reads only shown views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class EventsFragmentTest {
    private lateinit var activity: MainActivity

    private fun open(content: String): EventsFragment {
        // Written before launch, because the file list is scanned when the activity starts.
        File(Environment.getExternalStorageDirectory(), "cal.ics").writeText(content)
        activity = launch(granted = true).get()
        return tapFile(activity, "cal.ics")
    }

    private fun rows() = screenTexts(activity.findViewById<RecyclerView>(R.id.rvEvents))

    @Test
    fun showsEventsUnderYearHeaders() {
        val fragment = open(ics(
            event("Standup", "20200305T100000", "20200305T113000", "Room 4"),
            event("Trip", "20200701T010000", "20200703T010000"),
            event("Late", "20210110T091500", "20210111T100000"),
            "BEGIN:VEVENT\nUID:untitled\nDTSTART:20200801T090000\nDTEND:20200801T100000\nEND:VEVENT\n"
        ))
        assertTrue(ShadowDialog.getShownDialogs().contains(fragment.progressDialog))
        assertFalse(fragment.progressDialog.isShowing)
        // Expected: 2021 comes before 2020, and events within 2020 ascend, each with day, month,
        // summary, times and location. Standup, within one day, shows times only; Late, over two
        // days, shows both dates with times. Trip, 01:00 to 01:00, shows dates only, and the
        // untitled event shows no summary.
        assertEquals(listOf(
            "2021", "10", "Jan", "Late", "10/01/2021 09:15  -  11/01/2021 10:00",
            "2020", "05", "Mar", "Standup", "10:00  -  11:30", "Room 4",
            "01", "Jul", "Trip", "01/07/2020  -  03/07/2020",
            "01", "Aug", "09:00  -  10:00"
        ), rows())
    }

    @Test
    fun eventsOfNextSixtyDaysAppearOnce() {
        // Five days from now keeps the event in the next sixty days; the counts check that neither
        // it nor the 2000 event is listed twice.
        val soon = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis() + Duration.ofDays(5).toMillis()))
        open(ics(event("Soon", "${soon}T100000", "${soon}T110000"), event("Old", "20000101T100000", "20000101T110000")))
        assertEquals(1, rows().count { it == "Soon" })
        assertEquals(1, rows().count { it == "Old" })
    }

    @Test
    fun nonCalendarFileGivesNoList() {
        val fragment = open("not a calendar")
        assertFalse(fragment.progressDialog.isShowing)
        assertNull(activity.findViewById<RecyclerView>(R.id.rvEvents).adapter)
    }

    @Test
    fun leavingWhileFileLoadsDoesNotCrash() {
        // The screen goes either after the rows were handed to the UI thread, or before they are built.
        for (leaveFirst in listOf(false, true)) {
            activity = launch(granted = true).get()
            val uri = Uri.parse("content://documents/slow.ics")
            val bytes = ics(event("Standup", "20200305T100000", "20200305T113000")).byteInputStream()
            val worker = CompletableFuture<Thread>()
            val release = CountDownLatch(1)
            // The first read reports its thread to worker, then blocks until release, holding the
            // load on that background thread.
            shadowOf(activity.contentResolver).registerInputStream(uri, object : InputStream() {
                override fun read(): Int { worker.complete(Thread.currentThread()); release.await(); return bytes.read() }
            })
            activity.findViewById<View>(R.id.tvOpen).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
            shadowOf(Looper.getMainLooper()).idle()
            val thread = worker.get(10, TimeUnit.SECONDS)
            var crash: Throwable? = null
            // Stores any exception the worker thread throws after the screen is left.
            thread.setUncaughtExceptionHandler { _, e -> crash = e }
            shadowOf(activity).clickMenuItem(android.R.id.home)
            // With leaveFirst, the main-thread work from Up runs while the load is still blocked;
            // otherwise it runs only after the worker ends.
            if (leaveFirst) shadowOf(Looper.getMainLooper()).idle()
            release.countDown()
            thread.join(10000)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(crash)
            assertTrue(currentFragment(activity) is HomeFragment)
        }
    }

    @Test
    fun interstitialShowsOnceAfterFiveSeconds() {
        val fragment = open(ics(event("Standup", "20200305T100000", "20200305T113000")))
        // At 4 s the ad is loaded but not shown; by 5.5 s it has been shown as a dialog and the
        // field cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertNotNull(fragment.mInterstitialAd)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(fragment.mInterstitialAd)
        val ad = ShadowDialog.getLatestDialog()
        assertNotSame(fragment.progressDialog, ad)
        assertTrue(ad.isShowing)
    }

    @Test
    fun adapterAddAndRemoveUpdateTheList() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun vevent(title: String) = VEvent(DateTime("20200305T100000"), DateTime("20200305T110000"), title)
        val events = arrayListOf(vevent("Alpha"), vevent("Beta"))
        val eventAdapter = EventAdapter(host, events)
        val adapter = SimpleSectionedRecyclerViewAdapter(host, R.layout.row_event_section, R.id.section_text, eventAdapter)
        // One section at base position 0, so its header sits at adapter position 0 and base item i
        // at i + 1.
        adapter.setSections(arrayOf(SimpleSectionedRecyclerViewAdapter.Section(0, "2020")))
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); this.adapter = adapter }
        host.setContentView(list)
        eventAdapter.add(vevent("Gamma"), -1)
        eventAdapter.add(vevent("Zero"), 0)
        eventAdapter.remove(9)
        eventAdapter.remove(1)
        shadowOf(Looper.getMainLooper()).idle()
        // Starting from Alpha, Beta: add at -1 appends Gamma and add at 0 puts Zero first.
        // remove(9) is out of range and changes nothing, and remove(1) drops Alpha.
        assertEquals(listOf("Zero", "Beta", "Gamma"), events.map { it.summary.value })
        // The filter drops time rows; the 2020 header must still lead the refreshed list.
        assertEquals(listOf("2020", "Zero", "Beta", "Gamma"), screenTexts(list).filter { it in setOf("2020", "Alpha", "Beta", "Gamma", "Zero") })
    }
}
