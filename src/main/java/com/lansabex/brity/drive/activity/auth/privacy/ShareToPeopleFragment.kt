/*
 * Lets the user share one or more drive objects with people or departments, and change or remove
 * the access they already have. onViewCreated reads the arguments, warns about expired or
 * non-compliant items, wires the search field to a suggestion list and loads link and share
 * settings. With one object, each chosen target is inserted at the same index into shareTargets,
 * sourceTargets, excludedTargets and previousTargets, and into allTargets or memberTargets
 * depending on ownerMissing; SharedWithAdapter then renders shareTargets. With several objects,
 * pending targets stay in selectedTargets and are shown through ShareTargetAdapter. Permission and
 * removal choices arrive in onOptionSelected and onItemClick, which edit those lists and then call
 * refreshSharingState.
 */
package com.lansabex.brity.drive.activity.auth.privacy

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import app.share.ui.PathActionListener
import app.share.ui.ShareConfirmClickListener
import app.share.ui.SharePeopleBaseFragment
import app.share.ui.ShareWithFragment2
import com.lansabex.brity.drive.adapter.more.ShareToPeopleUserAdapter
import app.share.adapter.ShareTargetAdapter
import app.share.adapter.SharedWithAdapter
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.manage.ManageLinkModel
import app.ui.sort.ItemListDialogFragment
import app.sheet.ManageLinkDialog
import e.g.a.a.g.manage.ManageLinkListener
import com.lansabex.brity.drive.listener.path.PathClickListener
import e.g.a.a.g.player.PlayerPositionListener
import app.network.api.ApiClientFactory
import app.auth.TokenHolder
import app.ui.toast.ToastHelper.showToast
import app.media.files.UiUtils
import app.device.identity.DriveHelper
import app.security.storage.AppPreferences
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import kotlinx.android.synthetic.main.fragment_share_to_people.*

