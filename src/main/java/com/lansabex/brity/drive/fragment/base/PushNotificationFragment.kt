/*
 * Shows the user's push notification settings, loaded from the server, as a list of toggles. It
 * also has a master toggle whose state is saved under the "common" preference. Every server call
 * goes through a fresh MutableLiveData: loadNotifications passes a successful list into the view
 * model, and the view model observer calls populateNotifications to filter, label, sort and
 * display it. Flipping an item sends a change request, which may also carry a linked hidden
 * setting, and then reloads the list. When the device is offline, a retry dialog or an inline
 * no-connection layout is shown, and each one reruns the blocked action.
 */
package com.lansabex.brity.drive.fragment.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.notification.PushNotificationItem
import com.lansabex.brity.drive.data.notification.PushNotificationRequest
import e.g.a.a.notification.PushNotiAdapter
import app.download.ui.DriveItemActionsFragment
import app.media.files.UiUtils
import app.network.api.ApiClientFactory
import app.data.repository.BaseApiCaller
import app.data.repository.PlainApiCaller
import app.ui.toast.ToastHelper
import app.ui.viewmodel.NotificationViewModel

/**
 * Relies on being hosted by DashboardActivity, since onAttach and returnToDashboard cast the
 * context to that type.
 */
class PushNotificationFragment : DriveItemActionsFragment() {

    /**
     * Set from the "common" preference in onViewCreated and only used to set the initial state of
     * the master toggle.
     */
    private var notificationEnabled: Boolean = true
    /**
     * The labelled, sorted rows that the adapter shows. The adapter is given this same list
     * instance, so adapter positions index straight into it in onNotificationToggled.
     */
    private val notificationItems: ArrayList<PushNotificationItem> = ArrayList()
    private lateinit var myEditor: SharedPreferences.Editor
    private lateinit var pushNotificationAdapter: PushNotiAdapter
    /**
     * Holds all settings left after the partner-expiry filter, including the unlabelled hidden
     * ones. It is cleared and refilled on every populateNotifications call.
     */
    private val unfilteredItems: ArrayList<PushNotificationItem> = ArrayList()
    /**
     * Built in populateNotifications from the hidden MOBILE_ADDED_TO_SYSTEM_SHARED_FOLDER setting.
     * It must be assigned before any toggle, which holds because rows only appear after that
     * assignment.
     */
    private lateinit var sharedFolderLinkedRequest: PushNotificationRequest
    /**
     * Built in populateNotifications from the hidden MOBILE_FILES_UPLOADED_TO_FAVORITE_FOLDER
     * setting and sent alongside the uploaded-to-my-folder setting.
     */
    private lateinit var favoriteFolderLinkedRequest: PushNotificationRequest
    /**
     * Passes itself as the retry action, so every retry while still offline shows the
     * no-connection layout again until a load can start.
     */
    private val loadAction: Runnable = object : Runnable { override fun run() {
        if (!checkNetworkConnection(0)) showNetworkError(autoRetry = false, showNoConnectionLayout = true, retryAction = this)
        else loadNotifications()
    } }

    // The shared-to-me and uploaded-to-my-folder settings also switch their linked hidden settings.
    private fun onNotificationToggled(position: Int) {
        val newYn: String
        // True when the setting is currently on. For example, a row with configYn "Y" gives
        // changedOption true, so newYn becomes "N" and the request turns it off.
        val changedOption: Boolean = notificationItems[position].configYn == "Y";
        val pushNotificationRequests: MutableList<PushNotificationRequest> = mutableListOf()
        if (changedOption) {
            newYn = "N"
            // The linked request is changed in place, so it keeps the new value for the next
            // toggle even before the reload rebuilds it.
            if (notificationItems[position].configType == "MOBILE_FILES_SHARED_TO_ME") {
                sharedFolderLinkedRequest.configYn = newYn
                pushNotificationRequests.add(
                    PushNotificationRequest(
                        configTarget = notificationItems[position].configTarget,
                        configType = notificationItems[position].configType,
                        configYn = newYn
                    )
                )
                // The visible setting is added first and its linked hidden setting second, and
                // both go in a single request.
                pushNotificationRequests.add(sharedFolderLinkedRequest)
            } else if (notificationItems[position].configType == "MOBILE_FILES_UPLOADED_TO_MY_FOLDER") {
                favoriteFolderLinkedRequest.configYn = newYn
                pushNotificationRequests.add(
                    PushNotificationRequest(
                        configTarget = notificationItems[position].configTarget,
                        configType = notificationItems[position].configType,
                        configYn = newYn
                    )
                )
                pushNotificationRequests.add(favoriteFolderLinkedRequest)
            } else {
                pushNotificationRequests.add(
                    PushNotificationRequest(
                        configTarget = notificationItems[position].configTarget,
                        configType = notificationItems[position].configType,
                        configYn = newYn
                    )
                )
            }
        } else {
            // Turning a setting on mirrors the off branch: the linked hidden setting is switched
            // to "Y" together with the visible one.
            newYn = "Y"
            if (notificationItems[position].configType == "MOBILE_FILES_SHARED_TO_ME") {
                sharedFolderLinkedRequest.configYn = newYn
                pushNotificationRequests.add(
                    PushNotificationRequest(
                        configTarget = notificationItems[position].configTarget,
                        configType = notificationItems[position].configType,
                        configYn = newYn
                    )
                )
                pushNotificationRequests.add(sharedFolderLinkedRequest)
            } else if (notificationItems[position].configType == "MOBILE_FILES_UPLOADED_TO_MY_FOLDER") {
                favoriteFolderLinkedRequest.configYn = newYn
                pushNotificationRequests.add(
                    PushNotificationRequest(
                        configTarget = notificationItems[position].configTarget,
                        configType = notificationItems[position].configType,
                        configYn = newYn
                    )
                )
                pushNotificationRequests.add(favoriteFolderLinkedRequest)
            } else {
                // Settings with no linked counterpart send a single-entry request.
                pushNotificationRequests.add(
                    PushNotificationRequest(
                        configTarget = notificationItems[position].configTarget,
                        configType = notificationItems[position].configType,
                        configYn = newYn
                    )
                )
            }
        }

        // The position is only carried along so the offline retry can rebuild the same call.
        requestPushChange(pushNotificationRequests, position)
    }

