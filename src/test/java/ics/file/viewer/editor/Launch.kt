package ics.file.viewer.editor

import android.Manifest
import android.app.Activity
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Paths
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The start: boots MainActivity under Robolectric and prints what the screen shows.
 *   mvn test -Dtest=Launch [-Dstorage=FOLDER] [-Dopen=NAME.ics]
 * storage: a folder that serves as the device's external storage, with storage permission granted.
 * open: the file name whose row in the list to tap; the events screen is printed once loaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class Launch {
    @Test
    fun start() {
        val storage = System.getProperty("storage")
        if (storage != null) ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath())
        val activity = launch(granted = storage != null).get()
        println("== file list screen\n" + screenTexts(activity).joinToString("\n"))
        val open = System.getProperty("open") ?: return
        tapFile(activity, open)
        println("== events screen\n" + screenTexts(activity).joinToString("\n"))
    }
}

fun launch(granted: Boolean): ActivityController<MainActivity> {
    if (granted) grantStorage()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    settle()
    return controller
}

fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

/** Lets HomeFragment's scan (on AsyncTask's serial executor) finish, then runs what it posted. */
fun settle() {
    val done = CountDownLatch(1)
    AsyncTask.execute { done.countDown() }
    done.await(10, TimeUnit.SECONDS)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until [condition] holds, for up to ten seconds. */
fun waitFor(condition: () -> Boolean): Boolean {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(20)
    }
    return false
}

fun currentFragment(activity: MainActivity) =
    (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

/** Taps the file list's row whose name is [name] and waits until the events screen has loaded. */
fun tapFile(activity: MainActivity, name: String): EventsFragment {
    val list = activity.findViewById<RecyclerView>(R.id.rvIcsList)
    (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvFileName).text == name }.performClick()
    return awaitEvents(activity)
}

/** Waits until the events screen's dialog has gone and, for a calendar, its list is set. */
fun awaitEvents(activity: MainActivity): EventsFragment {
    shadowOf(Looper.getMainLooper()).idle()
    val fragment = currentFragment(activity) as EventsFragment
    waitFor { !fragment.progressDialog.isShowing }
    waitFor { activity.findViewById<RecyclerView>(R.id.rvEvents).adapter != null }
    return fragment
}

/** The texts of every shown TextView under [view], in layout order: toolbar, rows, buttons. */
fun screenTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun screenTexts(activity: Activity) = screenTexts(activity.window.decorView)
