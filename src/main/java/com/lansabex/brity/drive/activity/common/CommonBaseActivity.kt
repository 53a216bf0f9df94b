/*
 * Provides shared dialog and network-error helpers for drive screens: alerts for app updates,
 * upload size limits, low storage and server result codes, plus bottom-sheet dialogs for creating
 * and renaming folders and files. Both bottom sheets inflate the same create_folder_dialog layout.
 * A TextWatcher keeps the "n/100" counter, the clear icon and the confirm button's enabled state
 * in step with the text, and companion helpers handle confirm and cancel. Server calls are
 * enqueued through DriveSearchApiCaller into a new MutableLiveData, which is then observed, so
 * results arrive on the UI thread and go to a ResultCallback or to showErrorForResultCode. Network
 * failures lead either to an inline no-internet view with a retry link or to a dialog whose action
 * ids 1001 and 1002 run a retry or decline Runnable.
 */
package com.lansabex.brity.drive.activity.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.CreateDrive
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.PathResponse
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.policy.MyFilePolicyReqest
import com.lansabex.brity.drive.data.policy.MyFilePolicyReqestItem
import app.network.api.ApiClientFactory
import app.ui.toast.ToastHelper
import app.upload.progress.formatFileSize
import app.drive.viewmodel.DriveApiViewModel
import app.data.repository.DriveSearchApiCaller
import app.security.storage.AppPreferences
import app.media.files.UiUtils
import app.device.identity.DriveHelper as TextFilters
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.callback.TextListener
import java.util.ArrayList
import java.util.Locale

/**
 * Abstract base whose helpers build dialogs and LiveData observers tied to this activity, so
 * subclasses call them while the activity is alive.
 */
abstract class CommonBaseActivity: InitBaseActivity() {
    /**
     * Shows the update notice with no negative text. The listener decides what each action id
     * does, and both handled ids end by finishing this activity together with those below it in
     * the same affinity.
     */
    fun showAppUpdateDialog(context : Context) {
        showAlertDialog(
            message = getString(R.string.app_update_available_message),
            negativeText = null, listener = AppUpdateActionListener(context, this)
        )
    }

