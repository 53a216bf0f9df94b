package com.lansabex.brity.drive.activity.common

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drive.list.adapter.MyFilesAdapter
import app.drive.viewmodel.DriveApiViewModel
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.passcode.PasscodeMarker
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem

/**
 * Answers CompatibilityActivity's requests, handed on by ChannelLink after its sign-in: selectfiles
 * lists My files and answers the chosen files under "files", selectfolder answers the folder shown
 * under "folderId", FILE_VIEWER opens objtId in the viewer. Back at My files answers RESULT_CANCELED.
 */
class SelectDriveItemActivity : BaseActivity(), PasscodeMarker, ActionListener {

    private lateinit var viewModel: DriveApiViewModel
    private val adapter by lazy { MyFilesAdapter(this, this, "own") }
    // The folders opened below My files, and the chosen files by id.
    private val folders = ArrayList<DriveItem>()
    private val chosen = LinkedHashMap<String, DriveItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        if (intent.action == "com.lansabex.ioffice.action.FILE_VIEWER") {
            viewModel.getSingleItem(intent.getStringExtra("objtId") ?: "", null, false).observe(this) { response ->
                response.data?.list?.firstOrNull()?.drive?.let { openDocumentViewer(it.objtId!!, it.objtNm!!, it.onpstId!!, this) }
                finish()
            }
            return
        }
        setContentView(R.layout.activity_select_drive_item)
        findViewById<RecyclerView>(R.id.recentFilesRV).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recentFilesRV).adapter = adapter
        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            val result = Intent()
            if (intent.action == "com.lansabex.brity.drive.action.selectfolder") {
                result.putExtra("folderId", folders.lastOrNull()?.drive?.objtId ?: "111100000000000000")
            } else {
                // Only the keys the listing carries for the item: it names no extension or global key.
                result.putExtra("files", ArrayList(chosen.values.map { item ->
                    HashMap(mapOf("fileId" to item.drive?.objtId, "fileVerSno" to item.version?.fileVerSno?.toString(),
                        "fileNm" to item.drive?.objtNm, "fileSize" to item.version?.fileSize?.toString())
                        .filterValues { it != null } as Map<String, String>)
                }))
            }
            setResult(RESULT_OK, result)
            finish()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (folders.isEmpty()) finish() else { folders.removeAt(folders.size - 1); load() }
            }
        })
        load()
    }

    // Lists My files as its page does, or the folder opened last as a folder's page does.
    private fun load() {
        val folder = folders.lastOrNull()?.drive
        findViewById<TextView>(R.id.toolbar_title).text = folder?.objtNm ?: getString(R.string.my_files)
        (if (folder == null) viewModel.getDriveItemsList("ASC", "objtNm", null, "own")
        else viewModel.getFolderDetails(folder.objtId!!, "20", "ASC", "objtNm", folder.onpstId!!, "", "")).observe(this) { response ->
            val items = response.data?.list ?: ArrayList()
            // Files can be chosen only when files are asked for.
            items.forEach {
                it.isMultiSelectEnabled = it.drive?.objtSectCd != "FOLDER" && intent.action == "com.lansabex.brity.drive.action.selectfiles"
                it.isSelected = it.drive?.objtId in chosen
            }
            adapter.replaceItems(items)
        }
    }

    override fun performAction(action: String, position: Int) {
        val item = adapter.driveItems[position]
        if (action != "item_click" && action != "select") return
        if (item.drive?.objtSectCd == "FOLDER") {
            folders.add(item)
            load()
        } else if (item.isMultiSelectEnabled) {
            item.isSelected = !item.isSelected
            if (item.isSelected) chosen[item.drive!!.objtId!!] = item else chosen.remove(item.drive!!.objtId!!)
            adapter.notifyItemChanged(position)
        }
    }
}
