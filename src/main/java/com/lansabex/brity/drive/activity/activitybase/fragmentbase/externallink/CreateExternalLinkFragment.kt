/*
 * Lets the user choose a password, an expiry date and a download limit for an external share link
 * to one drive item, then sends the request to create it. onViewCreated reads the item's
 * arguments, fills the header, and wires the save button. It then calls loadPublicLinkConfig,
 * whose response passes through handleLinkConfigResponse into configViewModel.publicLinkConfig and
 * on to applyPublicLinkConfig. That method sets the radio groups, either locked to the server
 * values in FIXED mode or editable within server limits. updateSaveButton gates saving as inputs
 * change, and savePublicLink posts the link and, on success, navigates up and signals a list
 * refresh through the activity-scoped DriveOperationViewModel.
 */
package com.lansabex.brity.drive.activity.activitybase.fragmentbase.externallink

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.lock.DriveNewPublicLink
import com.lansabex.brity.drive.data.lock.DrivePublicLinkConfig

import app.auth.TokenHolder
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.DateSetListener
import app.data.repository.BaseApiCaller
import app.data.repository.DriveSearchApiCaller
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.media.files.DateUtils
import app.media.files.UiUtils
import app.ui.externallink.ExternalLinkClickListener
import app.download.ui.DriveItemActionsFragment
import app.ui.toast.ToastHelper

import java.util.Calendar
import java.util.Date

/**
 * 외부 공유 링크 생성 Fragment
 *
 * 파일/폴더에 대해 비밀번호 보호, 만료 일시, 다운로드 횟수 제한을 설정하여
 * 외부 공유 링크를 생성하는 Fragment입니다.
 * {@link DriveItemActionsFragment} 를 상속받습니다.
 *
 * 변수:
 * @property password 외부 공유 링크 비밀번호 (nullable)
 * @property downloadCount 다운로드 허용 횟수 (기본값 1)
 *
 * @see DriveItemActionsFragment
 */
class CreateExternalLinkFragment : DriveItemActionsFragment() {
    // Variables from arguments
    private lateinit var version: String
    /**
     * These lateinit values are assigned only inside arguments?.let in onViewCreated, so the
     * fragment must receive an arguments Bundle before anything reads them.
     */
    private lateinit var modifiedDate: String
    private lateinit var objtId: String
    private lateinit var onpstId: String
    /**
     * Set from the password field when save is clicked; empty text is turned into null so that no
     * password is sent.
     */
    private var password: String? = null
    /**
     * Tracks the download counter: the counter text watcher overwrites it with the typed number,
     * and the minus and plus buttons step it by one and write it back to the field.
     */
    private var downloadCount: Int = 1 // 기본값 1
    /**
     * Scoped to this fragment; its publicLinkConfig LiveData is filled by handleLinkConfigResponse
     * and observed to drive applyPublicLinkConfig.
     */
    private lateinit var configViewModel: DriveApiViewModel
    /**
     * Scoped to the hosting activity so the refresh flag posted after a successful save reaches
     * other screens; it stays null if no activity is attached when onViewCreated runs.
     */
    private var operationViewModel: DriveOperationViewModel? = null

