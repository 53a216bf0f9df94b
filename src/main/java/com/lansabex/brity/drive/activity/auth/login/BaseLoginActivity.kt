/*
 * Shared login-screen logic for subclasses. It builds the login ID from the ID field, the at-sign
 * text and a domain, taken either from the domain spinner or from the free-text domain field. It
 * then fills LoginManager.params and SessionStore and calls LoginManager with this activity as the
 * result listener. onNetworkResult maps the returned code to a NetworkResult and takes one of
 * three paths: store the token and route onward, hold the token for a two-factor option screen, or
 * show an error in tvError or a dialog. Coroutines run on the main dispatcher under a Job that is
 * created in onCreate and cancelled in onDestroy, so launch must not run before onCreate. Error
 * codes from LoginManager's error listener open a bottom-sheet alert that can open the service
 * desk for the selected tenant.
 */
package com.lansabex.brity.drive.activity.auth.login

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.data.common.AppTenant
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.fragment.helpcenter.ServiceDeskFragment
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult
import app.res.view.ids.ViewIds
import app.drive.login.listeners.LoginDataCoroutine
import app.drive.login.listeners.StartupCoroutine
import app.auth.LoginManager
import app.auth.SessionStore
import app.auth.TokenHolder
import app.auth.twofactor.TwoFactorAuthOptionFragment
import app.drive.list.adapter.TenantAdapter
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.NetworkResultListener
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.input.TextInputListener
import e.g.a.a.g.passcode.PasscodeMarker
import e.g.a.a.g.passcode.PasscodeMarkerExt
import app.network.api.ApiClientFactory
import app.network.api2.ApiRequests.ApiCallback
import app.ui.helper.KnoxLogger
import app.ui.helper.SsoAgentManager
import app.ui.toast.ToastHelper
import app.media.files.DateUtils
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.device.identity.DriveHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date
import kotlin.coroutines.CoroutineContext

/**
 * 로그인 화면의 공통 기능을 제공하는 클래스
 */
abstract class BaseLoginActivity : BaseActivity(), CoroutineScope, PasscodeMarker, PasscodeMarkerExt, NetworkResultListener<AppData> {
  // 현재 도메인 데이터 (회사 목록)
  lateinit var itemDomainData: ArrayList<String>
  // 로그인 실패 카운트
  var loginFailCount: Int = 0
  // 하단 시트 다이얼로그
  var sheetDialog: BottomSheetDialog? = null;
  // 알림 다이얼로그
  var alertDialog: BottomSheetDialog? = null;
  // 테넌트 아이디
  var tenantId: String? = ""
  // 테넌트 정보
  var tenant: AppTenant? = null
  // 로그인 토큰
  var authToken: Token? = null
  // 테넌트 리스트
  val tenantList : ArrayList<AppTenant> = ArrayList()
  // 테넌트 어댑터
  var tenantAdapter: TenantAdapter? = null

  // 공유 저장소 및 편집기
  lateinit var mySharedPreferences: SharedPreferences
  /**
   * Both preference fields are assigned only inside saveToken, so reading either one before the
   * first saveToken throws UninitializedPropertyAccessException.
   */
  lateinit var myEditor: SharedPreferences.Editor

  // 코루틴 잡
  lateinit var job: Job

  /**
   * Used as the tag for the AppLogger warnings written in onNetworkResult.
   */
  companion object {
    // 로그 태그
    val TAG: String = BaseLoginActivity::class.java.simpleName
  }

