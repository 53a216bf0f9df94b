/*
 * Holds the shared state and form logic for screens that add a partner account. It covers the
 * expiration date bounds, the header and language labels, per-field error labels, and the request
 * payload built from registerPartnerModel. Subclasses fill registerPartnerModel as the user edits;
 * showErrorWarning clears the matching model field, and it and onResume both call
 * isValidPartnerForm. That method enables the tick button only when
 * payLoadParamsPartnerRegistration returns a non-empty list. setConfigUI sets userIfYn and the
 * expiration row's visibility from application flags, and those two values then choose which
 * payload type is built, so registerPartnerModel must be assigned before setConfigUI and
 * initCalender run.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

import android.view.View
import app.drive.viewmodel.DepartmentSearchViewModel
import android.widget.EditText
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.partner.RegisterPartnerModel
import e.g.a.a.g.callback.ActionHandler
import app.download.ui.DriveItemActionsFragment
import app.media.files.DateUtils
import util.validation.CollectionUtils
import kotlinx.android.synthetic.main.fragment_add_register_partner.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

abstract class BaseRegPartnerAccFragment : DriveItemActionsFragment() {
    var isFragmentValInit = false
    /**
     * Both bounds are set by initCalender from yyyy-MM-dd strings parsed with
     * DateUtils.convertStringToDate, so they carry only the date part of the day they name.
     */
    var maxExpDatePartner: Long = 0
    var minExpDatePartner: Long = 0
    /**
     * Starts one month ahead and then one day back, so from the 10th of a month it lands on the
     * 9th of the next month.
     */
    var calendarPartnerExp: Calendar? = null
    /**
     * Read by isFormEntryFilled, where a visible expiration row counts as entered data only once
     * this is true.
     */
    var isExpCalenderClick = false
    var registerPartnerModel: RegisterPartnerModel? = null
    var partnerApproverName: String? =  null
    var partnerApproverId: String? =  null
    var isEmailAvailable = false
    /**
     * Set by initHeaderToolBar: 0 for Korean, 2 for Chinese and 1 for any other language, matching
     * the label written to languageTextViewRegister.
     */
    var selectedLangPos:Int = 0
    var partnerViewModel: DepartmentSearchViewModel? = null

    /**
     * If registerPartnerModel is still null, the default date is only shown in tvPartnerExpDate
     * and not stored, and payLoadParamsPartnerRegistration then returns null because
     * expirationDate stays null.
     */
    fun initCalender() {
        calendarPartnerExp = Calendar.getInstance()
        calendarPartnerExp?.add(Calendar.MONTH, 1)
        calendarPartnerExp?.add(Calendar.DAY_OF_MONTH, -1)
        val format="yyyy-MM-dd"
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        val calendar = Calendar.getInstance()
        // maxExpDatePartner is only updated when subcontractorMaxUseDays is positive; otherwise it keeps its
        // previous value, which starts at 0.
        if (BaseApplication.subcontractorMaxUseDays > 0) {
            // Formatting the future date to yyyy-MM-dd and parsing it back keeps only its date
            // part.
            maxExpDatePartner = DateUtils.convertStringToDate(format,
                DateUtils.formatDate(format, DateUtils.getDateAfter(BaseApplication.subcontractorMaxUseDays))
            )
        }
        val today = sdf.format(calendar.time)
        // Today goes through the same string round trip, so the lower bound is the current date
        // rather than the current instant.
        minExpDatePartner = DateUtils.convertStringToDate(format,today)
        // The default expiration is subcontractorMaxUseDays days after today. For example, a subcontractorMaxUseDays of 30
        // gives a date 30 days out, written to both the label and the model.
        calendar.add(Calendar.DAY_OF_MONTH, BaseApplication.subcontractorMaxUseDays)
        val defaultExpirationDate = sdf.format(calendar.time)
        tvPartnerExpDate?.text = defaultExpirationDate
        registerPartnerModel?.expirationDate = defaultExpirationDate
    }

    /**
     * Besides the title, this picks the system name placed in tvKnox, the language label,
     * selectedLangPos and the starting state of the tick button.
     */
    fun initHeaderToolBar() {
        toolbar_title?.text = getString(R.string.add_partner_account)
        var skUpdate = getString(R.string.Account_Knox_Portal)
        var interfaceSystemName: String? = BaseApplication.interfaceSystemName002
        // Locale.KOREA matches language and country together, so only a Korean-in-Korea default
        // takes interfaceSystemName001. A Korean default with another country falls to
        // interfaceSystemName002, and any Chinese language takes interfaceSystemName004.
        if (Locale.getDefault() == Locale.KOREA) {
            interfaceSystemName = BaseApplication.interfaceSystemName001
        } else if (Locale.getDefault().language == Locale.CHINESE.language) {
            interfaceSystemName = BaseApplication.interfaceSystemName004
        }
        // Fills the %@ placeholder in the template string; the chosen interfaceSystemName must be
        // non-null here or !! throws.
        skUpdate = skUpdate.replace("%@", interfaceSystemName!!, false)
        tvKnox?.text = skUpdate

        this.languageTextViewRegister?.let {
            val language = Locale.getDefault().language
            // Locale.CHINA and Locale.CHINESE share the language code, so any Chinese default
            // shows the Chinese label whatever its country.
            val languageText = if (language == Locale.KOREA.language) "한국어"
            else if (language == Locale.CHINA.language || language == Locale.CHINESE.language) "中文"
            else "English"
            it.text = languageText
        }

        val language = Locale.getDefault().language
        // Unlike the system-name choice above, this compares only the language, so a Korean
        // default outside Korea still gets position 0.
        selectedLangPos = if (language == Locale.KOREA.language) {
            0
        } else if (language == Locale.CHINA.language || language == Locale.CHINESE.language) {
            2
        } else {
            1
        }
        // The tick starts visible but dimmed and disabled; isValidPartnerForm is what turns it on.
        ivTick?.visibility = View.VISIBLE
        ivTick?.alpha = 0.4f
        ivTick?.isEnabled = false
        ivBack?.visibility = View.VISIBLE
    }

    /**
     * payLoadParamsPartnerRegistration returns either null or a one-item list, so the form counts
     * as valid exactly when that call returns non-null. The alpha and enabled state of ivTick are
     * kept in step with the result.
     */
    fun isValidPartnerForm(): Boolean {
        return if (payLoadParamsPartnerRegistration() != null && payLoadParamsPartnerRegistration()!!.size > 0) {
            ivTick?.alpha = 1.0f
            ivTick?.isEnabled = true
            true
        } else {
            ivTick?.alpha = 0.4f
            ivTick?.isEnabled = false
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * False only when every text field is blank and the expiration row is hidden or its date was
     * never picked. Text in either position field alone makes it true, and a null
     * registerPartnerModel also yields true. Example: all fields blank but a date picked on a
     * visible row gives true.
     */
    private val isFormEntryFilled: Boolean
        get() {
            if (registerPartnerModel != null) {
                if (etPartnerEmailId?.text?.toString()!!.isEmpty()) {
                    if (etPartnerName?.text?.toString()!!.isEmpty()) {
                        if (etPartnerNameEn?.text?.toString()!!.isEmpty()) {
                            if (etPosition?.text?.toString()!!.isEmpty()
                                    && etPositionEn?.text?.toString()!!.isEmpty()
                            ) {
                                if (etCompany?.text?.toString()!!.isEmpty()) {
                                    if (tvTeamDepartment?.text
                                            ?.toString()!!.isEmpty()
                                    ) {
                                        if (llExpirationHeader?.visibility != View.VISIBLE || !isExpCalenderClick) {
                                            return false
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return true
            } else {
                return true
            }
        }

    /**
     * Does nothing unless the fragment is attached and has a context, and it expects the host to
     * be DashboardActivity.
     */
    fun onBackPress() {
        if (isAdded && context != null) {
            if (isFormEntryFilled) {
                val message: String
                message = getString(R.string.modificaiton_will_be_deleted)
                showAlertDialog(message = message, negativeText = getString(R.string.cancel),
                    actionHandler = object : ActionHandler {
                        override fun performAction(action: Int) {
                            // Only action 1001 from the dialog leaves the screen; any other action
                            // keeps the user on the form.
                            if (action == 1001) {
                                (context as DashboardActivity).navigateUp()
                            }
                        }
                    })
            } else {
                // sessionKey is set only on this path, where nothing was entered; the confirmed
                // path through the dialog leaves it unchanged.
                BaseApplication.sessionKey = getString(R.string.help_center)
                (context as DashboardActivity).navigateUp()
            }
        }
    }

    /**
     * A null argument hides four labels (email, name, position and English position) and leaves
     * the company and English-name labels as they are. For a given view, only its own label is
     * hidden, and an unlisted id does nothing.
     */
    fun hideErrorWarning(editText: EditText?) {
        if (editText == null) {
            tvInvalidEmail?.visibility = View.GONE
            tvErrorPosition?.visibility = View.GONE
            tvErrorName?.visibility = View.GONE
            tvErrorEnPosition?.visibility = View.GONE
        } else {
            when (editText.id) {
                R.id.etCompany -> tvErrorCompany?.visibility = View.GONE
                R.id.etPartnerEmailId -> tvInvalidEmail?.visibility = View.GONE
                R.id.etPartnerName -> tvErrorName?.visibility = View.GONE
                R.id.etPartnerNameEn -> tvErrorNameEn?.visibility = View.GONE
                R.id.etPosition -> tvErrorPosition?.visibility = View.GONE
                R.id.etPositionEn -> tvErrorEnPosition?.visibility = View.GONE
            }
        }
    }

    /**
     * Besides showing the message, this nulls the matching model field, so the next
     * isValidPartnerForm call sees it. Clearing company, email, name or engName blocks the
     * payload, while clearing either position does not, since positions are not among the required
     * fields. The default message is used for any field.
     */
    fun showErrorWarning(editText: EditText?, errMessage: String = getString(R.string.email_invalid)) {
        when (editText?.id) {
            R.id.etCompany -> {
                tvErrorCompany?.visibility = View.VISIBLE
                tvErrorCompany?.text = errMessage
                registerPartnerModel?.company = null
            }
            R.id.etPartnerEmailId ->{
                tvInvalidEmail?.visibility = View.VISIBLE
                tvInvalidEmail?.text = errMessage
                registerPartnerModel?.email = null
            }
            R.id.etPartnerName -> {
                tvErrorName?.visibility = View.VISIBLE
                tvErrorName?.text = errMessage
                registerPartnerModel?.name = null
            }
            R.id.etPartnerNameEn ->
            {
                tvErrorNameEn?.visibility = View.VISIBLE
                tvErrorNameEn?.text = errMessage
                registerPartnerModel?.engName = null
            }
            R.id.etPosition ->{
                tvErrorPosition?.visibility = View.VISIBLE
                tvErrorPosition?.text = errMessage
                registerPartnerModel?.position = null
            }
            R.id.etPositionEn ->
            {
                tvErrorEnPosition?.visibility = View.VISIBLE
                tvErrorEnPosition?.text = errMessage
                registerPartnerModel?.engPosition = null
            }
        }
        isValidPartnerForm()
    }

    /**
     * Returns null when team, email, name, engName, company or expirationDate is null, or when a
     * non-empty position text holds characters rejected by CollectionUtils.containsInvalidChars.
     * Otherwise it returns a list with exactly one payload item. Positions are checked from the
     * text fields but sent from the model.
     */
    fun payLoadParamsPartnerRegistration(): ArrayList<Any>? {
        val list = ArrayList<Any>()
        val partnerPositionKr = etPosition?.text?.toString()
        val partnerPositionEn = etPositionEn?.text?.toString()
        if ((registerPartnerModel?.team == null
                    || registerPartnerModel?.email == null
                    || registerPartnerModel?.name == null
                    || registerPartnerModel?.engName == null
                    || registerPartnerModel?.company == null
                    || registerPartnerModel?.expirationDate == null)
        )
            return null
        // etPosition and etPositionEn must exist once the required model fields are set, since !!
        // throws on a null text.
        if (!partnerPositionKr!!.isEmpty() && CollectionUtils.containsInvalidChars(partnerPositionKr))
            return null
        if (!partnerPositionEn!!.isEmpty() && CollectionUtils.containsInvalidChars(partnerPositionEn))
            return null
        var timeStamp: Long
        var expDate = "99991231"
        // The model's expirationDate only passes the null check above; the date actually sent is
        // read from tvPartnerExpDate, and DateUtils.dashedToCompact converts it for expDate.
        if (llExpirationHeader?.visibility == View.VISIBLE) {
            expDate = tvPartnerExpDate?.text?.toString() ?: ""
            timeStamp = DateUtils.convertStringToDate("yyyy-MM-dd", expDate)
            expDate = DateUtils.dashedToCompact(expDate)
        } else {
            // no expiration
            timeStamp = 253402280999000
        }

        // With the row visible, the picked date and its timestamp go into PayloadPartnerItem. With
        // it hidden, userIfYn "Y" sends PayloadPartnerItemWithoutTimeStamp with the fixed expDate,
        // and any other value sends PayloadPartnerItem with both fixed values. largeDriveAllocSize
        // and mediumDriveAllocSize must be non-null in every branch.
        if (llExpirationHeader?.visibility == View.VISIBLE) {
            val payLoadRegisterPartner = PayloadPartnerItem(
                registerPartnerModel?.team ?: "",
                registerPartnerModel?.language ?: "",
                BaseApplication.largeDriveAllocSize!!.toInt(),
                BaseApplication.mediumDriveAllocSize!!.toInt(),
                expDate,
                timeStamp,
                registerPartnerModel?.company!!,
                registerPartnerModel?.engPosition ?: "",
                registerPartnerModel?.position ?: "",
                registerPartnerModel?.engName ?: "",
                registerPartnerModel?.userIfYn ?: "",
                registerPartnerModel?.email ?: "",
                registerPartnerModel?.name ?: ""
            )
            list.add(payLoadRegisterPartner)
        } else {
            // userIfYn must be non-null here; setConfigUI always stores "Y" or "N" when the model
            // exists.
            if (registerPartnerModel?.userIfYn!! == "Y") {
                val payLoadRegisterPartnerKnox = PayloadPartnerItemWithoutTimeStamp(
                    registerPartnerModel?.team ?: "",
                    registerPartnerModel?.language ?: "",
                    BaseApplication.largeDriveAllocSize!!.toInt(),
                    BaseApplication.mediumDriveAllocSize!!.toInt(),
                    expDate,
                    registerPartnerModel?.company!!,
                    registerPartnerModel?.engPosition ?: "",
                    registerPartnerModel?.position ?: "",
                    registerPartnerModel?.engName ?: "",
                    registerPartnerModel?.userIfYn ?: "",
                    registerPartnerModel?.email ?: "",
                    registerPartnerModel?.name ?: ""
                )
                list.add(payLoadRegisterPartnerKnox)
            } else {
                val payLoadRegisterPartner = PayloadPartnerItem(
                    registerPartnerModel?.team ?: "",
                    registerPartnerModel?.language ?: "",
                    BaseApplication.largeDriveAllocSize!!.toInt(),
                    BaseApplication.mediumDriveAllocSize!!.toInt(),
                    expDate,
                    timeStamp,
                    registerPartnerModel?.company!!,
                    registerPartnerModel?.engPosition ?: "",
                    registerPartnerModel?.position ?: "",
                    registerPartnerModel?.engName ?: "",
                    registerPartnerModel?.userIfYn ?: "",
                    registerPartnerModel?.email ?: "",
                    registerPartnerModel?.name ?: ""
                )
                list.add(payLoadRegisterPartner)
            }
        }
        return list
    }

    /**
     * A non-null uploadPath is taken as the department chosen on another screen: its path is
     * shown, selectedDeptId becomes the model's team, and the tick state is rechecked because team
     * is a required field.
     */
    override fun onResume() {
        super.onResume()
        if (BaseApplication.uploadPath != null) {
            tvTeamDepartment?.text = BaseApplication.uploadPath
            registerPartnerModel?.team = BaseApplication.selectedDeptId
            isValidPartnerForm()
        }
    }

    /**
     * Views here are used without ?., so this must run after the layout is inflated.
     */
    fun setConfigUI() {
        registerPartnerModel?.language = "001"
        // The flag is compared case-insensitively and a null flag counts as "", so any value other
        // than "Y" hides the portal rows and sets userIfYn to "N".
        if ((BaseApplication.knoxPortalFlag ?: "").equals("Y", ignoreCase = true)) {
            llKnoxPortalHeader.visibility = View.VISIBLE
            rlAccountKnox.visibility = View.VISIBLE
            registerPartnerModel?.userIfYn = "Y"
        } else {
            llKnoxPortalHeader.visibility = View.GONE
            rlAccountKnox.visibility = View.GONE
            registerPartnerModel?.userIfYn = "N"
        }

        // The expiration row is shown only when knoxPortalFlag is "N" and subcontractorExpireDateRequiredYn is "Y". A null
        // in either flag counts as "" and hides it.
        if ((BaseApplication.knoxPortalFlag ?: "").equals("N", ignoreCase = true)) {
            if ((BaseApplication.subcontractorExpireDateRequiredYn ?: "").equals("Y", ignoreCase = true)) {
                rlExpirationCalender.visibility = View.VISIBLE
                llExpirationHeader.visibility = View.VISIBLE

            } else {
                rlExpirationCalender.visibility = View.GONE
                llExpirationHeader.visibility = View.GONE
            }
        } else {
            rlExpirationCalender.visibility = View.GONE
            llExpirationHeader.visibility = View.GONE
        }
    }
}
