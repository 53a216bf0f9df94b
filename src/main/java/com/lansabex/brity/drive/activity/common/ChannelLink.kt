/*
 * Entry activity for links from other apps: onStart picks linkType from the calling package,
 * rejects unknown callers unless the link uses the squareformysingle scheme, then starts a token
 * login. loginCallback receives the result. Credential errors send the user to the intro screen,
 * and other failures end with a permission-denied result. On success a view intent with a path is
 * parsed through RConst.PatternHolder.emptyPattern into a new intent, while other intents are
 * forwarded inside this app. Each path ends in finish(), and RESULT_FIRST_USER (1) or
 * RESULT_FIRST_USER + 2 (3) reports failures to the caller.
 */
package com.lansabex.brity.drive.activity.common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.text.TextUtils
import app.auth.LoginManager
import e.g.a.a.g.callback.NetworkResultListener
import e.g.a.a.g.passcode.PasscodeMarker
import app.upload.progress.AppLogger
import app.ui.helper.IdleThread
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.helper.listener.ChannelLinkType
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult

class ChannelLink : BaseActivity(), PasscodeMarker {

    companion object {
        private const val TAG = "ChannelLink"
    }

    /**
     * The intro activity is targeted by an explicit package and class name. The task is cleared,
     * and this activity finishes.
     */
    fun navigateToIntro() {
        val intent = Intent()
            .setClassName(
                "com.lansabex.brity.drive",
                BaseIntroActivity::class.java.name
            )

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Set in onStart from the caller's package prefix, and UNKNOWN until then or when no prefix
     * matches.
     */
    var linkType = ChannelLinkType.UNKNOWN

    /**
     * Returns RESULT_FIRST_USER (1) to the caller after the toast.
     */
    fun showPermissionDenied() {
        ToastHelper.showToast(this, getString(R.string.do_not_have_permission))
        setResult(RESULT_FIRST_USER)
        finish()

    }

    override fun onStart() {
        super.onStart()
        // callingPackage is null unless the activity was started for a result, so the browser's
        // application-id extra is used as a fallback. This local value shadows the property.
        val callingPackage = if (callingPackage == null) intent.getStringExtra("com.android.browser.application_id") else callingPackage

        // The first ChannelLinkType in declaration order whose non-null value is a prefix wins.
        // For example, a value "com.x" matches the package "com.x.app". A null or empty package
        // gives UNKNOWN.
        val type = callingPackage?.run {
            if (isNotEmpty()) {
                for (type in ChannelLinkType.values()) {
                    val value = type.value
                    if (value != null && startsWith(value)) return@run type
                }
            }
            return@run ChannelLinkType.UNKNOWN
        } ?: ChannelLinkType.UNKNOWN

        val isUnknown = (type == ChannelLinkType.UNKNOWN)
        linkType = type
        // The scheme test here is case-sensitive, while the check in the callback ignores case.
        val valid = !isUnknown || (intent.data?.scheme.let { it != null && it == "squareformysingle" })
        if (!valid) {
            showPermissionDenied()
            return
        } else {
            AppLogger.info(TAG, "skipped signature checking for ${linkType.name}")
        }

        showProgressDialog()
        // also returns LoginManager itself, so tokenLoginDone is set to true before login runs
        // with loginCallback.
        LoginManager.also { it.tokenLoginDone = true }.login(loginCallback)
    }

    /**
     * Created when the activity is built, so both onStart and the FORCE_RE_LOGIN retry can pass
     * this same instance.
     */
    val loginCallback = object : NetworkResultListener<AppData> {
        override fun onNetworkResult(networkModel: NetworkModel<AppData>) {
            val networkResult = NetworkResult.fromResultCode(networkModel.resultCode)
            AppLogger.info(TAG, "callback result : ${networkResult.name}")

            when (networkResult) {
                NetworkResult.AUTH_USER_INVALID_PW, NetworkResult.INVALID_LOGIN_INFO, NetworkResult.NON_EXIST_ID -> {
                    AppLogger.warn(TAG, "Login ID / PW are not valid. Move to LoginActivity")

                    ToastHelper.showToast(baseContext, getString(R.string.user_does_not_exists))
                    navigateToIntro()
                }

                NetworkResult.SUCCESS -> {
                    // A Thread can be started only once, so checking for state NEW keeps a
                    // repeated successful login from throwing IllegalThreadStateException.
                    if (IdleThread.state == Thread.State.NEW) IdleThread.start()

                    // true means this block already handled the intent, either by forwarding it or
                    // by finishing. false leaves it to the channel-link forwarding below. Every
                    // exception path also ends as true.
                    var isDeepLink = intent.let {
                        try {
                            if (it.action == Intent.ACTION_VIEW && it.data != null){
                                // With the squareformysingle scheme only the channel link is handled.
                                val newIntent = Intent()

                                val uri = it.data ?: return@let false
                                // Links with this scheme, in any case, skip deep-link parsing and
                                // are forwarded as channel links.
                                if (uri.scheme.equals("squareformysingle", true)) return@let false

                                // The URI fragment is used when the path is empty. For example, a
                                // link with an empty path and "#/x/y" parses "/x/y".
                                val path: String? = when (!TextUtils.isEmpty(uri.path)) {
                                    true -> uri.path
                                    else -> uri.fragment
                                }

                                if (TextUtils.isEmpty(path)){
                                    AppLogger.info(TAG, "No DeepLink Request : No Path")
                                    navigateToIntro()
                                    return@let true
                                }

                                // Group 1 becomes the category, group 2 the object id and group 3
                                // the link. Only the first match is used.
                                val matcher = RConst.PatternHolder.emptyPattern.matcher(path!!)
                                if (!matcher.find()) {
                                    AppLogger.info(TAG, "No DeepLink Request : Wrong Path")
                                    setResult(RESULT_FIRST_USER + 2)
                                    finish()
                                    return@let true
                                }

                                val category = matcher.group(1)
                                val objectId = matcher.group(2)
                                // Group 3 is not checked, so LINK_URL may be null.
                                val link = matcher.group(3)
                                    if (TextUtils.isEmpty(category) || TextUtils.isEmpty(objectId)) {
                                        AppLogger.info(TAG, "No DeepLink Request : Wrong Detail Path")
                                        setResult(RESULT_FIRST_USER + 2)
                                        finish()
                                        return@let true
                                    }

                                AppLogger.debug(TAG, "DeepLink : $category, $objectId, $link")

                                when {
                                    category == "link" -> {
                                        AppLogger.debug(TAG, "알림메일 - 파일뷰어")
                                        // This intent has only an action and no component, so it
                                        // resolves implicitly. If no activity matches, the
                                        // ActivityNotFoundException catch handles it.
                                        newIntent.action = "com.lansabex.brity.action.FILE_VIEWER"
                                        newIntent.putExtra("objtId", objectId)
                                        newIntent.putExtra("LINK_URL", link)
                                    }

                                    // Comparing sets ignores order, so category "popup" with id
                                    // "approveReq" and category "approveReq" with id "popup" both
                                    // match. The approve and reject branches build the same
                                    // dashboard intent for the RequestReceived tab.
                                    setOf(category, objectId) == setOf("popup", "approveReq") -> {
                                        AppLogger.debug(TAG, "알림메일 - 파일권한 요청승인")
                                        newIntent.setClassName(
                                            "com.lansabex.brity.drive",
                                            "com.lansabex.brity.drive.activity.home.DashboardActivity"
                                        );
                                        newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                                        val tabName = "RequestReceived"
                                        newIntent.putExtra("moveTarget", tabName)
                                        newIntent.putExtra("entryPoint", tabName)
                                    }

                                    setOf(category, objectId) == setOf("popup", "rejectReq") -> {
                                        AppLogger.debug(TAG, "알림메일 - 파일권한 요청거절")
                                        newIntent.setClassName("com.lansabex.brity.drive", "com.lansabex.brity.drive.activity.home.DashboardActivity")
                                        newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                                        val tabName = "RequestReceived"
                                        newIntent.putExtra("moveTarget", tabName)
                                        newIntent.putExtra("entryPoint", tabName)
                                    }

                                    else -> {
                                        AppLogger.debug(TAG, "알림메일 - 기타 : [$path]")
                                        ToastHelper.showToast(this@ChannelLink, getString(R.string.channellink_no_service))
                                        // Reports RESULT_FIRST_USER + 2, which is 3, the same code
                                        // as the bad-path cases.
                                        setResult(RESULT_FIRST_USER + 2)
                                        finish()
                                        return@let true
                                    }
                                }

                                // The original extras are copied onto the new intent, so they
                                // travel with it to the target.
                                intent.extras?.also { newIntent.putExtras(it) }

                                // Change Activity
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                                startActivity(newIntent)
                                finish()
                                return@let true
                            }
                            AppLogger.info(TAG, "No DeepLink")
                            return@let false
                        } catch (e: ActivityNotFoundException) {
                            AppLogger.warn(TAG, "ActivityNotFoundException")
                            setResult(RESULT_FIRST_USER + 2)
                            finish()
                        } catch (e: Exception) {
                            AppLogger.warn(TAG, "Exception")
                            setResult(RESULT_FIRST_USER + 2)
                            finish()
                        }

                        return@let true
                    }

                    when {
                        isDeepLink -> AppLogger.debug(TAG, "DeepLink")
                        else -> {
                            AppLogger.debug(TAG, "CHANNEL_LINK")
                            // Assigning flags replaces any flags already set. Clearing the
                            // component and the selector and then setting this app's package makes
                            // the same action and data resolve again, limited to this application.
                            intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                            intent.component = null
                            intent.selector = null
                            intent.setPackage(packageName)
                            startActivity(intent)
                            finish()
                        }
                    }
                }

                NetworkResult.FORCE_RE_LOGIN -> {
                    AppLogger.error(TAG, "Login session expired.. force logging in...")
                    // Logs in again with this same listener, so the new result comes back through
                    // onNetworkResult.
                    LoginManager.also { it.tokenLoginDone = true }.login(this)
                }

                else -> {
                    // Any other result, network errors included, is logged with its name and code
                    // and ends as permission denied.
                    AppLogger.error(TAG, "[API] NETWORK_ERROR : ${networkResult.name}, CodeValue : ${networkResult.codeValue}")
                    showPermissionDenied()
                }
            }
        }
    }
}
