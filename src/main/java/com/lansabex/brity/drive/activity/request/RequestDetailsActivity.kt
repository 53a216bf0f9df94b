/*
 * Shows one request's details. onCreate reads the request id and type from the launching intent,
 * sets up a vertical people list, and calls loadRequestDetails(). That method hides every optional
 * row and fetches the request through the view model. It then switches on the request list id to
 * reveal and fill only the rows that type uses. Along the way it collects user ids in userIdsList
 * and may set requesterId and approverId. loadUsers() then fetches those users, puts the requester
 * in the header and hands everyone else except the approver to the adapter. When offline, both
 * loaders offer a retry through the network error alert, and the retry calls the same method
 * again.
 */
package com.lansabex.brity.drive.activity.request

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drive.viewmodel.DriveApiViewModel
import app.media.files.DateUtils
import app.device.identity.DriveListHelper
import app.request.search.NoOpActionListener
import app.request.search.RequestBackClickListener
import app.share.adapter.PeopleAdapter
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.common.CustomNestedScrollView
import com.lansabex.brity.drive.common.InterceptTouchRelativeLayout
import com.lansabex.brity.drive.data.common.Req
import com.lansabex.brity.drive.data.common.RequestDataResponse
import com.lansabex.brity.drive.data.common.UsersResponse
import app.media.files.setInitial
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Receives swipe callbacks from the root InterceptTouchRelativeLayout, which onCreate registers.
 * The fields below are set in onCreate and by the two loader callbacks, so they hold state for the
 * one request this screen shows.
 */
class RequestDetailsActivity : BaseActivity(), InterceptTouchRelativeLayout.SwipeListener {
    /**
     * Created in onCreate before loadRequestDetails() needs it. Both loaders call observe(this) on
     * what it returns, so results arrive tied to this activity's lifecycle.
     */
    lateinit var viewModelRDA: DriveApiViewModel
    /**
     * Read from the "requestId" extra and passed to getRequestDetails. Every retry reuses the same
     * value.
     */
    lateinit var reqId: String
    /**
     * Read from the "reqType" extra. Only the value "received" matters here: it makes reqLstId
     * follow the loaded request.
     */
    lateinit var reqType: String
    /**
     * User ids whose profiles loadUsers() fetches. It starts empty. loadRequestDetails either
     * replaces it with the response's userIds list or adds the single userId, and some request
     * types then append the requester and approver ids. An empty list makes loadUsers() return
     * without a request.
     */
    var userIdsList: ArrayList<String> = ArrayList()
    /**
     * Created once in onCreate. Each time users arrive, loadUsers() replaces its
     * driveItemsRequestDetail contents and sets reqTypeRequestDetail.
     */
    lateinit var requestDetailPeopleAdapter: PeopleAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Set only by the "prtExpiExt" and "prtAccResi" branches. While it is null, no fetched user
     * goes to the requester header.
     */
    var requesterId: String? = null
    /**
     * While null, loadUsers() excludes no user from the people list.
     */
    var approverId: String? = null
    /**
     * Passed to the adapter as reqTypeRequestDetail. It keeps this default unless reqType is
     * "received"; in that case it takes the loaded request's reqLstId.
     */
    var reqLstId: String = "prtExpiExt"


   /**
    * A right swipe on the root layout acts like the back button; a left swipe does nothing.
    */
   override  fun onSwipeRight() { onBackPressed() }

