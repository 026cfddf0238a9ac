/*
 * Hosts the app's navigation graph under a toolbar, loads a banner ad, and shows either a
 * storage-permission prompt or the main content. onCreate sets the starting visibility through
 * display(). The grant button calls requestPermission(), which either asks the system for
 * permission or shows the content straight away. The system's answer comes back through
 * onRequestPermissionsResult, which calls display() again on success or shows a dialog on denial.
 */
package ics.file.viewer.editor

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import ics.file.viewer.editor.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityMainBinding
    /**
     * Matched in onRequestPermissionsResult so that only this activity's own storage request is
     * handled there.
     */
    private val PERMISSION_REQUEST_CODE = 332
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // onSupportNavigateUp looks up the same nav host id, and the graph passed to
        // AppBarConfiguration makes its start destination top-level, so no Up arrow shows there.
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        appBarConfiguration = AppBarConfiguration(navController.graph)
        setupActionBarWithNavController(navController, appBarConfiguration)

        initAds()
        // This runs after setContentView, so the binding's layouts exist when their visibility is
        // set.
        display()
        initListeners()
    }

    private fun initAds() {
        // The initialization callback is empty, and the ad request below is sent without waiting
        // for it to finish.
        MobileAds.initialize(this) {}
        val adRequest = AdRequest.Builder().build()
        binding.adView.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // There are no cases of its own, so every menu item goes to the superclass handler.
        return when (item.itemId) {
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // When the nav controller has nothing to pop, the activity's default Up handling runs
        // instead.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    private fun initListeners() {
        binding.btnGrantPermission.setOnClickListener { requestPermission() }
    }

    private fun requestPermission() {
        // Only READ_EXTERNAL_STORAGE is checked; if it is already granted, the layouts switch
        // directly and no system dialog appears.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Activity.requestPermissions exists from API 23. Below that, no request is made and
            // the layouts stay as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // requesting permissions if not provided.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                         Manifest.permission.MANAGE_EXTERNAL_STORAGE
                    ),
                    PERMISSION_REQUEST_CODE
                )
            }
        } else {
            binding.lyMain.visibility = View.VISIBLE
            binding.lyPermission.visibility = View.GONE
        }
    }

    /**
     * Shared by onCreate and the permission result, this keeps exactly one of lyMain and
     * lyPermission visible.
     */
    private fun display() {
        val permissionState = ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_EXTERNAL_STORAGE
        )

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            binding.lyMain.visibility = View.GONE
            binding.lyPermission.visibility = View.VISIBLE
        } else {
            binding.lyMain.visibility = View.VISIBLE
            binding.lyPermission.visibility = View.GONE
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // grantResults can be empty if the request is interrupted. Index 0 holds
            // READ_EXTERNAL_STORAGE because it comes first in the array sent by requestPermission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                display()
            } else {
                // On denial, lyPermission stays visible, so the user can tap the grant button
                // again.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Permission Needed")
                builder.setMessage(
                    "This app requires Storage permission to work."
                )
                builder.setPositiveButton(
                    "Dismiss"
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                builder.show()
            }
        }
    }
}
