/*
 * Shows the signed-in user's storage usage and the tenant's retention policy on one screen,
 * fetching each through its own API call. onViewCreated sets up the header and then starts
 * loadContentUsages and loadUsageInformation. Each enqueues its request through
 * SysConfigRepository into a fresh MutableLiveData that the fragment observes, so results land in
 * onContentUsagesLoaded and handleUsageInformation. Both handlers fill views looked up by ViewIds,
 * so they need the fragment's view to exist when a response arrives. A shimmer covers the usage
 * block while its request runs, and offline or network-error cases open dialogs whose retry reruns
 * the matching load.
 */
package com.lansabex.brity.drive.fragment.flcm

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.share.ContentUsagesModel
import com.lansabex.brity.drive.network.model.NetworkResult
import com.lansabex.brity.drive.vmrepo.viewmodel.usageinformation.UsageInfoModel
import app.res.view.ids.ViewIds
import app.download.ui.DriveItemActionsFragment
import e.g.a.a.g.callback.ActionHandler
import app.ui.toast.ToastHelper
import app.auth.TokenHolder
import app.network.api.ApiClientFactory
import app.data.repository.SysConfigRepository
import app.ui.viewmodel.UserViewModel
import java.util.Locale
import kotlin.math.ceil

/**
 * Must be hosted by DashboardActivity, whose bottom view it hides on attach; the connectivity
 * check, dialog helpers and finish() come from its base class.
 */
class ContentUsageFragment : DriveItemActionsFragment() {
    /**
     * Both view model fields are set in onViewCreated from ViewModelProvider(this) with the same
     * class and no key, so they hold the same UserViewModel instance; reading either before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelContentUsage: UserViewModel
    lateinit var userDataViewModel: UserViewModel

    // Retry action for the network error dialogs
    val reloadRunnable = Runnable { loadContentUsages() }

    /**
     * Requests the tenant's retention policy settings. The tenant id comes from TokenHolder.token,
     * and the !! throws a NullPointerException when there is no token, user or tenant id. The
     * observer uses the fragment, not its view lifecycle, as owner, which is what the suppressed
     * lint check concerns.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadUsageInformation() {
        // A new LiveData per call means each response reaches only the observer attached below,
        // and repeated calls each add their own observer.
        val data = MutableLiveData<ApiResponse<Any>>()
        val api = ApiClientFactory.createApi()
        val userTenantId = TokenHolder.token?.user?.tenantId
        SysConfigRepository.enqueue(api.contentUsageInformation(userTenantId!!), data)
        data.observe(this, Observer<ApiResponse<*>> {
            handleUsageInformation(
                it
            )
        })
    }

    /**
     * Rechecks connectivity when the response arrives; when offline it shows the network error
     * alert, whose retry calls loadUsageInformation again. A null response or null data leaves
     * every view untouched, and non-null data of another type makes the cast throw
     * ClassCastException.
     */
    private fun handleUsageInformation(response: ApiResponse<*>?) {
        if (checkNetworkConnection(0)) {
            response?.let {
                val usageItems = it.data as UsageInfoModel?
                usageItems?.let {
                    // Only an explicit false hides the whole contentusage block; any other value
                    // goes on to fill in the policy details.
                    if (usageItems.isUseFlcm == false) {
                        view?.findViewById<LinearLayout>(ViewIds.contentusage)!!.visibility = View.GONE
                    } else {
                        val cstdPolicyLtnPrcs = usageItems.cstdPolicyPstPrcs
                        // Y and DELETE both mean a retention period is shown; any other value
                        // shows retention_off instead.
                        if (cstdPolicyLtnPrcs.equals("Y") ||
                            cstdPolicyLtnPrcs.equals("DELETE")
                        ) {

                            // The period comes from the first of days, years and months, in that
                            // order, that is not "00". For example, DD "00", YY "02" and MM "06"
                            // shows "02 " plus the retention_year text, and the months are
                            // ignored. If all three are "00", retentionperiod keeps whatever text
                            // it already had.
                            val cstdPrdDD = usageItems.cstdPrdDD
                            if (!cstdPrdDD.equals("00")) view?.findViewById<TextView>(
                                ViewIds.retentionperiod
                            )?.text = usageItems.cstdPrdDD.plus(" ")
                                .plus(getString(R.string.retention_days))
                            else {
                                usageItems.cstdPrdYY.let {
                                    if (!it.equals(
                                            "00"
                                        )
                                    ) view?.findViewById<TextView>(
                                        ViewIds.retentionperiod
                                    )?.text = usageItems.cstdPrdYY.plus(" ")
                                        .plus(getString(R.string.retention_year))
                                    else {
                                        usageItems.cstdPrdMM.let {
                                            if (!it.equals(
                                                    "00"
                                                )
                                            ) view?.findViewById<TextView>(
                                                ViewIds.retentionperiod
                                            )?.text =
                                                usageItems.cstdPrdMM.plus(" ")
                                                    .plus(getString(R.string.retention_month))
                                        }
                                    }
                                }
                            }
                        } else view?.findViewById<TextView>(ViewIds.retentionperiod)?.text =
                            getString(R.string.retention_off)

                        // Only "Y" shows retention_allow; any other value shows
                        // retention_not_allow.
                        if (usageItems.cstdChangeRequestPossibleYn.equals("Y")) {
                            view?.findViewById<TextView>(ViewIds.requesttochangetv)!!.text =
                                getString(R.string.retention_allow)
                        } else {
                            view?.findViewById<TextView>(ViewIds.requesttochangetv)!!.text =
                                getString(R.string.retention_not_allow)
                        }
                        // The expiry row is shown only for DELETE. It puts the cstdPolicyHestPrd
                        // value before retention_exp_after_date and cstdPolicyFileClctDds before
                        // retention_exp_before_date. For Y the row is hidden, even though a period
                        // was shown above.
                        if (cstdPolicyLtnPrcs.equals("DELETE")) {
                            view?.findViewById<LinearLayout>(ViewIds.whenexpiresll)!!.visibility =
                                View.VISIBLE
                            view?.findViewById<TextView>(ViewIds.deleteAfterPeriod)!!.text =
                                usageItems.cstdPolicyHestPrd.plus(" ")
                                    .plus(getString(R.string.retention_exp_after_date))

                            view?.findViewById<TextView>(ViewIds.notificationbeforeexpire)!!.text =
                                usageItems.cstdPolicyFileClctDds.plus(" ")
                                    .plus(getString(R.string.retention_exp_before_date))
                        } else {
                            view?.findViewById<LinearLayout>(ViewIds.whenexpiresll)!!.visibility = View.GONE
                        }
                    }
                }
            }
        } else showNetworkErrorAlert({ loadUsageInformation() })
    }