    /**
     * 화면 레이아웃을 생성합니다.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_create_external_link, container, false)
        return view
    }

    /**
     * 뷰 생성 완료 후 호출되는 메서드
     *
     * 뷰가 생성된 후에 실행되는 초기 설정입니다.
     *
     * @param view 생성된 뷰
     * @param savedInstanceState 상태 저장 번들 (nullable)
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent class set-up runs before any of this fragment's view wiring.
        super.onViewCreated(view, savedInstanceState)

        // Set the toolbar title for this fragment
        requireView().findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.create_new_public_link)

        // Set click listener for the back button
        requireView().findViewById<ImageView>(R.id.ivBack).apply {
            // The back arrow is shown here and its clicks go to ExternalLinkClickListener, which
            // receives this fragment.
            visibility = View.VISIBLE // Make it visible
            setOnClickListener(ExternalLinkClickListener(this@CreateExternalLinkFragment))  // Set click listener
        }
        // Show the save button
        requireView().findViewById<AppCompatImageButton>(R.id.ivSave)?.visibility = View.VISIBLE

        // Get the arguments passed to the fragment
        arguments?.let {
            // Each argument falls back to "" when its key is absent, but a key that is present
            // with a null value makes !! throw. version must hold digits, because the save click
            // converts it with toInt().
            version = if (it.containsKey("{version}")) it.getString("{version}")!! else ""
            modifiedDate = if (it.containsKey("{mod_date}")) it.getString("{mod_date}")!! else ""
            // The object id travels under the standard Intent.EXTRA_TEXT key, not under a
            // placeholder key like the other three values.
            objtId = if (it.containsKey(Intent.EXTRA_TEXT)) it.getString(Intent.EXTRA_TEXT)!! else ""
            onpstId = if (it.containsKey("{id}")) it.getString("{id}")!! else ""
        }

        // Set version Name
        requireView().findViewById<TextView>(R.id.tvVersion).text =
            "${getString(R.string.ver)}$version"

        // UI Initialization
        val passwordLength =
            requireView().findViewById<EditText>(R.id.etPassword).text.toString().length
        // Date formatting for last modified
        // Parse the raw date
        val inputFormat = DateUtils.createFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        // The output keeps only month, day, hour and minute, so the year and seconds of the raw
        // timestamp are dropped from the label.
        val outputFormat = DateUtils.createFormat("MM-dd HH:mm")
        // modifiedDate must match the input pattern, including a numeric zone offset such as +0900
        // for the Z letter; the !! makes a null parse result throw.
        val date: Date = inputFormat.parse(modifiedDate)!!
        // Format it to the desired output
        val formattedDate = outputFormat.format(date)
        // The label joins the string resource, the short date and the current user's name; if
        // TokenHolder.user is null, Kotlin's string template writes the text "null" in its place.
        val lastModifiedText =
            "${getString(R.string.last_modified_date)} $formattedDate, ${TokenHolder.user?.userNm}"
        requireView().findViewById<TextView>(R.id.tvLastModified).text = lastModifiedText

        // Enable save button only when a password is already entered
        requireView().findViewById<AppCompatImageButton>(R.id.ivSave).isEnabled =
            requireView().findViewById<EditText>(R.id.etPassword).text.toString().isNotEmpty()

        // Initialize the ViewModel for API calls
        configViewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        // activity?.let leaves operationViewModel null when the fragment is detached, and every
        // later use goes through ?. for that reason.
        operationViewModel = activity?.let {
            ViewModelProvider(it).get(DriveOperationViewModel::class.java)
        }
        // Load the external link configuration
        loadPublicLinkConfig()

        // Set up save button click listener
        requireView().findViewById<AppCompatImageButton>(R.id.ivSave).setOnClickListener {
            // Disable the save button
            requireView().findViewById<AppCompatImageButton>(R.id.ivSave).isEnabled = false
            // Get the password if set
            password = requireView().findViewById<EditText>(R.id.etPassword).text.toString()
            // The !! is safe here because the value was just read from toString(); an empty field
            // is stored as null so the request carries no password.
            if (password!!.isEmpty()) password = null

            // Get the selected expiry date
            val selectedDate = requireView().findViewById<TextView>(R.id.tvCalender).text.toString()

            // Determine download max count
            val downloadMaxCount = if (requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked) {
                // null stands for unlimited downloads in the DriveNewPublicLink request.
                null // Unlimited downloads
            } else {
                // The counter's raw text is sent as a string, not the downloadCount field, so
                // whatever the field shows at click time is used.
                requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter).text.toString()
            }
            // Call the function to save the external link
            savePublicLink(
                downloadMaxCount,
                selectedDate,
                version.toInt(),
                objtId,
                onpstId,
                password
            )
        }
    }

    /**
     * TextWatcher for password changes
     */
    private val passwordTextWatcher = object : TextWatcher {
        // Each password edit rechecks the save button. This watcher is attached only from
        // applyPublicLinkConfig, in FIXED mode when a password is required and always in the other
        // mode.
        override fun afterTextChanged(s: Editable) {
            updateSaveButton()
        }

        // Not used; only afterTextChanged matters for these watchers.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // Not used; only afterTextChanged matters for these watchers.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * TextWatcher for download counter changes
     */
    private val downloadCounterTextWatcher = object : TextWatcher {
        // Attached only in the non-FIXED branch of applyPublicLinkConfig, so in FIXED mode typed
        // counts never reach downloadCount.
        override fun afterTextChanged(s: Editable) {
            // Reject a single leading zero
            if (s.length == 1 && s.toString().startsWith("0")) {
                // Only a lone "0" is cleared: typing 0 first leaves the field empty, while "10" is
                // kept. Clearing the Editable inside afterTextChanged calls this method again with
                // empty text.
                s.clear() // Clear the input if it starts with '0'
            }

            // Update download count if valid
            if (!TextUtils.isEmpty(s.toString())) {
                // Empty text leaves downloadCount at its previous value; with the empty field,
                // updateSaveButton then blocks saving while limited downloads are chosen.
                downloadCount = s.toString().toInt()
            }
            // Called after every counter change, including the clearing pass above.
            updateSaveButton()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Updates the state of the save button
     */
    private fun updateSaveButton() {
        // Starts false and becomes true only when the download-counter check below passes and the
        // link and password options are valid.
        var buttonState = false

        // Check link expiration first, then password validation
        val optionsValid =
            if (requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked
                && requireView().findViewById<TextView>(R.id.tvCalender).text.toString().isBlank()
            ) {
                // A limited expiry with no date chosen blocks saving whatever the password state
                // is.
                false
            } else if (requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked
                || !requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked
            ) {
                // No password check is needed when "unset" is checked or "set" is not checked, for
                // example before the config response has set either button.
                true
            } else {
                // validatePassword also swaps the valid and invalid icons and the hint colour, so
                // this check updates the screen as well as returning the result.
                validatePassword()
            }

        // Check for download counter validation
        if (!requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked
            || requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter).text.toString().isNotEmpty()
        ) {
            // Example: limited downloads checked and an empty counter keep buttonState false even
            // when optionsValid is true; an unlimited choice or any counter text passes
            // optionsValid through.
            buttonState = optionsValid
        }

        // Set save button state and color
        view?.findViewById<AppCompatImageButton>(R.id.ivSave)?.isEnabled = buttonState
        // The background image is switched together with isEnabled, so the button looks disabled
        // whenever it cannot be clicked.
        if (buttonState) {
            view?.findViewById<AppCompatImageButton>(R.id.ivSave)?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_toolbar_done_blue)
        } else {
            view?.findViewById<AppCompatImageButton>(R.id.ivSave)?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_toolbar_done_blue_disable)
        }
    }

