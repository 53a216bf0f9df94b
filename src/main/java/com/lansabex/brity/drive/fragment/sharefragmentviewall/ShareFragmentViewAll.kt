/*
 * Shows, in a full-page list, the DriveItem list handed in through the fragment arguments.
 * onCreate reads the list; onViewCreated sorts a copy with FolderFirstComparator, binds it to a
 * SharedItemAdapter, and wires the cancel icon.
 */
package com.lansabex.brity.drive.fragment.sharefragmentviewall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem
import drive.share.FolderFirstComparator
import drive.share.SharedItemAdapter
import app.res.view.ids.ViewIds
import app.share.ui.ShareWithFragment2

class ShareFragmentViewAll : ShareWithFragment2() {

    /**
     * Stays empty when the arguments lack the key, so the list then shows no rows.
     */
    private var shareList = ArrayList<DriveItem>()
    private lateinit var shareViewAllAdapter: SharedItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            if (containsKey("share_list_for_view_all")) {
                // The cast is unchecked, so the stored value must be an ArrayList of DriveItem.
                shareList = this.getSerializable("share_list_for_view_all") as ArrayList<DriveItem>
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_share_view_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readArguments()

        requireView().findViewById<ImageView>(ViewIds.ic_cancel).setOnClickListener{
            onCloseClicked(this, it)
        }
        // sortedWith returns a new sorted list, so shareList keeps its original order and the
        // adapter gets the copy.
        shareViewAllAdapter = SharedItemAdapter(shareList
            .sortedWith(FolderFirstComparator()) as MutableList<DriveItem>,requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.rv_shareviewall).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.rv_shareviewall).adapter = shareViewAllAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        private fun onCloseClicked(fragment: ShareFragmentViewAll, view: View) {
            fragment.finish()
        }
    }
}
