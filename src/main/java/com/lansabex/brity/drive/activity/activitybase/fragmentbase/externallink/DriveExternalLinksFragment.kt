/*
 * Shows the public links of one drive item and lets the user refresh the list, open or delete a
 * link, or go to the screen that adds one. The item's identifiers come from the fragment
 * arguments. onViewCreated wires the toolbar, list and pull-to-refresh once, then loadPublicLinks
 * enqueues a list request whose LiveData feeds onLinksLoaded, which refills the publicLinks list
 * that the adapter also holds. A row's "more" tap builds a two-entry action list and opens a
 * dialog, whose choice comes back through onPosition to open the link or run deletePublicLink and
 * then onDeleteLinkResponse. A true deleteFlag on the activity-scoped DriveOperationViewModel
 * triggers a reload and a toast.
 */
package com.lansabex.brity.drive.activity.activitybase.fragmentbase.externallink

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.lock.DriveItemPublicLink

import app.res.view.ids.ViewIds
import app.data.repository.DriveSearchApiCaller
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.drive.list.adapter.PublicLinkAdapter
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.player.PlayerPositionListener
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.download.ui.DriveItemActionsFragment
import app.ui.toast.ToastHelper

class DriveExternalLinksFragment : DriveItemActionsFragment(), PlayerPositionListener {

    /**
     * Kept across view destruction, so onCreateView hands back the same inflated layout, with its
     * listeners and adapter still attached, when the fragment's view is recreated.
     */
    private var rootView: View? = null
    /**
     * Guards the one-time setup in onViewCreated; because rootView is reused, running the setup
     * again would register another deleteFlag observer and start another load.
     */
    private var viewInitialized = false
    /**
     * These four values are set only when arguments are present; loadPublicLinks reads
     * objtIdDriveExternalLinks, so arguments must be supplied before the view is created.
     */
    private lateinit var objtIdDriveExternalLinks: String
    private lateinit var onpstIdDriveExternalLinks: String
    private lateinit var versionDriveExternalLinks: String
    private lateinit var modifiedDateDriveExternalLinks: String
    private lateinit var viewModelDriveExternalLinks: DriveApiViewModel
    private var sharedViewModel: DriveOperationViewModel? = null

    /**
     * The adapter gets this same list instance, so it must be changed in place (clear, addAll,
     * removeAt) and never reassigned, or the adapter would keep showing the old list.
     */
    private var publicLinks: ArrayList<DriveItemPublicLink> = ArrayList()
    private lateinit var createLinkAdapterDriveExternalLinks: PublicLinkAdapter
    private lateinit var layoutManagerDriveExternalLinks: LinearLayoutManager

    /**
     * Rebuilt on every "more" tap; onPosition indexes into it, so a dialog position always refers
     * to the most recently built entries, each carrying the tapped row's position.
     */
    private val moreItemsDriveExternalLinks: ArrayList<MoreItem> = ArrayList()
    private val moreActionListener = MoreActionListener()