    /**
     * Receives the update dialog's action ids and holds the activity so it can close it after the
     * choice. Ids other than 1001 and 1002 are ignored.
     */
    private class AppUpdateActionListener 
        (private val context: Context, private val activity: CommonBaseActivity) : ActionHandler {
            override fun performAction(actionId: Int) {
                when (actionId) {
                    1001 -> {
                        val intent =
                            Intent(context, PackageUpdateActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK starts PackageUpdateActivity as the
                        // root of a cleared task, removing the screens already in that task.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        // finishAffinity also closes this activity and the ones below it with the
                        // same affinity, so there is no old screen to return to.
                        activity.finishAffinity()
                    }

                    // The other handled id closes the stack without opening the update screen.
                    1002 -> activity.finishAffinity()
                }
            }
        }

    /**
     * The resource string is used as a String.format pattern and filled with the formatted maximum
     * size. The literal {file_names} token is then replaced with the given names.
     */
    fun showFileSizeError(fileNames: String) {
        val msgTexts = applicationContext.getString(R.string.max_file_size_upload_error)
        // The stored maximum must be non-null and parse as a decimal long. Otherwise this throws
        // before any dialog is shown.
        var msgText = String.format(msgTexts, formatFileSize(java.lang.Long.parseLong(AppPreferences.getMaxDownloadSize()!!)))
        // ignoreCase is false, so only the exact {file_names} spelling is replaced, at every place
        // it occurs.
        msgText = msgText.replace("{file_names}", fileNames, false)

        showAlertDialog(
            message = msgText,
            negativeText = null
        )
    }

    fun showNotEnoughSpaceDialog() {
        showAlertDialog(
            message = getString(R.string.not_enough_space),
            negativeText = null
        )
    }

    /**
     * Three known codes get an OK dialog with a specific text. Every other code, including 200 if
     * it is passed, falls back to a generic toast.
     */
    fun showErrorForResultCode(resultCode: Int) {
        when (resultCode) {
            20901 -> {
                // The message is RConst.pendingText, then a space, then the not-allowed text.
                showAlertDialog(
                    null,
                    RConst.pendingText
                            + " " + getString(R.string.not_allowed), getString(R.string.Ok),
                    null
                )
            }

            20902 -> {
                showAlertDialog(
                    null, getString(R.string.folder_name_may_not_end_with_period),
                    getString(R.string.Ok), null
                )
            }

            20110 -> {
                showAlertDialog(
                    null, getString(R.string.folder_name_exceed),
                    getString(R.string.Ok), null
                )
            }

            else -> {
                ToastHelper.showToast(this, getString(R.string.an_unexpected_error_occur))
            }
        }
    }

    /**
     * Handles a network failure either as a confirm dialog (isAlert) or by hiding fileDetails and
     * showing noInternetView with a retry link. In both cases any running swipe refresh is stopped
     * first.
     */
    fun showNoInternetView(
        isAlert: Boolean = false,
        retryAction: Runnable,
        retryActionNegative: Runnable,
        fileDetails: View?,
        noInternetView: View?,
        swipeRefreshLayout: SwipeRefreshLayout?,
        actionView: View? = null,
        progressView: View? = null,
        emptyView: View? = null
    ) {
        swipeRefreshLayout?.isRefreshing = false
        // If actionView is passed, the caller must also pass swipeRefreshLayout and progressView,
        // because the !! lines throw when either is null. The action view and pull-to-refresh are
        // enabled again, and the progress and empty views are hidden.
        if (actionView != null) {
            emptyView?.visibility = View.GONE
            swipeRefreshLayout!!
            progressView!!
            actionView.isEnabled = true
            swipeRefreshLayout.isEnabled = true
            progressView.visibility = View.GONE
        }
        if (isAlert) {
            UiUtils.showConfirmDialog(
                this, getString(R.string.notice), getString(R.string.network_connect_error), getString(R.string.Ok),
                getString(R.string.cancel), NetworkErrorActionListener(retryAction, retryActionNegative)
            )
        } else {
            fileDetails?.visibility = View.GONE
            noInternetView?.visibility = View.VISIBLE
            // retry_tv is looked up in the whole activity, not inside noInternetView, so the
            // activity layout must contain it. Each call replaces the previous click listener.
            findViewById<TextView>(R.id.retry_tv).setOnClickListener { v ->
                retryNetworkAction(this, fileDetails, noInternetView, retryAction, v)
            }
        }
    }

    /**
     * Wraps a Kotlin lambda as the retry Runnable. No decline action is set, so id 1002 does
     * nothing.
     */
    fun showNetworkErrorAlertDefaults(networkRequest: () -> Unit) = showNetworkErrorAlert(Runnable { networkRequest() })

    /**
     * The dialog offers a cancel option. Id 1001 runs yesAction, and id 1002 runs noAction only
     * when one is given.
     */
    fun showNetworkErrorAlert(yesAction: Runnable, noAction: Runnable? = null) {
        showAlertDialog(
            message = getString(R.string.network_connect_error),
            negativeText = getString(R.string.cancel),
            listener = NetworkErrorActionListener(yesAction, noAction)
        )
    }

    /**
     * Null input is ignored. The keyboard request is posted 400 ms later on the main looper. Both
     * dialog builders call this last, after show().
     */
    fun focusAndShowKeyboard(inputEditText: EditText?) {
        if (inputEditText != null) {
            Handler(Looper.getMainLooper()).postDelayed(
                { showSoftKeyboard(inputEditText, this@CommonBaseActivity) }, 400)
        }
    }

    /**
     * Builds and shows the create-folder sheet, prefilled with the untitled-folder name and opened
     * fully expanded. Confirming sends the trimmed name under rootFolderId and reports to
     * callback. handleCircularProgress gets 1 when the request starts.
     */
    @SuppressLint("InflateParams")
    fun showCreateFolderDialog(
        rootFolderId: String,
        lifecycleOwner: LifecycleOwner,
        viewModel: DriveApiViewModel,
        handleCircularProgress: (Int) -> Unit,
        callback: ResultCallback
    ) {
        val createFolderDialogView = LayoutInflater.from(this)
            .inflate(R.layout.create_folder_dialog, null)
        val createFolderView = BottomSheetDialog(this, R.style.DialogStyle)
        createFolderView.setContentView(createFolderDialogView)

        val inputEditText = createFolderDialogView.findViewById<EditText>(R.id.folderName)
        val counterTextView = createFolderDialogView.findViewById<TextView>(R.id.counter)
        val header = createFolderDialogView.findViewById<TextView>(R.id.header)
        val createTextView = createFolderDialogView.findViewById<TextView>(R.id.create)
        createFolderView.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        inputEditText.setText(getString(R.string.untitled_folder))
        header.text = getString(R.string.new_folder)

        // The text was just set above, so this branch shows its length out of 100, for example
        // 14/100 for a 14-character default, unless that resource is empty.
        if (inputEditText.text != null && inputEditText.text.toString().isNotEmpty()) {
            counterTextView.text = inputEditText.text.toString().length.toString() + "/100"
        } else {
            counterTextView.text = getString(R.string.counter_value_100)
        }

        // Gaining focus selects the whole prefilled name, so the first keystroke replaces it
        // instead of appending to it.
        inputEditText.setOnFocusChangeListener { view: View?, hasFocus: Boolean ->
            selectAllOnFocus(inputEditText, view, hasFocus)
        }
        // The listener returns false, so the EditText still processes the key after the counter
        // update.
        inputEditText.setOnKeyListener { v, keyCode, event ->
            updateCounterOnDelete(inputEditText, counterTextView, v, keyCode, event)
        }

        inputEditText.setOnClickListener { v -> showCursorOnFocus(inputEditText, v) }

        // The watcher is attached after the initial setText, so it first runs on the user's first
        // edit or on a clear.
        val textWatcher: TextWatcher =
            CreateFolderTextWatcher(
                inputEditText, counterTextView, createTextView, this)

        showClearIcon(inputEditText)
        // Tapping the right drawable empties the field, which runs the watcher and disables OK.
        inputEditText.onRightDrawableClicked { it.text.clear() }

        inputEditText.addTextChangedListener(textWatcher)

        createTextView.text = getString(R.string.Ok)

        // Validates, hides the keyboard, enqueues the request and dismisses the sheet. When
        // offline it shows a retry dialog instead.
        createTextView.setOnClickListener { v ->
            confirmCreateFolder(
                this, inputEditText, rootFolderId,
                lifecycleOwner,
                viewModel, handleCircularProgress, callback,
                createFolderView, createTextView, v
            )
        }

        // The filters are installed after setText, so they shape only later input:
        // SPECIAL_CHAR_FILTER plus a 100-character cap that matches the /100 counter.
        val lengthFilter = InputFilter.LengthFilter(100) //set maximum length
        inputEditText.filters = arrayOf<InputFilter>(TextFilters.SPECIAL_CHAR_FILTER, lengthFilter)
        createFolderDialogView.findViewById<TextView>(R.id.cancel).setOnClickListener { v: View? ->
            cancelCreateFolder(
                inputEditText,
                this,
                createFolderView,
                v!!
            )
        }

        createFolderView.show()
        createFolderView.setCancelable(false)
        // The dialog's key listener sees keys before the dialog's cancel handling. Dismissing on
        // KEYCODE_BACK and returning true keeps back navigation working even though the sheet is
        // not cancelable.
        createFolderView.setOnKeyListener { dialog: DialogInterface, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                true
            } else {
                false
            }
        }
        focusAndShowKeyboard(inputEditText)
    }