class ShareToPeopleFragment : SharePeopleBaseFragment(), ShareTargetAdapter.OnShareTargetActionListener, ItemListDialogFragment.Listener, ManageLinkListener,
    SharedWithAdapter.OnShareItemClickListener, PlayerPositionListener, ManageLinkDialog.ManageLinkCallback, ShareToPeopleUserAdapter.OnUserSelectedListener,
    PathClickListener {
    // Inflated once and then reused, so onCreateView returns the same hierarchy each time the
    // fragment's view is rebuilt.
    var rootView: View? = null
    // Set at the end of onViewCreated so that the setup there (observers, dialogs, listeners) does
    // not run again when the cached rootView is attached a second time.
    var isViewInitialized = false
    // Authority index of the tapped shared-with row, taken from its authCd in onShareItemClick: 0
    // view, 1 copy, 2 edit or own, 3 share.
    var permissionIndex: Int = 0
    // Views of the tapped row are kept so that the info action in onOptionSelected can show the
    // permission layout again and hide the progress bar.
    var shareWithProgressBar: ProgressBar? = null
    var permissionTypeLayout: LinearLayout? = null
    var isLoaded = false
    // Holds the expirationDates list, and isExpired decides from it whether the expiry dialog is
    // shown.
    var selectedIds: List<String>? = null
    // Taken from the first entry of deleteDates; a non-null value brings up the single-item
    // non-compliance dialog.
    var nonCompliantItem: String? = null
    var nonCompliantItems: List<String>? = null
    var selectedPosition = -1
    // Id of the first object. onViewCreated sets it before the shared-with adapter is built, and
    // each SharedWithAdapter receives it.
    var shareKey: String = ""
    // Copy of the "manage_Authority_screen" preference, read in onResume to decide whether the
    // shared list is reloaded.
    var isManageAuthorityScreen = false

    // These values are shared by every instance, and each first onViewCreated overwrites them.
    companion object {
        var maxAuthCode: String = ""
        var isFile: Boolean = false
    }

    // mFragment is set on every call, but the layout is inflated only when rootView is still null.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = this
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_share_to_people, container, false)
        }

        return rootView
    }

    // Each pause stores true, so the next onResume skips the server reload unless the flag is
    // cleared in between.
    override fun onPause() {
        super.onPause()

        AppPreferences.setBoolean(requireContext(), "manage_Authority_screen", true)
    }

    // When the flag is absent it reads as false, so a first resume calls
    // refreshSharingState(false), which reloads the shared-with list for a single object.
    override fun onResume() {
        super.onResume()

        isManageAuthorityScreen = AppPreferences.getBoolean(requireContext(), "manage_Authority_screen", false)
        if (!isManageAuthorityScreen) {
            refreshSharingState(false)
        }
    }

    // The whole body runs only once per instance because of isViewInitialized, even if
    // onViewCreated is called again with the cached view.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!isViewInitialized) {
            // Both view models are scoped to this fragment. Each Intent emitted on intentResult is
            // passed to ShareWithFragment2.onRemovedResult together with this fragment.
            this.shareViewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
            this.resultViewModel = ViewModelProvider(this).get(DriveOperationViewModel::class.java)
            this.resultViewModel?.intentResult?.observe(this, Observer<Intent> { ShareWithFragment2.onRemovedResult(this, it) })

            // Called before isFile, objectNames, expirationDates, deleteDates and objectIds are
            // read below.
            readArguments()

            // A missing "maxAuthCd" argument leaves an empty code.
            maxAuthCode = arguments?.getString("maxAuthCd") ?: ""
            // Copies the current isFile value into the companion field, which outlives this
            // instance.
            Companion.isFile = isFile

            // For a folder, the link subtitle and text are hidden and the folder manage frame is
            // shown in place of the file section.
            if (!isFile) {
                tvManageLinkSubtitle?.visibility = View.GONE
                manage_link_text?.visibility = View.GONE
                ll_frame_manage?.visibility = View.VISIBLE
                ll_file?.visibility = View.GONE
            }
            // A single item shows the expiry dialog in preference to the non-compliance dialog.
            // deleteDates[0] throws if that list is empty.
            if (objectNames.size == 1) {
                // For a single folder no warning dialog is shown; only its name is filled in.
                if (isFile) {

                    // The expiry check runs first, so an expired file shows only the expiry dialog
                    // even when nonCompliantItem is also set.
                    selectedIds = expirationDates
                    nonCompliantItem = deleteDates[0]
                    if (isExpired(selectedIds!!)) {
                        showMessageDialog(getString(R.string.expire_file_for_single), true)
                    } else if (nonCompliantItem != null) {
                        showMessageDialog(getString(R.string.noncompilence_single), false)
                    }

                }
                // objectNames[0] is the only name when exactly one object is being shared.
                selected_item?.text = objectNames[0]
            } else {
                // Several objects: both lists are copied before checking. Example: expired and a
                // non-null first deleteDates entry show non_compliance_for_multi; expired alone
                // shows expire_file_for_multi; only a non-null first entry shows
                // non_compliance_for_multi.
                no_item?.visibility = View.VISIBLE
                selectedIds = expirationDates.toList()
                nonCompliantItems = deleteDates.toList()
                // Null both when deleteDates is empty and when its first entry is null, so in
                // either case no non-compliance dialog follows.
                val singleNonCompliantItem = nonCompliantItems!!.firstOrNull()
                val expired = isExpired(selectedIds!!)
                if (expired && singleNonCompliantItem != null) {
                    showMessageDialog(getString(R.string.non_compliance_for_multi), false)
                }
                else if (expired) {
                    showMessageDialog(getString(R.string.expire_file_for_multi), true)
                }
                else if (singleNonCompliantItem != null) {
                    showMessageDialog(getString(R.string.non_compliance_for_multi), false)
                }
                view_all?.visibility = View.VISIBLE
                tv_shared_with_people?.visibility = View.GONE
                batch_layout?.visibility = View.VISIBLE
                con_lt?.visibility = View.VISIBLE

                // Reads a JSON list stored under "mutablelist" in the lock preferences; an empty
                // or missing value makes Gson return null, which falls back to an empty list.
                val mutableListForMulti = (Gson().fromJson(AppPreferences.getLockPrefs(requireContext()).getString("mutablelist", ""), List::class.java) as MutableList<String>?) ?: mutableListOf()

                if (mutableListForMulti.size > 0) {
                    // With objectNames ["a", "b", "c"] the label reads "a and 2 others".
                    setSelectedItemText("${objectNames[0]} and ${objectNames.size - 1} others")
                } else {
                    setSelectedItemText("${objectNames[0]} and ${objectNames.size - 1} others")
                }
            }

            // Applied before any target exists; the send button is also disabled explicitly
            // further down until a target is added.
            updateSendIcon()
            ivBackSend?.visibility = View.VISIBLE

            ivInfoSend?.visibility = View.VISIBLE

            toolbar_title_share?.text = getString(R.string.internal_sharing_title)

            setupAddedPeopleList()

            // The suggestion drop-down is stretched to the full display width in pixels, as
            // reported by defaultDisplay.getSize.
            val size = Point()
            requireActivity().windowManager?.defaultDisplay?.getSize(size)
            etAddPeople.dropDownWidth = size.x

            // The fragment implements ShareToPeopleUserAdapter.OnUserSelectedListener and is
            // passed in; the adapter is built over searchResults.
            autoCompleteAdapter = ShareToPeopleUserAdapter(this, requireContext(), searchResults)
            val layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL,
                false,
            )
            // Suggestions are listed vertically in rvFaqListnew, which uses autoCompleteAdapter.
            rvFaqListnew?.layoutManager = layoutManager
            rvFaqListnew?.adapter = autoCompleteAdapter

            // ManageLinkDialog opens only while isManageLinkHidden is true; otherwise the button
            // is disabled, and a disabled view receives no further clicks until something enables
            // it again.
            manage_link?.setOnClickListener {
                if (isManageLinkHidden) {
                    manage_link?.visibility = View.VISIBLE
                    manage_link?.isEnabled = true
                    // The dialog gets the current linkPermissionType as its starting choice.
                    val manageLinkDialog = ManageLinkDialog.newInstance(linkPermissionType, 0, this)
                    manageLinkDialog.show(requireActivity().supportFragmentManager, manageLinkDialog.tag)
                } else {
                    manage_link?.isEnabled = false
                }
            }
            // objectIds must hold at least one id; the first one keys both the link-permission
            // request and shareKey.
            val firstObjectId = objectIds[0]
            shareKey = firstObjectId
            // Link permission is requested only for the first object, together with this
            // fragment's pstId.
            loadLinkPermission(arrayListOf(CopyLinkRequestModel(firstObjectId, this.pstId)), true)
            loadShareConfig()

            ivInfoforbatch?.setOnClickListener { showInternalLinkInfo(it) }

            ivInfoSend?.setOnClickListener { openAuthorityInfo(it) }

            ivBackSend?.setOnClickListener { onCloseClick(it) }
            // Sending is handled by ShareConfirmClickListener, which receives this fragment.
            ivsend?.setOnClickListener(ShareConfirmClickListener(this))
            ivInfbatch?.setOnClickListener { showBatchChangeInfo(it) }
            view_all?.setOnClickListener { openViewAllPage(it) }

            copy_link?.setOnClickListener { openAuthorityPage(it) }
            copy_link_folder?.setOnClickListener { openAuthorityPageFromIcon(it) }
            removeMyAccess?.setOnClickListener { showRemoveConfirm(it) }

            llPermissionType?.setOnClickListener { showPermissionPicker(it) }
            if (!isLoaded) {
                isLoaded = true
            }
            // The send button stays disabled until a target is added; addShareTarget and
            // onUserSelected set isSendEnabled and refresh the icon.
            ivsend?.isEnabled = false
            etAddPeople?.isLongClickable = false
            etAddPeople?.setOnFocusChangeListener { v, hasFocus ->
                onSearchFocusChange(v, hasFocus)
            }
            // Input is capped at 100 characters and also passes through
            // DriveHelper.SPECIAL_CHAR_FILTER. Assigning the array replaces any filters set on the
            // view before.
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100), DriveHelper.SPECIAL_CHAR_FILTER)
            etAddPeople?.filters = filters
            // Every text change goes to searchTextWatcher.
            etAddPeople?.addTextChangedListener(searchTextWatcher)
            // Set only after all wiring is done, which prevents a second pass from adding
            // duplicate listeners.
            isViewInitialized = true
        }
    }

    // A new ShareTargetAdapter is built over selectedTargets on every call, so the list reflects
    // that list as it stands at the moment of the call.
    fun setupAddedPeopleList() {
        shareTargetAdapter = ShareTargetAdapter(selectedTargets, requireContext(), false, this)
        rvAddedPeople?.layoutManager = LinearLayoutManager(requireContext())
        rvAddedPeople?.adapter = shareTargetAdapter
    }

    // Records a chosen target, enables sending, hides the keyboard, then merges the target into
    // the index-aligned lists (one object) or keeps it pending in selectedTargets (several
    // objects).
    fun addShareTarget(target: ShareTarget) {
        selectedTargets.add(target)
        isSendEnabled = true
        updateSendIcon()
        val activity: Activity = requireActivity()
        val view: EditText = etAddPeople
        // The keyboard is closed through the token of the search field's window.
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        // INVISIBLE, not GONE, so the empty label keeps its place in the layout.
        no_item.visibility = View.INVISIBLE
        // With one object, insertion is at index 0 when ownerMissing, otherwise at index 1, which
        // keeps the existing first entry ahead. Example: shareTargets [x, a] plus b becomes [x, b,
        // a].
        if (objectIds.size == 1) {
            if (ownerMissing) {
                shareTargets.addAll(0, selectedTargets)
                sourceTargets.addAll(0, selectedTargets)
                excludedTargets.addAll(0, selectedTargets)
                previousTargets.addAll(0, selectedTargets)
                newTargets.addAll(selectedTargets)
            } else {
                shareTargets.addAll(1, selectedTargets)
                sourceTargets.addAll(1, selectedTargets)
                excludedTargets.addAll(1, selectedTargets)
                previousTargets.addAll(1, selectedTargets)
                newTargets.addAll(selectedTargets)
                // allTargets grows only in this branch, and onUserSelected checks owner and
                // duplicates against it.
                allTargets.addAll(1, selectedTargets)
            }

            setupShareWithUserList()
            // After merging, selectedTargets is emptied so the next addition does not insert the same
            // targets again.
            selectedTargets.clear()
        } else {
            // In batch mode, shareTargets ends up empty; the pending targets stay in
            // selectedTargets and are shown through rvAddedPeople.
            shareTargets.addAll(selectedTargets)
            // Only the newly added target goes into previousTargets and newTargets, not every
            // entry in selectedTargets.
            previousTargets.add(target)
            newTargets.add(target)

            shareTargets.clear()
            rvAddedPeople.visibility = View.VISIBLE
            rvShareWithUser.visibility = View.GONE
            setupAddedPeopleList()
        }

        // Runs in both modes, after the lists have been updated.
        refreshShareButton()
    }

    // Keeps the row's views for later, maps the target's authCd to a dialog index (an unknown or
    // null code gives 0) and opens the permission dialog only when isU70Share is true.
    override fun onShareItemClick(v: View, position: Int, shareWithIcon: ImageView, shareWithProgressbar: ProgressBar, permissionType: LinearLayout) {
        permissionIcon = shareWithIcon
        shareWithProgressBar = shareWithProgressbar
        permissionTypeLayout = permissionType
        permissionIndex = when (shareTargets[position].authCd) {
            "U20VIEW" -> 0
            "U40COPY" -> 1
            "U60EDIT", "U80OWN" -> 2
            "U70SHARE" -> 3
            else -> 0
        }
        // Read from shareTargets, so position must be a valid index in that list.
        val target = shareTargets[position]
        if (isU70Share) {
            val permissionDialog = ItemListDialogFragment.newInstance(
                position,
                target.objtShareTgtNm,
                target.objtShareTgtCopNm,
                target.objtShareTgtId,
                target.objtShareTgtPhotoFilePathVal,
                target.email,
                permissionIndex,
                false,
                target.objtShareTgtSectCd?.equals("DEPARTMENT", true),
                target.objtShareTgtDeptNm,
                target.authCd,
            )
            // The dialog's target is the child manager's primary navigation fragment, with request
            // code 101.
            permissionDialog.setTargetFragment(childFragmentManager.primaryNavigationFragment, 101)
            permissionDialog.show(childFragmentManager, permissionDialog.tag)
        }
    }

    // Stores the row's indicator and background in orgImage and shareLayout, then opens the
    // permission dialog for the given model. Unlike onShareItemClick, it passes isFile instead of
    // false.
    override fun onItemClick(index: Int, model: ShareTarget, indicator: ImageView, backGround: LinearLayout) {
        orgImage = indicator
        shareLayout = backGround
        var currentPermissionIndex = 0
        // U80OWN and U20VIEW stay at 0 here, unlike onShareItemClick, where U80OWN maps to 2.
        when (model.authCd) {
            "U60EDIT" -> currentPermissionIndex = 2
            "U40COPY" -> currentPermissionIndex = 1
            "U70SHARE" -> currentPermissionIndex = 3
        }
        // Looked up but not used; the dialog is built from the given model
        val auth_cb = if (objectIds.size == 1) {
            shareTargets[index]
        } else {
            selectedTargets[index]
        }
        val permissionDialog =
            ItemListDialogFragment.newInstance(
                index,
                model.objtShareTgtNm,
                model.objtShareTgtCopNm,
                model.objtShareTgtId,
                model.objtShareTgtPhotoFilePathVal,
                model.email,
                currentPermissionIndex,
                isFile,
                model.objtShareTgtSectCd?.equals("DEPARTMENT", true),
                model.objtShareTgtDeptNm,
                model.authCd,
            )
        permissionDialog.setTargetFragment(childFragmentManager.primaryNavigationFragment, 101)
        permissionDialog.show(childFragmentManager, permissionDialog.tag)
    }

    // Fallback used when a target id is null.
    private fun emptyValue(): String {
        return ""
    }

    private fun ignoreNoticeDismiss() {
    }

    // Changes the link permission of the target at position: 0 is "unauth", 1 "view", 2
    // "download". linkIndex also indexes msgArray, so it must lie between 0 and 2.
    fun updatePermissionLink(linkIndex: Int, position: Int) {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            val msgArray = arrayOf(
                getString(R.string.user_who_have_access),
                getString(R.string.everyone_views_latest_versions),
                getString(R.string.everyone_view_download_latest_version),
            )

            var linkType = "unauth"
            when (linkIndex) {
                0 -> linkType = "unauth"
                1 -> linkType = "view"
                2 -> linkType = "download"
            }

            // The new type is stored and the subtitle updated before the request is sent.
            this.linkPermissionType = linkIndex
            tvManageLinkSubtitle.text = msgArray[this.linkPermissionType]
            // The subtitle's context must be a BaseActivity; it serves as lifecycle owner for the
            // request, whose observer ignores the response.
            val activity = tvManageLinkSubtitle.context as BaseActivity
            // One object reads the target from shareTargets, several objects from selectedTargets;
            // in both cases the request is made against objectIds[0].
            if (objectIds.size == 1) {
                updateManageLinkData(shareTargets[position].objtShareTgtId ?: emptyValue(), objectIds[0], linkType).observe(
                    activity,
                    Observer { },
                )
            } else {
                updateManageLinkData(selectedTargets[position].objtShareTgtId ?: emptyValue(), objectIds[0], linkType).observe(
                    activity,
                    Observer { },
                )
            }
        } else {
            // When offline, the dialog's confirm action retries with the same linkIndex and
            // position, and its cancel action does nothing.
            UiUtils.showCustomDialog(
                context as BaseActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                { updatePermissionLink(linkIndex, position) },
                { ignoreNoticeDismiss() },
            )
        }
    }

    private fun ignoreNetworkError() {
    }

    // The last path segment becomes the name: "a/b/c" gives "c". The move is confirmed through
    // PathActionListener before anything happens.
    override fun onLinkAction(v: View, path: String, folderId: String) {
        val pathName = path.split("/").last()
        showAlertDialog(null, getString(R.string.move_confirm_message), null, null, PathActionListener(this, folderId, pathName))
    }

    override fun onPosition(position: Int) {
    }

    // key must be non-null, because the !! throws otherwise.
    override fun onLinkUpdate(key: String?, userType: String?) {
        openUserProfilePage(key!!, userType)
    }

    override fun onShareTargetClick(v: View, position: Int, userModel: ShareTarget) {
        // The match is case-insensitive here; onShareTargetSelected uses an exact-case match.
        if (userModel.objtShareTgtSectCd.equals("DEPARTMENT", true)) {
            openTeamMemberCardFragment(userModel)
        } else {
            // A non-department target must have a non-null id.
            val userId = userModel.objtShareTgtId!!
            openUserProfilePage(userId, userModel.objtShareTgtNm)
        }
    }

    // The choice is passed on unchanged to updatePermissionLink.
    override fun onSelected(v: View?, linkIndex: Int, position: Int) {
        updatePermissionLink(linkIndex, position)
    }

    override fun onUserSelected(position: Int) {
        // position must index into searchResults; an empty list skips everything except
        // clearing the input.
        if (searchResults!!.isNotEmpty()) {
            val selectedItem = searchResults!![position]
            // Only an exact "user" type gives INDIVIDUAL; any other value, null included, gives
            // DEPARTMENT.
            val selectedValueType = if (selectedItem.type.equals("user")) {
                "INDIVIDUAL"
            } else {
                "DEPARTMENT"
            }
            // The new target carries the current viewType as its permission and the event code
            // "SHAREADD".
            val userModel = ShareTarget(
                selectedItem.id,
                selectedValueType,
                viewType,
                null,
                selectedItem.name,
                selectedItem.deptNm,
                selectedItem.userCopNm,
                selectedItem.userPhotoFilePathVal,
                selectedItem.userSectCd,
                selectedItem.userLoginId,
                "SHAREADD",
                "user",
                true,
                true,
                false,
                "",
            )

            // ownerMissing path: duplicates are checked against memberTargets. With one object,
            // memberTargets also receives the target at index 0, which keeps it aligned with the
            // other lists for later removal.
            if (ownerMissing) {
                tv_shared_with_people?.visibility = View.VISIBLE
                if (isAlreadyAdded(memberTargets, userModel)) {
                    showToast(requireContext(), getString(R.string.share_already_add_msg))
                } else {
                    selectedTargets.add(userModel)
                    isSendEnabled = true
                    updateSendIcon()
                    val activity: Activity = requireActivity()
                    val view: EditText = etAddPeople
                    val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                    no_item.visibility = View.INVISIBLE
                    if (objectIds.size == 1) {
                        if (ownerMissing) {
                            shareTargets.addAll(0, selectedTargets)
                            sourceTargets.addAll(0, selectedTargets)
                            excludedTargets.addAll(0, selectedTargets)
                            previousTargets.addAll(0, selectedTargets)
                            newTargets.addAll(selectedTargets)
                            memberTargets.addAll(0, selectedTargets)
                        }
                        setupShareWithUserList()
                        selectedTargets.clear()
                    } else {
                        shareTargets.addAll(selectedTargets)
                        previousTargets.add(userModel)
                        newTargets.add(userModel)
                        shareTargets.clear()
                        rvAddedPeople.visibility = View.VISIBLE
                        rvShareWithUser.visibility = View.GONE
                        setupAddedPeopleList()
                    }
                }
            } else {
                // Owner present with one object: the owner check runs before the duplicate check,
                // both against allTargets. With several objects, only selectedTargets is checked
                // for duplicates.
                if (objectIds.size == 1) {
                    if (isAlreadyOwnerAdded(allTargets, userModel)) {
                        showInfoDialog(getString(R.string.share_ownercannot_add_msg))
                    } else if (isAlreadyAdded(allTargets, userModel)) {
                        showToast(requireContext(), getString(R.string.share_already_add_msg))
                    } else {
                        addShareTarget(userModel)
                    }
                } else {
                    if (isAlreadyAdded(selectedTargets, userModel)) {
                        showToast(requireContext(), getString(R.string.share_already_add_msg))
                    } else {
                        addShareTarget(userModel)
                    }
                }
            }
        }
        // The search input is cleared on every call, including the duplicate and empty-result
        // cases.
        etAddPeople.setText("")
    }

    // Routes the same way as onShareTargetClick: departments open a team card, anything else opens
    // the profile and needs a non-null id.
    override fun onShareTargetSelect(v: View, model: ShareTarget) {
        if (model.objtShareTgtSectCd.equals("DEPARTMENT", true)) {
            openTeamMemberCardFragment(model)
        } else {
            val objtShareTgtId = model.objtShareTgtId!!
            openUserProfilePage(objtShareTgtId, model.objtShareTgtNm)
        }
    }

    // Here the profile opens with an empty name, not the target's name.
    override fun onShareTargetSelected(userModel: ShareTarget) {
        if (userModel.objtShareTgtSectCd.equals("DEPARTMENT")) {
            openTeamMemberCardFragment(userModel)
        } else {
            val objtShareTgtId = userModel.objtShareTgtId!!
            openUserProfilePage(objtShareTgtId, "")
        }
    }

    // Marks the target as modified (SHAREMOD) and flips lwrDeptIcluYn: "Y" or "y" becomes "N", and
    // any other value, null included, becomes "Y". Offline, the alert's confirm action repeats the
    // whole call.
    override fun onShareTargetAction(v: View, model: ShareTarget, position: Int) {
        if (checkNetworkConnection(0)) {
            model.evtSectCd = "SHAREMOD"
            if (model.lwrDeptIcluYn.equals("Y", true)) {
                model.lwrDeptIcluYn = "N"
            } else {
                model.lwrDeptIcluYn = "Y"
            }
            // The same position is written in sourceTargets and shareTargets, so both lists
            // must hold this target at that index.
            sourceTargets[position] = model
            sourceTargets[position].isExcludeInclude = true
            shareTargets[position] = model
            shareTargets[position].isExcludeInclude = true
            // Only the changed row is rebound.
            sharedWithUserAdapter.notifyItemChanged(position)
            refreshShareButton()
        } else {
            showNetworkErrorAlert({ onShareTargetAction(v, model, position) }, { ignoreNetworkError() })
        }
    }

    // shareViewModel is created in onViewCreated, so the !! fails if this is called before then.
    override fun getCurrentManageLink(ownerId: String, objId: String): LiveData<ApiResponse<ManageLinkModel>> {
        return shareViewModel!!.getCurrentManageLink(ownerId, objId)
    }

    // Gives updatePermissionLink the LiveData for the manage-link update.
    override fun updateManageLinkData(ownerId: String, objId: String, permission: String): LiveData<ApiResponse<Any>> {
        return shareViewModel!!.updateManageLink(ownerId, objId, permission)
    }

    // Sets the permission applied to newly added people and shows its icon; any unrecognised view
    // id shows the info dialog instead.
    override fun onItemClick(v: View, position: Int) {
        when (v.id) {
            R.id.llDuplicator -> {
                setViewType("U40COPY")
                ivPermissionIndicator?.setImageResource(R.drawable.ic_h_20_copy__1_)
            }
            R.id.llEditor -> {
                setViewType("U60EDIT")
                ivPermissionIndicator?.setImageResource(R.drawable.ic_bottom_sheet_rename_icon)
            }
            R.id.llShare -> {
                setViewType("U70SHARE")
                ivPermissionIndicator?.setImageResource(R.drawable.ic_bottom_sheet_share)
            }
            R.id.llViewer -> {
                setViewType("U20VIEW")
                ivPermissionIndicator?.setImageResource(R.drawable.ic_bottom_sheet_eye_view_icon)
            }
            else -> showInfoDialog()
        }
    }

    // Handles a choice in the permission dialog for the target at position. Authority options call
    // updateAuthority with the code and icon; remove edits the parallel lists; info opens the
    // authority info page.
    override fun onOptionSelected(v: View, position: Int, subPosition: Int, userId: String) {
        when (v.id) {
            // Each authority option passes true together with its code and icon.
            R.id.llDuplicator -> updateAuthority(position, "U40COPY", true, R.drawable.ic_h_20_copy__1_)
            R.id.llEditor -> updateAuthority(position, "U60EDIT", true, R.drawable.ic_h_20_edit)
            // Single-object removal relies on shareTargets, previousTargets, excludedTargets,
            // memberTargets and sourceTargets sharing the same index for a target. sourceTargets
            // keeps its entry and is only marked SHAREDEL, so after the other lists drop that
            // index, the same position in sourceTargets still names the removed target.
            R.id.llRemove -> {
                if (objectIds.size == 1) {
                    if (ownerMissing) {
                        // Entries added in this session are dropped at once, with no check that a
                        // sharer remains.
                        if (shareTargets[position].isNewlyAdded) {
                            shareTargets.removeAt(position)
                            sourceTargets[position].evtSectCd = "SHAREDEL"
                            sourceTargets[position].isNewlyAdded = true
                            previousTargets.removeAt(position)
                            excludedTargets.removeAt(position)
                            isUserRemoved = true
                            shareTargets.any { it.isNewlyAdded }
                            refreshShareButton()
                            memberTargets.removeAt(position)
                            if (memberTargets.size > 0) {
                                tv_shared_with_people.visibility = View.VISIBLE
                            } else {
                                tv_shared_with_people.visibility = View.GONE
                            }
                            refreshSharingState(true)
                            return
                        }
                        // For an existing member, the saved "list" preference is parsed into
                        // directTargets; a null parse result becomes an empty list.
                        val objtShareTgtId = memberTargets[position].objtShareTgtId!!
                        val savedJson = AppPreferences.getString(requireContext(), "list")
                        val list: MutableList<ShareTarget> = Gson().fromJson<MutableList<ShareTarget>>(
                            savedJson,
                            object : TypeToken<MutableList<ShareTarget>>() {}.type,
                        ) ?: ArrayList()
                        directTargets = list
                        // Removal is allowed only while another member with share permission remains
                        val canRemove = if (!ownerMissing || list.size > 1) {
                            if (ownerMissing) {
                                directTargets.filter {
                                    it.authCd == "U70SHARE" && it.objtShareTgtId != objtShareTgtId
                                }.size != 0
                            } else {
                                true
                            }
                        } else {
                            false
                        }
                        if (canRemove) {
                            // Removing the signed-in user only shows a confirmation message and
                            // changes nothing.
                            if (userId == TokenHolder.token!!.user.userId) {
                                showMessageDialog(getString(R.string.share_remove_confirm_msg), false)
                                return
                            }
                            memberTargets[position].isNewlyAdded = true
                            memberTargets.any { it.isNewlyAdded }
                            refreshShareButton()
                            isUserRemoved = true
                            sourceTargets[position].evtSectCd = "SHAREDEL"
                            sourceTargets[position].isNewlyAdded = true
                            shareTargets.removeAt(position)
                            previousTargets.removeAt(position)
                            excludedTargets.removeAt(position)
                            memberTargets.removeAt(position)
                            if (memberTargets.size > 0) {
                                tv_shared_with_people.visibility = View.VISIBLE
                            } else {
                                tv_shared_with_people.visibility = View.GONE
                            }
                            refreshSharingState(true)
                            return
                        }
                        showInfoDialog(getString(R.string.sharing_last_member))
                        return
                    }
                    // Owner present: the self-removal message applies only to entries that were
                    // not newly added.
                    if (!shareTargets[position].isNewlyAdded) {
                        if (userId == TokenHolder.token!!.user.userId) {
                            showMessageDialog(getString(R.string.share_remove_confirm_msg), false)
                            return
                        }
                    }
                    // Both values are read before shareTargets loses this position, and both
                    // require non-null fields.
                    val objtShareTgtId = shareTargets[position].objtShareTgtId!!
                    val authCode = shareTargets[position].authCd!!
                    val changedTarget = sourceTargets.firstOrNull { it.objtShareTgtId == objtShareTgtId }
                    val currentTarget = allTargets.firstOrNull { it.objtShareTgtId == objtShareTgtId }
                    // The result of this comparison is not used
                    if (changedTarget != null && currentTarget != null && changedTarget.authCd == authCode &&
                        currentTarget.authCd == authCode && changedTarget.isNewlyAdded
                    ) {
                        currentTarget.isNewlyAdded
                    }
                    refreshShareButton()
                    shareTargets.removeAt(position)
                    // Applied after shareTargets.removeAt, but sourceTargets itself is not
                    // shortened, so this position still names the removed target.
                    sourceTargets[position].evtSectCd = "SHAREDEL"
                    sourceTargets[position].isNewlyAdded = true
                    previousTargets.removeAt(position)
                    excludedTargets.removeAt(position)
                    // allTargets is trimmed at the same position, so it must stay
                    // index-aligned with shareTargets for single-object items.
                    allTargets.removeAt(position)
                    isUserRemoved = true
                    refreshSharingState(true)
                    return
                }
                // Batch removal drops the same index from selectedTargets and newTargets, so
                // both lists must stay in step.
                selectedTargets.removeAt(position)
                newTargets.removeAt(position)
                refreshSharingState(true)
            }
            R.id.llShare -> updateAuthority(position, "U70SHARE", true, R.drawable.ic_h_20_canshare)
            R.id.llViewer -> updateAuthority(position, "U20VIEW", true, R.drawable.ic_h_20_viewable)
            // Opens the authority info page with the file flag and the object count, then restores
            // the tapped row's permission layout and hides its progress bar.
            R.id.llinfo, R.id.tvPermissionInfo -> {
                val bundle = Bundle()
                bundle.putBoolean("is_file", isFile)
                bundle.putInt("objst_count", objectIds.size)
                navigateFragmentPage(R.id.destAuthorityInfo, bundle)
                permissionTypeLayout?.visibility = View.VISIBLE
                shareWithProgressBar?.visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

    // false reloads the shared-with list from the server; true rebuilds the view from the local
    // lists only. With a single object, the empty label follows sourceTargets.
    fun refreshSharingState(isManageLink: Boolean) {
        // Single object: the reload path rebinds itemViewModel, updates list visibility and calls
        // loadSharedWith, and the adapter is rebuilt in both cases.
        if (objectIds.size == 1) {
            if (!isManageLink) {
                itemViewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
                ViewModelProvider(this).get(DriveOperationViewModel::class.java)
                updateSharedListVisibility()
                loadSharedWith()
            }
            setupShareWithUserList()
            if (sourceTargets.size > 0) {
                no_item?.visibility = View.GONE
            } else {
                no_item?.visibility = View.VISIBLE
            }
        } else {
            // Several objects: shareTargets is cleared, the internal link section is hidden, and
            // pending people are shown. With nothing pending, the send icon and button are
            // disabled.
            shareTargets.clear()
            internal_linl_ll?.visibility = View.GONE
            rvAddedPeople?.visibility = View.VISIBLE
            rvShareWithUser?.visibility = View.GONE
            setupShareWithUserList()
            if (selectedTargets.size > 0) {
                no_item?.visibility = View.GONE
                refreshShareButton()
            } else {
                no_item?.visibility = View.VISIBLE
                ivsend?.setImageResource(R.drawable.ic_toolbar_send_disable_icon)
                ivsend?.isEnabled = false
            }
            setupAddedPeopleList()
        }
    }

    // Change animations are turned off so that notifyItemChanged in onShareTargetAction rebinds a
    // row without a cross-fade. The cast requires the list's item animator to be a
    // SimpleItemAnimator.
    override fun setupShareWithUserList() {
        (rvShareWithUser.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // A new adapter is built on each call, bound to the current shareTargets list and
        // shareKey.
        sharedWithUserAdapter = SharedWithAdapter(requireContext(), shareTargets, this, this, false, isManageLinkHidden, shareKey)

        // A new layout manager is also set on every call, together with the new adapter.
        rvShareWithUser?.layoutManager = LinearLayoutManager(requireContext())
        rvShareWithUser?.adapter = sharedWithUserAdapter
    }
}
