/*
 * Shows one kind of drive file list (own, shared, workgroup and others, chosen by the
 * page_position argument stored in viewState) and turns the user's taps on it into file
 * operations. onAttach resets app-wide path state, and onCreate seeds the filter flags and
 * refreshTask. onCreateView inflates the layout once per attachment, and onViewCreated runs its
 * one-time setup: view models, observers for this viewState, sort order, adapter, file policy
 * request and the first load. Taps reach performAction (an action name plus a row index or the
 * multi-selection sentinel), onPosition (the add menu) or actionListener (the expire sheet);
 * onActivityResult handles results from other screens. These paths share the base class's
 * driveItems, selectedItem, selectedIndex, filterType and viewState, so all of them read rows by
 * index into the list the observers last delivered.
 */
package com.lansabex.brity.drive.fragment.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drive.list.adapter.MyFilesAdapter
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.player.PlayerPositionListener
import app.drive.databinding.DriveFragmentBinding
import app.drive.filelist.DeleteActionCallback
import app.drive.filelist.DeleteActionHandler
import e.g.a.a.g.callback.ActionHandler
import app.drive.filelist.DriveItemActionListener
import app.drive.filelist.FileListFragment
import app.drive.filelist.BaseFileListFragment2
import app.drive.filelist.FileListScrollListener
import app.drive.filelist.PermissionClickListener
import app.network.api.ApiClientFactory
import app.security.storage.AppPreferences
import app.media.files.ImageFileHelper
import app.media.files.UiUtils
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.ProfileViewModel
import app.data.repository.DriveSearchApiCaller
import app.ui.toast.ToastHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.drive.DeleteDrive
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.db.UploadDataBase
import com.lansabex.brity.drive.fragment.createworkgroup.model.isCreateIconVisible.CreateIconVisibleData
import com.theartofdev.edmodo.cropper.CropImage
import java.util.Arrays

/**
 * Receives add-menu picks through onPosition (PlayerPositionListener) and row and selection-bar
 * actions through performAction (ActionListener).
 */