  /**
   * 현재 코루틴 컨텍스트 반환
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main


  /**
   * 로그인 오류 알림 콜백
   */
  var showAlertCallback: TextInputListener = object : TextInputListener {
    // Installed as LoginManager.errorListener in login, so error codes reported by LoginManager
    // arrive here. It hides the progress overlay and then shows a non-cancelable bottom sheet with
    // the mapped message.
    override fun onTextInput(errorCode: String) {
      val loader = findViewById<RelativeLayout>(ViewIds.progressBar)
      loader?.visibility = View.GONE
      // Codes other than the four matched below leave this empty, so the dialog body text is
      // blank.
      var errMsg = ""
      // 오류 코드 별 메시지 처리
      when {
        errorCode.equals("10004", ignoreCase = true) -> {
          errMsg = getString(R.string.user_is_locked)
        }
        errorCode.equals("10009", ignoreCase = true) -> {
          errMsg = getString(R.string.account_is_disabled)
        }
        errorCode.equals("10035", ignoreCase = true) -> {
          errMsg = getString(R.string.ESB_AUTH_SYSTEM_NOT_EXIST_USER)
        }
        errorCode.equals("10027", ignoreCase = true) -> {
          errMsg = getString(R.string.mobile_login_block_alert_meessage)
        }
      }
      
      // 알림 다이얼로그 표시
      alertDialog = BottomSheetDialog(this@BaseLoginActivity, 0)
      // Each call builds a new dialog and assigns it to alertDialog, replacing the reference to
      // any earlier one.
      alertDialog?.window?.setGravity(Gravity.BOTTOM)
      alertDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      alertDialog?.setTitle(getString(R.string.selectCompany))
      alertDialog?.setCancelable(false)
      alertDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
      // The !! throws if the dialog has no window; the width is forced to match the parent so the
      // sheet spans the screen.
      alertDialog?.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
      // Expanded state shows the whole sheet at once instead of the collapsed peek height.
      alertDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
      alertDialog?.findViewById<TextView>(ViewIds.dialogTextview)?.visibility = View.VISIBLE
      alertDialog?.findViewById<TextView>(ViewIds.dialogTextview)?.text = errMsg
      alertDialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.text = resources.getString(R.string.Ok)
      alertDialog?.findViewById<TextView>(ViewIds.dialogTitle)?.text = resources.getString(R.string.notice)
      // The negative button is relabelled as the service desk entry; tapping it runs
      // serviceDeskAction and then closes the sheet.
      alertDialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.text = resources.getString(R.string.service_desk_caps)
      alertDialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.setOnClickListener {
        serviceDeskAction.run()
        alertDialog?.dismiss()
      }
      alertDialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.setOnClickListener {
        alertDialog?.dismiss()
      }
      // The isShowing check applies only to the dialog just built, not to any earlier alertDialog.
      alertDialog?.let {
        if (!it.isShowing) {
          it.show()
        }
      }
    }
  }

  // 서비스 데스크 액션
  val serviceDeskAction = Runnable {
    // Reads the tenantId field, not the local value built in login. Only a non-empty field opens
    // the service desk fragment; an empty one shows the select-company toast.
    if (tenantId?.isNotEmpty()!!) {
      val fragment = ServiceDeskFragment()
      val bundle = Bundle()
      bundle.putString("tenantId", tenantId)
      fragment.arguments = bundle
      // The fragment is placed in the full-page frame and receives the tenant ID through its
      // arguments bundle.
      addFragment(findViewById<FrameLayout>(ViewIds.full_page_fl), R.id.full_page_fl, fragment)
    } else {
      ToastHelper.showToast(this@BaseLoginActivity, getString(R.string.please_select_company))
    }
  }

  // 로그인 재시도 액션
  val retryLoginAction = Runnable {
    // Re-reads the form fields each time it runs, so a retry uses whatever the user has typed
    // since the last attempt.
    loginWithForm()
  }

  /**
   * 앱 타입 설정 가져오기
   */
  fun fetchConfig() {
    // Runs at most until a value is stored. Once appType holds cfgVal, later calls do
    // nothing for the life of the process.
    if(BaseApplication.appType == null){
      // When there is no connection, nothing is requested; the else branch offers a retry that
      // calls fetchConfig again.
      if (isNetworkTypeConnected(0)) {
        // 앱 타입 설정 응답 콜백
        val cb = object : ResultCallback {
          // Failure only dismisses the progress dialog; appType stays null, so the next call
          // requests it again.
          override fun onFailure(t: Throwable) {
            dismissProgressDialog()
          }

          override fun onResponse(response: Any?) {
            // A null response gives a null code, which maps to UNDEFINED and ends in the error
            // toast.
            val res : ApiResponse<*>? = response as ApiResponse<*>?

            var code = res?.resultCode?.toString()

            var result = if(code != null){
                NetworkResult.fromResultCode(code)
            }else{
                NetworkResult.UNDEFINED
            }
            if (result == NetworkResult.SUCCESS) {
              // The data is expected as the LinkedTreeMap that Gson produces for an untyped JSON
              // object; any other type makes this cast throw ClassCastException.
              val tree = res!!.data as LinkedTreeMap<*, *>
              BaseApplication.appType = tree["cfgVal"] as String
            } else {
              ToastHelper.showToast(this@BaseLoginActivity, getString(R.string.something_went_wrong))
            }
          }
        }

        // 설정 API 호출
      ApiClientFactory.createApi().getAppType()?.enqueue(ApiCallback(cb))
      } else {
        // The retry lambda calls fetchConfig again, which re-checks the network before requesting.
        showNetworkErrorAlert({
          fetchConfig()
        })
      }
    }
  }