    private lateinit var viewModelNotification: NotificationViewModel
    private lateinit var layoutManagerLinear: androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var mySharedPreferences: SharedPreferences

    /**
     * Sends the change batch when online; otherwise it offers a retry dialog that resends the same
     * list.
     */
    private fun requestPushChange(pushNotificationRequests: MutableList<PushNotificationRequest>, position: Int) {
        if (checkNetworkConnection(0)) {
            val pr = view?.findViewById<RelativeLayout>(R.id.circularProgressBar)
            pr?.visibility = View.VISIBLE
            // A new LiveData per call keeps responses from separate requests apart.
            val data = MutableLiveData<ApiResponse<Any>>()
            val apiCaller: BaseApiCaller = PlainApiCaller()
            apiCaller.enqueue(ApiClientFactory.instance.createApi().offPushNotification(pushNotificationRequests), data)

            // The observer is tied to the fragment itself, not to its view lifecycle.
            data.observe(
                this,
                { response: ApiResponse<*>? ->
                    if (response != null) {
                        // The server's data is treated as a Boolean. On true the whole list is
                        // reloaded, and populateNotifications hides the spinner. On false only the
                        // spinner is hidden. A null response or null data leaves the spinner
                        // showing.
                        val result: Boolean? = response.data as Boolean?
                        if (result != null) {
                            if (result) loadNotifications()
                            else view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
                        }
                    }
                }
            )
        } else {
            // Here autoRetry is true and showNoConnectionLayout is false, so a dialog is used and
            // no return-to-dashboard action is passed.
            showNetworkError(
                autoRetry = true,
                showNoConnectionLayout = false,
                retryAction = Runnable { requestPushChange(pushNotificationRequests, position) }
            )
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun loadNotifications() {
        val progressBar =
            requireView().findViewById<RelativeLayout>(R.id.circularProgressBar)
        progressBar.visibility = View.VISIBLE
        val data = MutableLiveData<ApiResponse<Any>>()
        val apiCaller: BaseApiCaller = PlainApiCaller()
        apiCaller.enqueue(
            ApiClientFactory.instance.createApi().getPushNotificationList(),
            data
        )
        // The result is handled by onNotificationsLoaded, and the progress bar stays visible until
        // then.
        data.observe(this, { response -> onNotificationsLoaded(response) })
    }

    /**
     * A 200 result only fills the view model, and the pushItems observer then renders it. Any
     * other code hides the spinner, shows a toast and reveals the no-data layout.
     */
    private fun onNotificationsLoaded(response: ApiResponse<*>) {
        if (response.resultCode == 200) {
            // Unchecked cast: the response data is assumed to be a list of PushNotificationItem.
            viewModelNotification.pushItems.value = response.data as List<PushNotificationItem>
        } else {
            val progressBar =
                requireView().findViewById<RelativeLayout>(R.id.circularProgressBar)
            progressBar.visibility = View.GONE
            ToastHelper.showToast(
                context,
                getString(R.string.something_went_wrong)
            )
            requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Rebuilds the visible rows and the two linked requests from a fresh server list. The two
     * linked types must be present, or the [0] lookups below throw.
     */
    private fun populateNotifications(notificationList: List<PushNotificationItem>) {
        val tempItems: MutableList<PushNotificationItem> = mutableListOf()
        val progressBar =
            view?.findViewById<RelativeLayout>(R.id.circularProgressBar)
        progressBar?.visibility = View.GONE

        // The master toggle is only synced on a first load (no rows yet) while the preference is
        // on. It is checked when at least one setting is "Y". If all are "N" it is unchecked, but
        // the stored preference is left true.
        if (mySharedPreferences.getBoolean("common", false) && notificationItems.size == 0) {
            val onItems = ArrayList<PushNotificationItem>()
            for (item in notificationList) {
                if (item.configYn == "Y") {
                    onItems.add(item)
                }
            }
            if (onItems.isEmpty()) {
                requireView().findViewById<ToggleButton>(R.id.notificationButton).isChecked =
                    false
            } else {
                requireView().findViewById<ToggleButton>(R.id.notificationButton).isChecked =
                    true
                requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.GONE
            }
        }
        // Clearing first makes each reload replace the rows instead of appending to them.
        notificationItems.clear()
        unfilteredItems.clear()
        // Removals below act on this copy, so the list passed in is not changed.
        tempItems.addAll(notificationList)
        // The partner expiry setting is left out when the application flag is "N".
        for (item in notificationList) {
            // A null flag is treated as empty and keeps the partner setting. The comparison
            // ignores case, so "n" also removes it.
            if ((BaseApplication.subcontractorExpireDateRequiredYn ?: "").equals("N", true)) {
                if (item.configType == "MOBILE_PARTNER_ACCESS_TIME_WILL_BE_EXPIRED_IN_N") {
                    tempItems.remove(item)
                }
            }
        }
        // Each setting type that is known maps to a localized label. Any other type, including the
        // two hidden linked types, gets an empty label and is not shown.
        for (i in tempItems.indices) {
            val option = tempItems[i]
            val settingName =
                when (option.configType) {
                    "MOBILE_MY_FILE_VERSION_UPDATED" -> {
                        getString(R.string.someone_updated_version_of_file)
                    }
                    "MOBILE_OWNER_CHANGED_TO_ME" -> {
                        getString(R.string.change_owner_of_whole_folder_file)
                    }
                    "MOBILE_FILES_UPLOADED_TO_MY_FOLDER" -> {
                        getString(R.string.someone_uploaded_files)
                    }
                    "MOBILE_FILES_SHARED_TO_ME" -> {
                        getString(R.string.someone_shared_file_folder_to_me)
                    }
                    "MOBILE_PARTNER_ACCESS_TIME_WILL_BE_EXPIRED_IN_N" -> {
                        // partnerExpiryNoticeDays must be non-null whenever this type is in the list, or this
                        // throws.
                        getString(R.string.expiration_date_of_partner_account, BaseApplication.partnerExpiryNoticeDays!!)
                    }
                    else -> {
                        ""
                    }
                }
            if (settingName.isNotEmpty()) {
                val item = tempItems[i]
                // The id is overwritten with the display label. This changes the same item objects
                // that the view model list holds.
                item.id = settingName
                notificationItems.add(item)
            }
        }
        // Rows are ordered by their label text, so the order depends on the current language's
        // strings.
        notificationItems.sortWith(Comparator { first, second -> first.id.compareTo(second.id) })
        val shareToMe =
            tempItems.filter { option: PushNotificationItem ->
                option.configType == "MOBILE_ADDED_TO_SYSTEM_SHARED_FOLDER"
            }
        // Taken from tempItems, not from the shown rows, because this type has no label and is
        // never displayed.
        sharedFolderLinkedRequest =
            PushNotificationRequest(
                shareToMe[0].configTarget,
                shareToMe[0].configType,
                shareToMe[0].configYn
            )
        val uploadToMyFolder =
            tempItems.filter { option: PushNotificationItem ->
                option.configType == "MOBILE_FILES_UPLOADED_TO_FAVORITE_FOLDER"
            }
        favoriteFolderLinkedRequest =
            PushNotificationRequest(
                uploadToMyFolder[0].configTarget,
                uploadToMyFolder[0].configType,
                uploadToMyFolder[0].configYn
            )
        // The adapter gets the same list reference, so later changes to notificationItems show
        // after the next notify.
        pushNotificationAdapter.items = notificationItems
        pushNotificationAdapter.notifyDataSetChanged()
        unfilteredItems.addAll(tempItems)
    }

    private fun onBackClick(v: View) {
        returnToDashboard()
    }

    /**
     * Goes back through the dashboard's navigateUp. This is used by the back arrow and by the
     * cancel action of the network dialog.
     */
    fun returnToDashboard() {
        (context as DashboardActivity).let {
            it.navigateUp()
        }
    }

    /**
     * Hides the dashboard's bottom view while this screen is attached.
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
        val view: View = inflater.inflate(R.layout.activity_notification, container, false)
        // With attachToRoot false the inflated view has no parent, so rootView is the inflated
        // view itself.
        return view.rootView
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment, so the view model outlives a recreated view.
        viewModelNotification = ViewModelProvider(this)[NotificationViewModel::class.java]
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.pushNotifications)
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener { v -> onBackClick(v) }
        mySharedPreferences = requireActivity().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE)
        // Each row toggle reports its adapter position, which indexes notificationItems.
        pushNotificationAdapter = PushNotiAdapter(context) {
            position: Int -> onNotificationToggled(position)
        }
        layoutManagerLinear = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.notificationListView).layoutManager =
            layoutManagerLinear
        requireView().findViewById<RecyclerView>(R.id.notificationListView).adapter =
            pushNotificationAdapter
        // Reads the saved master switch state, which defaults to off.
        notificationEnabled =
            mySharedPreferences.getBoolean("common", false)
        requireView().findViewById<ToggleButton>(R.id.notificationButton).isChecked =
            notificationEnabled
        requireView().findViewById<ToggleButton>(R.id.notificationButton).setOnClickListener { v ->
            toggleNotification()
        }

        // Tied to the view lifecycle, so rendering stops when the view is destroyed.
        viewModelNotification.pushItems.observe(viewLifecycleOwner) { message ->
            populateNotifications(message)
        }
        // Messages from the view model are not shown on this screen.
        viewModelNotification.lastMessage.observe(viewLifecycleOwner) { }

        requireView().findViewById<TextView>(R.id.tvPushTitle).text = getString(R.string.pushNotifications)

        // The first load needs a connection. If offline, the inline layout is shown with
        // loadAction as the retry.
        if (!checkNetworkConnection(0)) {
            showNetworkError(autoRetry = false, showNoConnectionLayout = true, retryAction = loadAction)
        } else {
            loadNotifications()
        }
    }

    /**
     * Unchecking always saves "common" as false. Checking saves true only if rows are already
     * loaded. Otherwise it loads the list (or offers a retry) without saving the preference, so
     * populateNotifications will not resync the toggle.
     */
    private fun toggleNotification() {
        if (!requireView().findViewById<ToggleButton>(R.id.notificationButton).isChecked) {
            myEditor = mySharedPreferences.edit()
            myEditor.putBoolean("common", false)
            myEditor.apply()
        } else if (notificationItems.size > 0) {
            myEditor = mySharedPreferences.edit()
            myEditor.putBoolean("common", true)
            myEditor.apply()
        } else {
            if (checkNetworkConnection(0)) {
                loadNotifications()
            } else {
                showNetworkError(
                    autoRetry = true,
                    showNoConnectionLayout = false,
                    retryAction = Runnable { toggleNotification() }
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * autoRetry chooses a dialog, and otherwise the inline no-connection layout whose retry text
     * reruns retryAction. The dashboard action is passed to the dialog only when
     * showNoConnectionLayout is true, and the shown callers never combine that with autoRetry.
     */
    private fun showNetworkError(
        autoRetry: Boolean,
        showNoConnectionLayout: Boolean,
        retryAction: Runnable
    ) {
        // show network error
        val returnToDashboardAction = Runnable { returnToDashboard() }
        when {
            autoRetry -> {
                UiUtils.showCustomDialog(
                    activity as BaseActivity,
                    R.string.notice,
                    R.string.network_connect_error,
                    R.string.Ok,
                    R.string.cancel,
                    retryAction,
                    if (showNoConnectionLayout) returnToDashboardAction else null
                )
            }
            else -> {
                // The data area and the no-internet area are swapped, and onRetryClick swaps them
                // back.
                requireView().findViewById<LinearLayout>(R.id.data_ll).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.no_internet_ll).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.retry_tv).setOnClickListener {
                    onRetryClick(retryAction)
                }
            }
        }
    }

    /**
     * Does nothing while still offline, which leaves the no-connection layout in place. Once
     * online, it restores the data layout before running the action.
     */
    private fun onRetryClick(retryAction: Runnable) {
        if (checkNetworkConnection(0)) {
            requireView().findViewById<LinearLayout>(R.id.data_ll).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.no_internet_ll).visibility = View.GONE
            retryAction.run()
        }
    }

    companion object {
        /**
         * Name of the private preferences file that holds the "common" master switch.
         */
        private const val MY_PREFS = "MyPreferences_001"
    }
}
