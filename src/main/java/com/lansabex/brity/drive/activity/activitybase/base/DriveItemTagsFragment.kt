/*
 * Runs a tag editor screen for one drive item: it reads the item's ids and current tags from the
 * arguments, shows the tags as chips and sends each add or remove to the server one tag at a time.
 * Button, key and text-watcher callbacks feed onAddTagClick or onTagRemoveListener, both go
 * through updateTag, and the reply comes back on a per-call LiveData to handleTagResponse. That
 * method is the only place that changes the shared tags list and then tells the adapter.
 * isTagChanged records any successful change so that hideKeyboardAndFinish can post a success flag
 * for the caller's view model.
 */
package com.lansabex.brity.drive.activity.activitybase.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import app.widget.recycler.decoration.SpaceItemDecoration
import app.download.ui.CloseDialogAction
import app.download.ui.DismissDialogAction
import app.download.ui.DriveItemTagsClickListener
import app.download.ui.DriveItemTagsKeyListener
import app.download.ui.DriveItemActionsFragment
import app.download.ui.TagLengthFilter
import app.drive.list.TagListAdapter
import e.g.a.a.g.manage.IntListener
import app.network.api.ApiClientFactory
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.data.repository.BaseApiCaller
import app.data.repository.DriveSearchApiCaller
import app.ui.toast.ToastHelper

/**
 * Fragment that edits the tags of a single object; the local tags list changes only after the
 * server confirms a change, so the chips always follow server results rather than what was typed.
 */
class DriveItemTagsFragment : DriveItemActionsFragment() {

    /**
     * Filled from the "objtId" argument; it is sent as an empty string when null, because
     * updateTag calls orEmpty on it.
     */
    private var objectId: String? = ""
    /**
     * Filled from the "onpstId" argument and sent with every add and remove request, next to
     * objectId.
     */
    private var parentId: String? = ""
    /**
     * The adapter holds this same list instance, so every change here must be followed by a notify
     * call on adapter.
     */
    private var tags = mutableListOf<String>()
    /**
     * Set to true on any successful add or remove and never reset; it decides whether a success
     * flag is posted on exit.
     */
    private var isTagChanged = false
    /**
     * Scoped to this fragment; postSuccessFlag is called on it only from hideKeyboardAndFinish.
     */
    private var tagChangeViewModel: DriveOperationViewModel? = null

    val specialChars =
        "~#^|\$%&*!@-&:;/`?'+_() ,=*%#<>{}[].!\"#]^_\\`{|}~÷×√©¶º°®¬µ¿¸ª§¥¤£¢€•∏∑∞⊕⊗♦◊∅∂⇔™"

    private lateinit var viewModel: DriveApiViewModel
    private lateinit var adapter: TagListAdapter

