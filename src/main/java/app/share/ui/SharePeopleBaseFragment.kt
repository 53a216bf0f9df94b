/*
 * Drives a "share with people" screen: it loads the default permission for new shares, loads who
 * an object is already shared with, searches users as a query is typed, and removes a share
 * target. Each network step first calls checkNetworkConnection(0); when that fails it shows a
 * network error alert whose retry lambda re-runs the same method. Results arrive on a
 * Retrofit-style callback or on LiveData observers bound to the fragment, and they fill lists
 * inherited from ShareListBaseFragment before subclasses render them through
 * setupShareWithUserList. The text watcher and the search observer share searchText, which lets a
 * late response for a query shortened below two characters be dropped.
 */
package app.share.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import app.share.adapter.ShareTargetAdapter
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import app.sheet.PermissionDialog as SharePermissionDialog
import app.network.api2.ApiRequests
import app.network.api.ApiClientFactory
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.data.repository.DriveSearchApiCaller
import app.auth.TokenHolder
import app.ui.toast.ToastHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.privacy.ShareToPeopleFragment
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.adapter.more.ShareToPeopleUserAdapter
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ShareData
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.common.SharedWithData
import com.lansabex.brity.drive.data.common.User

abstract class SharePeopleBaseFragment : ShareListBaseFragment() {
    /**
     * Read only in the failure branch of removeShareTarget; nothing in this class assigns it, so
     * that call does nothing unless the field is set from outside this class.
     */
    var permissionIcon: ImageView? = null
    lateinit var shareTargetAdapter: ShareTargetAdapter
    /**
     * Must be initialised before the first search response with matches arrives, because
     * searchUsers calls it without a check and a lateinit access before assignment throws.
     */
    lateinit var autoCompleteAdapter: ShareToPeopleUserAdapter