    /**
     * Hides the content block and shows the shimmer before the request; onContentUsagesLoaded
     * reverses this. Requires a signed-in user, or the `!!` on userId throws.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadContentUsages() {
        // The offline branch only shows the dialog; the shimmer and the content block are left as
        // they are.
        if (checkNetworkConnection(0)) {
            getView()?.findViewById<LinearLayout>(ViewIds.llContentInfo)!!.visibility = View.GONE
            getView()?.findViewById<View>(ViewIds.contentInfoShimmer)!!.visibility = View.VISIBLE
            getView()?.findViewById<ShimmerFrameLayout>(ViewIds.sflContentInfo)!!.startShimmer()
            val userID = TokenHolder.user?.userId!!
            val data = MutableLiveData<ApiResponse<Any>>()
            SysConfigRepository.enqueue(ApiClientFactory.createApi().getContentUsages(userID), data)
            data.observe(this, Observer<ApiResponse<*>> { it -> onContentUsagesLoaded(it) })
        } else showAlertDialog(
            null,
            getString(R.string.network_connect_error),
            null,
            getString(R.string.cancel),
            object : ActionHandler {
                override fun performAction(action: Int) {
                    // Only action code 1001 runs reloadRunnable, which calls loadContentUsages
                    // again; any other code just returns.
                    if (action == 1001) {
                        reloadRunnable.run()
                    }
                }
            }
        )
    }

    /**
     * Runs for each content-usage response. The shimmer is stopped and the content block restored
     * before the result is examined, so the block reappears on errors too. The result code is
     * turned into a string and mapped by NetworkResult.fromResultCode: NETWORK_ERROR opens the
     * retry dialog, SUCCESS fills the views, and anything else shows a generic toast. A null
     * response makes the !! throw.
     */
    private fun onContentUsagesLoaded(response: ApiResponse<*>?) {
        val resultCode = response!!.resultCode.toString()
        view?.findViewById<View>(ViewIds.contentInfoShimmer)!!.visibility = View.GONE
        view?.findViewById<LinearLayout>(ViewIds.llContentInfo)!!.visibility = View.VISIBLE
        view?.findViewById<ShimmerFrameLayout>(ViewIds.sflContentInfo)!!.stopShimmer()
        when (NetworkResult.fromResultCode(resultCode)) {
            NetworkResult.NETWORK_ERROR -> showAlertDialog(
                null,
                getString(R.string.network_connect_error),
                null,
                getString(R.string.cancel),
                object : ActionHandler {
                    override fun performAction(action: Int) {
                        if (action == 1001) {
                            reloadRunnable.run()
                        }
                    }
                }
            )
            NetworkResult.SUCCESS -> {
                // Null data skips all rendering, leaving the content block visible with whatever
                // texts it held.
                val contentUsageModel = response.data as ContentUsagesModel?
                contentUsageModel?.let {
                    // Language codes: 001 Korean, 002 other, 003 Chinese
                    val langCode = if (TokenHolder.user?.langCd.isNullOrEmpty()) {
                        // sendLogLayout is hidden only when the user has no language code, and
                        // nothing in this method shows it again.
                        view?.findViewById<RelativeLayout>(ViewIds.sendLogLayout)!!.visibility = View.GONE
                        val config = BaseApplication.getInstance().applicationContext.resources?.configuration
                        if (config != null) {
                            // Locale.KOREA is ko_KR, so a plain ko locale, or ko with another
                            // country, falls through to "002". Any Chinese locale, such as zh_TW,
                            // gives "003", and a null configuration defaults to "001".
                            when {
                                config.locale == Locale.KOREA -> "001"
                                config.locale?.language == Locale.CHINESE.language -> "003"
                                else -> "002"
                            }
                        } else {
                            "001"
                        }
                    } else {
                        // A stored langCd is used as is, so any value other than "001" takes the
                        // non-Korean layouts below.
                        TokenHolder.user?.langCd!!
                    }
                    // The Korean order puts the used size in totalSpaceTextView and the allocation
                    // in storageUsedTextView; the other branch swaps them. With 12 used of 100,
                    // "001" gives total "txt_of 12 txt_gb txt_used" and storageUsed "100 txt_gb ".
                    // Otherwise it gives total "txt_of 100 txt_gb txt_used" and storageUsed "12
                    // txt_gb ".
                    if (langCode == "001") {
                        val totalUsageString: String? =
                            resources.getString(R.string.txt_of) +

                                    " " + contentUsageModel.storageUseSize + " " +

                                    resources.getString(R.string.txt_gb) +

                                    " " + resources.getString(R.string.txt_used)
                        view?.findViewById<TextView>(ViewIds.totalSpaceTextView)!!.text = totalUsageString

                        val temp = contentUsageModel.storageAllocSize.toString() + " " + resources.getString(R.string.txt_gb) + " "
                        view?.findViewById<TextView>(ViewIds.storageUsedTextView)?.text = temp
                    } else {
                        val totalUsageString: String? =
                            resources.getString(R.string.txt_of) +
                                    " " + contentUsageModel.storageAllocSize + " " +
                                    resources.getString(R.string.txt_gb) +
                                    " " + resources.getString(R.string.txt_used)
                        view?.findViewById<TextView>(ViewIds.totalSpaceTextView)!!.text = totalUsageString

                        val temp = contentUsageModel.storageUseSize.toString() + " " + resources.getString(R.string.txt_gb) + " "
                        view?.findViewById<TextView>(ViewIds.storageUsedTextView)?.text = temp
                    }
                    // stroageUseRate is treated as a fraction, and "%.00f" prints it rounded with
                    // no decimals, so 0.456 becomes 45.6 and then "46". String.format uses the
                    // default locale for digits.
                    val usedSpacePercentage: String = " " + resources.getString(R.string.left_bracket) + String.format("%.00f", contentUsageModel.stroageUseRate.toFloat() * 100) + resources.getString(R.string.percent) + resources.getString(R.string.closebracket)
                    view?.findViewById<TextView>(ViewIds.usedSpacePercentageTextView)!!.text = usedSpacePercentage

                    // The light usage rate is use over the light allocation times 100, so 5 of 50
                    // gives 10. Zero use short-circuits to 0 without dividing; a zero allocation
                    // with non-zero use gives Infinity under float division.
                    val kDriveUsageRate: Float = if (contentUsageModel.lightStorageUseSize.toFloat() == 0.0f) 0.0f else contentUsageModel.lightStorageUseSize.toFloat() / contentUsageModel.lightDriveStorageAllocSize * 100
                    // The shown usage excludes the recycle bin: 5.0 used with 1.25 in the bin
                    // prints "3.75" via %.02f.
                    val kDriveTotalUsage = contentUsageModel.lightStorageUseSize.toFloat() - contentUsageModel.lightRecyclebinUseSize.toFloat()
                    // The Korean order prints the allocation, rounded to a whole number, before
                    // the net usage; the other branch prints net usage first. Both end with a
                    // comma.
                    if (langCode == "001") {
                        val kDriveTotal: String? =
                            String.format("%.00f", contentUsageModel.lightDriveStorageAllocSize.toFloat()) + " " +

                                    resources.getString(R.string.txt_gb) + " " +

                                    resources.getString(R.string.txt_of) + " " +

                                    String.format("%.02f", kDriveTotalUsage) + " " +

                                    resources.getString(R.string.txt_gb) +

                                    " " + resources.getString(R.string.txt_used) + ","
                        view?.findViewById<TextView>(ViewIds.kDrivetotalTextView)!!.text = kDriveTotal
                    } else {
                        val kDriveTotal: String? =
                            String.format("%.02f", kDriveTotalUsage) + " " +

                                    resources.getString(R.string.txt_gb) + " " +

                                    resources.getString(R.string.txt_of) + " " +

                                    String.format("%.00f", contentUsageModel.lightDriveStorageAllocSize.toFloat()) +

                                    " " + resources.getString(R.string.txt_gb) +

                                    " " + resources.getString(R.string.txt_used) + ","
                        view?.findViewById<TextView>(ViewIds.kDrivetotalTextView)!!.text = kDriveTotal
                    }

                    // The bin size is printed with Float.toString, so 2 shows as "2.0" and 1.25 as
                    // "1.25". The bracketed figure is kDriveUsageRate cut by toInt, so 10.9 shows
                    // 10.
                    val kDriveRecycleBinTextView: String? =
                        resources.getString(R.string.txt_recycle_bin) +
                                " " + contentUsageModel.lightRecyclebinUseSize.toFloat() +
                                " " + resources.getString(R.string.txt_gb) + " " +
                                resources.getString(R.string.left_bracket) + " " + (kDriveUsageRate).toInt() +

                                resources.getString(R.string.percent) + resources.getString(R.string.closebracket)
                    view?.findViewById<TextView>(ViewIds.kDriveRecycleBinTextView)!!.text = kDriveRecycleBinTextView
                    // Mail figures follow the light pattern: net usage is mail use minus the mail
                    // recycle bin.
                    val mDriveTotal = contentUsageModel.mailStorageUseSize.toFloat() - contentUsageModel.mailRecyclebinUseSize.toFloat()
                    if (langCode == "001") {
                        val mDriveTotalTextView: String? =
                            String.format("%.00f", contentUsageModel.mailDriveStorageAllocSize.toFloat()) + " " +

                                    resources.getString(R.string.txt_gb) + " " +

                                    resources.getString(R.string.txt_of) + " " +

                                    String.format("%.02f", mDriveTotal) + " " +

                                    resources.getString(R.string.txt_gb) +

                                    " " + resources.getString(R.string.txt_used) + ","
                        view?.findViewById<TextView>(ViewIds.mDriveTotalTextView)!!.text = mDriveTotalTextView
                    } else {
                        val mDriveTotalTextView: String? =
                            String.format("%.02f", mDriveTotal) + " " +

                                    resources.getString(R.string.txt_gb) + " " +

                                    resources.getString(R.string.txt_of) + " " +

                                    String.format("%.00f", contentUsageModel.mailDriveStorageAllocSize.toFloat()) +
                                    " " + resources.getString(R.string.txt_gb) + " " + resources.getString(
                                R.string.txt_used) + ","
                        view?.findViewById<TextView>(ViewIds.mDriveTotalTextView)!!.text = mDriveTotalTextView
                    }

                    // Uses the same formula and zero guard as kDriveUsageRate, over the mail
                    // allocation.
                    val mDriveUsageRate: Float = if (contentUsageModel.mailStorageUseSize.toFloat() == 0.0f) 0.0f else contentUsageModel.mailStorageUseSize.toFloat() / contentUsageModel.mailDriveStorageAllocSize * 100
                    // Unlike the light bin line, the mail bin size is rounded to a whole number
                    // with %.00f, so 1.6 prints "2".
                    val mDriveRecyclebinTextView: String? = resources.getString(R.string.txt_recycle_bin) + " " + String.format(
                        "%.00f",
                        contentUsageModel.mailRecyclebinUseSize.toFloat()
                    ) +

                            " " + resources.getString(R.string.txt_gb) +

                            " " + resources.getString(R.string.left_bracket) + " " + (mDriveUsageRate).toInt() +

                            resources.getString(R.string.percent) + resources.getString(R.string.closebracket)
                    view?.findViewById<TextView>(ViewIds.mDriveRecyclebinTextView)!!.text = mDriveRecyclebinTextView
                    // With max at 100, the progress values are percentages, and ProgressBar clamps
                    // anything above max.
                    view?.findViewById<ProgressBar>(ViewIds.storageProgressBar)!!.max = 100

                    // Both bars divide by the overall storageAllocSize, not the per-service
                    // allocation, and round up: light use 5.1 of 100 gives ceil(5.1) = 6.
                    val kDrivePrgress =
                        ceil((contentUsageModel.lightStorageUseSize.toFloat() / contentUsageModel.storageAllocSize * 100).toDouble()).toInt()

                    val mDrivePrgress =
                        ceil((contentUsageModel.mailStorageUseSize.toFloat() / contentUsageModel.storageAllocSize * 100).toDouble()).toInt()
                    // Progress is always the light value and secondary progress always the mail
                    // value; only the drawable changes. progressbar is used when the light rate is
                    // at least the mail rate, ties included, and additionalprogressbar otherwise,
                    // so light 10 with mail 30 picks additionalprogressbar.
                    if (kDriveUsageRate >= mDriveUsageRate) {
                        view?.findViewById<ProgressBar>(ViewIds.storageProgressBar)!!.progressDrawable =
                            resources.getDrawable(R.drawable.progressbar)
                        view?.findViewById<ProgressBar>(ViewIds.storageProgressBar)!!.progress =
                            kDrivePrgress
                        view?.findViewById<ProgressBar>(ViewIds.storageProgressBar)!!.secondaryProgress =
                            (mDrivePrgress)
                    } else {
                        view?.findViewById<ProgressBar>(ViewIds.storageProgressBar)!!.progressDrawable =
                            resources.getDrawable(R.drawable.additionalprogressbar)
                        view?.findViewById<ProgressBar>(ViewIds.storageProgressBar)!!.progress =
                            (kDrivePrgress)
                        view?.findViewById<ProgressBar>(ViewIds.storageProgressBar)!!.secondaryProgress =
                            (mDrivePrgress)
                    }
                }
            }
            else -> {
                // Any code that is neither NETWORK_ERROR nor SUCCESS ends here, and the views keep
                // their previous values.
                ToastHelper.showToast(
                    context,
                    getString(R.string.something_went_wrong)
                )
            }
        }
    }