class GenericFragment : BaseFileListFragment2(), PlayerPositionListener,
    ActionListener {

    /**
     * Set only on the first inflation in onCreateView. ViewModelProvider(this) with the same class
     * returns the same instance on every call for this fragment, so this and
     * driveViewModelGeneric, set in onViewCreated, refer to one view model.
     */
    var driveApiViewModel: DriveApiViewModel? = null
    /**
     * Maps a view id to the view found for it. findCachedView fills it on demand and onDestroyView
     * empties it.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /** Filter choices of this list: request states (RS) and current usage (CU), four flags each. */
    val selectedCUIndexArr = BooleanArray(4)
    /**
     * After onCreate this is [false, false, true, true], because Arrays.fill sets only indexes 2
     * and 3. The 20231 result in onActivityResult declares a local with the same name, so that
     * result never writes to this field.
     */
    val selectedRSIndexArr = BooleanArray(4)
    /**
     * After onCreate this is [true, false, false, false]. The 20231 result replaces the whole
     * array with the filter screen's copy, but only while isFilterApplicable() is true.
     */
    var appliedCUIndexArr = BooleanArray(4)

    /** The request-state filter applies to the to-be-expired and non-compliance lists. */
    fun isFilterApplicable(): Boolean = isToBeExpiredFiles() || isNonComplianceFiles()

    /** Adds the item to the frequent folders, or removes it when it is one already. */
    fun toggleFavorite(position: Int) {
        // Add or remove depends only on whether personalization.preferred is non-null, not on its
        // value. A row without a drive sends a one-element list that holds null.
        val item = driveItems[position]
        addFrequentFolders(
            listOf(item.drive?.objtId),
            if (item.personalization?.preferred != null) "remove" else "add"
        )
    }

    /** Closes the header's filter options panel. */
    fun hideFilterOptions() {
        // Does nothing when the fragment has no view or the layout lacks headerOptionsLl.
        findCachedView(R.id.headerOptionsLl)?.visibility = View.GONE
    }

    /**
     * A new view starts without a pending filter result; dispatchDriveItemEvent sets the flag
     * again when one arrives.
     */
    fun clearFilterState() {
        isFilterFlag = false
    }

    /**
     * Offers the share action that shareText names for the item at position: confirming opens
     * the share screen (manageShare) or the shared-with list (viewShareList).
     */
    fun showShareDialog(shareText: String, position: Int) {
        // The row is read now, so the dialog acts on this item even if the list changes before the
        // user answers. Only actionId 1001 does anything. manageShare is checked first and wins
        // when both flags are set, and actionPolicy must be non-null or the !! throws.
        val item = driveItems[position]
        showAlertDialog(null, shareText, actionHandler = object : ActionHandler {
            override fun performAction(actionId: Int) {
                if (actionId == 1001) {
                    if (item.actionPolicy!!.manageShare) {
                        openShareToPeopleActivity(arrayListOf(item))
                    } else if (item.actionPolicy!!.viewShareList) {
                        openShareWithActivity(listOf(item))
                    }
                }
            }
        })
    }

    /**
     * Opens the change request (to-be-expired list) or the exception request (non-compliance list,
     * filterType 3) for the item at position, or for the selected items when position is -1.
     */
    fun openRetentionRequest(position: Int) {
        // With -1 every selected row is copied into a new ArrayList, which is Serializable as
        // putSerializable needs. With nothing selected, an empty list is still sent. request_pos
        // is always 0. Example: filterType 1 gives "expiration", filterType 3 gives "compliance".
        val items = if (position >= 0) arrayListOf(driveItems[position])
        else ArrayList(driveItems.filter { it.isSelected })
        val bundle = Bundle()
        bundle.putSerializable("retention_items", items)
        bundle.putInt("request_pos", 0)
        bundle.putString("request_type", if (filterType == 3) "compliance" else "expiration")
        (context as DashboardActivity).navigateTo(R.id.destChangeRetentionRequestException, bundle)
    }

    /**
     * Shows the non-compliance words detected in the item at position, with the server's word
     * limit as a note once it arrives; only OK closes the sheet.
     */
    fun showNonComplianceWords(position: Int) {
        // setCancelable(false) stops Back and outside taps from closing the sheet. The detected
        // keywords are comma-separated, and each comma gets a space after it, so "a,b" shows as
        // "a, b".
        val dialog = BottomSheetDialog(requireContext(), 0)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_non_compliance_words)
        dialog.findViewById<AppCompatTextView>(R.id.tvNoncomplianceWords)?.text =
            driveItems[position].config?.version?.complianceDetectedKeywords?.replace(",", ", ")
        dialog.findViewById<AppCompatTextView>(R.id.tvOk)?.setOnClickListener { dialog.dismiss() }
        // The sheet is shown at once. The note is filled in only if the answer has resultCode 200;
        // any other answer leaves the note as the layout has it.
        driveViewModelGeneric.getMaxNonComplianceWords().observe(this) { response ->
            if (response?.resultCode == 200) {
                dialog.findViewById<AppCompatTextView>(R.id.tvNote)?.text =
                    String.format(getString(R.string.non_compliance_words_limit), response.data)
            }
        }
        dialog.show()
    }

    /** In request mode a change request acts on requestPosition. */
    var isRequestMode = false
    var requestPosition = -1

    /**
     * Handles the expire sheet. Its position is the chosen sheet entry, not a row: the row always
     * comes from selectedIndex, where -1 means the current multi-selection.
     */
    val actionListener: ActionListener = object : ActionListener {
        override fun performAction(action: String, position: Int) {

            // Entry 0 opens a retention request, 1 file info, 2 delete and 3 the non-compliance
            // words.
            when (position) {
                0 -> {
                    // An expiration request that is still processing blocks a new request
                    if (filterType == 1) {
                        if (selectedIndex >= 0) {
                            val expirationRequestStateCode: String? =
                                driveItems[selectedIndex].config?.drive?.expirationRequestStateCode
                            // String?.equals returns false for a null receiver, so a row with no
                            // state code counts as not processing. When the state is not
                            // PROCESSING, control falls through to the else branch below, because
                            // filterType 1 is not 3.
                            if (expirationRequestStateCode.equals("PROCESSING")) {
                                showProcessingMessage()
                                hideExpireSheet()
                                // This early return skips the hideExpireSheet at the end, so the
                                // sheet is hidden just before it.
                                return
                            }
                        }
                    }
                    if (filterType == 3) {
                        if (selectedIndex >= 0) {
                            val compliance: String? =
                                driveItems[selectedIndex].config?.drive?.complianceRequestStateCode
                            if (compliance.equals("PROCESSING")) {
                                showProcessingMessage()
                            } else {
                                openRetentionRequest(selectedIndex)
                            }
                        } else {
                            // selectedIndex -1 makes openRetentionRequest use the selected rows.
                            // No processing check is made for them.
                            openRetentionRequest(selectedIndex)
                        }
                    } else {
                        openRetentionRequest(selectedIndex)
                    }
                }

                1 -> {
                    // The second argument is true only on the viewState 5 page.
                    openFileInfo(selectedIndex, viewState == 5)
                }

                2 -> {
                    // Needs a valid selectedIndex and a row with a drive, or the index or the !!
                    // throws.
                    val deleteDriveItem = getDriveItemToDelete(driveItems[selectedIndex].drive!!)
                    showDeleteConfirmation(this@GenericFragment, deleteDriveItem)
                }

                3 -> {
                    showNonComplianceWords(selectedIndex)
                }
            }
            // Runs after every entry, including any value outside 0 to 3, so the sheet always
            // closes.
            hideExpireSheet()
        }
    }

    /**
     * Asks the server whether workgroup creation is shown. Each call makes a fresh LiveData, so an
     * observer only sees the answer to its own request. When offline it shows the network alert,
     * whose retry calls this method again.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun observeCreateIconVisibility() {

        if (checkNetworkConnection(0)) {
            // driveApiViewModel is created in onCreateView, so this must not run before the view has been
            // inflated.
            driveApiViewModel
                ?: throw UninitializedPropertyAccessException("lateinit property viewModel has not been initialized")
            val liveData = MutableLiveData<ApiResponse<Any>>()
            val call = ApiClientFactory.createApi().isWorkGroupIconVisible()
            DriveSearchApiCaller.enqueue(call, liveData)

            liveData.observe(this@GenericFragment) { response ->
                if (response != null) {
                    if (response.resultCode == 200) {
                        // The cast allows null but throws for any other data type. cfgVal "Y"
                        // shows addLlcreate. Any other value, including null data, hides both
                        // addLlcreate and addLl. A non-null answer with a code other than 200
                        // changes nothing.
                        val data = response.data as CreateIconVisibleData?
                        if (data?.cfgVal.equals("Y")) {
                            (findCachedView(R.id.addLlcreate) as LinearLayout).visibility = View.VISIBLE
                        } else {
                            (findCachedView(R.id.addLlcreate) as LinearLayout).visibility = View.GONE
                            (findCachedView(R.id.addLl) as LinearLayout).visibility = View.GONE
                        }
                    }
                } else {
                    ToastHelper.showToast(context, getString(R.string.an_unexpected_error_occur))
                }
            }
        } else {
            showNetworkErrorAlert({ observeCreateIconVisibility() })
        }
    }

    /**
     * The entry is read from moreItems by position, and the branch is chosen by its actionId. Ids
     * other than 1015 to 1018 are ignored.
     */
    override fun onPosition(position: Int) {
        //Over flow Menu click

        val selctedItem = moreItems[position]
        when (selctedItem.actionId) {
            1015 -> {

                // Folder creation is gated on folderCreateAllowed, while the three upload actions below
                // are gated on folderUploadAllowed.
                if (BaseApplication.folderCreateAllowed) {
                    createFolder()
                } else {
                    showAlertDialog(
                        null,
                        getString(R.string.menu_restriction_msg)
                    )
                }
            }
            1016 -> {
                // Each upload entry passes three gates in this order. Offline, it offers the
                // system Wi-Fi settings. If checkNetworkConnectionForFileTransfer is false,
                // nothing happens here. Without folderUploadAllowed, the restriction message is
                // shown.
                if (checkNetworkConnection(0)) {
                    if (checkNetworkConnectionForFileTransfer(getDashboardHelper())) {
                        if (BaseApplication.folderUploadAllowed) {
                            (context as DashboardActivity).openFilePicker(true)
                        } else {
                            showAlertDialog(
                                null,
                                getString(R.string.menu_restriction_msg)
                            )
                        }
                    }
                } else {
                    UiUtils.showCustomDialog(
                        activity as DashboardActivity,
                        R.string.notice,
                        R.string.please_connect_wifi_to_download_upload,
                        R.string.setting,
                        R.string.cancel,
                        { (activity as BaseActivity).startActivity(Intent("android.settings.WIFI_SETTINGS")) },
                        {})
                }
            }
            // Same gates as 1016, but opens the image picker.
            1017 -> {
                if (checkNetworkConnection(0)) {
                    if (checkNetworkConnectionForFileTransfer(getDashboardHelper())) {
                        if (BaseApplication.folderUploadAllowed) {
                            ImageFileHelper.openImagePicker(
                                context as DashboardActivity,
                                true,
                                0
                            )
                        } else {
                            showAlertDialog(
                                null,
                                getString(R.string.menu_restriction_msg)
                            )
                        }
                    }
                } else {
                    UiUtils.showCustomDialog(
                        activity as DashboardActivity,
                        R.string.notice,
                        R.string.please_connect_wifi_to_download_upload,
                        R.string.setting,
                        R.string.cancel,
                        { (activity as BaseActivity).startActivity(Intent("android.settings.WIFI_SETTINGS")) },
                        {})
                }
            }
            // Same gates again, ending in the camera.
            1018 -> {
                if (checkNetworkConnection(0)) {
                    if (checkNetworkConnectionForFileTransfer(getDashboardHelper())) {
                        if (BaseApplication.folderUploadAllowed) {
                            takePhotoFromCamera()
                        } else {
                            showAlertDialog(
                                null,
                                getString(R.string.menu_restriction_msg)
                            )
                        }
                    }
                } else {
                    UiUtils.showCustomDialog(
                        activity as DashboardActivity,
                        R.string.notice,
                        R.string.please_connect_wifi_to_download_upload,
                        R.string.setting,
                        R.string.cancel,
                        { (activity as BaseActivity).startActivity(Intent("android.settings.WIFI_SETTINGS")) },
                        {})
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                113 -> {
                    // data must be present here: a null data leaves this null and the !! below
                    // throws.
                    val isVersionUpdated: Boolean? =
                        data?.getBooleanExtra("IsVersionUpdated", false)
                    if (isVersionUpdated!!) {
                        // Unlike the filter result below, which clears searchText, this path sets
                        // it before reloading the first page.
                        searchText = "refresh"
                        reloadFirstPage()
                    }
                }

                // The cropped image goes to the activity together with this list's current folder
                // id.
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    (context as DashboardActivity).checkForCropImageResult(
                        data,
                        folderIdGeneric
                    )
                }

                20231 -> {
                    if (data != null) {
                        // This local hides the field of the same name. The keyword extra must be
                        // present, or the !! throws.
                        val selectedRSIndexArr =
                            data.getBooleanArrayExtra("selectedRSIndexArr")!!
                        val searchKeywords = data.getStringExtra("keyword")!!

                        if (isFilterApplicable()) {
                            appliedCUIndexArr =
                                data.getBooleanArrayExtra("selectedCUIndexArr")!!
                        }
                        // A missing date extra leaves the field null, and a missing FilterStatus
                        // counts as false.
                        expireStartDate = data.getStringExtra("expireStartDate")
                        expireEndDate = data.getStringExtra("expireEndDate")
                        isSortFlag = data.getBooleanExtra("FilterStatus", false)
                        updateFilterIcon(isSortFlag)
                        val selectedFilter =
                            applyFilterSelection(selectedRSIndexArr, searchKeywords)
                        openFilterSorting()
                        updateFilterSortingValue(selectedFilter)
                        // Posts null into the activity-scoped intentResult, so its observers next
                        // see null and not an earlier value.
                        viewModel?.intentResult?.postValue(null)
                        // Either way the list restarts from the first page with an empty search.
                        // Offline, the reload waits for the alert's action.
                        if (checkNetworkConnection(0)) {
                            searchText = ""
                            reloadFirstPage()
                        } else {
                            showListNoInternetAlert {
                                searchText = ""
                                reloadFirstPage()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun showDeleteConfirmation(
            fragment: GenericFragment,
            items: ArrayList<DeleteDrive>?
        ) {
            fragment.confirmationDeleteDriveItem(
                DeleteActionCallback(fragment, items)
            )
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This path state is app-wide and is cleared on every attach, so each list starts at its
        // root.
        BaseApplication.pathArray.clear()
        BaseApplication.rootChecked = false
        // filterType survives reattachment only while isFilterFlag is set. onViewCreated clears
        // that flag through clearFilterState.
        if (!isFilterFlag) {
            filterType = 0
        }
        // false makes the next onViewCreated run its one-time setup again.
        hasDataLoaded = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The range is 2 inclusive to 4 exclusive, so indexes 2 and 3 become true and 0 and 1 stay
        // false.
        Arrays.fill(selectedCUIndexArr, 2, 4, true)
        Arrays.fill(selectedRSIndexArr, 2, 4, true)
        appliedCUIndexArr[0] = true

        // Clears the selection before sorting again with the current sortIndex. When it runs is up
        // to the base class.
        refreshTask = Runnable {
            resetSelectionMode()
            sortItems(sortIndex)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mFragment = this@GenericFragment
        // The bottom bar shows only when multi-select is off and no pending intent is waiting.
        if (!BaseApplication.multiSelectVisible && BaseApplication.pendingIntent == null) {
            (context as DashboardActivity).setBottomViewVisible(true)
        } else {
            (context as DashboardActivity).setBottomViewVisible(false)
        }

        // The root is inflated only once per attachment and returned again when the view is
        // recreated. onDetach clears it. driveApiViewModel is therefore created only on that first
        // inflation.
        if (rootView == null) {
            val binding: DriveFragmentBinding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_generic,
                container,
                false
            )
            // Binds actionListener, the expire-sheet handler, into the layout's fileItem variable.
            binding.setFileItem(this.actionListener)
            rootView = binding.root
            driveApiViewModel = ViewModelProvider(this)[DriveApiViewModel::class.java]
        }
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reused root so the next attach inflates it again. With hasDataLoaded false,
        // setup also runs again.
        rootView = null
        hasDataLoaded = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One-time setup for this attachment. The lines after this block run on every view
        // creation.
        if (!hasDataLoaded) {
            // viewModel is scoped to the activity and shared with it, while driveViewModelGeneric
            // and fileViewModel are scoped to this fragment. With no activity, viewModel is null
            // and all its observers below are skipped.
            viewModel =
                if (activity != null) ViewModelProvider(requireActivity())[DriveOperationViewModel::class.java] else null
            driveViewModelGeneric = ViewModelProvider(this)[DriveApiViewModel::class.java]
            fileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
            uploadDataBaseFolderDetail = UploadDataBase.getInstance(requireContext())
            bottomSpacer = view.findViewById(R.id.spaceBottom)
            swipeRefresh = view.findViewById(R.id.swipePullToRefresh)
            // Reset first, so filterType is non-zero only when the flcm_index argument gives it.
            filterType = 0
            hasDataLoaded = true

            //get page position
            arguments?.let {
                if (it.containsKey("page_position")) {
                    // Without page_position, viewState keeps whatever value it had before.
                    viewState = it.getInt("page_position")
                }
                if (it.containsKey("flcm_index")) {
                    filterType = it.getInt("flcm_index")
                }
                if (it.containsKey("share_out_app")) {
                    BaseApplication.permissionsGranted = it.getBoolean("share_out_app")
                }
            }


            // For 1, 2 and 4 the mode is set again further down. The 0 sort index for workgroups
            // is replaced there by the stored preference.
            if (viewState == 2) {
                listMode = "shared"
            } else if (viewState == 4) {
                listMode = "workgroup"
                sortIndex = 0
            }

            // The layout must contain rlFolderPath, because casting a missing view to LinearLayout
            // throws.
            val txtRootFolder = findCachedView(R.id.rlFolderPath) as LinearLayout

            // loadState becomes 1 for viewState 1 and 2 for viewState 5. Other states keep their
            // earlier value, which picks the policy string further down.
            when (viewState) {
                1 -> {
                    (findCachedView(R.id.optionOneLl) as LinearLayout).visibility = View.VISIBLE
                    (findCachedView(R.id.optionThreeLl) as LinearLayout).visibility = View.VISIBLE
                    (findCachedView(R.id.optionFourLl) as LinearLayout).visibility = View.GONE
                    (findCachedView(R.id.optionTwoLl) as LinearLayout).visibility = View.GONE
                    loadState = 1
                    BaseApplication.showIntro = true
                    BaseApplication.showTutorial = true
                }
                5 -> {
                    (findCachedView(R.id.optionOneLl) as LinearLayout).visibility = View.GONE
                    (findCachedView(R.id.optionThreeLl) as LinearLayout).visibility = View.GONE
                    (findCachedView(R.id.optionFourLl) as LinearLayout).visibility = View.VISIBLE
                    (findCachedView(R.id.optionTwoLl) as LinearLayout).visibility = View.VISIBLE
                    txtRootFolder.visibility = View.GONE
                    loadState = 2
                }
                6 -> {
                    BaseApplication.showIntro = true
                    BaseApplication.showTutorial = true
                }
            }

            openFilterSorting()
            when (viewState) {
                2 -> {
                    (findCachedView(R.id.selectedItemCount) as TextView).text = 0.toString()
                    (findCachedView(R.id.tvDescNoData) as TextView).visibility =
                        View.VISIBLE
                    (findCachedView(R.id.tvDescNoData) as TextView).text =
                        getString(R.string.shared_file_no_data_found)
                    (findCachedView(R.id.ivNoData) as ImageView).setImageResource(
                        UiUtils.getNoDataIconResId(
                            context as Activity,
                            "no_data_share_to_me"
                        )
                    )
                }
                1, 5 -> {
                    swipeRefresh?.isNestedScrollingEnabled = true
                    (findCachedView(R.id.selectedItemCount) as TextView).text = 0.toString()
                }
                4 -> {
                    (findCachedView(R.id.tvTitleNoData) as TextView).visibility =
                        View.VISIBLE
                    (findCachedView(R.id.tvDescNoData) as TextView).text =
                        getString(R.string.workgroups_no_data)
                    (findCachedView(R.id.ivNoData) as ImageView).setImageResource(
                        UiUtils.getNoDataIconResId(
                            context as Activity,
                            "share_to_me_work"
                        )
                    )
                }
            }

            // Observers are added only while attached. Each list kind observes a different source,
            // and viewStates not listed here get none.
            if (isAdded && context != null) {
                when (viewState) {
                    1, 5 -> {
                        // observe(this) ties these observers to the fragment's lifecycle, not the
                        // view's. Because setup runs once per attachment, they are added only
                        // once.
                        driveViewModelGeneric.rootItems.observe(this@GenericFragment) {
                            handleLoadedItems(
                                this@GenericFragment,
                                it
                            )
                        }
                        viewModel?.driveItems?.observe(this@GenericFragment) {
                            onItemsReceived(
                                this@GenericFragment,
                                it
                            )
                        }
                        viewModel?.errorFlag?.observe(this@GenericFragment) {
                            onRefreshRequested(
                                this@GenericFragment,
                                it
                            )
                        }
                        viewModel?.intentResult?.observe(this@GenericFragment) {
                            dispatchDriveItemEvent(this@GenericFragment, it)
                        }
                    }

                    2 -> {

                        // This observer is tied to the fragment's lifecycle, so it is removed
                        // when the fragment is destroyed.
                        viewModel?.intentResult
                            ?.observe(this@GenericFragment) { onDriveItemUpdate(this@GenericFragment, it) }
                        driveViewModelGeneric.sharedWithItems.observe(
                            this@GenericFragment
                        ) { onItemsLoaded(this@GenericFragment, it) }
                    }

                    4 -> {
                        viewModel?.intentResult?.observe(this@GenericFragment) {
                            onDriveItemAction(this@GenericFragment, it)
                        }
                        driveViewModelGeneric.workgroupItems.observe(
                            this@GenericFragment
                        ) { onItemsLoaded(this@GenericFragment, it) }
                    }
                }
            }


            // Kept in a field so other code can read scroll positions from it.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            (findCachedView(R.id.recentFilesRV) as RecyclerView?)?.layoutManager =
                layoutManager
            findCachedView(R.id.recentFilesRV)?.isNestedScrollingEnabled = true
            (findCachedView(R.id.recentFilesRV) as RecyclerView?)?.setHasFixedSize(true)
            // The sort order is restored per list from the preference named after its mode.
            // viewState 5 is not listed, so it keeps listMode and sortIndex as they were.
            when (viewState) {
                1 -> {
                    listMode = "own"
                    sortIndex = AppPreferences.getInt(requireContext(), "own")
                    sortItems(sortIndex)
                }
                2 -> {
                    listMode = "shared"
                    (findCachedView(R.id.addLl) as LinearLayout).visibility = View.GONE
                    sortIndex = AppPreferences.getInt(requireContext(), "shared")
                    sortItems(sortIndex)
                }
                4 -> {
                    (findCachedView(R.id.addLl) as LinearLayout).visibility = View.INVISIBLE
                    listMode = "workgroup"
                    observeCreateIconVisibility()
                    sortIndex = AppPreferences.getInt(requireContext(), "workgroup")
                    sortItems(sortIndex)
                }
            }
            // A null listMode reaches the adapter as an empty string.
            adapter = MyFilesAdapter(
                context,
                DriveItemActionListener(this),
                listMode ?: ""
            )
            (findCachedView(R.id.recentFilesRV) as RecyclerView).adapter = adapter
            updateShimmerState()

            // Uses the request-state flags when isFilterApplicable() is true, otherwise the
            // current-usage flags, and no keyword.
            if (viewState == 7) {
                val selectedFilter =
                    applyFilterSelection(
                        if (isFilterApplicable()) selectedRSIndexArr else selectedCUIndexArr, ""
                    )
                updateFilterSortingValue(selectedFilter)
            }
            //check for policy
            var strPolicy = "111100000000000000"
            // loadState 4 and 2 each replace the default string, and any other value keeps it.
            // Example: viewState 5 sets loadState 2, so the third string is sent.
            if (loadState == 4) {
                strPolicy = "111200000000000000"
            }
            if (loadState == 2) {
                strPolicy = "111300000000000000"
            }

            // Any other loadState makes no policy request.
            if (loadState == 1 || loadState == 2 || loadState == 4) {
                (activity as CommonBaseActivity).requestFilePolicy(
                    strPolicy,
                    driveViewModelGeneric,
                    findCachedView(R.id.addLl)
                )
            }

            setupClickListeners()
            initSortOptions()
            loadFileList()
            (findCachedView(R.id.recentFilesRV) as RecyclerView?)
                ?.addOnScrollListener(FileListScrollListener(this@GenericFragment))
            // The thumb drawable follows dark mode. It is set only from Android 10 (API 29), the
            // first level that has the verticalScrollbarThumbDrawable setter.
            val scrollDrawable: Drawable? = if (UiUtils.isDarkModeEnabled(requireActivity())) {
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.custom_scrollbar
                )
            } else {
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.custom_scrollbar_light
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                findCachedView(R.id.recentFilesRV)
                    ?.verticalScrollbarThumbDrawable = scrollDrawable
            }
        }
        // Runs on every view creation, even when setup was skipped because the root was reused.
        BaseApplication.pathArray.clear()
        clearFilterState()
        // permissionsGranted is app-wide and may have been set by the share_out_app argument. In
        // that mode the header swaps search for the back and tick buttons, and the bottom bar is
        // hidden.
        if (BaseApplication.permissionsGranted) {
            findCachedView(R.id.searchLl)?.visibility = View.GONE
            findCachedView(R.id.addLl)?.visibility = View.VISIBLE
            (findCachedView(R.id.titleTv) as TextView?)
                ?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            findCachedView(R.id.ivBackShare)?.visibility = View.VISIBLE
            findCachedView(R.id.ivTickDone)?.visibility = View.VISIBLE
            (context as DashboardActivity).setBottomViewVisible(false)
            findCachedView(R.id.ivTickDone)
                ?.setOnClickListener(PermissionClickListener(this))
        } else {
            hideFilterOptions()
        }
    }


    override fun performAction(action: String, position: Int) {

        // For sorting, position is the sort index, not a row.
        if (action == "itemsSorting") {
            sortItems(position)
            return
        }

        // 987654321 marks an action on the current multi-selection
        var driveItem: Drive?
        driveItem = if (position != 987654321) {
            // Any other action needs a row with a drive, or the !! throws. The sentinel leaves
            // driveItem null, so sentinel branches read selectedItem or the selected rows instead.
            driveItems[position].drive!!
        } else {
            null
        }

        // Set only by download, so selection is reset after that action.
        var isCleanupNeeded = false

        when (action) {

            "info_history" -> {
                when (viewState) {

                    1, 5 -> {
                        var mpos = position
                        // For the sentinel, the first selected row with a drive wins. With none,
                        // -1 goes to openFileInfo. Example: rows 2 and 5 selected gives 2.
                        if (position == 987654321) {
                            mpos = -1
                            for (i in 0 until driveItems.size) {
                                if (driveItems[i].drive != null) {
                                    if (driveItems[i].isSelected) {
                                        mpos = i
                                        break
                                    }
                                }
                            }
                        }
                        openFileInfo(mpos, viewState == 5)
                    }

                    2, 4 -> {
                        if (position == 987654321) {
                            // "multiple" shows the first selected row but still passes the
                            // sentinel on as the position.
                            showInfo(position, "multiple")
                        } else {
                            showInfo(position, "single")
                        }
                    }
                }
            }

            "share_externally" -> {

                if (position == 987654321) {
                    // For the sentinel, the selected items are shared.
                    showInfoDialog(ArrayList(driveItems.filter { it.isSelected }.map { it.drive }))
                } else {
                    showInfoDialog(arrayListOf(driveItems[position].drive))
                }
            }

            "version_history" -> {

                if (position == 987654321) {
                    // With the sentinel, the action depends on selectedItem. A folder toggles the
                    // frequent state of every selected id. Anything else opens version history for
                    // the first selected row. Both need at least one selected row for [0].
                    when (viewState) {
                        1, 5 -> {
                            val oList =
                                driveItems.filter { it.isSelected }.map { it.drive?.objtId }

                            // selectedItem must have a drive with a section code, or the !!
                            // throws. Example: a folder whose preferred is set removes every
                            // selected id.
                            if (selectedItem?.drive?.objtSectCd!! == "FOLDER") {
                                if (selectedItem?.personalization?.preferred != null) {
                                    addFrequentFolders(oList, "remove")
                                } else {
                                    addFrequentFolders(oList, "add")
                                }
                            } else {
                                val onList =
                                    driveItems.filter { it.isSelected }.map { it.drive?.onpstId }
                                val upList =
                                    driveItems.filter { it.isSelected }.map { it.actionPolicy }

                                openItemVersionHistory(
                                    oList[0],
                                    upList[0]!!.versionup,
                                    onList[0]
                                )
                            }
                        }
                        2, 4 -> {
                            var menuLabel: String? = null

                            // Chooses the same way as the branch above, but through the matching
                            // string resource. Its one difference is that a null section code
                            // counts as not a folder instead of throwing.
                            menuLabel =
                                if (selectedItem?.drive?.objtSectCd == "FOLDER") {
                                    if (selectedItem?.personalization?.preferred != null) {
                                        getString(R.string.remove_from_frequent)
                                    } else {
                                        getString(R.string.add_as_frequent)
                                    }
                                } else {
                                    getString(R.string.version_history)
                                }

                            val oList =
                                driveItems.filter { it.isSelected }.map { it.drive!!.objtId }

                            if (menuLabel == getString(R.string.version_history)) {
                                val onList =
                                    driveItems.filter { it.isSelected }.map { it.drive?.onpstId }
                                val upList =
                                    driveItems.filter { it.isSelected }.map { it.actionPolicy }

                                openItemVersionHistory(
                                    oList[0],
                                    upList[0]!!.versionup,
                                    onList[0]
                                )
                            } else if (menuLabel == getString(R.string.add_as_frequent)) {
                                addFrequentFolders(oList, "add")
                            } else {
                                addFrequentFolders(oList, "remove")
                            }
                        }
                    }
                } else {
                    openVersionHistory(position)
                }
            }

            "delete" -> {
                // Only viewState 5 builds DeleteDrive entries here, from all rows for the sentinel
                // or from the single row. Other pages pass the mode and position to a
                // DeleteActionHandler.
                if (viewState == 5) {
                    val deleteDriveItems =
                        if (position == 987654321) {
                            getItemsToDelete(driveItems)
                        } else {
                            getDriveItemToDelete(driveItems[position].drive!!)
                        }
                    confirmationDeleteDriveItem(
                        DeleteActionCallback(
                            this,
                            deleteDriveItems
                        )
                    )
                } else {
                    if (position == 987654321) {
                        confirmationDeleteDriveItem(
                            DeleteActionHandler(
                                "multiple",
                                this,
                                position
                            )
                        )
                    } else {
                        confirmationDeleteDriveItem(
                            DeleteActionHandler(
                                "single",
                                this,
                                position
                            )
                        )
                    }
                }
            }

            "rename" -> {
                if (position == 987654321) {
                    // Takes the first row whose id matches selectedItem, and nothing happens when
                    // none matches. Every row checked before the match must have a drive, or the
                    // !! throws.
                    for (index in 0 until driveItems.size) {
                        if (driveItems[index].drive!!.objtId == selectedItem?.drive?.objtId) {
                            showRenameDialog(
                                getDriveName(driveItems[index].drive!!),
                                sectionType = driveItems[index].drive!!.objtSectCd!!,
                                pos = index
                            )
                            break
                        }
                    }
                } else {
                    showRenameDialog(
                        getDriveName(driveItem!!),
                        sectionType = driveItem!!.objtSectCd!!,
                        pos = position
                    )
                }
            }

            // the selection bar's "more": the item sheet for the selection
            "more" -> showBottomSheet(position, selectedItem!!)

            "copy" -> {
                if (position == 987654321) {
                    // The sentinel hands the selection to copyOrMoveSelected. A single row goes
                    // straight to the destination picker as a one-item list.
                    copyOrMoveSelected("copy")
                } else {
                    (activity as DashboardActivity).openCopyMoveDestination(arrayListOf(driveItem!!), "copy")
                }
            }

            "move" -> {
                if (position == 987654321) {
                    copyOrMoveSelected("move")
                } else {
                    (activity as DashboardActivity).openCopyMoveDestination(arrayListOf(driveItem!!), "move")
                }
            }

            "share" -> {

                when (viewState) {
                    1, 5 -> {
                        var mpos = position
                        // Unlike info_history, this loop has no break, so the last row matching
                        // selectedItem's id wins. With no match, row 0 is used.
                        if (position == 987654321) {
                            mpos = 0
                            for (i in 0 until driveItems.size) {
                                if (driveItems[i].drive != null) {
                                    if (driveItems[i].drive!!.objtId == selectedItem?.drive?.objtId) {
                                        mpos = i
                                    }
                                }
                            }
                        }
                        if (driveItems[mpos].actionPolicy!!.manageShare) {
                            // The share screen gets only this row when the selection counter reads
                            // "0", and every selected row otherwise.
                            if ((findCachedView(R.id.selectedItemCount) as TextView).text.toString() == 0.toString()) {
                                val items = arrayListOf<DriveItem>(driveItems[mpos])
                                openShareToPeopleActivity(items)
                            } else {
                                openShareToPeopleActivity(driveItems.filter { it.isSelected })
                            }
                        } else if (driveItems[mpos].actionPolicy!!.viewShareList) {
                            // With no selection, only the item at mpos is passed.
                            val items = driveItems.filter { it.isSelected == true }
                            if (items.isEmpty()) openShareWithActivity(
                                listOf(driveItems[mpos])
                            ) else openShareWithActivity(items)
                        }
                    }
                    // The same search, but every row needs a drive. When neither share flag is
                    // set, shareText is empty and the dialog still shows, but confirming then does
                    // nothing.
                    2, 4 -> {

                        var mpos = position
                        if (position == 987654321) {
                            mpos = 0
                            for (i in 0 until driveItems.size) {
                                if (driveItems[i].drive!!.objtId == selectedItem?.drive?.objtId) {
                                    mpos = i
                                }
                            }
                        }
                        val shareText =
                            if (driveItems[mpos].actionPolicy!!.manageShare) getString(R.string.Share) else if (driveItems[mpos].actionPolicy!!.viewShareList) getString(
                                R.string.user_shared_with
                            ) else ""
                        showShareDialog(shareText, mpos)
                    }
                }


            }

            "create_public_link" -> {
                if (position == 987654321) {
                    // Uses the first row that matches selectedItem, and does nothing when none
                    // matches.
                    for (index in 0 until driveItems.size) {
                        if (driveItems[index].drive!!.objtId == selectedItem?.drive?.objtId) {
                            createPublicLink(driveItems[index])
                            break
                        }
                    }
                } else {
                    createPublicLink(driveItems[position])
                }
            }

            "download" -> {
                if (position == 987654321) {
                    val selectedItems = driveItems.filter { it.isSelected }

                    // Every selected row needs a known size. Example: 300 and 500 bytes make 800,
                    // and the download starts only if more than 800 bytes are free. Otherwise
                    // cache files are cleared and nothing downloads.
                    var totalSize: Long = 0
                    for (item in selectedItems) {
                        totalSize += item.version?.fileSize!!
                    }
                    if (UiUtils.availableExternalMemorySize() > totalSize) {
                        for (item in selectedItems) {
                            (activity as DashboardActivity).saveAndDownloadSingleFile(
                                getDriveName(item.drive!!),
                                item.drive!!.objtId!!,
                                item.drive!!.onpstId!!, "download"
                            )
                        }
                        // Also reset by isCleanupNeeded after the when, so the selection is
                        // cleared on both branches.
                        resetSelectionMode()
                    } else {
                        (context as BaseActivity).clearCacheFiles()
                    }
                } else {

                    val driveName = getDriveName(driveItem!!)
                    val availableSize = UiUtils.availableExternalMemorySize()
                    val fileSize: Long? = driveItems[position].version?.fileSize

                    if (availableSize > fileSize!!) {
                        (activity as DashboardActivity).saveAndDownloadSingleFile(
                            driveName,
                            driveItems[position].drive!!.objtId!!,
                            driveItems[position].drive!!.onpstId!!, "download"
                        )
                        resetSelectionMode()
                    } else {
                        (context as BaseActivity).clearCacheFiles()
                    }

                }
                isCleanupNeeded = true
            }

            "copy_link" -> {
                if (position == 987654321) {
                    val list = arrayListOf<CopyLinkRequestModel>()
                    // Collects the ids of selected rows that have a drive, and sends them in one
                    // request.
                    driveItems.forEachIndexed { index, _ ->
                        val item = driveItems[index].drive
                        val isSelected = driveItems[index].isSelected
                        if (item != null && isSelected) {

                            list.add(
                                CopyLinkRequestModel(
                                    objtId = item.objtId,
                                    onpstId = item.onpstId
                                )
                            )

                        }
                    }
                    (activity as DashboardActivity).requestCopyLinks(list)
                    // Only the sentinel path resets the selection. A single-row link leaves it as
                    // it is.
                    resetSelectionMode()

                } else {
                    (context as DashboardActivity).requestCopyLinkForItem(
                        driveItem!!.objtId!!,
                        driveItem!!.onpstId!!
                    )
                }
            }

            "change-request" -> {
                // In request mode the stored requestPosition replaces the position passed in.
                if (isRequestMode) {
                    requestRetentionCheck(requestPosition)
                } else {
                    requestRetentionCheck(position)
                }
            }
        }
        if (isCleanupNeeded) {
            resetSelectionMode()
        }
    }


    /**
     * For "multiple", the first selected item is shown, and at least one must be selected. position still
     * goes unchanged into the bundle.
     */
    fun showInfo(position: Int, selectionType: String) {

        // Any selectionType other than "single" is treated as a multi-selection.
        val item: DriveItem = if (selectionType == "single")
            driveItems[position]
        else driveItems.filter { it.isSelected }[0]

        navigateFragmentPage(R.id.destDriveDetailedInfo, bundleForDriveDetailedInfo(item, position))

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After recreation, lookups go to the new view again instead of using cached entries.
        viewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up in the current view and caches it. A miss is not
     * cached, so a later call tries again. It returns null when the fragment has no view.
     */
    private fun findCachedView(viewId: Int): View? {
        var foundView = viewCache[viewId]
        if (foundView == null) {
            foundView = view?.findViewById(viewId)
            if (foundView != null) {
                viewCache[viewId] = foundView
            }
        }
        return foundView
    }
}