    override fun onSwipeLeft() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_details)
        findViewById<InterceptTouchRelativeLayout>(R.id.rootRequestDetail).swipeListener = this
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.req_detail)
        findViewById<ImageView>(R.id.ic_back).setOnClickListener(RequestBackClickListener(this))
        // Both extras must be present, because the !! throws when the intent lacks the "requestId"
        // or "reqType" string.
        reqId = intent?.extras?.getString("requestId")!!
        reqType = intent?.extras?.getString("reqType")!!
        // The layout manager and adapter are attached before any data loads, so loadUsers() can
        // fill the adapter as soon as users arrive.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPeople).layoutManager = layoutManager
        requestDetailPeopleAdapter = PeopleAdapter(this, NoOpActionListener())
        findViewById<RecyclerView>(R.id.rvPeople).adapter = requestDetailPeopleAdapter
        // The view model must exist before loadRequestDetails() runs, which is why that call comes
        // last.
        viewModelRDA = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        loadRequestDetails()
   }

    /**
     * Loads and shows the request. Online, it first hides every optional row and the scroll view
     * and shows the spinner, so each request type below reveals only the rows it fills. The
     * spinner stays until a non-null result arrives.
     */
    fun loadRequestDetails(){
        if (isNetworkTypeConnected(0)){
            findViewById<LinearLayout>(R.id.rlApprover).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rlWorkGroup).visibility= View.GONE
            findViewById<LinearLayout>(R.id.rlSize).visibility= View.GONE
            findViewById<LinearLayout>(R.id.rlReason).visibility= View.GONE
            findViewById<LinearLayout>(R.id.rlOriginalOwner).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rlApproverSent).visibility  = View.GONE
            findViewById<CustomNestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rlProcessedDate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rlExtra).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rlRequester).visibility= View.GONE
            findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.VISIBLE
            // A null result changes nothing, so the spinner keeps showing and the page stays
            // hidden.
            viewModelRDA.getRequestDetails(reqId).observe(this) {
                if (it != null) {
                    // Any non-null result hides the spinner and shows the scroll view. A result
                    // code other than 200 therefore leaves a visible page with every optional row
                    // still hidden.
                    findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
                    findViewById<CustomNestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                    when (it.resultCode) {
                        200 -> {
                            // A 200 result with null data fills nothing further and never calls
                            // loadUsers().
                            val response = it.data as RequestDataResponse?
                            if (response != null) {
                                findViewById<TextView>(R.id.tvRequestTypeVal).text = response.req.reqLstNm
                                // A non-empty userIds list replaces the field, which then refers
                                // to the response's own list, so ids added below go into that
                                // list. Otherwise the single userId, if any, is appended to the
                                // existing list.
                                if (response.reqDtl.userIds != null && response.reqDtl.userIds.size > 0) {
                                    userIdsList = response.reqDtl.userIds
                                } else {
                                    response.reqDtl.userId?.let { userIdsList.add(it) }
                                }

                                // Picks the rows to fill by request list id. An id matching no
                                // branch leaves only the request type name, plus whatever people
                                // list loadUsers() produces.
                                when (response.req.reqLstId) {
                                    "prtExpiExt" -> {
                                        val req = response.req
                                        val reqDtl = response.reqDtl
                                         // Only this type and "prtAccResi" set requesterId and
                                         // approverId. loadUsers() moves the user whose id equals
                                         // requesterId into the header. Other users reach the list
                                         // unless their id equals approverId.
                                         if (response.req.regUserId != null){
                                             userIdsList.add(response.req.regUserId!!)
                                             requesterId = response.req.regUserId
                                         }
                                        // Only the first target user counts as approver here;
                                        // later entries in reqTgtUser are ignored.
                                        if (response.reqTgtUser.size >0 && response.reqTgtUser[0].reqTgtUserId != null){
                                            userIdsList.add(response.reqTgtUser[0].reqTgtUserId!!)
                                            approverId = response.reqTgtUser[0].reqTgtUserId!!
                                        }
                                        // The approver row is filled from the Req's own
                                        // target-user fields, not from reqTgtUser[0].
                                        if (req.reqTgtUserNm != null) showApproverInfo(req)
                                        // expireDate is a millisecond timestamp, with -1 meaning
                                        // unset. Any other value is formatted as yyyy-MM-dd
                                        // through DateUtils.formatDate and shown in the work group
                                        // row under the changed-expiry label.
                                        if (reqDtl.expireDate != -1L) {
                                            findViewById<LinearLayout>(R.id.rlWorkGroup).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvWorkgroup).text = getString(R.string.chg_exp_date)
                                            findViewById<TextView>(R.id.tvWorkgroupVal).text = DateUtils.formatDate(
                                                "yyyy-MM-dd",
                                                Date(reqDtl.expireDate)
                                            )
                                        }
                                    }
                                    "excPcCtrl" -> {
                                        val req = response.req
                                        val reqDtl = response.reqDtl
                                        // The approver name and initial come from the first
                                        // reqTgtUser entry, while the role line is built from the
                                        // Req's target-user company and department.
                                        if (response.reqTgtUser.size >0){
                                            findViewById<LinearLayout>(R.id.rlApprover).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.ownerNameApprover).text =response.reqTgtUser[0].reqTgtUserNm
                                            findViewById<TextView>(R.id.ownerRoleApprover).text= req.reqTgtUserCopNm+ " / "+ req.reqTgtUserDeptNm
                                            findViewById<TextView>(R.id.tvInitialApprover).tag = response.reqTgtUser[0].reqTgtUserNm
                                            findViewById<TextView>(R.id.tvInitialApprover).setInitial()
                                        }
                                        // The exception period row appears only when both dates
                                        // are non-null.
                                        if (reqDtl.startDt != null && reqDtl.endDt != null) {
                                            var startDt: String = reqDtl.startDt
                                            var endDt: String = reqDtl.endDt
                                            findViewById<LinearLayout>(R.id.rlWorkGroup).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvWorkgroup).text = getString(R.string.excep_period)
                                            // yyyyMMdd -> yyyy-MM-dd
                                            if (startDt != "Invalid date" && startDt.length == 8) {
                                                startDt = StringBuilder().apply {
                                                    append(startDt.substring(0, 4))
                                                    append('-')
                                                    append(startDt.substring(4, 6))
                                                    append('-')
                                                    append(startDt.substring(6, 8))
                                                }.toString()
                                            }
                                            if (endDt != "Invalid date" && endDt.length == 8) {
                                                endDt = StringBuilder().apply {
                                                    append(endDt.substring(0, 4))
                                                    append('-')
                                                    append(endDt.substring(4, 6))
                                                    append('-')
                                                    append(endDt.substring(6, 8))
                                                }.toString()
                                            }
                                            // The period reads "start ~ end" with a trailing
                                            // space.
                                            findViewById<TextView>(R.id.tvWorkgroupVal).text = "$startDt ~ $endDt "
                                        }
                                    }
                                    "excProhWrd", "extExptDt" -> {
                                        val req = response.req
                                        val reqDtl = response.reqDtl
                                        // These two types reuse the requester row for the target
                                        // file. Its label becomes target files, the name line
                                        // shows reqContent, and a file-type icon replaces the
                                        // initial. reqContent must be non-null here, or the !!
                                        // throws.
                                        findViewById<TextView>(R.id.tvRequester).text = getString(R.string.target_files)
                                        findViewById<LinearLayout>(R.id.rlRequester).visibility = View.VISIBLE
                                        if (req.reqContent!!.isNotEmpty()) {
                                            findViewById<TextView>(R.id.tvRequesterName).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterName).text = req.reqContent
                                        } else {
                                            findViewById<TextView>(R.id.tvRequesterName).visibility =View.GONE
                                        }
                                        // file extension of the target file, used to pick its icon
                                        val fileExtension = req.reqContent!!.run {
                                            val index = req.reqContent!!.lastIndexOf('.')
                                            // The dot must be neither first nor last. "report.PDF"
                                            // has its dot at 6, inside 1..8, giving "pdf".
                                            // ".bashrc" (dot at 0) and "name." (dot at 4, outside
                                            // 1..3) both give an empty extension, which is passed
                                            // to getFileIconRes as is.
                                            if (index in 1..(length - 2)) {
                                                req.reqContent!!.substring(index + 1).lowercase(Locale.ROOT)
                                            } else {
                                                ""
                                            }
                                        }
                                        findViewById<ImageView>(R.id.ivOwnerIcon).setImageResource(DriveListHelper.getFileIconRes(fileExtension))
                                        findViewById<ImageView>(R.id.ivOwnerIcon).visibility =View.VISIBLE
                                        findViewById<TextView>(R.id.tvInitial).visibility =View.GONE
                                        val newExpiredTime = reqDtl.newExpiredTime
                                        // Only an eight-character newExpiredTime is shown, split
                                        // 4-2-2 like the other compact dates; any other value
                                        // keeps the work group row hidden.
                                        if ( newExpiredTime != null && newExpiredTime.isNotEmpty() && newExpiredTime.length == 8 ) {
                                            val formattedDate = StringBuilder().apply {
                                                append(newExpiredTime.substring(0, 4))
                                                append('-')
                                                append(newExpiredTime.substring(4, 6))
                                                append('-')
                                                append(newExpiredTime.substring(6, 8))
                                            }.toString()
                                            findViewById<LinearLayout>(R.id.rlWorkGroup).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvWorkgroupVal).text = (formattedDate)
                                            findViewById<TextView>(R.id.tvWorkgroup).text = (getString(R.string.chg_exp_date))
                                        }
                                        if (req.regDt != null){
                                            findViewById<LinearLayout>(R.id.rlSize).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvSize).text = (getString(R.string.req_date))
                                            // parse the GMT timestamp and reformat it without seconds
                                            findViewById<TextView>(R.id.tvSizeVal).text = req.regDt.run {
                                                val format = DateUtils.createFormat("yyyy-MM-dd HH:mm:ss")
                                                format.timeZone = TimeZone.getTimeZone("GMT")
                                                val date = format.parse(this)
                                                val dateFormat = DateUtils.createFormat("yyyy-MM-dd HH:mm")
                                                dateFormat.format(date!!)
                                            }
                                        }

                                        // For these types the reason goes in the extra row,
                                        // labeled request reason. reqOffMd and creWG use the
                                        // separate reason row instead.
                                        if (req.reqRsn != null) {
                                            findViewById<LinearLayout>(R.id.rlExtra).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvExtra).text = getString(R.string.req_reason)
                                            findViewById<TextView>(R.id.tvExtraVal).text = req.reqRsn
                                        }

                                        // For these types the approver appears in the
                                        // approver-sent row, not the approver row.
                                        if (req.reqTgtUserNm != null) {
                                            findViewById<LinearLayout>(R.id.rlApproverSent).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.ownerNameApproverSent).text =req.reqTgtUserNm
                                            findViewById<TextView>(R.id.ownerRoleApproverSent).text=
                                                req.reqTgtUserCopNm+ " / "+ req.reqTgtUserDeptNm
                                            findViewById<TextView>(R.id.tvInitialApproverSent).tag =req.reqTgtUserNm
                                            findViewById<TextView>(R.id.tvInitialApproverSent).setInitial()
                                        }
                                        // chgDt, when present, is shown as the processed date,
                                        // using the same GMT parse and minute-precision output as
                                        // regDt.
                                        if (req.chgDt != null){
                                            findViewById<LinearLayout>(R.id.rlProcessedDate).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvProcessedDateVal).text = req.chgDt.run {
                                                val format = DateUtils.createFormat("yyyy-MM-dd HH:mm:ss")
                                                format.timeZone = TimeZone.getTimeZone("GMT")
                                                val date = format.parse(this)
                                                val dateFormat = DateUtils.createFormat("yyyy-MM-dd HH:mm")
                                                dateFormat.format(date!!)
                                            }
                                        }
                                    }
                                    "prtAccResi" -> {
                                        // Like "prtExpiExt", collects the registering user and the
                                        // first target user as requester and approver. It then
                                        // fills the requester row from the Req's own fields, which
                                        // loadUsers() overwrites if the requester's profile comes
                                        // back.
                                        val req = response.req
                                        if (response.req.regUserId != null){
                                            userIdsList.add(response.req.regUserId!!)
                                            requesterId = response.req.regUserId
                                        }
                                        if (response.reqTgtUser.size >0 && response.reqTgtUser[0].reqTgtUserId != null){
                                            userIdsList.add(response.reqTgtUser[0].reqTgtUserId!!)
                                            approverId = response.reqTgtUser[0].reqTgtUserId!!
                                        }
                                        if (req.reqUserNm != null) {
                                            findViewById<LinearLayout>(R.id.rlRequester).visibility = View.VISIBLE
                                            if (req.reqUserNm!!.isNotEmpty()) {
                                                findViewById<TextView>(R.id.tvRequesterName).visibility =View.VISIBLE
                                                findViewById<TextView>(R.id.tvRequesterName).text = req.reqUserNm
                                            } else {
                                                findViewById<TextView>(R.id.tvRequesterName).visibility =View.GONE
                                            }
                                            if ((req.reqUserCopNm +" / "+req.reqUserDeptNm).isNotEmpty()) {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.VISIBLE
                                                findViewById<TextView>(R.id.tvRequesterRole).text = req.reqUserCopNm +" / "+req.reqUserDeptNm
                                            } else {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.GONE
                                            }
                                            findViewById<TextView>(R.id.tvInitial).tag =req.reqUserCopNm
                                            findViewById<TextView>(R.id.tvInitial).setInitial()
                                        }
                                        if (req.reqTgtUserNm != null) showApproverInfo(req)
                                    }
                                    "reqOffMd" -> {
                                        // The requester row is shown for this type even when the
                                        // name and role lines both end up hidden.
                                        val req = response.req
                                        val reqDtl = response.reqDtl
                                        findViewById<LinearLayout>(R.id.rlRequester).visibility = View.VISIBLE
                                        if (req.reqUserNm != null) {
                                            findViewById<TextView>(R.id.tvRequesterName).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterName).text = req.reqUserNm
                                        } else {
                                            findViewById<TextView>(R.id.tvRequesterName).visibility =View.GONE
                                        }
                                        // With a company name the role reads "company /
                                        // department". Without one it falls back to the department
                                        // alone, and is hidden when that is empty.
                                        if (req.reqUserCopNm != null){
                                            if ((req.reqUserCopNm +" / "+req.reqUserDeptNm).isNotEmpty()) {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.VISIBLE
                                                findViewById<TextView>(R.id.tvRequesterRole).text = req.reqUserCopNm +" / "+req.reqUserDeptNm
                                            } else {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.GONE
                                            }
                                        } else if(req.reqUserDeptNm.isNotEmpty()) {
                                            findViewById<TextView>(R.id.tvRequesterRole).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterRole).text = req.reqUserDeptNm
                                        } else {
                                            findViewById<TextView>(R.id.tvRequesterRole).visibility =View.GONE
                                        }
                                        findViewById<TextView>(R.id.tvInitial).tag =req.reqUserNm
                                        findViewById<TextView>(R.id.tvInitial).setInitial()
                                        if (req.reqTgtUserNm != null) showApproverInfo(req)
                                        if (reqDtl.startDt != null && reqDtl.endDt != null) {
                                            var startDt: String = reqDtl.startDt
                                            var endDt: String = reqDtl.endDt
                                            findViewById<LinearLayout>(R.id.rlWorkGroup).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvWorkgroup).text = getString(R.string.use_prd)
                                            if (startDt != "Invalid date" && startDt.length == 8) {
                                                startDt = StringBuilder().apply {
                                                    append(startDt.substring(0, 4))
                                                    append('-')
                                                    append(startDt.substring(4, 6))
                                                    append('-')
                                                    append(startDt.substring(6, 8))
                                                }.toString()
                                            }
                                            if (endDt != "Invalid date" && endDt.length == 8) {
                                                endDt = StringBuilder().apply {
                                                    append(endDt.substring(0, 4))
                                                    append('-')
                                                    append(endDt.substring(4, 6))
                                                    append('-')
                                                    append(endDt.substring(6, 8))
                                                }.toString()
                                            }
                                            findViewById<TextView>(R.id.tvWorkgroupVal).text = "$startDt ~ $endDt "
                                            // The reason row is filled only inside the date block,
                                            // so a request lacking either date shows no reason.
                                            if (req.reqRsn != null){
                                                findViewById<TextView>(R.id.tvReasonVal).text = req.reqRsn
                                                findViewById<LinearLayout>(R.id.rlReason).visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                    "chgWGDt" -> {
                                        val req = response.req
                                        // Here the requester row shows the Req's target user,
                                        // while the approver row shows the first reqTgtUser entry.
                                        // Both role lines use the Req's target-user company and
                                        // department.
                                        val reqTgt = response.reqTgt
                                        val reqTgtUser = response.reqTgtUser
                                        val reqDtl = response.reqDtl
                                        if (req.reqTgtUserNm != null) {
                                            findViewById<LinearLayout>(R.id.rlRequester).visibility = View.VISIBLE
                                            if (req.reqTgtUserNm!!.isNotEmpty()) {
                                                findViewById<TextView>(R.id.tvRequesterName).visibility =View.VISIBLE
                                                findViewById<TextView>(R.id.tvRequesterName).text = req.reqTgtUserNm
                                            } else {
                                                findViewById<TextView>(R.id.tvRequesterName).visibility =View.GONE
                                            }
                                            findViewById<TextView>(R.id.tvInitial).tag =req.reqTgtUserNm
                                            findViewById<TextView>(R.id.tvInitial).setInitial()
                                        }
                                        if ((req.reqTgtUserCopNm +" / "+req.reqTgtUserDeptNm).isNotEmpty()) {
                                            findViewById<TextView>(R.id.tvRequesterRole).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterRole).text = req.reqTgtUserCopNm +" / "+req.reqTgtUserDeptNm
                                        } else {
                                            findViewById<TextView>(R.id.tvRequesterRole).visibility =View.GONE
                                        }
                                        if (reqTgtUser.size >0){
                                            findViewById<LinearLayout>(R.id.rlApprover).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.ownerNameApprover).text =reqTgtUser[0].reqTgtUserNm
                                            findViewById<TextView>(R.id.ownerRoleApprover).text= req.reqTgtUserCopNm+ " / "+ req.reqTgtUserDeptNm
                                            findViewById<TextView>(R.id.tvInitialApprover).tag = reqTgtUser[0].reqTgtUserNm
                                            findViewById<TextView>(R.id.tvInitialApprover).setInitial()
                                        }
                                        // The first reqTgt entry's objtNm names the work group;
                                        // further entries are not shown.
                                        if (reqTgt.size >0){
                                            findViewById<LinearLayout>(R.id.rlWorkGroup).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvWorkgroupVal).text = reqTgt[0].objtNm
                                        }
                                        // retentionDt is shown only when it has exactly eight
                                        // characters. It is split 4-2-2 and goes in the size row
                                        // under the changed-expiry label.
                                        if (reqDtl.retentionDt != null && reqDtl.retentionDt.length == 8) {
                                            val dt =StringBuilder().apply {
                                                append(reqDtl.retentionDt.substring(0, 4))
                                                append('-')
                                                append(reqDtl.retentionDt.substring(4, 6))
                                                append('-')
                                                append(reqDtl.retentionDt.substring(6, 8))
                                            }.toString()
                                            findViewById<LinearLayout>(R.id.rlSize).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvSizeVal).text = dt
                                            findViewById<TextView>(R.id.tvSize).text = getString(R.string.chg_exp_date)

                                        }
                                        if (req.reqRsn != null) {
                                            findViewById<LinearLayout>(R.id.rlExtra).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvExtra).text = getString(R.string.req_reason)
                                            findViewById<TextView>(R.id.tvExtraVal).text = req.reqRsn                                        }
                                    }
                                    "creWG" -> {
                                        val req = response.req
                                        val reqDtl = response.reqDtl
                                        // The name line is hidden first, so it stays hidden unless
                                        // reqUserNm is present. The approver row, work group and
                                        // reason then come straight from the Req.
                                        findViewById<TextView>(R.id.tvRequesterName).visibility =View.GONE
                                        if (req.reqUserNm != null) {
                                            findViewById<LinearLayout>(R.id.rlRequester).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterName).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterName).text = req.reqUserNm
                                            if ((req.reqUserCopNm +" / "+req.reqUserDeptNm).isNotEmpty()) {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.VISIBLE
                                                findViewById<TextView>(R.id.tvRequesterRole).text = req.reqUserCopNm +" / "+req.reqUserDeptNm
                                            } else {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.GONE
                                            }
                                            findViewById<TextView>(R.id.tvInitial).tag =req.reqUserCopNm
                                            findViewById<TextView>(R.id.tvInitial).setInitial()
                                        }
                                        if (req.reqTgtUserNm != null) {
                                            findViewById<LinearLayout>(R.id.rlApprover).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.ownerNameApprover).text = req.reqTgtUserNm
                                            findViewById<TextView>(R.id.ownerRoleApprover).text=
                                                req.reqTgtUserCopNm+ " / "+ req.reqTgtUserDeptNm
                                            findViewById<TextView>(R.id.tvInitialApprover).tag =req.reqTgtUserNm
                                            findViewById<TextView>(R.id.tvInitialApprover).setInitial()
                                        }
                                        if (req.reqContent != null){
                                            findViewById<LinearLayout>(R.id.rlWorkGroup).visibility = View.VISIBLE
                                            findViewById<TextView>(R.id.tvWorkgroupVal).text =
                                                (req.reqContent)
                                        }
                                        // An allocUseSize of -1 means no size. Any other value is
                                        // shown with a GB suffix, so 50 becomes "50GB".
                                        if (reqDtl.allocUseSize != -1){
                                            findViewById<LinearLayout>(R.id.rlSize).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvSizeVal).text = "${reqDtl.allocUseSize}GB"
                                        }
                                        if (req.reqRsn != null){
                                            findViewById<TextView>(R.id.tvReasonVal).text = req.reqRsn
                                            findViewById<LinearLayout>(R.id.rlReason).visibility = View.VISIBLE
                                        }
                                    }
                                }
                                // Runs for every request type once its rows are filled, using
                                // whatever ids were collected. With none, it returns at once.
                                loadUsers()
                                // Only received requests pass their own reqLstId on; otherwise the
                                // field keeps its value. loadUsers() reads the field inside its
                                // observer, when its user list arrives, not at the moment it is
                                // called.
                                if (reqType == "received") {
                                    reqLstId = response.req.reqLstId
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The retry reruns the whole load, including hiding the rows and collecting user ids
            // again.
            showNetworkErrorAlert({
                loadRequestDetails()
            })
        }
    }

    /**
     * Fetches profiles for all collected ids in one call, then splits them. The user matching
     * requesterId fills the requester header, the one matching approverId is dropped, and the rest
     * go to the people list with a count. Offline, the alert's retry calls this method again.
     */
    fun loadUsers(){
       if (userIdsList.size <=0) return
        val params: HashMap<String, String> = HashMap()
        // With more than one id the request adds userStatCd=ALL; a single id is sent with empty
        // params.
        if (userIdsList.size > 1) {
            params["userStatCd"] = "ALL"
        }
        // Ids are joined with commas, so ["a", "b"] becomes "a,b", which is passed to getUsers as
        // one argument.
        val userIdplus = TextUtils.join(",", userIdsList)
        if (isNetworkTypeConnected(0)){
            // The people section is hidden until the new list is ready, and stays hidden if no
            // user qualifies.
            findViewById<LinearLayout>(R.id.rlOriginalOwner).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.VISIBLE
            viewModelRDA.getUsers(userIdplus, params).observe(this) {
                if (it != null) {
                    findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
                    when (it.resultCode) {
                        200 -> {
                            // A 200 with null or empty data, or any other result code, only hides
                            // the spinner.
                            val response = it.data as ArrayList<UsersResponse>?
                            if (response != null && response.size>0) {
                                val users: MutableList<UsersResponse> = mutableListOf()
                                for (user in response) {

                                    // the requester is shown in the header, everyone else but the approver in the list
                                    if (requesterId != null && user.userId == requesterId) {
                                        findViewById<LinearLayout>(R.id.rlRequester).visibility = View.VISIBLE
                                        var name = ""
                                        // The display name prefers userLangCdNm, then userEngNm,
                                        // then empty. An empty name hides the name line but is
                                        // still set as the initial's tag.
                                        if (user.userLangCdNm == null) {
                                            name = if (user.userEngNm != null) user.userEngNm!! else ""
                                        } else {
                                            name = user.userLangCdNm!!
                                        }
                                        if (name.isNotEmpty()) {
                                            findViewById<TextView>(R.id.tvRequesterName).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterName).text = name
                                        } else {
                                            findViewById<TextView>(R.id.tvRequesterName).visibility =View.GONE
                                        }
                                        // The role reads "company / department" when
                                        // userLangCdCopNm is set, otherwise the department alone,
                                        // otherwise it is hidden.
                                        if (user.userLangCdCopNm !=null){
                                            if ((user.userLangCdCopNm + " / "+user.deptLangCdNm).isNotEmpty()) {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.VISIBLE
                                                findViewById<TextView>(R.id.tvRequesterRole).text = user.userLangCdCopNm + " / "+user.deptLangCdNm
                                            } else {
                                                findViewById<TextView>(R.id.tvRequesterRole).visibility =View.GONE
                                            }
                                        }
                                        else if (user.deptLangCdNm.isNotEmpty()) {
                                            findViewById<TextView>(R.id.tvRequesterRole).visibility =View.VISIBLE
                                            findViewById<TextView>(R.id.tvRequesterRole).text = user.deptLangCdNm
                                        }
                                        else {
                                            findViewById<TextView>(R.id.tvRequesterRole).visibility =View.GONE
                                        }

                                        findViewById<TextView>(R.id.tvInitial).tag =name
                                        findViewById<TextView>(R.id.tvInitial).setInitial()
                                    } else if (approverId == null || approverId != user.userId) {
                                        users.add(user)
                                    }
                                }
                                // The header shows the signup string followed by the count in
                                // parentheses, so three users give "(3)" after it. The adapter's
                                // list is cleared before adding, so each arrival replaces the list
                                // rather than appending to it.
                                if (users.size >0){
                                    findViewById<LinearLayout>(R.id.rlOriginalOwner).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvOriginalOwner).text = "${getString(R.string.signup)}(${users.size})"
                                    requestDetailPeopleAdapter.driveItemsRequestDetail.clear()
                                    requestDetailPeopleAdapter.driveItemsRequestDetail.addAll(users)
                                    requestDetailPeopleAdapter.reqTypeRequestDetail = reqLstId
                                    requestDetailPeopleAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        } else {
            showNetworkErrorAlert({
                loadUsers()
            })
        }
    }
    /**
     * Fills the approver row from a Req's target-user fields. It is called by the "prtExpiExt",
     * "prtAccResi" and "reqOffMd" branches only when reqTgtUserNm is non-null. The role reads
     * "company / department" when the company is set, else the department alone. As with every
     * setInitial() call in this class, the view's tag is assigned just before it.
     */
    fun showApproverInfo(req: Req) {
        findViewById<LinearLayout>(R.id.rlApprover).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ownerNameApprover).text = req.reqTgtUserNm
        if (req.reqTgtUserCopNm!= null ) findViewById<TextView>(R.id.ownerRoleApprover).text=
            req.reqTgtUserCopNm+ " / "+ req.reqTgtUserDeptNm
        else findViewById<TextView>(R.id.ownerRoleApprover).text= req.reqTgtUserDeptNm
        findViewById<TextView>(R.id.tvInitialApprover).tag =req.reqTgtUserNm
        findViewById<TextView>(R.id.tvInitialApprover).setInitial()
    }

}