    /**
     * Watches the folder-name field. Each change rewrites the counter from the field's current
     * length, and OK is enabled in the accent color only when the text has non-blank content.
     */
    private class CreateFolderTextWatcher(
        private val inputEditText: EditText,
        private val counterTextView: TextView,
        private val createTextView: TextView,
        private val activity: CommonBaseActivity
    ) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            counterTextView.text = inputEditText.text.toString().length.toString() + "/100"

            // Blank or whitespace-only text greys out and disables OK, hides the clear icon and
            // restores the enter-folder-name hint.
            if (s.toString().trim().isEmpty()) {
                createTextView
                    .setTextColor(ContextCompat.getColor(activity.baseContext, R.color.tab_text_color_unselected))
                createTextView.isEnabled = false
                activity.hideClearIcon(inputEditText)
                inputEditText.hint = activity.resources.getString(R.string.enterFolderName)
            } else if (inputEditText.text.toString().isEmpty()) {
                createTextView
                    .setTextColor(ContextCompat.getColor(activity.baseContext, R.color.tab_text_color_unselected))
                createTextView.isEnabled = false
                activity.hideClearIcon(inputEditText)
            } else {
                createTextView.setTextColor(ContextCompat.getColor(activity.baseContext, R.color.colorAccent))
                createTextView.isEnabled = true
                activity.showClearIcon(inputEditText)
            }
            // Any non-empty text, whitespace included, ends with the clear icon shown, whichever
            // branch ran above. For example, "  " disables OK but keeps the icon.
            if (s.toString().isNotEmpty()) {
                activity.showClearIcon(inputEditText)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * Resets the hint, closes the soft keyboard through the field's window token, then dismisses
     * the sheet without sending any request.
     */
    private fun cancelCreateFolder(
        inputEditText: EditText,
        baseActivity: CommonBaseActivity,
        createFolderView: BottomSheetDialog,
        v: View
    ) {
        inputEditText.hint = baseActivity.resources.getString(R.string.enterFolderName)
        val imm =
            baseActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(inputEditText.windowToken, 0)
        createFolderView.dismiss()
    }

    /**
     * Reuses the create-folder layout for renaming. For files the extension is removed from the
     * editable text. OK stays disabled until the text differs from the prefilled name, and
     * renameCallback receives the trimmed new name.
     */
    @SuppressLint("InflateParams")
    fun showRenameDialog(
        documentName: String,
        documentType: String,
        renameCallback: TextListener
    ) {
        val createFolderDialogView = LayoutInflater.from(this)
            .inflate(R.layout.create_folder_dialog, null)
        val renameView = BottomSheetDialog(this, R.style.BottomSheetDialogThemeNoFloating)
        renameView.setContentView(createFolderDialogView)

        val inputEditText = createFolderDialogView.findViewById<EditText>(R.id.folderName)
        val counterTextView = createFolderDialogView.findViewById<TextView>(R.id.counter)
        val header = createFolderDialogView.findViewById<TextView>(R.id.header)
        val rename = createFolderDialogView.findViewById<TextView>(R.id.create)
        renameView.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        var newDocumentName = documentName
        // Only the exact string FOLDER counts as a folder. Any other documentType takes the file
        // path and loses its extension in the editor.
        if (documentType == "FOLDER") {
            /* Renaming a folder */
            header.text = getString(R.string.rename_folder)
        } else {
            /* Renaming a file */
            header.text = getString(R.string.rename_file)

            /*
             * Removing the extension from a file name so that user can edit name without accidentally
             * changing extension
             */
            val extensionIndex = documentName.lastIndexOf('.')
            // The text after the last dot counts as an extension only when that dot is neither the
            // first nor the last character. "a.txt" gives "txt", while ".profile" and "notes."
            // give an empty extension and keep the full name.
            val extension = if (extensionIndex > 0 && extensionIndex < documentName.length - 1) documentName.substring(extensionIndex + 1).lowercase(
                Locale.getDefault()
            ) else ""
            // The name is cut at the last dot, so "Report.PDF" becomes "Report".
            newDocumentName = if (extension.isNotEmpty()) documentName.substring(0, extensionIndex) else documentName
        }

        inputEditText.setText(newDocumentName)
        // The counter is set here in all cases, so an empty name shows 0/100.
        counterTextView.text = inputEditText.text.toString().length.toString() + "/100"

        inputEditText.setOnFocusChangeListener { view: View?, hasFocus: Boolean ->
            selectAllOnFocusChange(inputEditText, view, hasFocus)
        }
        // Every key event, down and up, refreshes the counter and shows the cursor. Returning
        // false leaves the key to the EditText.
        inputEditText.setOnKeyListener { v, keyCode, event ->
            updateCounterOnKey(inputEditText, counterTextView, v, keyCode, event)
        }

        inputEditText.setOnClickListener({ v: View? ->
            showCursorOnClick(inputEditText, v)
        })

        // OK starts half-transparent and disabled. Only the watcher enables it.
        rename.alpha = 0.5f
        rename.isEnabled = false

        // The watcher compares against newDocumentName, the name without its extension, so
        // retyping the same name keeps OK disabled.
        val textWatcher: TextWatcher =
            RenameTextWatcher(
                counterTextView, rename, this, inputEditText, documentType,
                newDocumentName
            )
        showClearIcon(inputEditText)
        inputEditText.onRightDrawableClicked { it.text.clear() }
        inputEditText.addTextChangedListener(textWatcher)

        rename.text = getString(R.string.Ok)

        // The callback receives only the trimmed name without its extension. This path does not
        // add the removed extension back.
        rename.setOnClickListener { v: View ->
            confirmRename(
                inputEditText, this, newDocumentName, renameView,
                renameCallback, v
            )
        }

        createFolderDialogView.findViewById<TextView>(R.id.cancel).setOnClickListener { v: View? ->
            cancelRename(
                documentType,
                inputEditText,
                this,
                renameView,
                v!!
            )
        }

        // setCancelable(false) comes before show() here, and the back-key listener still dismisses
        // the sheet directly.
        renameView.setCancelable(false)
        renameView.show()
        renameView.setOnKeyListener { dialog: DialogInterface, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                true
            } else {
                false
            }
        }
        focusAndShowKeyboard(inputEditText)
    }