    /**
     * The host must be a DashboardActivity, otherwise this cast throws ClassCastException; the
     * bottom view is hidden while this fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_drive_external_links, container, false)
        }
        return rootView
    }

    /**
     * The lint warning is suppressed because observers are registered with the fragment, not its
     * view lifecycle, as owner.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!viewInitialized) {
            viewInitialized = true

            requireView().findViewById<ImageView>(ViewIds.ivBack)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(ViewIds.ivAdd)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.llPartnerButton)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.ivCancel)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.toolbar_title)?.text = getString(R.string.create_public_link)

            arguments?.let {
                // A missing key yields an empty string, but a key that is present with a null
                // value makes the !! throw.
                objtIdDriveExternalLinks = if (it.containsKey(Intent.EXTRA_TEXT)) it.getString(Intent.EXTRA_TEXT)!! else ""
                onpstIdDriveExternalLinks = if (it.containsKey("{id}")) it.getString("{id}")!! else ""
                versionDriveExternalLinks = if (it.containsKey("{version}")) it.getString("{version}")!! else ""
                modifiedDateDriveExternalLinks = if (it.containsKey("{mod_date}")) it.getString("{mod_date}")!! else ""
            }

            viewModelDriveExternalLinks = ViewModelProvider(this)[DriveApiViewModel::class.java]
            // Scoped to the host activity, so a flag posted by another fragment of the same
            // activity reaches this observer.
            sharedViewModel = activity?.let { ViewModelProvider(it)[DriveOperationViewModel::class.java] }
            // The fragment is the lifecycle owner, so this observer stays registered while the
            // fragment lives, not only while this view exists.
            sharedViewModel?.deleteFlag?.observe(this) { deleteFlag ->
                onPublicLinkCreated(deleteFlag)
            }

            layoutManagerDriveExternalLinks = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(ViewIds.publicLinkRecycler).layoutManager = layoutManagerDriveExternalLinks
            // The adapter shares publicLinks and reports row actions to moreActionListener.
            createLinkAdapterDriveExternalLinks = PublicLinkAdapter(publicLinks, moreActionListener)
            requireView().findViewById<RecyclerView>(ViewIds.publicLinkRecycler).adapter = createLinkAdapterDriveExternalLinks
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).setOnRefreshListener { onRefresh() }

            // The first load runs with showBackgroundRefresh false, so the blocking progress
            // indicator is shown.
            loadPublicLinks()

            requireView().findViewById<ImageView>(ViewIds.ivCancel)?.setOnClickListener { finish() }
            requireView().findViewById<ImageView>(ViewIds.ivInfoLink)?.setOnClickListener { showAlertDialog(null, getString(R.string.no_external_public_link_description), null, null, null) }
            // Forwards the same four values under the same keys, so the next destination can read
            // them the way this fragment does.
            requireView().findViewById<ImageView>(ViewIds.ivAdd)?.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("{version}", versionDriveExternalLinks)
                bundle.putString(Intent.EXTRA_TEXT, objtIdDriveExternalLinks)
                bundle.putString("{id}", onpstIdDriveExternalLinks)
                bundle.putString("{mod_date}", modifiedDateDriveExternalLinks)
                (context as DashboardActivity).navigateTo(R.id.destCreateExternalLink, bundle)
            }
        }
    }

    /**
     * Pull-to-refresh keeps the swipe spinner and passes true so no generic progress is shown on
     * top of it; onLinksLoaded stops the spinner.
     */
    private fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isEnabled = (true)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing = (true)
        loadPublicLinks(true)
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun loadPublicLinks(showBackgroundRefresh: Boolean = false) {
        // Offline, progress is hidden and a network alert is shown whose retry calls
        // loadPublicLinks with the default false.
        if (checkNetworkConnection(0)) {
            if (!showBackgroundRefresh) showGenericProgress(false)
            val liveData = MutableLiveData<ApiResponse<Any>>()
            DriveSearchApiCaller.instance.enqueue(ApiClientFactory.instance.getApiService().createPublicLinkLimitList(objtIdDriveExternalLinks, "50"), liveData)
            liveData.observe(this) { this.onLinksLoaded(it) }
        } else {
            hideGenericProgress()
            (context as BaseActivity).showNetworkErrorAlertDefaults({ retryLoadLinks() })
        }
    }

    private fun retryLoadLinks() {
        loadPublicLinks()
    }