    /**
     * Not registered here, so it has to be added to etAddPeople. Each edit refreshes searchText,
     * and once the text has two or more characters each edit sends a new search.
     */
    val searchTextWatcher: TextWatcher = object : TextWatcher {
        // Changing s here makes the EditText run its watchers again. Leading spaces are therefore
        // dropped one per pass: "  ab" becomes " ab" and then "ab", and each pass also runs
        // onTextChanged.
        override fun afterTextChanged(s: Editable) {
            // a leading space is removed from the search text
            if (s.isNotEmpty() && s[0] == ' ') {
                // replaces the first char (index 0 to 1) with an empty string
                s.replace(0, 1, "")
                // The replace moves the cursor, so it is put back at the end. view!! throws if the
                // fragment's view has already been destroyed.
                view!!.findViewById<AutoCompleteTextView>(R.id.etAddPeople).setSelection(s.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Read from the field instead of s. The search observer later compares against this
            // stored value to spot a query that has since been shortened.
            searchText = view!!.findViewById<AutoCompleteTextView>(R.id.etAddPeople).text.toString()
            // The blue background is only set here and never reset for empty text.
            // onSearchFocusChange switches it back when focus is lost.
            if (!TextUtils.isEmpty(searchText)) {
                view?.findViewById<RelativeLayout>(R.id.llSearchField)
                    ?.setBackgroundResource(R.drawable.custom_oto_inq_title_bg_blue)
            }
            // Example: "a" clears the results and hides both the results panel and the no-results
            // panel, while "ab" sends a request.
            if (searchText.length >= 2) {
                searchUsers(searchText)
            } else {
                searchResults?.clear()
                view?.findViewById<LinearLayout>(R.id.ll_search_view)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.llNoSearch)?.visibility = View.GONE
            }

        }
    }

    /**
     * Picks the default permission for new shares. The response's DEFAULT map holds one code under
     * FILE and one under FOLDER, and isFile chooses between them. The chosen code becomes viewType
     * through setViewType, and the matching icon is shown on ivPermissionIndicator.
     */
    fun loadShareConfig() {
        showGenericProgress(true)
        if (checkNetworkConnection(0)) {
            val callback = object : ResultCallback {
                override fun onFailure(t: Throwable) {
                    hideGenericProgress()
                }

                override fun onResponse(response: Any?) {
                    // The nullable cast lets a null response skip the block. A non-200 result code
                    // only hides the progress and leaves viewType unchanged.
                    val apiResponse = response as ApiResponse<*>?
                    hideGenericProgress()
                    if (apiResponse != null && apiResponse.resultCode == 200) {
                        // Gson turns untyped JSON objects into LinkedTreeMap, which is why the
                        // data can be read by string keys.
                        val data = apiResponse.data as LinkedTreeMap<String, Any>
                        val defaultConfig = data["DEFAULT"]
                        // If DEFAULT is missing or not a JSON object, an error alert is shown
                        // whose retry reloads the configuration.
                        if (defaultConfig is LinkedTreeMap<*, *>) {
                            val configMap = defaultConfig as Map<*, *>
                            val fileAuthority = configMap["FILE"]
                            val folderAuthority = configMap["FOLDER"]
                            // A missing FILE or FOLDER entry gives the string "null". That matches
                            // no branch below, so the previous viewType and icon stay in place.
                            val authority = if (isFile) {
                                fileAuthority.toString()
                            } else {
                                folderAuthority.toString()
                            }
                            // Only these four codes are handled. Any other value quietly keeps the
                            // current permission.
                            when (authority) {
                                "U20VIEW" -> {
                                    setViewType("U20VIEW")
                                    view?.findViewById<ImageView>(R.id.ivPermissionIndicator)
                                        ?.setImageResource(R.drawable.ic_bottom_sheet_eye_view_icon)
                                }
                                "U40COPY" -> {
                                    setViewType("U40COPY")
                                    view?.findViewById<ImageView>(R.id.ivPermissionIndicator)
                                        ?.setImageResource(R.drawable.ic_h_20_copy__1_)
                                }
                                "U60EDIT" -> {
                                    setViewType("U60EDIT")
                                    view?.findViewById<ImageView>(R.id.ivPermissionIndicator)
                                        ?.setImageResource(R.drawable.ic_bottom_sheet_rename_icon)
                                }
                                "U70SHARE" -> {
                                    setViewType("U70SHARE")
                                    view?.findViewById<ImageView>(R.id.ivPermissionIndicator)
                                        ?.setImageResource(R.drawable.ic_bottom_sheet_share)
                                }
                            }
                        } else {
                            showNetworkErrorAlert({ reloadShareConfig() })
                        }
                    }
                }
            }
            // The request runs asynchronously and the callback may fire after the view has gone,
            // which is why the view lookups above use safe calls.
            ApiClientFactory.instance.createApi().getShareConfig()
                .enqueue(ApiRequests.ApiCallback(callback))
        } else {
            showNetworkErrorAlert({ reloadShareConfig() })
        }
    }

    /**
     * Retry target for the alert. It re-runs the whole load, including showing the progress again.
     */
    private fun reloadShareConfig() {
        loadShareConfig()
    }

    /**
     * Removes one target from the first selected object. position is passed to setImageResource on
     * failure, so it is treated as a drawable resource id. On success the share list is flagged as
     * changed, the dashboard is refreshed and the screen closes.
     */
    fun removeShareTarget(user_Id: String, position: Int) {
        showGenericProgress(true)
        if (checkNetworkConnection(0)) {
            // The target is marked SHAREDEL before the request is sent. On failure the mark is
            // cleared again, so a later save does not delete it. Only the first selected object is
            // sent. With several objects selected shareTargets was emptied after loading, so the
            // entry is taken from what was loaded for the first object.
            val target = shareTargets.getOrNull(indexOfTarget(user_Id))
                ?: (memberTargets + sharedWithData.inheritedShareTargets).first { it.objtShareTgtId == user_Id }
            // The ShareTarget object is changed in place, so every list that holds this same
            // object sees the SHAREDEL mark.
            target.evtSectCd = "SHAREDEL"
            // This local shadows the objectIds field and holds only the first id.
            val objectIds = listOf(objectIds[0])
            val targets = listOf(target)
            val data = ShareData()
            data.objtIds = objectIds
            data.shareTargets = targets

            // The observer is tied to the fragment's lifecycle, and each call adds a fresh
            // observer for its own LiveData.
            shareViewModel!!.removeMyAccess(data)
                .observe(this, Observer { response ->
                    hideGenericProgress()
                    // Success is judged by the message string, not by a result code.
                    if (response.message == "IOFFICE_SUCCESS") {
                        BaseApplication.shareListChanged = true
                        val context = requireContext()
                        val successMessage = getString(R.string.share_remove_success_msg)
                        ToastHelper.showToast(context, successMessage)
                        val intent = Intent()
                        intent.putExtra("requestData", 12)
                        intent.putExtra("removed_logged_in_user", true)
                        intent.putExtra("objectId", objectIds[0])
                        (getContext() as DashboardActivity).refreshCurrentFragment(false)
                        finish()
                    } else {
                        // the icon shown before the removal is restored
                        permissionIcon?.setImageResource(position)
                        target.evtSectCd = ""
                        toastApiErrorMessage()
                    }
                })
        } else {
            // The second lambda is the dismiss action, and it does nothing.
            showNetworkErrorAlert({ retryRemoveShareTarget(user_Id, position) }, { ignoreRemoveFailure() })
        }
    }

    private fun retryRemoveShareTarget(user_Id: String, position: Int) {
        removeShareTarget(user_Id, position)
    }

    private fun reloadShareData() {
        loadSharedWith()
    }

    private fun ignoreRetry() {
    }

    /**
     * Fills shareTargets in the order owner, direct targets, then inherited targets. Example:
     * owner O, direct A and B, inherited P give [O, A, B, P]. Direct targets and the owner also go
     * to directTargets and memberTargets. Only shareTargets is cleared at the start; every other
     * list keeps what earlier loads added.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun loadSharedWith() {
        if (checkNetworkConnection(0)) {
            // Only the first selected object is queried, even when several objects are selected.
            shareViewModel!!.getSharedWith(objectIds[0]).observe(this, Observer { response ->
                if (response.data != null) {
                    shareTargets.clear()
                    val data = response.data as SharedWithData
                    sharedWithData = data
                    if (data.shareTargets.size > 0) {
                        val directList = data.shareTargets
                        for (i in 0 until directList.size) {
                            // The userType tag ("user", "parent" or "owner") marks where an entry
                            // came from. isAlreadyOwnerAdded relies on the "owner" tag.
                            directList[i].userType = "user"
                        }
                        val context = requireContext()
                        // the direct share targets are stored as JSON in the preferences
                        if (AppPreferences.preferences == null) {
                            AppPreferences.preferences = SharedPrefs(context, "Pref4", 3, true)
                        }
                        AppPreferences.preferences!!.putString("list", Gson().toJson(data.shareTargets))
                        shareTargets.addAll(directList)
                        directTargets.addAll(directList)
                        memberTargets.addAll(directList)
                    } else {
                        view?.findViewById<TextView>(R.id.tv_shared_with_people)?.visibility = View.GONE
                    }
                    // Inherited targets go into shareTargets only, not into memberTargets.
                    // removeShareTarget therefore looks them up through sharedWithData.
                    if (data.inheritedShareTargets.size > 0) {
                        val inheritedList = data.inheritedShareTargets
                        for (i in 0 until inheritedList.size) {
                            inheritedList[i].userType = "parent"
                        }
                        shareTargets.addAll(inheritedList)
                    }
                    if (data.owner != null) {
                        val owner = data.owner
                        owner?.userType = "owner"
                        // owner!! cannot fail here because of the null check above. Inserting at
                        // index 0 keeps the owner first in both lists.
                        memberTargets.add(0, owner!!)
                        shareTargets.add(0, owner)
                        val ownerId = data.owner?.objtShareTgtId
                        // The remove-my-access option is shown only when the current user is not
                        // the owner, and the id comparison ignores case.
                        if (!ownerId.equals(TokenHolder.user?.userId, ignoreCase = true)) {
                            view?.findViewById<TextView>(R.id.removeMyAccess)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<TextView>(R.id.removeMyAccess)?.visibility = View.GONE
                        }
                        view?.findViewById<TextView>(R.id.tv_shared_with_people)?.visibility = View.VISIBLE
                    } else if (data.owner == null) {
                        // Without an owner, the remove option is hidden only when exactly one
                        // inherited target exists. Otherwise its visibility is left as it was.
                        ownerMissing = true
                        if (data.inheritedShareTargets.size == 1) {
                            view?.findViewById<TextView>(R.id.removeMyAccess)?.visibility = View.GONE
                        }
                    }
                    // With several objects selected, the clear below leaves nothing to copy into
                    // the lists further down, and no_item is shown.
                    if (objectIds.size != 1) {
                        shareTargets.clear()
                    }
                    sharedWithUserAdapter.notifyDataSetChanged()
                    // Finds the current user's own entry and shows the matching label. Unknown
                    // codes show as can-view, and if the user appears twice the last entry wins.
                    for (i in 0 until shareTargets.size) {
                        val targetId = shareTargets[i].objtShareTgtId
                        if (targetId.equals(TokenHolder.user?.userId, ignoreCase = true)) {
                            val myAccess = view?.findViewById<TextView>(R.id.my_access)
                            if (myAccess != null) {
                                myAccess.text = when (shareTargets[i].authCd) {
                                    "U80OWN" -> getString(R.string.owner)
                                    "U20VIEW" -> getString(R.string.can_view)
                                    "U40COPY" -> getString(R.string.can_copy)
                                    "U60EDIT" -> getString(R.string.can_edit)
                                    "U70SHARE" -> getString(R.string.share)
                                    else -> getString(R.string.can_view)
                                }
                            }
                        }
                    }
                    if (shareTargets.size > 0) {
                        view?.findViewById<LinearLayout>(R.id.no_item)?.visibility = View.GONE
                    } else {
                        view?.findViewById<LinearLayout>(R.id.no_item)?.visibility = View.VISIBLE
                    }
                    // These copies must be made before setupShareWithUserList, which renders from
                    // them. allTargets is filled only after setup.
                    excludedTargets.addAll(shareTargets)
                    sourceTargets.addAll(shareTargets)
                    previousTargets.addAll(shareTargets)
                    setupShareWithUserList()
                    updateSharedListVisibility()
                    allTargets.addAll(shareTargets)
                    shareTargets.size
                }
            })
        } else {
            showNetworkErrorAlert({ reloadShareData() }, { ignoreRetry() })
        }
    }

    /**
     * Called at the end of each successful loadSharedWith, once all lists are filled.
     */
    abstract fun setupShareWithUserList()

    /** Whether a target with the same id is already in the list. */
    fun isAlreadyAdded(targets: List<ShareTarget>, target: ShareTarget): Boolean =
        targets.any { it.objtShareTgtId.equals(target.objtShareTgtId, ignoreCase = true) }

    /** Whether the target is the owner entry of the list. */
    fun isAlreadyOwnerAdded(targets: List<ShareTarget>, target: ShareTarget): Boolean =
        targets.any { it.userType == "owner" && it.objtShareTgtId.equals(target.objtShareTgtId, ignoreCase = true) }

    /**
     * Asks before closing only when something changed. For one object, a change is any
     * excludedTargets entry flagged isExcludeInclude or isNewlyAdded. For several objects, any
     * entry in sourceTargets counts; loadSharedWith adds none in that case, because shareTargets
     * is emptied first.
     */
    fun confirmDiscardChanges() {
        var hasChanges = false
        if (objectIds.size == 1) {
            for (target in excludedTargets) {
                if (target.isExcludeInclude || target.isNewlyAdded) {
                    hasChanges = true
                    break
                }
            }
        } else {
            if (sourceTargets.size > 0)
                hasChanges = true
        }
        if (!hasChanges) {
            hideKeyboardAndFinish()
            return
        }

        // Only action 1001 closes the screen. Any other action leaves it open with the changes
        // kept.
        showAlertDialog(
            null,
            message = getString(R.string.changeOwner_not_save_message),
            actionHandler = object : ActionHandler {
                override fun performAction(action: Int) {
                    if (action == 1001) {
                        hideKeyboardAndFinish()
                    }
                }
            }
        )
    }

    fun onCloseClick(v: View) {
        confirmDiscardChanges()
    }

    fun showBatchChangeInfo(v: View) {
        val msg = getString(R.string.batch_change_message)
        showInfoDialog(msg)
    }

    fun openViewAllPage(v: View) {
        val bundle = Bundle()
        // The list is copied into a new ArrayList, so the bundle holds a Serializable snapshot
        // rather than the live list.
        bundle.putSerializable("share_list_for_view_all", ArrayList(driveItems))
        (context as DashboardActivity).navigateTo(R.id.shareViewAll, bundle)
    }

    /**
     * Same action as openAuthorityPageFromIcon: the host activity copies the link for
     * shareSummary.
     */
    fun openAuthorityPage(v: View) {
        if (context != null)
            (context as BaseActivity).copyLink(shareSummary, true)
    }

    fun openAuthorityPageFromIcon(v: View) {
        if (context != null)
            (context as BaseActivity).copyLink(shareSummary, true)
    }

    fun showRemoveConfirm(v: View) {
        val strMsg = getString(R.string.share_remove_confirm_msg)
        // With shareVal false, the OK button removes the current user's own access.
        showMessageDialog(strMsg, false)
    }

    fun showPermissionPicker(v: View) {
        // Converts viewType into the index of the option to preselect. An unknown or unset type
        // selects the first option (0).
        val selectedButtonIndex = when (viewType) {
            "U20VIEW" -> 0
            "U40COPY" -> 1
            "U60EDIT" -> 2
            "U70SHARE" -> 3
            else -> 0
        }

        val radio = SharePermissionDialog()
        val args = Bundle()

        args.putInt("selected_type", selectedButtonIndex)
        args.putBoolean("is_file", isFile)
        radio.arguments = args
        // Results come back to the child manager's primary navigation fragment under request code
        // 101.
        radio.setTargetFragment(childFragmentManager.primaryNavigationFragment, 101)
        radio.show(childFragmentManager, radio.tag)
    }

    fun openAuthorityInfo(v: View) {
        val bundle = Bundle()
        // The file flag is read from ShareToPeopleFragment rather than from this fragment's own
        // isFile. The "U20VIEW" key carries the current viewType, whatever that code is.
        bundle.putBoolean("is_file", ShareToPeopleFragment.isFile)
        bundle.putString("U20VIEW", viewType)
        bundle.putInt("objst_count", objectIds.size)
        navigateFragmentPage(R.id.destAuthorityInfo, bundle)
    }

    fun showInternalLinkInfo(v: View) {
        val message = if (ShareToPeopleFragment.isFile) {
            getString(R.string.info_internal_link_file)
        } else {
            getString(R.string.info_internal_link_folder)
        }
        showInfoDialog(message)
    }

    fun onSearchFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            view?.findViewById<RelativeLayout>(R.id.llSearchField)
                ?.setBackgroundResource(R.drawable.custom_oto_inq_title_bg_blue)
        } else {
            view?.findViewById<RelativeLayout>(R.id.llSearchField)
                ?.setBackgroundResource(R.drawable.custom_oto_inq_title_bg)
        }
    }

    /**
     * Builds a new bottom sheet on every call and replaces the bottomSheetDialog field. It cannot
     * be cancelled by tapping outside, so it closes only through its buttons. OK dismisses it
     * first, then sends the share request when shareVal is true, or removes the current user when
     * it is false. Cancel only dismisses.
     */
    override fun showMessageDialog(mess: String, shareVal: Boolean) {
        val activity = context as DashboardActivity
        bottomSheetDialog = BottomSheetDialog(activity, 0)
        bottomSheetDialog?.window?.setGravity(Gravity.BOTTOM)
        bottomSheetDialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        val params = bottomSheetDialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.visibility = View.VISIBLE
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.text = mess
        bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.visibility = View.VISIBLE
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTitle)?.visibility = View.GONE
        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.text = resources.getString(R.string.Ok)
        bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.text = resources.getString(R.string.cancel)
        bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.setOnClickListener {
            dismissDialog(it)
        }
        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener {
            bottomSheetDialog?.dismiss()
            if (shareVal) {
               sendShareRequest()
            } else {
               // The !! throws if no user is logged in. 0 is passed as the image to restore on
               // failure.
               removeShareTarget(TokenHolder.user?.userId!!, 0)
            }
        }
        // The sheet was just created, so this check only guards against showing the same dialog
        // twice.
        if (!bottomSheetDialog!!.isShowing)
            bottomSheetDialog?.show()
    }


    fun dismissDialog(view: View) {
        bottomSheetDialog?.dismiss()
    }


    // Common dialog to show the error message
    override fun showErrorDialog(message: String) {
        // Hides the keyboard before the sheet appears. Because shareVal is true, OK on this error
        // sheet calls sendShareRequest again.
        val activity = requireActivity()
        val editText: EditText = view!!.findViewById<AutoCompleteTextView>(R.id.etAddPeople)
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        showMessageDialog(message, true)
    }

    private fun ignoreRemoveFailure() {
    }

    private fun searchUsersAgain(searchCharacter: String) {
        searchUsers(searchCharacter)
    }

    /**
     * Used as the dismiss action of the network alert in searchUsers. view!! throws if the view is
     * gone.
     */
    private fun hideSearchProgress() {
        view!!.findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun searchUsers(searchCharacter: String) {
        if (checkNetworkConnection(0)) {
            view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.VISIBLE
            // The search request is sent only when shareViewModel is set.
            if (shareViewModel != null) {
                DriveSearchApiCaller.enqueue(
                    ApiClientFactory.instance.createApi()
                        .getAutoCompleteUserData(searchCharacter),
                    DriveSearchApiCaller.users
                )
                DriveSearchApiCaller.users?.removeObservers(this)
                DriveSearchApiCaller.users?.observe(this, Observer<ApiResponse<*>> { response ->
                    view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
                    // the query was shortened while the request was running
                    if (searchText.length < 2) {
                        searchResults?.clear()
                        view?.findViewById<LinearLayout>(R.id.llNoSearch)?.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.ll_search_view)?.visibility = View.GONE
                        return@Observer
                    }
                    // If the response has no data, the previous results stay on screen and only
                    // the progress is hidden.
                    val users = response.data as ArrayList<User>?
                    if (users != null) {
                        searchResults?.clear()
                        searchResults?.addAll(users)
                        // An empty list shows llNoSearch. A non-empty list feeds the adapter and
                        // highlights the query in it.
                        if (searchResults!!.size > 0) {
                            view?.findViewById<LinearLayout>(R.id.ll_search_view)?.visibility = View.VISIBLE
                            view?.findViewById<LinearLayout>(R.id.llNoSearch)?.visibility = View.GONE
                            autoCompleteAdapter.updateValues(searchResults as ArrayList<User>)
                            autoCompleteAdapter.updateSearchString(searchCharacter)
                        } else {
                            view?.findViewById<LinearLayout>(R.id.llNoSearch)?.visibility = View.VISIBLE
                            view?.findViewById<LinearLayout>(R.id.ll_search_view)?.visibility = View.GONE
                        }
                    }
                })
            }
        } else {
            // The progress bar was never shown on this path. The dismiss lambda hides it anyway.
            showNetworkErrorAlert({ searchUsersAgain(searchCharacter) },
                { hideSearchProgress() })
        }
    }
}