    /**
     * Enqueues a rename of objectId under folderRootId and observes the result on this activity.
     * Each call creates its own LiveData and observer.
     */
    fun renameFolderRequest(
        folderRootId: String,
        folderName: String, objectId: String,
        viewModel: DriveApiViewModel,
        apiServiceCallback: ResultCallback
    ) {
        val liveData: MutableLiveData<ApiResponse<String>> = MutableLiveData<ApiResponse<String>>()
        DriveSearchApiCaller.enqueue(
            ApiClientFactory.getApi()
                .renameFolder(folderName, folderRootId, objectId), liveData
        )
        liveData.observe(
            this,
            Observer { response: ApiResponse<String> ->
                handleFolderListResponse(
                    apiServiceCallback, this, response
                )
            })
    }

    /**
     * The rename version of CreateFolderTextWatcher. The counter is computed from s, and OK's
     * state is shown through alpha and the enabled flag.
     */
    private class RenameTextWatcher(
        private val counterTextView: TextView,
        private val rename: TextView,
        private val activity: CommonBaseActivity,
        private val inputEditText: EditText,
        private val documentType: String,
        private val documentName: String
    ) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            counterTextView.text = s.toString().length.toString() + "/100"
            // Blank text disables OK and chooses the folder or file hint by documentType.
            if (s.toString().trim().isEmpty()) {
                rename.alpha = 0.5f
                rename.isEnabled = false
                activity.hideClearIcon(inputEditText)
                if (documentType == "FOLDER") {
                    inputEditText.hint = activity.resources.getString(R.string.enterFolderName)
                } else {
                    inputEditText.hint = activity.resources.getString(R.string.enterFileName)
                }
            } else if (documentName == s.toString()) {
                rename.alpha = 0.5f
                rename.isEnabled = false
                activity.hideClearIcon(inputEditText)
            } else {
                // Only this branch sets the accent color. The disabled branches change alpha, not
                // color.
                rename.setTextColor(ContextCompat.getColor(activity.baseContext, R.color.colorAccent))
                rename.alpha = 1f
                rename.isEnabled = true
                activity.showClearIcon(inputEditText)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * Resets the hint for the document type, hides the keyboard and dismisses the sheet without
     * calling renameCallback.
     */
    private fun cancelRename(
        documentType: String,
        inputEditText: EditText,
        baseActivity: CommonBaseActivity,
        renameView: BottomSheetDialog,
        v: View
    ) {
        if (documentType == "FOLDER") {
            inputEditText.hint = baseActivity.resources.getString(R.string.enterFolderName)
        } else {
            inputEditText.hint = baseActivity.resources.getString(R.string.enterFileName)
        }
        val imm =
            baseActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(inputEditText.windowToken, 0)
        renameView.dismiss()
    }

    /**
     * When offline this does nothing, and fileOption keeps its current visibility. A successful
     * result updates the create and upload flags on BaseApplication and the visibility of
     * fileOption.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun requestFilePolicy(
        objId: String,
        driveViewModel: DriveApiViewModel,
        fileOption: View?
    ) {
        if (isNetworkTypeConnected(0)) {
            // The request body is a list that holds one item for objId.
            val fileInfoItem = MyFilePolicyReqestItem(objId)
            val fileInfo = MyFilePolicyReqest()
            fileInfo.add(fileInfoItem)

            val liveData: MutableLiveData<ApiResponse<Any?>> =
                MutableLiveData<ApiResponse<Any?>>()
            DriveSearchApiCaller.enqueue(
                ApiClientFactory.getApi()
                    .getMyFilePolicy(fileInfo), liveData
            )
            liveData.observe(
                this,
                Observer { response: ApiResponse<*> ->
                    applyFilePolicyVisibility(
                        fileOption,
                        response
                    )
                })
        }
    }

    companion object {
        /**
         * Acts only on result code 200 with a non-empty list. Otherwise the global flags and
         * fileOption stay as they were.
         */
        private fun applyFilePolicyVisibility(fileOption: View?, response: ApiResponse<*>) {
            if (response.resultCode == 200) {
                val pathResponse: PathResponse? = response.data as PathResponse?
                var driveItemList: ArrayList<DriveItem>? = null

                if (pathResponse != null) {
                    driveItemList = pathResponse.list
                }

                if (driveItemList != null && !driveItemList.isEmpty()) {
                    // Only the first item's policy is read, and its flags are stored globally on
                    // BaseApplication.
                    BaseApplication.folderCreateAllowed = driveItemList[0].actionPolicy?.create!!
                    BaseApplication.folderUploadAllowed = driveItemList[0].actionPolicy?.upload!!

                    // The option is shown if either action is allowed. Create false with upload
                    // true still gives VISIBLE; both false gives GONE.
                    if (BaseApplication.folderCreateAllowed || BaseApplication.folderUploadAllowed) {
                        fileOption?.setVisibility(View.VISIBLE)
                    } else {
                        fileOption?.setVisibility(View.GONE)
                    }
                }
            }
        }

        /**
         * Runs when OK is tapped in the create sheet. When offline, the network dialog's retry
         * clicks OK again, so this method runs once more through the click listener.
         */
        fun confirmCreateFolder(
            activity: CommonBaseActivity,
            inputEditText: EditText,
            rootFolderId: String,
            lifecycleOwner: LifecycleOwner,
            viewModel: DriveApiViewModel,
            handleCircularProgress: (Int) -> Unit,
            callback: ResultCallback,
            createFolderView: BottomSheetDialog,
            createTextView: TextView,
            v: View
        ) {
            if (activity.isNetworkTypeConnected(0)) {
                // Only a zero-length field is rejected here. The watcher already disables OK for
                // whitespace-only text.
                if (inputEditText.text!!.isEmpty()) {
                    ToastHelper.showToast(activity, activity.getString(R.string.please_enter_folder_name))
                } else {
                    val imm =
                        activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.hideSoftInputFromWindow(inputEditText.windowToken, 0)
                    // The name is trimmed, so "  Docs " is created as "Docs".
                    val folderName = inputEditText.text.toString().trim()
                    handleCircularProgress(1)

                    val liveData: MutableLiveData<ApiResponse<FileFolderInfo>> =
                        MutableLiveData<ApiResponse<FileFolderInfo>>()
                    val createDrive = CreateDrive()
                    createDrive.onpstFolderId = rootFolderId
                    createDrive.objtNm = folderName
                    DriveSearchApiCaller.enqueue(
                        ApiClientFactory.getApi(3).createFolder(createDrive), liveData
                    )
                    // The result is observed on the caller's lifecycleOwner, so it is delivered
                    // only while that owner is at least STARTED.
                    liveData.observe(
                        lifecycleOwner,
                        Observer { response: ApiResponse<FileFolderInfo>? ->
                            handleCreateFolderResponse(callback, activity, response)
                        })
                    // The sheet is dismissed right after the request is enqueued, without waiting
                    // for the response. Errors appear later through showErrorForResultCode.
                    createFolderView.dismiss()
                }
            } else {
                // The retry clicks createTextView, so the create runs again with the same field
                // contents.
                activity.showNetworkErrorAlert(Runnable { clickView(createTextView) })
            }
        }

        /**
         * A null response is dropped, and neither callback method runs. A non-200 code shows the
         * mapped message first, then reports failure with a bare Throwable.
         */
        fun handleCreateFolderResponse(
            apiServiceCallback: ResultCallback,
            activity: CommonBaseActivity,
            response: ApiResponse<FileFolderInfo>?
        ) {
            if (response != null) {
                if (response.resultCode == 200) {
                    apiServiceCallback.onResponse(response.data)
                } else {
                    activity.showErrorForResultCode(response.resultCode)
                    apiServiceCallback.onFailure(Throwable())
                }
            }
        }

        /**
         * Both 200 and 20123 count as success and pass the whole ApiResponse, not its data, to
         * onResponse.
         */
        fun handleFolderListResponse(
            apiServiceCallback: ResultCallback,
            activity: CommonBaseActivity,
            response: ApiResponse<String>
        ) {
            when (response.resultCode) {
                200 -> apiServiceCallback.onResponse(response)
                20123 -> apiServiceCallback.onResponse(response)
                else -> {
                    // Any other code hides the loading indicators before the error appears.
                    // commonDriveShimmer, sflDriveFile and circularProgressBar are used without
                    // null checks, so the layout must contain them. The FLCM shimmer views are
                    // optional.
                    activity.findViewById<View>(R.id.commonDriveShimmer).visibility =
                        View.GONE

                    activity.findViewById<ShimmerFrameLayout>(R.id.sflDriveFile).stopShimmer()
                    activity.findViewById<View>(R.id.flcmShimmer)?.visibility = View.GONE
                    activity.findViewById<ShimmerFrameLayout>(R.id.sflFLCM)?.stopShimmer()
                    if (activity.findViewById<RelativeLayout>(R.id.circularProgressBar).visibility
                        == View.VISIBLE
                    ) {
                        activity.findViewById<RelativeLayout>(R.id.circularProgressBar).visibility =
                            View.GONE
                    }
                    activity.showErrorForResultCode(response.resultCode)
                }
            }
        }

        private fun showSoftKeyboard(
            inputEditText: EditText, baseActivity: CommonBaseActivity
        ) { // to bring up the keyboard
            // Focus is requested first so that showSoftInput targets the view that is meant to
            // receive input.
            inputEditText.requestFocus()

            val imm =
                baseActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(inputEditText, 0)
        }

        private fun selectAllOnFocus(inputEditText: EditText, v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                inputEditText.selectAll()
            }
        }