    /**
     * The host must be a DashboardActivity, because the cast throws otherwise; its bottom view is
     * hidden while this screen is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mFragment = this
        return inflater.inflate(R.layout.fragment_drive_item_tags, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.toolbar_title)?.setText(getString(R.string.manage_tag_title))
        view.findViewById<ImageView>(R.id.ivBack)?.setVisibility(View.VISIBLE)

        // A missing key keeps the field's default: an empty string for the ids, and the empty list
        // for tags.
        arguments?.let {
            if (it.containsKey("objtId")) {
                objectId = it.getString("objtId")
            }
            if (it.containsKey("onpstId")) {
                parentId = it.getString("onpstId")
            }
            // The bundled list replaces the field, so the adapter created below works on that same
            // ArrayList.
            if (it.containsKey("tags"))
                tags = it.getStringArrayList("tags")!!
        }

        // Both view models come from this fragment's own ViewModelProvider.
        viewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        tagChangeViewModel = ViewModelProvider(this).get(DriveOperationViewModel::class.java)

        val tagLengthFilter = TagLengthFilter(this)

        val editText: TextInputEditText =
            view.findViewById<TextInputEditText>(R.id.idInputEditTextView)
        // set filter for special characters & max text length
        editText.filters = arrayOf(InputFilter.LengthFilter(100), tagLengthFilter)
        // Built after the arguments are read, so that it gets the final tags list;
        // onTagRemoveListener is the adapter's callback into updateTag.
        adapter = TagListAdapter(tags, true, onTagRemoveListener, isTagChanged)
        // A horizontal ChipsLayoutManager lays the tag chips out in rows.
        val chipsLayoutManager = ChipsLayoutManager.newBuilder(requireContext())
        chipsLayoutManager.setOrientation(ChipsLayoutManager.HORIZONTAL)
        val lm = chipsLayoutManager.build()
        view.findViewById<RecyclerView>(R.id.rvChip)?.addItemDecoration(
            SpaceItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.item_space),
                resources.getDimensionPixelOffset(R.dimen.item_space)
            )
        )
        view.findViewById<RecyclerView>(R.id.rvChip)?.setLayoutManager(lm)
        // Keeps up to 10 recycled views for each of view types 0 and 1.
        view.findViewById<RecyclerView>(R.id.rvChip)
            ?.getRecycledViewPool()?.setMaxRecycledViews(0, 10)
        view.findViewById<RecyclerView>(R.id.rvChip)
            ?.getRecycledViewPool()?.setMaxRecycledViews(1, 10)
        view.findViewById<RecyclerView>(R.id.rvChip)?.setAdapter(adapter)

        // The group and the chip list are shown together when there is at least one tag and hidden
        // together when there are none; handleTagResponse keeps this same rule after each change.
        if (tags.size > 0) {
            view.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.VISIBLE)
            view.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
        } else {
            view.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.GONE)
            view.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.GONE)
        }
        // Listeners are bound only after the adapter and views are set up; the host must be a
        // BaseActivity for the keyboard call.
        bindEvents()
        (activity as BaseActivity).focusAndShowKeyboard(view.findViewById<EditText>(R.id.idInputEditTextView))
    }

    /**
     * Wires the back arrow, the key and click events of the input, the add button and the text
     * watcher that turns the button on and off.
     */
    private fun bindEvents() {
        view?.findViewById<ImageView>(R.id.ivBack)
            ?.setOnClickListener(DriveItemTagsClickListener(this))
        view?.findViewById<EditText>(R.id.idInputEditTextView)
            ?.setOnKeyListener(DriveItemTagsKeyListener(this))
        view?.findViewById<EditText>(R.id.idInputEditTextView)?.setOnClickListener { view ->
            onInputClick(view)
        }
        view?.findViewById<Button>(R.id.addTagBtn)?.setOnClickListener { view ->
            onAddTagClick(view)
        }
        view?.findViewById<EditText>(R.id.idInputEditTextView)?.addTextChangedListener(textWatcher)
    }

    fun onInputClick(view: View) {
        this.view?.findViewById<EditText>(R.id.idInputEditTextView)?.setCursorVisible(true)
    }