    /**
     * The host must be a DashboardActivity or the cast throws ClassCastException; its bottom view
     * is hidden for this screen.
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
        // Registers this instance in the inherited mFragment field before inflating. The layout is
        // not attached to container here; the fragment manager adds it.
        mFragment = this
        return inflater.inflate(R.layout.layout_content_usage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the shared BaseApplication.deepLinkUrl to "content" each time the view is created.
        BaseApplication.deepLinkUrl = "content"
        view?.findViewById<ImageView>(ViewIds.img_back)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.tvTitleOne)?.text = getString(R.string.contents_usage_information)
        view?.findViewById<ImageView>(ViewIds.ivFilter)?.visibility = View.GONE
        // Both lookups use the same owner and class, so the second one returns the instance
        // created by the first.
        viewModelContentUsage = ViewModelProvider(this).get(UserViewModel::class.java)
        // Content usages are requested before the policy request is sent; the two run
        // independently, and either response may arrive first.
        loadContentUsages()
        userDataViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // The back arrow closes the screen through the inherited finish().
        view?.findViewById<ImageView>(ViewIds.img_back)?.setOnClickListener { finish() }
        loadUsageInformation()
    }

    /**
     * Adds nothing to the base behaviour. Observers registered with the fragment as owner stay
     * until the fragment itself is destroyed, not when this view goes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
