/*
 * Robolectric tests of the main screen's storage-permission flow, the .ics file list and the ways
 * to open a file. storage is Robolectric's emulated external storage. prompt and fileList are the
 * screen texts expected with the permission missing or granted, compared whole or as the first
 * four texts. Each test launches through Launch.kt's helpers, which set the permission before
 * setup and wait for the file scan.
 */
package ics.file.viewer.editor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MainActivityTest {
    private val storage = Environment.getExternalStorageDirectory()
    private val prompt = listOf("Ics Files", "Ad", "Storage permission is needed to find the .ics files on this device.", "Grant permission")
    private val fileList = listOf("Ics Files", "Ad", "Open a calendar file", "Select ICS file")

    /**
     * Creates parent folders so names like cal/work.ics work, and writes a one-event calendar.
     */
    private fun writeIcs(name: String) =
        File(storage, name).apply { parentFile!!.mkdirs(); writeText(ics(event("Standup", "20200305T100000", "20200305T113000"))) }

    private fun fileRows(activity: Activity) = screenTexts(activity.findViewById<RecyclerView>(R.id.rvIcsList))

    @Test
    fun startShowsPromptUntilStorageIsGranted() {
        // Each launch builds a new activity; the second runs after the permission is granted.
        assertEquals(prompt, screenTexts(launch(granted = false).get()))
        assertEquals(fileList, screenTexts(launch(granted = true).get()))
    }

    @Test
    fun grantButtonShowsListWhenAlreadyGranted() {
        val activity = launch(granted = false).get()
        grantStorage()
        activity.findViewById<View>(R.id.btnGrantPermission).performClick()
        // Null means no system request was made, since the permission was already held.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(fileList, screenTexts(activity))
    }

    @Test
    fun deniedRequestShowsDialogAndKeepsPrompt() {
        val activity = launch(granted = false).get()
        activity.findViewById<View>(R.id.btnGrantPermission).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The result holds two denials, one per requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Permission Needed", "This app requires Storage permission to work.", "Dismiss"), screenTexts(dialog.window!!.decorView))
        assertEquals(prompt, screenTexts(activity))
    }

    @Test
    fun grantThroughSystemDialogShowsAndFillsList() {
        val controller = launch(granted = false)
        val activity = controller.get()
        writeIcs("a.ics")
        activity.findViewById<View>(R.id.btnGrantPermission).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The button asks for both permissions in one request.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        controller.pause()
        grantStorage()
        // Only READ_EXTERNAL_STORAGE is granted, in the shadow too before the result arrives. The
        // activity is paused and resumed around it as when a system dialog covers it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        controller.resume()
        settle()
        assertEquals(fileList, screenTexts(activity).take(4))
        // Each file row gives name, full path and size; 159 B is the byte length of writeIcs's
        // text.
        assertEquals(listOf("a.ics", "$storage/a.ics", "159 B"), fileRows(activity))
    }

    @Test
    fun listShowsEveryIcsFileWithSize() {
        File(storage, "Download/cal").mkdirs()
        File(storage, "Download/cal/big.ics").writeBytes(ByteArray(1536))
        File(storage, "empty.ics").writeText("")
        File(storage, "notes.txt").writeText("no calendar")
        // Rows come in threes (name, path, size) and are compared as a set, so their order is not
        // checked.
        val rows = fileRows(launch(granted = true).get()).chunked(3).toSet()
        // 1536 bytes show as 1.5 kB and an empty file as 0; notes.txt is absent because only .ics
        // files are listed.
        assertEquals(setOf(listOf("big.ics", "$storage/Download/cal/big.ics", "1.5 kB"), listOf("empty.ics", "$storage/empty.ics", "0")), rows)
    }

    @Test
    fun tappingFileOpensItsEvents() {
        writeIcs("cal/work.ics")
        val activity = launch(granted = true).get()
        tapFile(activity, "work.ics")
        assertTrue(screenTexts(activity).containsAll(listOf("Events", "2020", "Standup")))
    }

    @Test
    fun pickerOpensPickedDocument() {
        val activity = launch(granted = true).get()
        // All three controls must start the same document picker; each intent is taken right after
        // its click.
        val picks = listOf(R.id.tvOpen, R.id.fabOpen, R.id.btnSelectIcs).map {
            activity.findViewById<View>(it).performClick()
            shadowOf(activity).nextStartedActivityForResult.intent
        }
        picks.forEach { assertEquals(Intent.ACTION_OPEN_DOCUMENT to "*/*", it.action to it.type) }
        val uri = Uri.parse("content://documents/picked.ics")
        shadowOf(activity.contentResolver).registerInputStream(uri, writeIcs("picked.ics").inputStream())
        // Replies to the last picker intent; the events screen then loads from the content URI.
        shadowOf(activity).receiveResult(picks.last(), Activity.RESULT_OK, Intent().setData(uri))
        awaitEvents(activity)
        assertTrue(screenTexts(activity).containsAll(listOf("Events", "Standup")))
    }

    @Test
    fun upReturnsToFileList() {
        writeIcs("work.ics")
        val activity = launch(granted = true).get()
        tapFile(activity, "work.ics")
        // android.R.id.home is the toolbar's Up item.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(currentFragment(activity) is HomeFragment)
        assertEquals(fileList, screenTexts(activity).take(4))
    }
}
