/*
 * Runs the app's sign-in. login() either reuses a cached token, starts a credential or SSO login,
 * or waits until the session store finishes its first load. Credential logins fill the shared
 * params map and call onConfirm, which fetches app-init info. On success AppInitCallback stores
 * the encryption uid and key and calls requestTokenLogin, which adds device and language data,
 * AES-encrypts the JSON of params and requests a token. TokenCallback saves the token and reports
 * through loginCallback. All of this state sits on one object, so each new attempt overwrites what
 * the last one left.
 */
package app.auth

import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import app.device.identity.capitalize
import app.device.identity.persistentUuid
import app.device.identity.restartApp
import app.network.api.ApiClientFactory
import app.network.api2.ApiRequests
import app.network.api2.ApiRequests.ApiCallback
import app.push.registration.PushRegistrar
import app.security.storage.AppPreferences
import app.security.storage.CipherUtil
import app.ui.helper.SsoAgentManager
import app.upload.progress.AppLogger
import com.google.android.gms.common.util.Hex
import com.google.gson.Gson
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.data.common.AppInitInfo
import com.lansabex.brity.drive.data.common.Device
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.NetworkResultListener
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.input.TextInputListener
import java.util.Locale
import java.util.Observable
import java.util.Observer

object LoginManager {
    /**
     * Returns the singleton itself, so callers can use either LoginManager.instance or
     * LoginManager directly.
     */
    val instance: LoginManager get() = this


    /**
     * Receives the result of the current attempt. It is read by AppInitCallback, TokenCallback,
     * UpdateCheckCallback and notifyFailure, and is replaced only once login() gets past the
     * first-load wait.
     */
    var loginCallback: NetworkResultListener<AppData>? = null
    /**
     * Set on every requestLogin call (null when omitted); its onCancel is called after a token has
     * been stored successfully.
     */
    private var loginListener: ActionCallback? = null
    /**
     * Gets the text codes "10035" or "10027" when the token response reports the matching auth
     * failure.
     */
    var errorListener: TextInputListener? = null

    /**
     * Both are copied from the app-init response. The uid is sent with the token request and the
     * key encrypts the login data; each becomes "" when absent.
     */
    private var encryptionUid: String? = null
    private var encryptionKey: String? = null
    /**
     * True while params carry SSO fields. requestLogin clears those fields, and requestTokenLogin
     * uses the flag to skip the empty-password check.
     */
    var ssoLoginPending: Boolean = false
    /**
     * Only reset to false here. While it is false, the cached-token path checks the passcode lock
     * before the update check.
     */
    var tokenLoginDone = false

    /**
     * The token request body, built up over several calls. Keys stay between attempts unless a
     * step removes them: SSO removes "pwd", and requestLogin removes the SSO keys and "mode".
     */
    var params: MutableMap<String, Any?> = HashMap()

    /**
     * Chooses the login path. The cached-token path ends in UpdateCheckCallback; the other paths
     * go through requestLogin, the activity's startup routing, loginWithSso or onCancel.
     */
    fun login(loginCallback: NetworkResultListener<AppData>) {


        val currentActivity =
            BaseApplication.currentActivity

        var cachedToken: Token? = null
        // The stored token is read only when no SSO agent is connected and an activity exists;
        // otherwise cachedToken stays null and the expired-token branch runs.
        if ((!SsoAgentManager.isAgentConnected() && currentActivity != null)) {

            cachedToken =
                AppPreferences.getToken(
                    currentActivity
                )
            if (cachedToken != null) {

                TokenHolder.setToken(cachedToken)
            }

        }


        // While the session store is still on first load, login is retried by the observer with
        // the same callback, and loginCallback is left untouched until then.
        if (SessionStore.firstLoad) {
            SessionStore.registerObserver(
                SsoLoginObserver(
                    loginCallback
                )
            )
            return
        }
        this.loginCallback = loginCallback
        // Both conditions must hold: a token that is not expired but was not read from storage
        // here still takes the else branch.
        if (!TokenHolder.tokenExpired && cachedToken != null) {
            // token not expired
            AppLogger.verbose(
                "LoginManager",
                "token cache exists... login with token"
            )

            if (!tokenLoginDone) {
                val passCodeManager =
                    PassCodeManager.instance
                // When the passcode lock is due, SUCCESS is reported at once and no update check
                // is sent.
                if (passCodeManager.shouldLock()) {
                    loginCallback.onNetworkResult(
                        NetworkModel(NetworkResult.SUCCESS)
                    )
                    return
                }
            }

            tokenLoginDone = false
            // The update-check result reaches loginCallback through UpdateCheckCallback.
            ApiRequests.checkForUpdate(UpdateCheckCallback())
        } else {
            // token expired
            if ((!SsoAgentManager.isAgentConnected() && currentActivity != null)) {
                // With no stored token, a full credential login starts; with one, the activity's
                // startup routing takes over.
                if (AppPreferences.getToken(currentActivity) == null) {
                    requestLogin()
                } else {
                    (currentActivity as BaseActivity).routeStartup()
                }
            } else if ((!TextUtils.isEmpty(
                    SessionStore.getSsoTokenData()
                ) &&
                        !TextUtils.isEmpty(SessionStore.getSsoDeviceId()))
            ) {
                // SSO login is tried only when both the SSO token data and the SSO device id are
                // non-empty.
                AppLogger.debug(
                    "LoginManager",
                    "ssoToken exists"
                )
                loginWithSso()
            } else {
                onCancel()
            }
        }
    }