  /**
   * 로그인 버튼 비활성화
   */
  fun disableSignIn() {
    // Greys the text with the theme's disabled colour and disables the button; nothing in this
    // class re-enables it.
    findViewById<TextView>(ViewIds.signInBtn)?.setTextColor(DriveHelper.getThemeColor(this,R.attr.button_text_color_disable,"default"))
    findViewById<TextView>(ViewIds.signInBtn)?.setEnabled(false)
  }

  /**
   * 도메인 드롭다운 열기
   */
  fun openDomainDropdown(){
    // Only swaps the arrow drawable; unlike closeDomainDropdown, this call does not tolerate a
    // missing domainTextView.
    findViewById<TextView>(ViewIds.domainTextView).setBackground(resources.getDrawable(R.drawable.ic_arrow_dropdown_open,theme))
  }

  /**
   * 도메인 드롭다운 닫기
   */
  fun closeDomainDropdown(){
    findViewById<TextView>(ViewIds.domainTextView)?.setBackground(resources.getDrawable(R.drawable.ic_arrow_dropdown_close,theme))
  }

  /**
   * 디바이스 제한 액션 가져오기
   * @return 실행할 Runnable
   */
  abstract fun getDeviceLimitAction() : Runnable

  /**
   * 도메인 아이템 데이터 반환
   * @return 도메인 아이템 데이터의 ArrayList
   */
  fun getDomainItems():ArrayList<String>{
    // Throws UninitializedPropertyAccessException if itemDomainData has not been assigned yet.
    return itemDomainData
  }

  /**
   * 로그인 폼으로 로그인
   */
  fun loginWithForm() {
    if (isNetworkTypeConnected(0)) {
      val domainEditText = findViewById<EditText>(ViewIds.inputDomainEdittext)
      // A hidden free-text domain field means the domain comes from the spinner; otherwise the
      // typed domain is used.
      if (domainEditText!!.visibility != View.VISIBLE) {
        val idText = findViewById<EditText>(ViewIds.idInputEditTextView)?.text.toString() + findViewById<TextView>(ViewIds.atrateTextView).text + findViewById<Spinner>(ViewIds.domainSpinner).selectedItem
        val pwd = findViewById<EditText>(ViewIds.pwdInputEditTextView)?.text.toString()
        login(idText, pwd)
      } else {
        val idText = findViewById<EditText>(ViewIds.idInputEditTextView)?.text.toString() + findViewById<TextView>(ViewIds.atrateTextView).text + domainEditText.text
        val pwd = findViewById<EditText>(ViewIds.pwdInputEditTextView)?.text.toString()
        login(idText, pwd)
      }
    } else {
      showNetworkErrorAlert({
        loginWithForm()
      })
    }
  }

  /**
   * 앱 삭제 확인
   */
  fun confirmUninstall() {
    // Action 1001 is the confirm action, the same code CallbackListener treats as confirm; every
    // other action leaves the app installed.
    showAlertDialog(null, getString(R.string.app_delete_noti), null, null, object :
      ActionHandler {
      override fun performAction(actionType: Int) {
        when (actionType) {
          1001 -> {
            // 실제 삭제 수행
            uninstallApp()
          }
        }
      }
    })
  }

