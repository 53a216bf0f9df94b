/*
 * Runs a one-to-one inquiry form screen: it loads sender, recipient and copy email addresses from
 * a help center request, tracks the typed title and description, and collects file attachments
 * from document, gallery or camera pickers. onAttach creates the view model, onCreateView inflates
 * the binding, and onViewCreated wires every listener and starts the address load, whose LiveData
 * result flows into handleHelpCenterResponse. Picker results come back through onActivityResult
 * into addFilePath or addClipDataFiles, which both enforce the file count and byte caps on the
 * shared attachedFiles list and then rebuild the attachment RecyclerView. handleRegisterResponse
 * reacts to a registration result, and handleBack and resetForm decide when the form is discarded
 * and the dashboard navigates up.
 */
package com.lansabex.brity.drive.fragment.onetooneinquiry

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import drive.ui.attach.AttachFileAdapter
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.player.PlayerPositionListener
import app.data.repository.RecentApiCaller
import app.ui.viewmodel.ResetViewModel
import app.drive.databinding.FileActionsBinding
import app.upload.progress.AppLogger
import app.media.files.ImageFileHelper
import app.media.files.UiUtils.showCustomDialog
import app.network.api.RetrofitManager
import app.inquiry.listeners.InquiryActionClickListener
import app.inquiry.listeners.InquiryAttachOptionsClickListener
import app.inquiry.listeners.InquiryCheckClickListener
import app.inquiry.listeners.InquirySendClickListener
import app.download.ui.DriveItemActionsFragment
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.AttachFileModel
import com.lansabex.brity.drive.data.common.OneToOneQuesModel
import com.lansabex.brity.drive.helper.widget.DriveEditText
import com.lansabex.brity.drive.network.model.NetworkResult
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File

