/*
 * Lists every .ics file found under external storage and lets the user open one in EventsFragment,
 * either from that list or through the system document picker. Each onResume clears the shared
 * icsFileList and rescans storage on a background task, adding matches and notifying the adapter
 * on the UI thread. Both ways of opening navigate with a "path" argument and a "type" argument,
 * "path" for a scanned file and "uri" for a picked document, which EventsFragment uses to decide
 * how to read it.
 */
package ics.file.viewer.editor

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import ics.file.viewer.editor.adapters.IcsListAdapter
import ics.file.viewer.editor.databinding.FragmentHomeBinding
import ics.file.viewer.editor.models.IcsFile

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList

import kotlin.math.log10
import kotlin.math.pow

class HomeFragment : Fragment() {
    private var _binding: FragmentHomeBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * The adapter holds this same list object, so the scan changes it in place rather than
     * replacing it.
     */
    private var icsFileList : ArrayList<IcsFile> = arrayListOf<IcsFile>()

    lateinit var mAdapter : IcsListAdapter
    private val TAG = "HomeFragment"
    private val PERMISSION_REQUEST_CODE = 129
    /**
     * Identifies the picker result in onActivityResult.
     */
    private val PICK_REQUEST_CODE = 111;


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        initRecyclerview()
        initListeners()
        return binding.root

    }

    private fun initListeners() {
        binding.tvOpen.setOnClickListener { selectIcsFile() }
        binding.fabOpen.setOnClickListener { selectIcsFile() }
        binding.btnSelectIcs.setOnClickListener { selectIcsFile() }
    }

    private fun selectIcsFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, PICK_REQUEST_CODE)
    }

    private fun scanForIcsFiles(){
        AsyncTask.execute {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            icsFileList.clear()
            recursiveScan(externalStorageDirectory)
        }
    }

    /**
     * Walks the tree depth first; listFiles returns null for unreadable directories, which are
     * then skipped. The suffix check is case-sensitive, so a name ending in .ICS is not listed.
     * Each match is added on the scanning thread and the list refresh is posted to the UI thread.
     */
    fun recursiveScan (f : File) {
        val files = f.listFiles()
        if (files != null) {
            files.forEach { f ->
                if (f.isDirectory) recursiveScan(f)
                if (f.isFile && f.path.endsWith(".ics")) {
                    icsFileList.add(IcsFile(f.name, f.path, formatFileSize(f.length())))
                    requireActivity().runOnUiThread {
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    private fun initRecyclerview() {
        // The listener built below receives the stored path of the tapped file.
        mAdapter = IcsListAdapter(icsFileList, setOnClickListener())
        val layoutManager = LinearLayoutManager(activity)
        binding.rvIcsList.layoutManager = layoutManager
        binding.rvIcsList.itemAnimator = DefaultItemAnimator()
        binding.rvIcsList.adapter = mAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        scanForIcsFiles()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setOnClickListener(): IcsListAdapter.OnClickListener {
        return object : IcsListAdapter.OnClickListener {
            override fun onClick(path: String) {
                val bundle = Bundle()
                bundle.putString("path", path)
                bundle.putString("type", "path")
                NavHostFragment.findNavController(this@HomeFragment).navigate(R.id.EventsFragment, bundle)
            }

        }
    }

    private fun formatFileSize(size: Long): String? {
        // Sizes of zero or below return "0" with no unit.
        if (size <= 0) return "0"
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // The count of whole 1024 steps picks the unit: 1536 bytes gives log 1536 / log 1024 ≈
        // 1.06, so 1, and 1536 / 1024 = 1.5 prints as "1.5 kB"; 500 bytes gives 0 and "500 B".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(
            size / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not checked; any result for this request that carries an Intent
        // navigates, passing its URI string as the path with type "uri".
        if (requestCode == PICK_REQUEST_CODE && data != null) {
            val bundle = Bundle()
            bundle.putString("type", "uri")
            bundle.putString("path", data.data.toString())
            NavHostFragment.findNavController(this).navigate(R.id.EventsFragment, bundle)
        }
    }

}