    /**
     * Loads the public link configuration from the server
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun loadPublicLinkConfig() {
        // The request is made only when the inherited checkNetworkConnection check passes;
        // otherwise the network dialog below is shown.
        if (checkNetworkConnection(0)) {
            // Show loading indicator
            requireView().findViewById<ProgressBar>(R.id.progressBarConfig).visibility = View.VISIBLE

            // Create API instance
            val driveApi = ApiClientFactory.createApi()

            // Start network request
            val gateway: BaseApiCaller = DriveSearchApiCaller.instance
            // A new LiveData is made on each call; the gateway delivers the raw response into it
            // once the call completes.
            val liveData = MutableLiveData<ApiResponse<Any>>()
            // The config request is only enqueued here, so the screen waits for the observers
            // below to fire before it is set up.
            gateway.enqueue(driveApi.createPublicLinkConfig(), liveData)

            // Observe response
            liveData.observe(this) { response: ApiResponse<*> ->
                handleLinkConfigResponse(response)
            }
            // Second stage: handleLinkConfigResponse posts the data into this view-model LiveData,
            // and this observer applies it to the views.
            configViewModel.publicLinkConfig.observe(this) {
                applyPublicLinkConfig(it)
            }
        } else {
            // Retry runs this whole load again; cancel hides the keyboard and leaves the screen
            // through dismissKeyboardAndNavigate.
            showNetworkErrorDialog(
                { loadPublicLinkConfig() },
                { dismissKeyboardAndNavigate() }
            )
        }
    }

    /**
     * 설정 조회 응답 처리
     * @param response 서버 응답
     */
    fun handleLinkConfigResponse(response: ApiResponse<*>) {
        // Only resultCode 200 counts as success. The cast is needed to post into the view-model's
        // LiveData, and postValue delivers the data to the observer on the main thread afterwards.
        if (response.resultCode == 200) {
            (configViewModel.publicLinkConfig as MutableLiveData<Any?>).postValue(response.data)
        } else {
            // On failure the code is passed as a string with no callback, and the config progress
            // bar stays visible because only applyPublicLinkConfig hides it.
            ApiErrorHandler.handleApiError(response.resultCode.toString(), null)
        }
    }