class OneToOneInquiryFragment : DriveItemActionsFragment(), PlayerPositionListener,
    ActionListener {

    /**
     * Created in onAttach, so it already exists before any view callback of this fragment runs.
     */
    lateinit var oneToOneInqViewModel: ResetViewModel
    /**
     * Assigned in onViewCreated; it stays null until then, which is why most uses go through safe
     * calls.
     */
    var titleInput: DriveEditText? = null
    /**
     * Assigned in onCreateView; its noteText, descriptionText, renameText and folderName variables
     * are written by the watchers and the response handlers.
     */
    lateinit var oneToOneInquiryBinding: FileActionsBinding
    var layoutManager: LinearLayoutManager? = null
    lateinit var attachFileAdapter: AttachFileAdapter
    /**
     * onPosition reads the picked item at the reported position from this list, so its order must
     * match the positions the option picker reports.
     */
    val moreItems = ArrayList<MoreItem>()
    /**
     * Shared by addFilePath, addClipDataFiles and resetForm; both add paths sum the fileSize of
     * every entry, so each entry must carry a non-null size.
     */
    var attachedFiles = ArrayList<AttachFileModel>()
    /**
     * Reloads the help center addresses; handleRegisterResponse also passes this same runnable on
     * a network error, so that retry reloads the addresses rather than resending the inquiry.
     */
    val retryAction = Runnable { loadHelpCenterQuestion() }
    /**
     * Becomes true on the first description edit and stays true even if the text is deleted again,
     * so handleBack then asks for confirmation.
     */
    private var descriptionChanged = false
    /**
     * Set only after a successful registration; from then on setErrorHidden leaves the error text
     * as it is.
     */
    private var inquiryRegistered = false

    /**
     * A true flag hides the error text (GONE) and false shows it; when showing is asked for and
     * the layout has no tvErrorMsg view, the call does nothing.
     */
    fun setErrorHidden(flag: Boolean) {
        if (inquiryRegistered) {
            return
        }
        val tvErrorMsg = view?.findViewById<TextView?>(R.id.tvErrorMsg)
        if (!flag && tvErrorMsg == null) return
        tvErrorMsg!!.visibility = if (flag) View.GONE else View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The bottom bar is hidden only when the host is DashboardActivity; other hosts keep
        // theirs.
        if (context is DashboardActivity) context.setBottomViewVisible(false)
        oneToOneInqViewModel = ViewModelProvider(this).get(ResetViewModel::class.java)
    }

    /**
     * Sets the session key to the help center string, clears the title and restores its hint,
     * empties the attachments and refreshes the adapter, then navigates up; the cast requires a
     * DashboardActivity host.
     */
    private fun resetForm() {
        BaseApplication.sessionKey = getString(R.string.help_center)
        titleInput?.text?.clear()
        titleInput?.setHint(R.string.oto_title_hint)
        if (attachedFiles.size > 0) {
            attachedFiles.clear()
            attachFileAdapter.files = attachedFiles
            attachFileAdapter.notifyDataSetChanged()
        }
        (context as DashboardActivity).navigateUp()
    }

    /**
     * Hides the keyboard only when the context is a BaseActivity; the description view lookup may
     * return null.
     */
    private fun hideDescriptionKeyboard() {
        if (context is BaseActivity) {
            (context as BaseActivity).hideKeyboard(view?.findViewById<EditText>(R.id.etMailDesc))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent and attachToParent false, so the fragment manager attaches the
        // root later; the cast requires this layout to generate a FileActionsBinding.
        oneToOneInquiryBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_one_to_one_inquiry, null, false
        ) as FileActionsBinding
        return oneToOneInquiryBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The shared toolbar shows the back arrow and the one-to-one inquiry title on this screen.
        val ivBack = view.findViewById<ImageView>(R.id.ivBack)
        ivBack.visibility = View.VISIBLE
        val tvTitle = view.findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = getString(R.string.one_to_one_inq)

        titleInput = view.findViewById<DriveEditText?>(R.id.etMailTitle)
        titleInput?.setFragmentType(this)

        // Starts the counter at zero before the title watcher is attached, since the watcher only
        // fires on later edits.
        oneToOneInquiryBinding.noteText = "0/100"

        // Send stays disabled until the title holds non-blank text, as TitleTextWatcher decides.
        setSendEnabled(false)
        val etMailDesc = view.findViewById<EditText?>(R.id.etMailDesc)
        // All three touch listeners hide the keyboard and return false, so the touch is not
        // consumed and scrolling and focus still work.
        etMailDesc?.setOnTouchListener { _, _ ->
            hideDescriptionKeyboard()
            false
        }

        val clMailDesc = view.findViewById<ConstraintLayout?>(R.id.clMailDesc)
        clMailDesc?.setOnTouchListener { _, _ ->
            hideDescriptionKeyboard()
            false
        }

        val scrollDesc = view.findViewById<NestedScrollView?>(R.id.nestedScrollDesc)
        scrollDesc?.setOnTouchListener { _, _ ->
            hideDescriptionKeyboard()
            false
        }

        val context = requireContext()
        // The address load starts only when checkNetworkConnection(0) passes; otherwise the host
        // shows a network alert whose retry runs retryAction and whose other button does nothing.
        if (checkNetworkConnection(0)) {
            loadHelpCenterQuestion()
        } else {
            (activity as CommonBaseActivity).showNetworkErrorAlert(
                retryAction,
                Companion::noOpLoadRetry
            )
        }
        val btnAddFiles = view.findViewById<Button>(R.id.btnAddFiles)
        // The attach options listener receives this fragment; a chosen option comes back through
        // onPosition.
        btnAddFiles.setOnClickListener(InquiryAttachOptionsClickListener(this))

        ivBack.setOnClickListener(InquiryActionClickListener(this))
        // Watchers are attached after the counter and send button are initialised, so their first
        // callback finds the binding and view ready.
        titleInput?.addTextChangedListener(titleWatcher)
        val desc = view.findViewById<EditText?>(R.id.etMailDesc)
        desc?.addTextChangedListener(descriptionWatcher)
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener(InquiryCheckClickListener(this))
        view.findViewById<Button>(R.id.btnOk).setOnClickListener(InquirySendClickListener(this))

    }

    /**
     * Shows the progress overlay, creates a fresh LiveData on every call and observes it with the
     * fragment as owner; each retry therefore adds its own LiveData and observer, and
     * handleHelpCenterResponse hides the overlay again.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun loadHelpCenterQuestion() {
        val progressBar = view?.findViewById<RelativeLayout?>(R.id.progressBarOTOInq)
        progressBar?.visibility = View.VISIBLE
        val questionLiveData = MutableLiveData<ApiResponse<Any>>()
        RecentApiCaller.instance.enqueue(
            RetrofitManager.createApi().getOTOHelpCenterQuestion(),
            questionLiveData
        )

        questionLiveData.observe(this, Observer { apiResponse ->
            handleHelpCenterResponse(apiResponse)
        })

    }

    private val titleWatcher = TitleTextWatcher()

    /**
     * Keeps the title counter and the send button in step with the title text.
     */
    inner class TitleTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // count is the number of characters just inserted, not the total; typing one character
            // into a 40-character title gives count 1 and a note of 41/100, while a single paste
            // of more than 100 characters leaves the note unchanged.
            if (count <= 100) {
                oneToOneInquiryBinding.noteText = "" + s.length + "/100"
            }
            // Trimming means a title of only spaces keeps send disabled.
            val titleStr = s.toString().trim()
            if (titleStr.isEmpty()) {
                setSendEnabled(false)
            } else {
                setSendEnabled(true)
            }
        }

        override fun afterTextChanged(s: Editable) {

        }

    }

    private val descriptionWatcher = DescriptionTextWatcher()

    /**
     * Only records that the description was edited; it does not look at the text itself.
     */
    inner class DescriptionTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            descriptionChanged = true
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Uses view!!, so it must only be called while the fragment's view exists; the disabled state
     * also dims the button to half opacity.
     */
    fun setSendEnabled(flag: Boolean) {
        val btnOk = view!!.findViewById<Button>(R.id.btnOk)
        if (flag) {
            btnOk.isEnabled = true
            btnOk.isClickable = true
            btnOk.alpha = 1.0f
        } else {
            btnOk.isEnabled = false
            btnOk.isClickable = false
            btnOk.alpha = 0.5f
        }
    }

    /**
     * Does nothing unless the fragment is added; with no attachments, an empty title and an
     * unedited description the form is reset at once, otherwise a confirmation dialog guards the
     * reset.
     */
    fun handleBack() {
        if (isAdded && context != null) {
            if (attachedFiles.size <= 0) {
                if (titleInput?.text!!.isEmpty() && !descriptionChanged) {
                    resetForm()
                    return
                }
            }
            showAlertDialog(
                message = getString(R.string.modificaiton_will_be_deleted),
                negativeText = getString(R.string.cancel),
                actionHandler = object : ActionHandler {
                    override fun performAction(btnAction: Int) {
                        // 1001 is the confirming button of the dialog
                        if (btnAction == 1001) {
                            resetForm()
                        }
                    }

                }
            )
        }
    }

    /**
     * Creates a new layout manager and adapter on every call, so both add paths call it after each
     * pick to rebuild the list from attachedFiles; it requires the view to exist.
     */
    private fun setupAttachList() {
        layoutManager = LinearLayoutManager(activity)
        val rvAttachedFilesList = view!!.findViewById<RecyclerView>(R.id.rvAttachedFilesList)
        rvAttachedFilesList.layoutManager = layoutManager
        attachFileAdapter = AttachFileAdapter(requireActivity(), this)
        rvAttachedFilesList.adapter = attachFileAdapter
        attachFileAdapter.files = attachedFiles
        attachFileAdapter.notifyDataSetChanged()
    }

    /**
     * Receives the index of the chosen attach option; with a connection, each upload action also
     * needs checkTransferNetwork to pass with the dashboard's action handler before a chooser or
     * the camera opens.
     */
    override fun onPosition(position: Int) {
        val item = moreItems[position]
        if (checkNetworkConnection(0)) {
            // 1016: document upload, 1017: image/video upload, 1018: camera upload
            when (item.actionId) {
                1016 -> {
                    if ((activity as DashboardActivity).checkTransferNetwork((activity as DashboardActivity).actionHandler)) {
                        openFileChooserOTO(
                            true,
                            20231
                        )
                    }
                }
                1017 -> {
                    if ((activity as DashboardActivity).checkTransferNetwork((activity as DashboardActivity).actionHandler)) {
                        openImageAndVideoChooserOTO(
                            true,
                            20230
                        )
                    }
                }
                1018 -> {
                    if ((activity as DashboardActivity).checkTransferNetwork((activity as DashboardActivity).actionHandler)) {
                        takePhotoFromCamera()
                    }
                }
            }
        } else {
            // Without a connection a notice dialog is shown; its setting button opens the system
            // Wi-Fi settings and its cancel button does nothing.
            showCustomDialog(
                (activity as DashboardActivity), R.string.notice,
                R.string.please_connect_wifi_to_download_upload, R.string.setting,
                R.string.cancel,
                { openWifiSettings() },
                Companion::noOpWifiCancel
            )
        }
    }

    fun openWifiSettings() {
        (activity as BaseActivity).startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored; only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            // 203: cropped image, 20230: gallery images/videos, 20231: documents
            when (requestCode) {
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    Log.e("EEEEE", "crop image request")
                    if (data != null) {
                        // The crop result is expected whenever data is present; its URI is
                        // resolved to a file path before being attached.
                        val result = CropImage.getActivityResult(data)
                        val resultUri = result!!.uri
                        addFilePath(ImageFileHelper.getFilePath(requireContext(), resultUri))
                    }
                }
                20230 -> {
                    Log.e("EEEEE", "Image from gallery")
                    if (data != null) {
                        // A multi-select pick arrives as clipData and goes to addClipDataFiles; a
                        // single pick is resolved from the intent here.
                        if (data.clipData != null) {
                            addClipDataFiles(data.clipData)
                        } else {
                            val filePath = ImageFileHelper.getPathFromIntent(
                                requireActivity() as BaseActivity, data
                            )
                            // A path that cannot be resolved ends the handling with a toast and
                            // adds nothing.
                            if (filePath == null) {
                                ToastHelper.showToast(context, "Upload is not available")
                                return
                            }
                            val uri: Uri = Uri.fromFile(filePath?.let { it1 -> File(it1) })
                            val type = ImageFileHelper.getMimeType(requireActivity(), uri)
                            // The decision rests on the MIME type text containing "image" or
                            // "video"; an image is added only when the intent also carries a data
                            // URI, and any other type shows the toast.
                            if (type.toString().contains("image")) {
                                if (data.data != null) {
                                    addFilePath(filePath)
                                }
                            } else if (type.toString().contains("video")) {
                                Uri.fromFile(
                                    filePath?.let { it1 -> File(it1) }
                                )
                                addFilePath(filePath)
                            } else {
                                ToastHelper.showToast(context, "Upload is not available")
                            }
                        }
                    }
                }
                20231 -> {
                    Log.e("EEEEE", "doc file")
                    if (data != null) {
                        if (data.clipData != null) {
                            addClipDataFiles(data.clipData)
                        } else {
                            // A single document is handled only when the intent carries a data
                            // URI; otherwise nothing is added.
                            if (data.data != null) {
                                val selectedUri = data.data!!
                                val filePath = ImageFileHelper.getFilePath(
                                    requireContext(), selectedUri
                                )
                                if (filePath == null) {
                                    ToastHelper.showToast(context, "Upload is not available")
                                    return
                                }
                                Uri.fromFile(
                                    filePath?.let { it1 -> File(it1) }
                                )
                                addFilePath(filePath)
                            }
                        }
                    }
                }
            }
        }
    }

    // Attachments are limited to 10 files and 10,000,000 bytes in total
    private fun addFilePath(filePath: String?) {
        // Sums the sizes already attached before checking the new file; for example, 9,500,000
        // bytes attached plus a 600,000-byte file makes 10,100,000, so the size dialog is shown
        // and nothing is added.
        filePath?.let {
            val file = File(it)
            val fileSize: Long = file.length()
            val filename: String = file.name
            var duplicateEntry = false
            var fileLength: Long = 0
            if (attachedFiles.size > 0) {
                var x = 0
                while (x < attachedFiles.size) {
                    val fSize = attachedFiles[x].fileSize
                    // fileSize!! requires every attached model to carry a size.
                    fileLength += fSize!!
                    x++
                }
            }
            if (fileLength + fileSize <= 10000000L) {
                // The first file is added after the size check only; duplicate and count checks
                // run only when something is already attached.
                if (attachedFiles.size > 0) {
                    for (fileModel in attachedFiles) {
                        // Files are matched by name alone, so two different files that share a
                        // name count as duplicates and the second is refused.
                        if (fileModel.fileName.equals(file.name)) {
                            duplicateEntry = true
                        }
                    }
                    if (!duplicateEntry) {
                        // The duplicate check comes before the count check, so a duplicate picked
                        // while ten files are attached shows the duplicate message rather than the
                        // count one.
                        if (attachedFiles.size < 10) {
                            attachedFiles.add(AttachFileModel(filename, fileSize, it))
                        } else {
                            showAlertDialog(null, getString(R.string.ten_attachment_only),
                                getString(R.string.Ok), null)
                        }
                    }
                } else {
                    attachedFiles.add(AttachFileModel(filename, fileSize, it))
                }
                if (duplicateEntry) {
                    showAlertDialog(null, getString(R.string.oto_duplicate_name),
                        getString(R.string.Ok), null)
                }
            } else {
                showAlertDialog(null, getString(R.string.upload_ten_mb),
                    getString(R.string.Ok), null)
            }
        }
        // Runs even when the path was null or the file was refused, so the list is always rebuilt.
        setupAttachList()
    }

    private fun addClipDataFiles(clipData: ClipData?) {
        clipData?.let {
            try {
                val count = clipData.itemCount
                // The whole batch is refused up front when it would pass ten files; for example, 4
                // attached plus 7 picked makes 11, so the count dialog is shown and nothing is
                // added.
                if (clipData.itemCount + attachedFiles.size <= 10) {
                    var duplicateEntry = false
                    var fileLength: Long = 0
                    if (attachedFiles.size > 0) {
                        for (x in 0 until attachedFiles.size) {
                            val fSize = attachedFiles[x].fileSize
                            fileLength += fSize!!
                        }
                    }
                    // Every picked file is resolved once here only to total the batch size; a null
                    // path makes fileSize!! throw, the catch below logs it, and nothing is added.
                    var allFileLength = 0L
                    for (itemNumber in 0 until count) {
                        val uri = it.getItemAt(itemNumber).uri
                        val filePath = ImageFileHelper.getFilePath(requireContext(), uri)
                        val fileSize: Long? = filePath?.let { it1 -> File(it1) }?.length()
                        allFileLength += fileSize!!
                    }
                    for (itemNumber in 0 until count) {
                        val uri = it.getItemAt(itemNumber).uri
                        val filePath = ImageFileHelper.getFilePath(requireContext(), uri)
                        val file = filePath?.let { it1 ->
                            File(
                                it1
                            )
                        }
                        val fileSize = file?.length()
                        // The size test compares the whole batch total with the existing total,
                        // both computed before the loop, so either every item passes or the first
                        // item breaks out; for example, 2,000,000 attached plus a 9,000,000-byte
                        // batch refuses the whole batch.
                        if (allFileLength + fileLength <= 10000000L) {
                            if (attachedFiles.size < 10) {
                                if (attachedFiles.size > 0) {
                                    for (fileModel in attachedFiles) {
                                        if (fileModel.fileName.equals(file?.name)) {
                                            duplicateEntry = true
                                        }
                                    }
                                    // On the first duplicate name the loop stops: items before it
                                    // stay attached, and the duplicate and everything after it are
                                    // skipped.
                                    if (duplicateEntry) {
                                        break
                                    }
                                    // This form of AttachFileModel also keeps the picked URI
                                    // alongside the resolved path.
                                    attachedFiles.add(
                                        AttachFileModel(file?.name, fileSize, filePath, uri)
                                    )
                                } else {
                                    attachedFiles.add(
                                        AttachFileModel(file?.name, fileSize, filePath, uri)
                                    )
                                }
                            } else {
                                showAlertDialog(null, getString(R.string.ten_attachment_only),
                                    getString(R.string.Ok), null)
                                break
                            }
                        } else {
                            showAlertDialog(null, getString(R.string.upload_ten_mb),
                                getString(R.string.Ok), null)
                            break
                        }
                    }
                    // The duplicate message is shown once after the loop, whatever was added
                    // before the duplicate.
                    if (duplicateEntry) {
                        showAlertDialog(null, getString(R.string.oto_duplicate_name),
                            getString(R.string.Ok), null)
                    }
                } else {
                    showAlertDialog(null, getString(R.string.ten_attachment_only),
                        getString(R.string.Ok), null)
                }
            } catch (e: Exception) {
                // Any exception during the batch is only logged, and the list is still rebuilt
                // below from whatever was added.
                AppLogger.debug("e", "" + e)
            }
        }
        setupAttachList()
    }

    /**
     * Only actions whose text contains "delete" are handled; the entry at the reported position is
     * removed from the adapter's list.
     */
    override fun performAction(action: String, position: Int) {
        when {
            action.contains("delete") -> {
                val fileModel: AttachFileModel = attachFileAdapter.files[position]
                attachFileAdapter.files.remove(fileModel)
                attachFileAdapter.notifyItemRemoved(position)
                // The range notification makes rows after the removed one rebind, so their
                // positions match the list again.
                attachFileAdapter.notifyItemRangeChanged(position, attachFileAdapter.files.size)
            }
        }
    }

    /**
     * Hides the progress overlay, then maps the result code text to a NetworkResult to choose the
     * branch.
     */
    fun handleHelpCenterResponse(apiResponse: ApiResponse<*>) {
        val progressBar = view?.findViewById<RelativeLayout?>(R.id.progressBarOTOInq)
        progressBar?.visibility = View.GONE
        val resultCode: String = apiResponse.resultCode.toString()
        when (NetworkResult.fromResultCode(resultCode)) {
            NetworkResult.NETWORK_ERROR -> {
                showNetworkErrorAlert(
                    retryAction,
                    Companion::noOpHelpCenterRetry
                )
            }
            NetworkResult.SUCCESS -> {
                // The cast expects data to be that model or null; null data leaves the bound
                // address fields as they are.
                val pojo = apiResponse.data as OneToOneQuesModel?
                if (pojo != null) {
                    // The to, cc and from addresses are written into the descriptionText,
                    // renameText and folderName binding variables.
                    oneToOneInquiryBinding.descriptionText = pojo.toEmail
                    oneToOneInquiryBinding.renameText = pojo.ccEmail
                    oneToOneInquiryBinding.folderName = pojo.fromEmail
                }
            }
            else -> { ToastHelper.showToast(context, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Hides the generic progress indicator first, so every branch below starts with it gone.
     */
    fun handleRegisterResponse(apiResponse: ApiResponse<*>) {
        hideGenericProgress()
        when (NetworkResult.fromResultCode(apiResponse.resultCode.toString())) {
            NetworkResult.SUCCESS -> {
                // Setting this flag before the reset stops setErrorHidden from changing the error
                // text afterwards.
                inquiryRegistered = true
                ToastHelper.showToast(
                    activity,
                    getString(R.string.oto_inquiry_registered)
                )
                setSendEnabled(false)
                // resetForm clears the form and navigates the dashboard up, leaving this screen.
                resetForm()
            }
            NetworkResult.NETWORK_ERROR -> {
                showNetworkErrorAlert(
                    retryAction,
                    Companion::noOpRegisterRetry
                )
            }
            // An invalid-parameter result leaves the form as typed and only shows a dialog.
            NetworkResult.IOFFICE_INVALID_PARAMETER -> {
                showAlertDialog(null, getString(R.string.evter_valid_param),
                    getString(R.string.Ok), null)
            }
            else -> { ToastHelper.showToast(context, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Empty callbacks passed as the second action of the network and Wi-Fi dialogs, so that button
     * only dismisses the dialog.
     */
    companion object {
        private fun noOpHelpCenterRetry() {}

        private fun noOpWifiCancel() {}

        private fun noOpLoadRetry() {}
        private fun noOpRegisterRetry() {}
    }


}