        fun selectAllOnFocusChange(
            inputEditText: EditText,
            view: View?,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                inputEditText.selectAll()
            }
        }

        // Refreshes the counter only when the delete key is pressed
        fun updateCounterOnDelete(
            inputEditText: EditText,
            counterTextView: TextView,
            v: View?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            // The key listener runs before the EditText applies the deletion, so the counter shows
            // the length before the delete, such as 5/100 for "Docs1". The text watcher then
            // corrects it to 4/100.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                inputEditText.isCursorVisible = true
                counterTextView.text = inputEditText.text.toString().length.toString() + "/100"
            }
            return false
        }

        fun updateCounterOnKey(
            inputEditText: EditText,
            counterTextView: TextView,
            v: View?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            // Runs for every key code, on both key down and key up.
            inputEditText.isCursorVisible = true
            counterTextView.text = inputEditText.text.toString().length.toString() + "/100"
            return false
        }

        fun showCursorOnFocus(inputEditText: EditText, v: View?) {
            inputEditText.isCursorVisible = true
        }

        private fun showCursorOnClick(inputEditText: EditText, v: View?) {
            inputEditText.isCursorVisible = true
        }

        fun retryNetworkAction(
            activity: CommonBaseActivity,
            fileDetails: View?,
            noInternetView: View?,
            retryAction: Runnable,
            v: View
        ) {
            // If still offline, the tap does nothing and the no-internet view stays. Once
            // connected, the views are swapped back and the retry runs.
            if (activity.isNetworkTypeConnected(0)) {
                fileDetails?.visibility = View.VISIBLE
                noInternetView?.visibility = View.GONE
                retryAction.run()
            }
        }

        /**
         * Used as a retry action so that the confirm logic runs through the view's own click
         * listener.
         */
        fun clickView(clickable: TextView) {
            clickable.performClick()
        }

         /**
          * Maps dialog action ids to Runnables. 1001 runs yesAction, 1002 runs noAction only if
          * one was given, and other ids do nothing.
          */
         class NetworkErrorActionListener 
            (private val yesAction: Runnable, private val noAction: Runnable?) : 
            ActionHandler {
                override fun performAction(actionId: Int) {
                    when (actionId) {
                        1001 -> yesAction.run()
                        1002 -> noAction?.run()
                    }
                }
            }

        /**
         * Empty text shows a toast and keeps the sheet open. Unchanged text closes it without any
         * callback. Any other text is trimmed and sent to renameCallback before the sheet is
         * dismissed.
         */
        fun confirmRename(
            inputEditText: EditText,
            baseActivity: CommonBaseActivity,
            documentName: String,
            renameView: BottomSheetDialog,
            renameCallback: TextListener,
            v: View
        ) {
            if (inputEditText.text.isEmpty()) {
                ToastHelper.showToast(baseActivity, baseActivity.getString(R.string.please_enter_folder_name))
            } else if (inputEditText.text.toString() == documentName) {
                val imm =
                    baseActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(inputEditText.windowToken, 0)
                renameView.dismiss()
            } else {
                val imm =
                    baseActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(inputEditText.windowToken, 0)
                renameCallback.onText(inputEditText.text.toString().trim())
                renameView.dismiss()
            }
        }
    }
}