    /**
     * With an SSO agent connected, a fresh token is asked of the agent; otherwise a credential
     * login starts. This is also the response to an expired SSO token.
     */
    fun onCancel() {
        if (SsoAgentManager.isAgentConnected()) {
            SsoAgentManager.requestToken()
        } else {
            requestLogin()
        }
    }

    /**
     * A one-shot observer: it unregisters itself before calling login again, so a later
     * notification cannot start a second login.
     */
    private class SsoLoginObserver(private val loginCallback: NetworkResultListener<AppData>) :
        Observer {
        override fun update(o: Observable?, arg: Any?) {
            SessionStore.unregisterObserver(this)
            login(loginCallback)
        }
    }

    @Synchronized
    fun loginWithSso() {
        ssoLoginPending = true
        val serverURL = "https://m.filebox.example"
        val domainId: String = if (serverURL.contains("kd-ext-stg")) {
            SessionStore.getId() + "@stage.vendor.example"
        } else {
            if (SessionStore.getId()!!.contains("corp.example")) {
                SessionStore.getId() + ""
            } else {
                "${SessionStore.getId()}@corp.example"
            }
        }
        params["id"] = domainId
        params["id"] = SessionStore.getId()!!
        // The SSO device id and token data are added and "pwd" is removed, so the token request
        // carries SSO data instead of a password.
        params["ssoDeviceId"] = SessionStore.getSsoDeviceId()
        params["ssoTokenData"] = SessionStore.getSsoTokenData()
        params.remove("pwd")
        val tenantName = params["id"].toString()
        // The SSO flow continues in TenantListCallback, which handles the company-name response
        // for the id.
        ApiRequests.fetchCompanyNames(
            tenantName,
            TenantListCallback()
        )
    }