    /**
     * The swipe spinner and generic progress are cleared before the result is checked, so both
     * stop on success and on failure alike.
     */
    private fun onLinksLoaded(response: ApiResponse<*>) {
        hideGenericProgress()
        if (requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing) requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing = (false)

        if (response.resultCode == 200) {
            // A 200 response's data is cast to ArrayList; an empty list switches to the empty
            // layout and hides the info icon and the list.
            if ((response.data as ArrayList<*>).isEmpty()) {
                view?.findViewById<ImageView>(ViewIds.ivInfoLink)?.visibility = View.GONE
                view?.findViewById<View>(ViewIds.emptyLayout)?.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(ViewIds.publicLinkRecycler)?.visibility = View.GONE
            } else {
                view?.findViewById<ImageView>(ViewIds.ivInfoLink)?.visibility = View.VISIBLE
                view?.findViewById<View>(ViewIds.emptyLayout)?.visibility = View.GONE
                view?.findViewById<RecyclerView>(ViewIds.publicLinkRecycler)?.visibility = View.VISIBLE
                publicLinks.clear()
                // Unchecked cast: every element is taken to be a DriveItemPublicLink. A full
                // reload then tells the adapter the whole data set changed.
                publicLinks.addAll(response.data as Collection<DriveItemPublicLink>)
                createLinkAdapterDriveExternalLinks.notifyDataSetChanged()
            }
        } else {
            // On a non-200 code the handler decides what to show; confirm reloads the list, cancel
            // falls back to the empty state and toasts the server message if there is one.
            ApiErrorHandler.instance.handleApiError(response.resultCode.toString(), object : ActionCallback {
                override fun onConfirm() {
                    loadPublicLinks()
                }

                override fun onCancel() {
                    view?.findViewById<ImageView>(ViewIds.ivInfoLink)?.visibility = View.GONE
                    view?.findViewById<View>(ViewIds.emptyLayout)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ViewIds.publicLinkRecycler)?.visibility = View.GONE
                    response.message?.let { ToastHelper.showToast(context, it) }
                }
            })
        }
    }

    /**
     * Acts only on true while the fragment is visible. It reloads, toasts, and posts false 300 ms
     * later on the main looper; the observer then gets false and does nothing, so the flag is not
     * handled twice.
     */
    private fun onPublicLinkCreated(deleteFlag: Boolean) {
        if (deleteFlag) {
            if (isVisible) {
                // Clear the flag shortly after it has been handled
                sharedViewModel?.let { viewModel ->
                    Handler(Looper.getMainLooper()).postDelayed({
                        viewModel.postDeleteFlag(false)
                    }, 300)
                }
                loadPublicLinks()
                ToastHelper.showToast(context, getString(R.string.public_link_created_successfully))
            }
        }
    }

    /**
     * Called with the dialog's chosen index into moreItemsDriveExternalLinks; actionId 1001 opens
     * the row's link and 1002 deletes it. Any other actionId is ignored.
     */
    override fun onPosition(itemPosition: Int) {
        val moreItem = moreItemsDriveExternalLinks[itemPosition]
        when (moreItem.actionId) {
            1001 -> {
                // Opens the link's URL with an ACTION_VIEW intent; if no app can handle it,
                // startActivity throws ActivityNotFoundException.
                context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(publicLinks[moreItem.clickedItemPosition].outLinkUrl)))
            }
            1002 -> {
                requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.VISIBLE
                // The first three link fields come from the tapped row, while the last argument is
                // the fragment-level id from the arguments.
                deletePublicLink(moreItem.clickedItemPosition, publicLinks[moreItem.clickedItemPosition].outLinkId,
                    publicLinks[moreItem.clickedItemPosition].outLinkFileVerSno.toString(),
                    publicLinks[moreItem.clickedItemPosition].outLinkObjtId, onpstIdDriveExternalLinks)
            }
        }
    }

    /**
     * Follows the same pattern as loadPublicLinks: a fresh LiveData per request, and an offline
     * alert whose retry repeats the call with the same arguments.
     */
    private fun deletePublicLink(position: Int, outlink: String, outLinkFileVerSno: String, outLinkObjtId: String, outLinkOnpstId: String) {
        if (checkNetworkConnection(0)) {
            requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.VISIBLE
            val liveData = MutableLiveData<ApiResponse<Any>>()
            DriveSearchApiCaller.instance.enqueue(ApiClientFactory.instance.getApiService().deletePublicLink(outlink, outLinkFileVerSno, outLinkObjtId, outLinkOnpstId), liveData)
            liveData.observe(this) { response -> this.onDeleteLinkResponse(position, outlink, outLinkFileVerSno, outLinkObjtId, outLinkOnpstId, response) }
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.GONE
            (context as BaseActivity).showNetworkErrorAlertDefaults({ retryDeletePublicLink(position, outlink, outLinkFileVerSno, outLinkObjtId, outLinkOnpstId) })
        }
    }

    /**
     * A null response is ignored. On 200 the row at the captured position is removed and the
     * adapter notified. Example: with three links, deleting position 1 leaves two and the list
     * stays visible; deleting the last one leaves size 0 and shows the empty layout.
     */
    private fun onDeleteLinkResponse(position: Int, outlink: String, outLinkFileVerSno: String, outLinkObjtId:String, outLinkOnpstId:String, response: ApiResponse<*>?) {
        if (response != null) {
            if (response.resultCode == 200) {
                publicLinks.removeAt(position)
                ToastHelper.showToast(context, getString(R.string.public_link_has_been_deleted))
                createLinkAdapterDriveExternalLinks.notifyItemRemoved(position)
                if (publicLinks.size == 0) {
                    view?.findViewById<ImageView>(ViewIds.ivInfoLink)?.visibility = View.GONE
                    view?.findViewById<View>(ViewIds.emptyLayout)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ViewIds.publicLinkRecycler)?.visibility = View.GONE
                } else {
                    view?.findViewById<ImageView>(ViewIds.ivInfoLink)?.visibility = View.VISIBLE
                    view?.findViewById<View>(ViewIds.emptyLayout)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ViewIds.publicLinkRecycler)?.visibility = View.VISIBLE
                }
                requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.GONE
            } else {
                // Confirm repeats the same delete; cancel hides the progress and, only when the
                // server sent a message, shows a generic error toast instead of that message.
                ApiErrorHandler.instance.handleApiError(response.resultCode.toString(), object : ActionCallback {
                    override fun onConfirm() {
                        deletePublicLink(position, outlink, outLinkFileVerSno, outLinkObjtId, outLinkOnpstId)
                    }

                    override fun onCancel() {
                        requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.GONE
                        response.message?.let { ToastHelper.showToast(context, getString(R.string.something_went_wrong)) }
                    }
                })
            }
        }
    }

    /**
     * Used as the retry action of the offline alert in deletePublicLink.
     */
    private fun retryDeletePublicLink(position: Int, outlink: String, outLinkFileVerSno: String, outLinkObjtId:String, outLinkOnpstId:String) {
        deletePublicLink(position, outlink, outLinkFileVerSno, outLinkObjtId, outLinkOnpstId)
    }

    /**
     * An inner class, so it can fill the fragment's action list and read its strings. Only the
     * "more" action is handled, and both entries carry the tapped row's position for onPosition.
     */
    inner class MoreActionListener : ActionListener {
        override fun performAction(action: String, position: Int) {
            if (action == "more") {
                moreItemsDriveExternalLinks.clear()
                moreItemsDriveExternalLinks.add(MoreItem(1001, getString(R.string.openLink), R.drawable.ic_bottom_sheet_link_icon, position))
                moreItemsDriveExternalLinks.add(MoreItem(1002, getString(R.string.delete), R.drawable.ic_bottom_sheet_delete_icon, position))
                openMoreOptionsDialog(moreItemsDriveExternalLinks)
            }
        }
    }
}