    /**
     * Returns false so the key event is not consumed and the EditText still handles it as usual.
     */
    fun onInputKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        view?.findViewById<TextInputEditText>(R.id.idInputEditTextView)?.setCursorVisible(true)
        return false
    }

    /**
     * The duplicate check is an exact, case-sensitive string match against the local list; on a
     * match no request is sent and the input is cleared. Otherwise the tag is sent with position
     * 0, because a new tag is inserted at the top.
     */
    fun onAddTagClick(view: View) {
        if (tags.contains(this.view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView).text.toString())) {
            showDuplicateTagDialog()
            this.view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView).setText("")
        } else {
            updateTag(
                objectId,
                parentId,
                this.view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView).text.toString(),
                0,
                "add"
            )
        }
    }

    /**
     * Hides the soft keyboard using the input's window token, posts the success flag only if a tag
     * was changed, and then calls finish.
     */
    fun hideKeyboardAndFinish() {
        val activity: Activity = requireActivity()
        val editText: EditText = this.view!!.findViewById(R.id.idInputEditTextView)
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)
        if (isTagChanged == true) {
            tagChangeViewModel?.postSuccessFlag(true)
        }
        finish()
    }

    /**
     * Each call builds a new bottom sheet; it cannot be cancelled, so only its single OK button
     * closes it.
     */
    fun showDuplicateTagDialog() {
        val duplicateTagDialog = BottomSheetDialog(requireContext(), 0)
        val widthOfScreen: Int = ViewGroup.LayoutParams.MATCH_PARENT
        duplicateTagDialog?.setCancelable(false)
        duplicateTagDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        // Stretches the dialog window to the full screen width.
        duplicateTagDialog.window!!.attributes.width = widthOfScreen
        duplicateTagDialog?.setCancelable(false)
        duplicateTagDialog?.findViewById<TextView>(R.id.dialogTextview)?.setVisibility(View.VISIBLE)
        duplicateTagDialog?.findViewById<TextView>(R.id.dialogTextview)
            ?.setText(getString(R.string.tag_name_already_exists))
        duplicateTagDialog?.findViewById<TextView>(R.id.dialogTitle)?.setVisibility(View.GONE)
        duplicateTagDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.setVisibility(View.VISIBLE)
        duplicateTagDialog?.findViewById<Button>(R.id.dialogNegativeButton)
            ?.setText(getString(R.string.Ok))
        duplicateTagDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.setVisibility(View.GONE)
        duplicateTagDialog?.findViewById<Button>(R.id.dialogNegativeButton)!!
            .setOnClickListener { view -> dismissDialog(duplicateTagDialog, view) }
        if (duplicateTagDialog?.isShowing() == false) {
            duplicateTagDialog?.show()
        }
    }

    /**
     * Shared by add and remove: any flag other than "add" sends a remove request. Each call makes
     * a new LiveData that only this request writes to and observes it with the fragment as owner.
     * The progress indicator shown here is hidden in handleTagResponse.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun updateTag(objectId: String?, parentId: String?, tag: String, tagPosition: Int, flag: String) {
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            val responseLiveData = MutableLiveData<ApiResponse<Any?>>()
            val apiCaller: BaseApiCaller = DriveSearchApiCaller
            if (flag == "add") {
                apiCaller.enqueue(
                    ApiClientFactory.createApi().postAddTag(objectId.orEmpty(), parentId.orEmpty(), tag),
                    responseLiveData
                )
            } else {
                apiCaller.enqueue(
                    ApiClientFactory.createApi().postRemoveTag(objectId.orEmpty(), parentId.orEmpty(), tag),
                    responseLiveData
                )
            }
            responseLiveData.observe(this, Observer {
                handleTagResponse(
                    flag,
                    tagPosition,
                    it
                )
            })
        } else {
            // When offline, the retry action runs updateTag again with the same arguments, so
            // connectivity is checked again before any request.
            showNetworkErrorAlert({
                retryTagUpdate(
                    objectId,
                    parentId,
                    tag,
                    tagPosition,
                    flag
                )
            })
        }
    }

    private fun retryTagUpdate(
        objectId: String?,
        parentId: String?,
        tag: String,
        tagPosition: Int,
        flag: String
    ) {
        updateTag(objectId, parentId, tag, tagPosition, flag)
    }

    /**
     * Hides progress first, then acts on the result code for the flag; a null response or a flag
     * that is neither "add" nor "remove" leaves the list and views as they are.
     */
    fun handleTagResponse(flag: String, tagPosition: Int, response: ApiResponse<Any?>?) {
        hideGenericProgress()
        if (response != null) {
            if (flag == "add") {
                when (response.resultCode) {
                    200 -> {
                        // The inserted text is response.data from the server, not the typed input.
                        // For example, adding "c" to ["a","b"] gives ["c","a","b"].
                        tags.add(0, response.data.toString())
                        isTagChanged = true
                        ToastHelper.showToast(requireContext(), getString(R.string.tag_added_successfully))
                        view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView)
                            .setText("")
                        // Going from zero tags to one needs a full refresh, because the chip list
                        // was hidden while empty; otherwise only the new first item is inserted.
                        if (tags.size == 1)
                            adapter.notifyDataSetChanged()
                        else
                            adapter.notifyItemInserted(0);
                        view?.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.VISIBLE)
                        view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                    }
                    // The server's 20921 code is handled the same way as the local duplicate
                    // check: the dialog is shown and the input cleared.
                    20921 -> {
                        showDuplicateTagDialog()
                        view?.findViewById<EditText>(R.id.idInputEditTextView)?.setText("")
                        view?.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.VISIBLE)
                        view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                    }
                    20922 -> {
                        // The typed text is read for the dialog before the input is cleared below;
                        // reversing these two steps would pass an empty string.
                        showAlertDialog(
                            view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView).text.toString(),
                            getString(R.string.tag_max_count_over),
                            getString(R.string.Ok),
                            null,
                            DismissDialogAction()
                        )
                        view?.findViewById<EditText>(R.id.idInputEditTextView)?.setText("")
                        view?.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.VISIBLE)
                        view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                    }
                    else -> {
                        ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
                        view?.findViewById<EditText>(R.id.idInputEditTextView)?.setText("")
                        view?.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.VISIBLE)
                        view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                    }
                }
            } else if (flag == "remove") {
                when (response.resultCode) {
                    200 -> {
                        // tagPosition is the index captured when the chip was tapped. For example,
                        // removing position 1 from ["c","a","b"] leaves ["c","b"] and notifies
                        // item 1.
                        tags.removeAt(tagPosition)
                        // Hides the group and the list once the last tag is gone, which matches
                        // the rule used when the view is created.
                        if (tags.size == 0) {
                            view?.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.GONE)
                            view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.GONE)
                        } else {
                            view?.findViewById<Group>(R.id.groupEmptyTag)?.setVisibility(View.VISIBLE)
                            view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                        }
                        isTagChanged = true
                        ToastHelper.showToast(requireContext(), getString(R.string.tag_deleted_successfully))
                        // Notified after the list has already changed, so the adapter's count
                        // matches when it animates the removal.
                        adapter.notifyItemRemoved(tagPosition)
                    }
                    20921 -> {
                        view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                        showDuplicateTagDialog()
                        view?.findViewById<EditText>(R.id.idInputEditTextView)?.setText("")
                    }
                    20922 -> {
                        view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                        showAlertDialog(
                            view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView).text.toString(),
                            getString(R.string.tag_max_count_over),
                            getString(R.string.Ok),
                            null,
                            CloseDialogAction()
                        )
                        view?.findViewById<EditText>(R.id.idInputEditTextView)?.setText("")
                    }
                    else -> {
                        view?.findViewById<RecyclerView>(R.id.rvChip)?.setVisibility(View.VISIBLE)
                        ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
                        view?.findViewById<EditText>(R.id.idInputEditTextView)?.setText("")
                    }
                }
            }
        }

    }

    /**
     * Closes the given sheet; the clicked view is not used.
     */
    private fun dismissDialog(bottomSheetDialog: BottomSheetDialog, view: View?) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Called by the adapter with a chip position; the tag name is read from the list at tap time,
     * and the list itself is changed only when the remove reply comes back.
     */
    private val onTagRemoveListener =
        IntListener { position ->
            updateTag(
                objectId,
                parentId,
                tags.get(position),
                position,
                "remove"
            )
        }

    /**
     * Only afterTextChanged does any work; it trims a lone space and turns the add button on or
     * off.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        // Calling setText here runs the watcher again with empty text, so clearing a single space
        // also disables the add button.
        override fun afterTextChanged(s: Editable) {
            // a single leading space is cleared from the input
            if (s.length <= 1 && s.toString() == " ")
                view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView)
                    .setText(
                        view!!.findViewById<TextInputEditText>(R.id.idInputEditTextView).text.toString()
                            .replace(" ", "")
                    )


            // An empty input disables the button and gives it the disabled color, and any text
            // enables it with the enabled color, so onAddTagClick never runs on empty text from
            // the button.
            if (s.length == 0) {
                view?.findViewById<Button>(R.id.addTagBtn)?.setEnabled(false)
                view?.findViewById<Button>(R.id.addTagBtn)?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.disabled_tag_color
                    )
                )
            } else {
                view?.findViewById<Button>(R.id.addTagBtn)?.setEnabled(true)
                view?.findViewById<Button>(R.id.addTagBtn)?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.enabled_tag_color
                    )
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