    fun loginWithCredentials(id: String, pw: String) {
        // Empty input restarts the app instead of sending a request.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)) {
            restartApp()
            return
        }
        SessionStore.setCredentials(id, pw)
        requestLogin()
    }

    //login with various data stored in session/shared pref...
    fun requestLogin(
        loginListener: ActionCallback? = null
    ) {

        this.loginListener = loginListener
        // Clears SSO data left by an earlier SSO attempt so it is not sent with a password login.
        if (ssoLoginPending) { //if prev login was sso, clear it
            ssoLoginPending = false
            params.remove("ssoDeviceId")
            params.remove("ssoTokenData")
        }
        params["id"] = SessionStore.getId()
        params["pwd"] = SessionStore.getPwd()
        params["tenantId"] = AppPreferences.getTenantId()
        // Removing "mode" stops a two-factor flag from an earlier attempt carrying over.
        params.remove("mode")
        onConfirm()
    }

    fun onConfirm() {
        // With no network, a NetworkModel with its default result code is reported and no request
        // is made.
        if (ApiClientFactory.isNetworkAvailable(0)) {
            val resultCallback: ResultCallback = AppInitCallback()
            ApiClientFactory.createApi()
                .getAppInitInfo(
                    "202",
                    getAppVersionName()
                )
                .enqueue(
                    ApiCallback(resultCallback)
                )
        } else {
            val model = NetworkModel<AppData>()
            model.resultCode = model.resultCode
            loginCallback?.onNetworkResult(model)
        }
    }

    private fun requestTokenLogin(needOtp: Boolean) {
        // && binds tighter than ||. An empty id always fails. An empty password fails only when no
        // SSO login is pending and the token is expired.
        if (SessionStore.getId()
                .isNullOrEmpty() || SessionStore.getPwd().isNullOrEmpty() && !ssoLoginPending &&
            TokenHolder.tokenExpired
        ) {
            loginCallback?.onNetworkResult(
                NetworkModel(NetworkResult.INVALID_LOGIN_INFO)
            )
            return
        }
        // params is empty only if nothing filled it earlier; it is then rebuilt from SessionStore,
        // SSO fields included.
        if (params.isEmpty()) {
            val token = HashMap<String, Any?>()
            token["id"] = SessionStore.getId()
            token["pwd"] = SessionStore.getPwd()
            token["tenantId"] = SessionStore.prefs.tenantId
            token["ssoDeviceId"] = SessionStore.getSsoDeviceId()
            token["ssoTokenData"] = SessionStore.getSsoTokenData()
            params = token
        }
        if (ApiClientFactory.isNetworkAvailable(0)) {
            var encKey = encryptionKey
            var encUid = encryptionUid

            // Missing encryption values become "" so the calls below get non-null strings.
            if (encKey == null) {
                encKey = ""
            }
            if (encUid == null) {
                encUid = ""
            }
            val pw = SessionStore.getPwd()
            // The password is captured now and written to prefs only if the token request
            // succeeds.
            val tokenCallback: ResultCallback = TokenCallback(pw)
            if (!SsoAgentManager.isAgentConnected()) {
                // "mode" is set only with needOtp and no SSO agent; AppInitCallback always passes
                // false.
                if (needOtp) {
                    params["mode"] = "twofactor"
                }
            }

            // Send device info
            params["applicationType"] = "202"
            val device =
                Device()
            val manufacturer = Build.MANUFACTURER
            val deviceName = Build.DEVICE
            // Case-sensitive check. For MANUFACTURER "Acme" and DEVICE "Acme X1", only the device
            // name is capitalized; for DEVICE "x1", the result is capitalize("Acme") + " x1".
            device.deviceNm =
                if (deviceName.startsWith(manufacturer)) capitalize(deviceName) else capitalize(
                    manufacturer
                ) + " " + deviceName
            device.devicePlatformCd = "00301"
            device.deviceModelNm = Build.MODEL
            device.deviceAppVerNm = getAppVersionName()
            // The SDK level number as text, e.g. "34", is sent in the firmware field.
            device.deviceFirmwareVerNm = Build.VERSION.SDK_INT.toString()
            device.deviceUuid = persistentUuid()
            params["device"] = device
            val language =
                Locale.getDefault().language
            // Korean and Chinese each get their own code; every other language gets "002".
            if (language == Locale.KOREAN.language) {
                params["langCd"] = "001"
            } else if (language == Locale.CHINESE.language) {
                params["langCd"] = "004"
            } else {
                params["langCd"] = "002"
            }
            params["externalEnvironment"] = true
            var encryptedData = ""
            val gson = Gson()
            // The whole map is serialized, including the Device object and any keys left from
            // earlier steps.
            val paramsStr = gson.toJson(
                params
            )
            try {
                val encrypted = CipherUtil.aesEncrypt(
                    paramsStr.toByteArray(), encKey
                )
                // NO_WRAP keeps line breaks out of the Base64 text.
                encryptedData = Base64.encode(
                    encrypted!!, Base64.NO_WRAP
                ).toString(
                    Charsets.UTF_8
                )
            } catch (e: Exception) {
                AppLogger.error("LoginManager", "Encrypt login data failed: ", e)
                notifyFailure(e.localizedMessage)
                return
            }

            val bytess: ByteArray = encryptedData.toByteArray(Charsets.UTF_8)
            // The hex is taken over the Base64 text's UTF-8 bytes, not over the raw ciphertext;
            // e.g. Base64 "QQ==" becomes "51513d3d".
            val hex = Hex.bytesToStringLowercase(bytess)
            val m = HashMap<String, String>()
            m["encryptionUid"] = encUid
            m["encryptLoginData"] = hex
            val api = ApiClientFactory.createApi()
            api.getToken(m).enqueue(
                ApiCallback(tokenCallback)
            )
        } else {
            val model = NetworkModel<AppData>()
            model.resultCode = model.resultCode
            loginCallback?.onNetworkResult(model)
        }
    }

    /**
     * Reports the fixed code "00001" with the given message. It is used for encryption errors and
     * for transport failures of the token and update requests.
     */
    internal fun notifyFailure(message: String?) {
        val model = NetworkModel<AppData>()
        model.message = message
        model.resultCode = "00001"
        loginCallback?.onNetworkResult(model)
    }

    // Version name of this app's own package, or "" when it cannot be read
    private fun getAppVersionName(): String {
        val application = BaseApplication.getAppContext()
        return try {
            val pkgName = application.packageName
            application.packageManager.getPackageInfo(pkgName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.error("e", "Could not get package name: ", e)
            ""
        }
    }

    /**
     * Handles app-init: on SUCCESS it stores the encryption values and requests the token; any
     * other result is passed on with its code and data.
     */
    private class AppInitCallback : ResultCallback {
        override fun onResponse(obj: Any?) {
            val response = obj as ApiResponse<AppInitInfo>?
            val result = NetworkResult.fromResultCode(response?.resultCode.toString())
            when (result) {
                NetworkResult.SUCCESS -> {
                    val initInfo = response?.data
                    encryptionUid = initInfo?.encryption?.uid
                    encryptionKey = initInfo?.encryption?.key
                    requestTokenLogin(
                        false
                    )
                }
                else -> {
                    val model: NetworkModel<AppData> =
                        NetworkModel()
                    model.resultCode = response?.resultCode.toString()
                    model.data = response?.data
                    loginCallback?.onNetworkResult(model)
                }
            }
        }

        override fun onFailure(t: Throwable) {
            val model: NetworkModel<AppData> =
                NetworkModel()
            // Transport failures here use the fixed code "121212", which differs from the "00001"
            // used by notifyFailure.
            model.resultCode = "121212"
            model.message = t.localizedMessage
            loginCallback?.onNetworkResult(model)
        }
    }

    /**
     * Maps the token response to one of three outcomes: a stored token, an error text code, or a
     * retry path. Most cases end with a report to loginCallback.
     */
    private class TokenCallback
    internal constructor(private val pwd: String?) : ResultCallback {
        override fun onResponse(obj: Any?) {
            val response = obj as ApiResponse<AppData>?
            val resultCode = response!!.resultCode

            when (NetworkResult.fromResultCode(resultCode.toString())) {

                // With an errorListener, "10035" is sent and nothing else; without one, control
                // falls through to the common report at the end.
                NetworkResult.ESB_AUTH_SYSTEM_NOT_EXIST_USER -> {

                    errorListener?.let {
                        it.onTextInput("10035")
                        return
                    }
                }

                NetworkResult.AUTH_MOBILE_LOGIN_BLOCK -> {
                    // Sends "10027" and still reaches the common report below.
                    errorListener?.onTextInput("10027")
                }

                NetworkResult.AUTH_SSO_TOKEN_EXPIRED -> {
                    // An expired SSO token retries through onCancel without reporting to
                    // loginCallback.
                    onCancel()
                    return
                }

                NetworkResult.AUTH_SSO_SERVER_ERROR -> {
                    //skip password
                    requestLogin()
                    return
                }


                // Saves the password, token JSON, ids and device id to prefs, then stores the
                // token in AppPreferences and tells loginListener.
                NetworkResult.SUCCESS -> {

                    val token = response.data as Token?
                    AppLogger.info(
                        "LoginManager",
                        "get token success"
                    )
                    TokenHolder.setToken(token)
                    SessionStore.prefs.pwd = pwd
                    // Read back from TokenHolder rather than from token, so setToken must come
                    // first.
                    val newToken: Token = TokenHolder.token!!
                    SessionStore.prefs.token = Gson().toJson(newToken)
                    SessionStore.prefs.id = newToken.user.userLoginId
                    SessionStore.prefs.sessionUserId = newToken.user.userId
                    SessionStore.prefs.deviceId = newToken.device?.deviceId
                    SessionStore.savePreferences(true)
                    PushRegistrar.isRegistered()
                    AppPreferences.saveToken(
                        BaseApplication.getAppContext(),
                        TokenHolder.token
                    )
                    loginListener?.onCancel()

                    // A case-insensitive "Abnormal" status is reported and returns early. Two
                    // known status codes replace the result code; any other status keeps the
                    // server's code.
                    if (token?.auth?.status.equals("Abnormal", ignoreCase = true)) {
                        val model: NetworkModel<AppData> =
                            NetworkModel()
                        if (token?.auth?.statusCode == NetworkResult.EXCEED_ALLOWED_DEVICE_COUNT.codeValue) {
                            model.resultCode = token!!.auth!!.statusCode.toString()
                        } else if (token?.auth?.statusCode == NetworkResult.REQUIRE_NEW_TERMS_OF_AGREE.codeValue) {
                            model.resultCode = token!!.auth!!.statusCode.toString()
                        } else {
                            model.resultCode = resultCode.toString()
                        }
                        // The model is built but sent only when a loginCallback is set.
                        loginCallback?.let { callback ->
                            model.data = response.data
                            model.message = response.message
                            callback.onNetworkResult(model)
                        }
                        return
                    }
                }
                else -> {
                    AppLogger.error(
                        "LoginManager",
                        "get token failed for reason : ${response.message}"
                    )
                    val model: NetworkModel<AppData> =
                        NetworkModel()
                    loginCallback?.let { callback ->
                        model.data = response.data
                        model.resultCode = resultCode.toString()
                        callback.onNetworkResult(model)
                    }
                    return
                }
            }
            // The common report for a normal success and for the cases above that do not return.
            val model: NetworkModel<AppData> = NetworkModel()
            model.resultCode = resultCode.toString()
            model.data = response.data
            loginCallback?.onNetworkResult(model)
        }

        override fun onFailure(t: Throwable) {
            AppLogger.error(
                "LoginManager",
                "Get Token Error: ${t.localizedMessage}"
            )
            // Logs the error and reports it through notifyFailure.
            notifyFailure(t.localizedMessage)
        }

    }

}