  /**
   * 앱 삭제 화면 호출
   */
  private fun uninstallApp() {
    val packageUri = Uri.parse("package:com.lansabex.brity.esns")
    val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri)
    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
    // onActivityResult in this class reacts only to request code 1001, so the result for code 151
    // is handled only by super.
    startActivityForResult(intent, 151)
  }

  /**
   * 로그인 수행
   * @param loginId 사용자 ID
   * @param password 비밀번호
   */
  fun login(loginId: String, password: String) {
    // If either value is empty, the method returns without a message and without starting a
    // request.
    if (loginId.isNotEmpty() && password.isNotEmpty()) {
      showProgressDialog(false)
      findViewById<EditText>(ViewIds.idInputEditTextView)?.clearFocus()
      findViewById<EditText>(ViewIds.pwdInputEditTextView)?.clearFocus()
      // 로그 파일 초기화
      KnoxLogger.initLogFile(this)

      // 2단계 인증 설정 초기화
      AppPreferences.setVerified2Auth(BaseApplication.instance!!, false)
      // - LoginManager 세팅
      var loginManager = LoginManager
      // This local value shadows the tenantId field, which login leaves unchanged; a missing
      // stored tenant becomes an empty string.
      val tenantId = AppPreferences.getTenantId() ?: ""

      // Routes LoginManager error codes to the bottom-sheet alert in showAlertCallback.
      loginManager.errorListener = showAlertCallback
      loginManager.ssoLoginPending = false

      // 매 로그인 시도 전 SSO 플래그/파라미터 초기화
      LoginManager.params.remove("ssoDeviceId")
      LoginManager.params.remove("ssoTokenData")
      // 로컬 로그인 파라미터 (SSO 파라미터는 제거됨)
      LoginManager.params["id"] = loginId
      LoginManager.params["pwd"] = password
      LoginManager.params["tenantId"] = tenantId
      LoginManager.params.remove("mode")   // 일반 로그인 모드 (SSO "mode"는 제거)

      // 로그인 정보를 SessionStore에 저장
      SessionStore.setLoginInfo(loginId, password, tenantId, "", "")

      // The callback is set before onConfirm, so the result of this attempt is delivered to
      // onNetworkResult.
      LoginManager.loginCallback = this
      loginManager.onConfirm()
    }
  }

  /**
   * 액티비티 결과 처리
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // On success it opens the dashboard in a fresh task; any other result closes this screen.
    if (requestCode == 1001) {
      if (resultCode == RESULT_OK) {
        // 대시보드로 이동
        val intent = Intent(this, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // NEW_TASK together with CLEAR_TASK clears the existing task, and finishAffinity then ends
        // the activities of this affinity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("fromLogin", true)
        startActivity(intent)
        finishAffinity()
      } else {
        finish()
      }
    }
  }

  /**
   * 액티비티 생성 시 호출
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before any launch, because coroutineContext combines this Job with
    // Dispatchers.Main.
    job = Job()
  }

  /**
   * 액티비티 소멸 시 호출
   */
  override fun onDestroy() {
    super.onDestroy()

    // Cancelling the Job also cancels the coroutines started in onNetworkResult, so they do not
    // outlive the activity.
    job.cancel()
  }

  /**
   * 세션 초기화
   */
  fun clearSession() {
    // 인증 토큰 및 세션 정보 제거
    TokenHolder.logout()
    // This is the same logout and session-clear pair used by ClearSessionListener and by the
    // device-limit cancel branch.
    SessionStore.clearSession()
  }

  /**
   * 알림 표시
   */
  fun showAlert(
    message: String?,
    posButton: String?,
    negButton: String?,
    confirm: Runnable?,
    cancel: Runnable?
  ) {
    // CallbackListener runs confirm for action 1001 and cancel for 1002; a null Runnable for that
    // action does nothing.
    showAlertDialog(
      null, message, posButton, negButton,
      CallbackListener(confirm, cancel)
    )
  }

  /**
   * 토큰 저장
   * @param data 토큰 데이터
   */
  fun saveToken(data: Token) {

    // TokenHolder에 토큰 저장
  TokenHolder.setToken(data)

    // 기본 설정 업데이트
    mySharedPreferences = getSharedPreferences("MyPreferences_001", MODE_PRIVATE)
    // Marks the "common" flag as true in MyPreferences_001 after the token is stored.
    myEditor = mySharedPreferences.edit()
    myEditor.putBoolean("common", true)
    // apply updates the in-memory preferences immediately and writes to disk in the background.
    myEditor.apply()

    // 다음 리다이렉션 실행
    routeStartup()
  }

  /**
   * 단어에 색상 하이라이트 적용
   * @param text 대상 문자열
   * @param word 하이라이트할 단어
   * @return 하이라이트된 Spannable
   */
  fun highlightWord(text: String, word: String): Spannable {
    val span = SpannableString(text)
    // 빈 단어는 강조할 위치가 없음
    if (word.isEmpty()) {
      return span
    }
    // The search restarts at the end of each match, so matches never overlap. The empty-word check
    // above matters here: indexOf of an empty word returns i itself, so i would never advance.
    var i = 0
    // Example: text "abcab" with word "ab" finds 0 then 3, giving spans [0,2) and [3,5); searching
    // from 5 returns -1 and the loop stops.
    while (text.indexOf(word, i) >= 0) {
      val start = text.indexOf(word, i)
      val end = start + word.length
      span.setSpan(
        ForegroundColorSpan(
          DriveHelper.getThemeColor(
          this,
          R.attr.body_text_title_color,
          "default")),
        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      i = end
    }
    return span
  }


  /**
   * 네트워크 결과 처리
   * @param response 네트워크 모델
   */
  @SuppressLint("StringFormatInvalid")
  override fun onNetworkResult(response: NetworkModel<AppData>) {
    // Hides any earlier error first, so only the current result's message is visible.
    findViewById<TextView>(ViewIds.tvError)?.visibility = View.GONE
    
    // 결과 코드로부터 네트워크 결과 타입 결정
    var result: NetworkResult = NetworkResult.fromResultCode(response.resultCode)

    when (result) {
      NetworkResult.SUCCESS -> {
        // Any successful login resets the local failure counter.
        loginFailCount = 0
        // Both coroutines run on the main dispatcher under this activity's Job.
        launch { LoginDataCoroutine(this@BaseLoginActivity)}
        launch { StartupCoroutine() }
        Log.e("final response is", "resultCode=" + response.resultCode)
        val token = response.data as Token
        // Two-factor verification is offered only when the SSO agent is not connected and the
        // token carries extraLogin data. In that case the token is kept in authToken and is not
        // saved.
        if( !SsoAgentManager.isAgentConnected() && token.auth.extraLogin != null ) {
          // two-factor: the token is held back until the code is verified (TwoFactorVerificationFragment)
          authToken = token
          val extra = token.auth.extraLogin!!
          val fragment = TwoFactorAuthOptionFragment()
          fragment.arguments = Bundle().apply {
            // takeIf passes the mail target only when the knoxmail flag is true, otherwise null;
            // the phone target follows the sms flag the same way.
            putString("knoxmail", extra.mailTarget.takeIf { extra.knoxmail })
            putString("phone", extra.smsTarget.takeIf { extra.sms })
          }
          addFragment(findViewById<FrameLayout>(ViewIds.full_page_fl), R.id.full_page_fl, fragment)
        } else {
          // Stores the token, sets the preference flag and starts routing onward.
          saveToken(token)
        }
      }
      NetworkResult.APP_UPDATE_AVAILABLE -> {
        // 업데이트 안내 팝업 표시
        showAppUpdateDialog(this)
      }

      // Action 1001 runs the subclass's device-limit action; action 1002 logs out and clears the
      // session.
      NetworkResult.EXCEED_ALLOWED_DEVICE_COUNT -> {
        // 최대 등록 가능한 단말 수 초과
        showAlertDialog(
          null,
          getString(R.string.device_count_exceed_message),
          null,
          getString(R.string.cancel),
          object :
            ActionHandler {
            override fun performAction(actionType: Int) {
              when (actionType) {
                1001 -> {
                  getDeviceLimitAction().run()
                }
                1002 -> {
                  // Token 삭제
                  TokenHolder.logout()
                  SessionStore.clearSession()
                }
              }
            }
          })
      }


      // When the user confirms with OK, ClearSessionListener logs out and clears the session.
      NetworkResult.REQUIRE_NEW_TERMS_OF_AGREE -> {
        showAlertDialog(
          null, getString(R.string.new_terms_agree),
          getString(R.string.Ok), null,
          ClearSessionListener())
      }

      NetworkResult.EXTERNAL_ENVIRONMENT_ACCESS_DENIED -> {
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        findViewById<TextView>(ViewIds.tvError)?.setText(resources.getString(R.string.external_environment_access_devied))
      }
      NetworkResult.REQUIRE_SET_NEW_PASSWORD -> {
        findViewById<TextView>(ViewIds.tvError)?.setText(resources.getString(R.string.terms_and_condition_agreement_pending_message))
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
      }
      NetworkResult.AUTH_USER_EXPIRED_DATE -> {
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        val format: String = getString(R.string.user_use_terms_expired_ext)
        // The data is read as a JSON object, and accessExpirationTime is used as epoch
        // milliseconds for Date.
        val time: Long = (response.data as JsonElement).asJsonObject["accessExpirationTime"].asLong
        val expiredDate: String =
          DateUtils.formatDate("yyyy-MM-dd HH:mm", Date(time))
        val message = String.format(format, *arrayOf(expiredDate))
        findViewById<TextView>(ViewIds.tvError)?.setText(message)
      }
      NetworkResult.AUTH_USER_DATE_EXTEND_PROCESSING -> {
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        val format: String = getString(R.string.user_grant_approval_processing)
        // The format is applied without arguments, so the string is used as it is apart from
        // format escapes.
        val message = String.format(format)
        findViewById<TextView>(ViewIds.tvError)?.setText(message)
      }
      NetworkResult.NON_EXIST_ID -> {
        findViewById<TextView>(ViewIds.tvError)?.text = resources.getString(R.string.txt_unregistered_id)
        findViewById<TextView>(ViewIds.tvError)?.visibility = View.VISIBLE
        disableSignIn()
        findViewById<EditText>(ViewIds.idInputEditTextView)?.requestFocus()
      }
      // Invalid password or ID shows the same unregistered-ID text as NON_EXIST_ID, disables
      // sign-in and moves focus to the ID field.
      NetworkResult.AUTH_USER_INVALID_PW,
      NetworkResult.AUTH_USER_INVALID_ID
          -> {
        findViewById<TextView>(ViewIds.tvError)?.text = resources.getString(R.string.txt_unregistered_id)
        findViewById<TextView>(ViewIds.tvError)?.visibility = View.VISIBLE
        disableSignIn()
        findViewById<EditText>(ViewIds.idInputEditTextView)?.requestFocus()
      }
      NetworkResult.UNDEFINED -> {
        AppLogger.warn(TAG, "[WARN] result : " + result.name)
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        findViewById<TextView>(ViewIds.tvError)?.setText(resources.getString(R.string.an_unexpected_error_occur))
      }
      NetworkResult.ACCOUNT_LOCKED -> {
        findViewById<TextView>(ViewIds.tvError)?.text = resources.getString(R.string.user_is_locked)
        findViewById<TextView>(ViewIds.tvError)?.visibility = View.VISIBLE
      }
      NetworkResult.UNAUTHORIZED_DISABLE_STATUS -> {
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        findViewById<TextView>(ViewIds.tvError)?.setText(resources.getString(R.string.account_is_disabled))
      }
      NetworkResult.AUTH_LONG_TERM_NOT_USE_USER -> {
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        findViewById<TextView>(ViewIds.tvError)?.setText(resources.getString(R.string.service_not_use_locked))
      }
      NetworkResult.AUTH_USER_LOGIN_ATTEMPT_EXCESS -> {
        findViewById<TextView>(ViewIds.tvError)?.text = resources.getString(R.string.user_is_locked)
        findViewById<TextView>(ViewIds.tvError)?.visibility = View.VISIBLE
      }
      // The retry alert resubmits the form through loginWithForm, which re-checks the network
      // first.
      NetworkResult.NETWORK_ERROR -> {
        // Shows the retry alert; the form is resubmitted only when the user chooses to retry.
        showNetworkErrorAlert({
          loginWithForm()
        })
      }
      NetworkResult.AUTH_USER_NONMATCH_PW -> {
        // The local counter is incremented, but the message below shows the server's userFailCnt
        // instead.
        loginFailCount++
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        val format: String = resources.getString(R.string.txt_invalid_password)
        val maxFailCount =
          (response.data as Token).maxLoginFailCount
        // Example: userFailCnt 2 and maxLoginFailCount 5 give the formatted text with 5 followed
        // by "(2/5)".
        findViewById<TextView>(ViewIds.tvError)?.setText(
          "${String.format(format, maxFailCount)}(${(response.data as Token).userFailCnt}/${(response.data as Token).maxLoginFailCount})"
        )
      }
      else -> {
        // The server message is shown when it is non-blank; otherwise the generic unexpected-error
        // text is used.
        AppLogger.warn(TAG, "[WARN] result : " + result.name)
        findViewById<TextView>(ViewIds.tvError)?.setVisibility(View.VISIBLE)
        val message: String? = if (response.message.isNullOrBlank()) {
          getString(R.string.an_unexpected_error_occur)
        } else {
          response.message
        }
        findViewById<TextView>(ViewIds.tvError)?.setText(message)
      }
    }

    // Runs after every branch, including success and the two-factor hand-off.
    dismissProgressDialog()
  }
}