    /**
     * 응답 데이터 응용
     * @param configResponse 서버 응답 데이터
     */
    fun applyPublicLinkConfig(configResponse: DrivePublicLinkConfig?) {
        // A null config leaves the progress bar shown and every option at its layout default.
        if (configResponse != null) {
            requireView().findViewById<ProgressBar>(R.id.progressBarConfig).visibility = View.GONE
            // FIXED means the server values are applied and cannot be changed. Any other value
            // treats them as starting values and limits the user can work within.
            if (configResponse.OUT_LINK_OPTIONS == "FIXED") {
                // All four option groups are dimmed to 40 percent opacity to show that they are
                // locked.
                requireView().findViewById<LinearLayout>(R.id.rgLinkExpire).alpha = 0.4f
                requireView().findViewById<LinearLayout>(R.id.rgDownload).alpha = 0.4f
                requireView().findViewById<LinearLayout>(R.id.rgPassword).alpha = 0.4f
                requireView().findViewById<LinearLayout>(R.id.llDownloadCounter).alpha = 0.4f

                // password save
                if (configResponse.OUT_LINK_OPTIONS_PWD_SET_YN.equals("Y", ignoreCase = true)) {
                    // In FIXED mode the password watcher and whitespace filter are attached only
                    // when the server requires a password ("Y", any letter case).
                    requireView().findViewById<EditText>(R.id.etPassword)
                        .addTextChangedListener(passwordTextWatcher)
                    // The filter drops every whitespace character from typed or pasted input
                    // through stripInvalidChars.
                    requireView().findViewById<EditText>(R.id.etPassword).filters =
                        arrayOf<InputFilter>(
                            InputFilter { source, start, end, dest, dstart, dend ->
                                stripInvalidChars(
                                    source, start, end, dest, dstart, dend
                                )
                            })
                    requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked =
                        true
                    requireView().findViewById<EditText>(R.id.etPassword).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPasswordValidation).visibility =
                        View.VISIBLE
                    requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked =
                        false
                    // The result is ignored; the call only sets the icons and hint colour, which
                    // show "invalid" while the field has fewer than four characters.
                    validatePassword()
                } else {
                    // Any value other than "Y" hides the password field, both icons and the hint,
                    // and selects "unset".
                    requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked =
                        false
                    requireView().findViewById<EditText>(R.id.etPassword).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.ivInvalidPassword).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.ivValidPassword).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvPasswordValidation).visibility =
                        View.INVISIBLE
                    requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked =
                        true
                }

                // link save
                if (configResponse.OUT_LINK_OPTIONS_EXPIRED_MAX.equals(
                        "UNLIMITED",
                        ignoreCase = true
                    )
                ) {
                    // An UNLIMITED expiry clears the date text and hides the date picker row, so
                    // the blank-date check in updateSaveButton no longer applies.
                    requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked =
                        true
                    requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked =
                        false
                    requireView().findViewById<TextView>(R.id.tvCalender).text = ""
                    requireView().findViewById<RelativeLayout>(R.id.rel_calender).visibility =
                        View.GONE
                    updateSaveButton()
                } else {
                    requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked =
                        false
                    // Otherwise OUT_LINK_OPTIONS_EXPIRED_MAX is treated as a day count: "30" fills
                    // the date field with the day 30 days from today. A non-numeric value makes
                    // toInt() throw.
                    requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked = true
                    setExpiryDate(configResponse.OUT_LINK_OPTIONS_EXPIRED_MAX, true)
                    requireView().findViewById<RelativeLayout>(R.id.rel_calender).visibility =
                        View.VISIBLE
                    updateSaveButton()
                    // The counter row is hidden here, but the download branch just below shows it
                    // again when the download max is limited, so the order of these two blocks
                    // decides its final visibility.
                    requireView().findViewById<LinearLayout>(R.id.llDownloadCounter).visibility =
                        View.GONE
                }

                // limit save
                if (configResponse.OUT_LINK_OPTIONS_DOWNLOAD_MAX.equals(
                        "UNLIMITED",
                        ignoreCase = true
                    )
                ) {
                    requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked =
                        false
                    requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked =
                        true
                } else {
                    // A limited server max is shown as the fixed count in the counter, for example
                    // "10".
                    requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked =
                        true
                    requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked =
                        false
                    requireView().findViewById<LinearLayout>(R.id.llDownloadCounter).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter)
                        .setText(configResponse.OUT_LINK_OPTIONS_DOWNLOAD_MAX)
                    // Making the counter unfocusable blocks typing. This branch attaches no minus
                    // or plus listeners or counter watcher, so the server value stays as set.
                    requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter)
                        .isFocusable = false
                }

                // checking if click on default selected option
                if (requireView().findViewById<RadioButton>(R.id.rbDownloadLimited)!!
                        .isChecked()
                ) {
                    // make uncheck only it select unlimited
                    requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited)
                        .setOnClickListener { uncheckDownloadUnlimited() }
                } else {
                    // make uncheck when it check limited
                    requireView().findViewById<RadioButton>(R.id.rbDownloadLimited)
                        .setOnClickListener { uncheckDownloadLimited() }
                }
                // checking if click on default selected option
                if (requireView().findViewById<RadioButton>(R.id.rbLinkLimited)!!
                        .isChecked()
                ) {
                    // Each click on the option that is not the server default is undone at once by
                    // one of the uncheck helpers, so the FIXED choice cannot be changed. The date
                    // picker row gets no click listener in this mode.
                    requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited)
                        .setOnClickListener { uncheckLinkUnlimited() }
                } else {
                    requireView().findViewById<RadioButton>(R.id.rbLinkLimited)
                        .setOnClickListener { uncheckLinkLimited() }
                }
                // checking if click on default selected option
                if (requireView().findViewById<RadioButton>(R.id.rbPasswordSet)!!
                        .isChecked()
                ) {
                    requireView().findViewById<RadioButton>(R.id.rbPasswordUnset)
                        .setOnClickListener { clearPasswordUnsetChecked() }
                } else {
                    requireView().findViewById<RadioButton>(R.id.rbPasswordSet)
                        .setOnClickListener { clearPasswordSetChecked() }
                }
            } else {
                // These three values are read once here and captured by the listeners set up
                // below, so later clicks are checked against this response.
                val pwdSetYn = configResponse.OUT_LINK_OPTIONS_PWD_SET_YN
                val expiredMax = configResponse.OUT_LINK_OPTIONS_EXPIRED_MAX
                val downloadMax = configResponse.OUT_LINK_OPTIONS_DOWNLOAD_MAX

                // password save
                if (pwdSetYn.equals("Y", ignoreCase = true)) {
                    requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked =
                        true
                    requireView().findViewById<EditText>(R.id.etPassword).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPasswordValidation).visibility =
                        View.VISIBLE
                    requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked =
                        false
                    // The result is ignored; the call only sets the icons and hint colour for the
                    // current password text.
                    validatePassword()
                } else {
                    requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked =
                        false
                    requireView().findViewById<EditText>(R.id.etPassword).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.ivInvalidPassword).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.ivValidPassword).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvPasswordValidation).visibility =
                        View.INVISIBLE
                    requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked =
                        true
                }

                // link save
                if (expiredMax.equals("UNLIMITED", ignoreCase = true)) {
                    // An UNLIMITED expiry also gives the expiry group full opacity, since both
                    // choices stay open to the user.
                    requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked =
                        true
                    requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked =
                        false
                    requireView().findViewById<TextView>(R.id.tvCalender).text = ""
                    requireView().findViewById<RelativeLayout>(R.id.rel_calender).visibility =
                        View.GONE
                    updateSaveButton()
                    requireView().findViewById<LinearLayout>(R.id.rgLinkExpire).alpha = 1f
                } else {
                    requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked =
                        false
                    requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked = true
                    // A numeric expiry max starts the date field that many days ahead, and the
                    // unlimited choice is dimmed because onLinkUnlimitedClick will refuse it.
                    setExpiryDate(configResponse.OUT_LINK_OPTIONS_EXPIRED_MAX, true)
                    requireView().findViewById<RelativeLayout>(R.id.rel_calender).visibility =
                        View.VISIBLE
                    updateSaveButton()
                    requireView().findViewById<LinearLayout>(R.id.llDownloadCounter).visibility =
                        View.GONE
                    // Only the single unlimited button is dimmed, not the whole expiry group as in
                    // FIXED mode.
                    requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).alpha = 0.4f
                }

                // limit save
                if (downloadMax.equals("UNLIMITED", ignoreCase = true)) {
                    requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked =
                        false
                    requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked =
                        true
                } else {
                    // A numeric download max fills the counter with that value and dims the
                    // unlimited button; here the counter stays editable.
                    requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked =
                        true
                    requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked =
                        false
                    requireView().findViewById<LinearLayout>(R.id.llDownloadCounter).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter)
                        .setText(configResponse.OUT_LINK_OPTIONS_DOWNLOAD_MAX)
                    requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).alpha =
                        0.4f
                }

                // Each handler receives the value captured from this response and decides from it
                // whether the click is allowed.
                requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).setOnClickListener {
                    onLinkUnlimitedClick(expiredMax)
                }

                requireView().findViewById<RadioButton>(R.id.rbLinkLimited).setOnClickListener {
                    onLinkLimitedClick(expiredMax)
                }

                // The unlimited-downloads click is allowed only when downloadMax is UNLIMITED;
                // otherwise onDownloadMaxClick unchecks the button again.
                requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited)
                    .setOnClickListener { onDownloadMaxClick(downloadMax) }

                requireView().findViewById<RadioButton>(R.id.rbDownloadLimited)
                    .setOnClickListener { onDownloadLimitedClick(downloadMax) }

                // Both password choices are always open in this mode, whatever the server default
                // was.
                requireView().findViewById<RadioButton>(R.id.rbPasswordSet)
                    .setOnClickListener { onPasswordSetClick() }

                requireView().findViewById<RadioButton>(R.id.rbPasswordUnset)
                    .setOnClickListener { onPasswordUnsetClick() }

                // Unlike FIXED mode, the password watcher and whitespace filter are attached here
                // whatever the server default for the password is.
                requireView().findViewById<EditText>(R.id.etPassword)
                    .addTextChangedListener(passwordTextWatcher)
                requireView().findViewById<EditText>(R.id.etPassword).filters =
                    arrayOf<InputFilter>(
                        InputFilter { source, start, end, dest, dstart, dend ->
                            stripInvalidChars(
                                source, start, end, dest, dstart, dend
                            )
                        })

                // The value is kept across picker clicks by the closure. It stays -1L when the
                // expiry max is UNLIMITED, and the same -1L is always passed as the other bound.
                var maxDate = -1L

                requireView().findViewById<RelativeLayout>(R.id.rel_calender).setOnClickListener {
                    if (!expiredMax.equals("UNLIMITED", ignoreCase = true)) {
                        // The upper bound is expiredMax days after today. For example, "30" is
                        // formatted as a yyyy-MM-dd string and parsed back, which keeps only the
                        // date part of that day.
                        maxDate = DateUtils.convertStringToDate(
                            "yyyy-MM-dd",
                            DateUtils.formatDate("yyyy-MM-dd", DateUtils.getDateAfter(expiredMax.toInt()))
                        )
                    }

                    // The inherited picker opens at the current text of the date field; a chosen
                    // date replaces that text and rechecks the save button.
                    openCalendarDialog(object : DateSetListener {
                        override fun onDateSet(selectedDate: String) {
                            requireView().findViewById<TextView>(R.id.tvCalender).text =
                                selectedDate
                            updateSaveButton()
                        }
                    }, -1L, maxDate, requireView().findViewById<TextView>(R.id.tvCalender)
                        .text.toString()
                    )
                }

                // The minus button never goes below 1; see decrementDownloadCount.
                requireView().findViewById<AppCompatImageButton>(R.id.btMinus)
                    .setOnClickListener { decrementDownloadCount() }

                // The plus button is capped by the server download max, or by 9999 when that max
                // is UNLIMITED.
                requireView().findViewById<AppCompatImageButton>(R.id.btPlus)
                    .setOnClickListener { incrementDownloadCount(downloadMax) }

                // Typed counts reach downloadCount only through this watcher, which exists only in
                // this mode.
                requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter)
                    .addTextChangedListener(downloadCounterTextWatcher)
            }
        }
    }

    /**
     * 비밀번호 형식을 요청 양식에 맞추어 검증합니다.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    fun validatePassword(): Boolean {
        // The password is valid when it has at least four characters: "abc" shows the invalid icon
        // and returns false, and "abcd" shows the valid icon and returns true.
        var isValid = false
        if (view?.findViewById<EditText>(R.id.etPassword)?.text.toString().length < 4) {
            view?.findViewById<ImageView>(R.id.ivInvalidPassword)?.visibility =
                View.VISIBLE
            view?.findViewById<ImageView>(R.id.ivValidPassword)?.visibility =
                View.INVISIBLE
            // The hint text turns gray while the password is too short and turns the accent colour
            // once it is long enough.
            view?.findViewById<TextView>(R.id.tvPasswordValidation)?.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.gray_99
                )
            )
        } else {
            view?.findViewById<ImageView>(R.id.ivInvalidPassword)?.visibility =
                View.INVISIBLE
            view?.findViewById<ImageView>(R.id.ivValidPassword)?.visibility =
                View.VISIBLE
            view?.findViewById<TextView>(R.id.tvPasswordValidation)?.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.colorAccent
                )
            )
            isValid = true
        }
        return isValid
    }

    /**
     * Fills the expiry date field.
     *
     * @param expiredMax number of days until the link expires
     * @param fromConfig true when the value comes from the server configuration
     */
    private fun setExpiryDate(expiredMax: String, fromConfig: Boolean) {
        // Config values and non-blank user values take the same path, a date N days after today.
        // Only a blank value outside the config path falls back to today.
        if (fromConfig) {
            requireView().findViewById<TextView>(R.id.tvCalender).text =
                DateUtils.formatDate("yyyy-MM-dd", DateUtils.getDateAfter(expiredMax.toInt()))
        } else if (!expiredMax.isBlank()) {
            requireView().findViewById<TextView>(R.id.tvCalender).text =
                DateUtils.formatDate("yyyy-MM-dd", DateUtils.getDateAfter(expiredMax.toInt()))
        } else {
            // Fall back to today's date as yyyy-MM-dd
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH counts from 0, so 1 is added. Month 2 becomes 3 and is padded to
            // "03", and day 9 is padded to "09", giving a yyyy-MM-dd string.
            val monthNumber = month + 1
            val monthText = monthNumber.toString()
            val paddedMonth = if (monthNumber.toString().length == 1) "0$monthNumber" else monthText
            val dayText = day.toString()
            val today = "$year-$paddedMonth-${if (dayText.length == 1) "0$dayText" else dayText}"
            requireView().findViewById<TextView>(R.id.tvCalender).text = today
        }
        // Rechecking after the date is filled lets a limited expiry pass the blank-date check in
        // updateSaveButton.
        updateSaveButton()
    }

    /**
     * Shows the network error dialog with retry and cancel actions
     */
    private fun showNetworkErrorDialog(onRetry: Runnable, onCancel: Runnable) {
        // The hosting context must be a BaseActivity for this cast. The two actions are passed
        // after the Ok and cancel labels, in that order.
        UiUtils.showCustomDialog(
            context as BaseActivity,
            R.string.notice,
            R.string.network_connect_error,
            R.string.Ok,
            R.string.cancel,
            onRetry,
            onCancel
        )
    }

    /**
     * Saves the public link to the server
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun savePublicLink(
        downloadMaxCount: String?,
        selectedDate: String,
        version: Int,
        objtId: String,
        onpstId: String,
        password: String?
    ) {
        // The save goes through the same connectivity check as the config load; while offline the
        // dialog below offers to retry with the same values.
        if (checkNetworkConnection(0)) {
            // Show loading indicator
            requireView().findViewById<ProgressBar>(R.id.progressBarConfig).visibility = View.VISIBLE

            // Create new public link object
            val newPublicLink = DriveNewPublicLink(
                downloadMaxCount,
                selectedDate,
                version,
                objtId,
                onpstId,
                password
            )

            // Create API instance
            val driveApi = ApiClientFactory.createApi()

            // Start network request
            val gateway: BaseApiCaller = DriveSearchApiCaller.instance
            // Each attempt, retries included, gets its own LiveData and its own observer.
            val liveData = MutableLiveData<ApiResponse<Any>>()
            // The request is only enqueued here; the result arrives through the observer below.
            gateway.enqueue(driveApi.savePublicLink(newPublicLink), liveData)

            // Observe response
            liveData.observe(this) { response: ApiResponse<*>? ->
                if (response != null) {
                    // On 200 the progress bar is hidden and the screen navigates up before the
                    // refresh signal is sent.
                    if (response.resultCode == 200) {
                        // Hide loading indicator
                        view?.findViewById<ProgressBar>(R.id.progressBarConfig)?.visibility =
                            View.GONE

                        // Dismiss keyboard and navigate up
                        dismissKeyboardAndNavigate()

                        // trigger list refresh
                        operationViewModel?.let { vm ->
                            Handler(Looper.getMainLooper()).postDelayed({
                                // The delete flag is posted 300 ms later on the main looper, after
                                // navigateUp has been called, and only when an activity view model
                                // was obtained.
                                vm.postDeleteFlag(true)
                            }, 300)
                        }
                    } else {
                        // A non-200 code goes to the shared error handler with a callback for each
                        // of its two actions.
                        ApiErrorHandler.handleApiError(
                            response.resultCode.toString(),
                            object : ActionCallback {
                                override fun onConfirm() {
                                    // The confirm action lets the user try again: it re-enables
                                    // save, hides the progress bar and shows the
                                    // external_link_invalidate toast.
                                    view?.findViewById<AppCompatImageButton>(R.id.ivSave)?.setEnabled(
                                        true
                                    )
                                    view?.findViewById<ProgressBar>(R.id.progressBarConfig)?.visibility =
                                        View.GONE
                                    ToastHelper.showToast(
                                        context, getString(
                                            R.string.external_link_invalidate
                                        )
                                    )
                                }

                                // The cancel action sends the same request again with the values
                                // captured from the first attempt.
                                override fun onCancel() {
                                    savePublicLink(
                                        downloadMaxCount,
                                        selectedDate,
                                        version,
                                        objtId,
                                        onpstId,
                                        password
                                    )
                                }
                            })
                    }
                }
            }
        } else {
            // When offline, retry runs the save again with the same values, and cancel restores
            // the save button state.
            showNetworkErrorDialog(
                { savePublicLink(downloadMaxCount, selectedDate, version, objtId, onpstId, password) },
                { updateSaveButton() }
            )
        }
    }

    /**
     * Dismisses keyboard and navigates up
     */
    fun dismissKeyboardAndNavigate() {
        // All of this runs only when the host is DashboardActivity; any other host leaves the
        // keyboard and the back stack as they are.
        if (context is DashboardActivity) {
            if (requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter).hasFocus()) {
                // Hide the keyboard
                val inputMethodManager =
                    (context as DashboardActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The focused counter's window token is used, so only the keyboard opened for that
                // field is closed.
                inputMethodManager.hideSoftInputFromWindow(
                    requireView().findViewById<AppCompatEditText>(
                        R.id.etDownloadCounter
                    ).windowToken, 0
                )
            } else if (requireView().findViewById<EditText>(R.id.etPassword).hasFocus()) {
                // Hide the keyboard
                val inputMethodManager =
                    (context as DashboardActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The password field is checked only when the counter is not focused, so at most
                // one hide call is made.
                inputMethodManager.hideSoftInputFromWindow(
                    requireView().findViewById<EditText>(R.id.etPassword).windowToken, 0
                )
            }
            (context as DashboardActivity).navigateUp()
        }
    }

    // Methods to handle UI events such as radio button status in External Link Fragment
    private fun uncheckDownloadUnlimited() {
        // These six helpers undo a click on a FIXED-mode option that is not the server default, by
        // clearing the button that was just checked.
        requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked = false
    }

    private fun uncheckDownloadLimited() {
        requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked = false
    }

    private fun uncheckLinkUnlimited() {
        requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked = false
    }

    private fun uncheckLinkLimited() {
        requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked = false
    }

    private fun clearPasswordUnsetChecked() {
        requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked = false
    }

    private fun clearPasswordSetChecked() {
        requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked = false
    }

    /**
     * Choosing unlimited expiry is allowed only when the server max is UNLIMITED; then the date is
     * cleared and the picker row hidden. Otherwise the click is undone.
     */
    private fun onLinkUnlimitedClick(expiredMax: String) {
        if (expiredMax.equals("UNLIMITED", ignoreCase = true)) {
            requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked = false
            requireView().findViewById<TextView>(R.id.tvCalender).text = ""
            requireView().findViewById<RelativeLayout>(R.id.rel_calender).visibility = View.GONE
            updateSaveButton()
        } else {
            requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked = false
        }
    }

    /**
     * When the server allows UNLIMITED, picking limited shows the picker row and fills a default
     * date 7 days ahead. Otherwise limited stays checked, since unlimited is not allowed.
     */
    private fun onLinkLimitedClick(expiredMax: String) {
        if (expiredMax.equals("UNLIMITED", ignoreCase = true)) {
            requireView().findViewById<RadioButton>(R.id.rbLinkUnlimited).isChecked = false
            requireView().findViewById<RelativeLayout>(R.id.rel_calender).visibility =
                View.VISIBLE
            // This check runs before the date is filled and can briefly disable save;
            // setExpiryDate checks again once the date is in place.
            updateSaveButton()
            // Default expiry of 7 days
            setExpiryDate("7", false)
        } else {
            requireView().findViewById<RadioButton>(R.id.rbLinkLimited).isChecked = true
        }
    }

    /**
     * Unlimited downloads are allowed only when the server max is UNLIMITED; in that case the
     * counter row is hidden, otherwise the click is undone.
     */
    private fun onDownloadMaxClick(downloadMax: String) {
        if (downloadMax.equals("UNLIMITED", ignoreCase = true)) {
            requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked = true
            requireView().findViewById<LinearLayout>(R.id.llDownloadCounter).visibility =
                View.GONE
            requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked = false
        } else {
            requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked = false
        }
        // Runs for both outcomes, so an allowed switch to unlimited can enable save even when the
        // counter is empty.
        updateSaveButton()
    }

    /**
     * Every click on limited resets the counter text to the R.string.five value, overwriting a
     * typed count, or to the server max when that is lower.
     */
    private fun onDownloadLimitedClick(downloadMax: String) {
        if (downloadMax.equals("UNLIMITED", ignoreCase = true)) {
            requireView().findViewById<LinearLayout>(R.id.llDownloadCounter).visibility =
                View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rbDownloadUnlimited).isChecked =
                false
        } else {
            requireView().findViewById<RadioButton>(R.id.rbDownloadLimited).isChecked = true
        }
        // The string resource is parsed with toInt(), so it must hold digits; the setText below
        // also fires the counter watcher, which copies the value into downloadCount.
        val defaultCount = getString(R.string.five)
        requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter)
            .setText(
                if (!downloadMax.equals("UNLIMITED", ignoreCase = true)
                    && downloadMax.toInt() < defaultCount.toInt()
                ) downloadMax else defaultCount
            )
    }

    /**
     * The host context must be a BaseActivity. The keyboard is hidden before the password field is
     * cleared and removed from the layout.
     */
    private fun onPasswordUnsetClick() {
        requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked = true
        requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked = false

        // Hide the keyboard
        val activity = context as BaseActivity
        val editText = requireView().findViewById<EditText>(R.id.etPassword)
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)

        // Clearing the text fires passwordTextWatcher, which rechecks the save button before the
        // explicit call on the next line.
        requireView().findViewById<EditText>(R.id.etPassword).text.clear()
        updateSaveButton()
        requireView().findViewById<ImageView>(R.id.ivValidPassword).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivInvalidPassword).visibility = View.INVISIBLE
        requireView().findViewById<EditText>(R.id.etPassword).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvPasswordValidation).visibility =
            View.GONE
    }

    /**
     * Save is rechecked while the field may still be empty, so it stays disabled until at least
     * four characters are typed.
     */
    private fun onPasswordSetClick() {
        requireView().findViewById<RadioButton>(R.id.rbPasswordSet).isChecked = true
        requireView().findViewById<RadioButton>(R.id.rbPasswordUnset).isChecked = false
        updateSaveButton()
        requireView().findViewById<EditText>(R.id.etPassword).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvPasswordValidation).visibility =
            View.VISIBLE
    }

    /**
     * Only values above 1 are lowered, so 1 is the smallest count: "3" becomes "2", and "1" or an
     * empty field is left as it is.
     */
    private fun decrementDownloadCount() {
        val editText =
            requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter)
        val count = editText.text.toString()
        if (count.isNotEmpty() && count.toInt() > 1 && count != "") {
            downloadCount = count.toInt() - 1
            editText.setText(downloadCount.toString())
        }
    }

    /**
     * The new value is downloadCount plus one, not the field text plus one; setText then fires the
     * watcher, which copies the shown text back into downloadCount.
     */
    private fun incrementDownloadCount(downloadMax: String) {
        val count = if (downloadMax.equals("UNLIMITED", ignoreCase = true)) {
            // 9999 is the upper bound used when the server sets no download limit.
            9999 // Default max if unlimited
        } else {
            downloadMax.toInt() // Limit to downloadMax number
        }

        val editText =
            requireView().findViewById<AppCompatEditText>(R.id.etDownloadCounter)
        val current = editText.text.toString()
        // The increase stops at the cap: with a server max of "10", text "10" is not raised. An
        // empty field is left as it is.
        if (current.isNotEmpty() && current.toInt() < count) {
            downloadCount++
            editText.setText(downloadCount.toString())
        }
    }

    // InputFilter helper to strip whitespace from the password input
    companion object {
        /**
         * 비밀번호 입력값에서 제외 문자를 필터링합니다.
         */
        fun stripInvalidChars(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // The whole source is scanned, not only start to end, and the whitespace-free copy is
            // always returned: " ab c" gives "abc". The dest and position arguments are not used.
            val sourceString = source.toString()
            val stringBuilder = StringBuilder()
            for (i in 0 until sourceString.length) {
                val currentChar = sourceString[i]
                if (!currentChar.isWhitespace()) {
                    stringBuilder.append(currentChar)
                }
            }
            return stringBuilder.toString()
        }
    }
}
