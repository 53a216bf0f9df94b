/*
 * Keeps this device's Firebase push registration in step with the app server, with stored
 * preferences as the shared state. isRegistered checks Play services and the saved token, then
 * either starts a thread to fetch a new token or sends the saved one to the server. fetchFcmToken
 * passes the token to saveRegistration, which stores it with the current version code, clears the
 * success flag and sends it on. The server callback sets that flag only on result code 200.
 * unregister clears the stored token, version code and flag, and deletes the token on its own
 * thread.
 */
package app.push.registration

import android.content.Context
import app.auth.SessionStore
import app.auth.TokenHolder
import e.g.a.a.g.callback.ResultCallback
import app.network.api.ApiClientFactory
import app.network.api2.ApiRequests.ApiCallback
import app.device.identity.persistentUuid
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.Token
import java.io.IOException

object PushRegistrar {

/**
 * Used by most log calls here; the early exit in sendRegistrationIdToServer and the two API
 * failure logs use other tags.
 */
private const val TAG = "FCMListenerService"

/**
 * Returns true only when a saved token matches the current version code and the success flag is
 * set; every other path returns false, even one that starts a registration, since isUpdate never
 * changes.
 */
fun isRegistered(): Boolean {
    val context: Context = BaseApplication.getInstance().getApplicationContext()
    var status = false
    val isUpdate = false
    var gcm_regid = ""
    val availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseApplication.getInstance())
    // Any result other than SUCCESS leaves status false; the resolvable check only picks the log
    // message.
    if (availability != ConnectionResult.SUCCESS) {
        if (GoogleApiAvailability.getInstance().isUserResolvableError(availability)) {
            AppLogger.warn(TAG, "Google play service is not installed.")
        } else {
            AppLogger.warn(TAG, "This device is not supported google play service.")
        }
    } else {
        status = true
    }

    if (status) {
        //get GCM ID from prefecneces.
        gcm_regid = AppPreferences.getMainPrefs(context).getString("grid", null) ?: ""
        if (gcm_regid.isEmpty()) {
            AppLogger.info(TAG, "Registration not found.")
            gcm_regid = ""
        } else {
            val registeredVersion = AppPreferences.getMainPrefs(context).getInt(
                "gcm_registraion_version_code",
                0
            )
            val currentVersion = BaseApplication.instance.packageManager.getPackageInfo(BaseApplication.instance.packageName, 0).versionCode
            // For example, a token saved under version code 41 is dropped once the app reports 42,
            // and a new token is fetched below.
            if (registeredVersion != currentVersion) {
                AppLogger.info(TAG, "App version changed.")
                gcm_regid = ""
            }
        }
        if (gcm_regid.isEmpty()) {
            AppLogger.debug(TAG, "requesting to register device to google service!")
            // getToken blocks and can throw IOException, so it runs off the calling thread; this
            // call returns false before the token arrives.
            Thread(Runnable { fetchFcmToken() }).start()
        } else {

            // Only the server callback sets this flag, so a saved token the server never confirmed
            // is sent again on each call.
            if (AppPreferences.getMainPrefs(context)
                    .getBoolean("gcm_registration_is_success", false)
            ) {
                AppLogger.debug(TAG, "gcm registration is already success. ingore action.")
                return true
            }
            AppLogger.debug(TAG, "requesting to register regID to CellWe server!")
            sendRegistrationIdToServer(gcm_regid)
        }
    } else {
        AppLogger.warn(TAG, "No valid Google Play Services APK found.")
    }
    return isUpdate
}

/**
 * update CellWe push server. (called in thread)
 */
fun fetchFcmToken() {
    var firebaseToken: String? = null
    // If getToken throws, nothing is saved, so the next isRegistered call finds the same state and
    // fetches again.
    try {
        firebaseToken = FirebaseInstanceId.getInstance().getToken(
            "YOUR_FCM_SENDER_ID",
            "FCM"
        )
        // saveRegistration also sends the token to the server, so this one call finishes the
        // chain.
        saveRegistration(BaseApplication.getInstance(), firebaseToken)
    } catch (ioException: IOException) {
        AppLogger.debug(TAG, "::getFireBaseToken: Error $ioException")
    }
}

/**
 * The server call needs both the device id from the held token and a tenant id; without either,
 * only the local cleanup below runs.
 */
fun unregister() {
    val tenentid = AppPreferences.getTenantId()
    var deviceId: String? = null
    val token = TokenHolder.token
    if (token != null) {
        val device = token.device
        if (device != null) {
            deviceId = device.deviceId
        }
    }
    if (deviceId != null) {
        if (tenentid != null) {
            val queryParams = HashMap<String,String?>()
            queryParams["tanantId"]=tenentid
            ApiClientFactory.createApi().deRegisterDevice(
                deviceId,
                queryParams as HashMap<String, String>
            )
                .enqueue(ApiCallback(object : ResultCallback {
                    override fun onFailure(t: Throwable) {
                        AppLogger.error("Un_Registration_Failed, ", "")
                    }

                    override fun onResponse(data: Any?) {
                        // Only a non-null response with result code 200 clears the flag; a failure
                        // is only logged.
                        val apiResponse = data as ApiResponse<Nothing>?
                        if (apiResponse != null && apiResponse.resultCode == 200) {
                            AppPreferences.setGcmRegistrationSuccess(
                                BaseApplication.getInstance(),
                                false
                            )
                        }
                    }


                }))
        }
    }
    // This cleanup does not wait for the server call or the token deletion, so the next
    // isRegistered call sees no token and fetches a new one.
    val context = BaseApplication.getInstance().getApplicationContext()
    Thread(Runnable { deleteFcmToken() }).start()
    AppPreferences.getMainPrefs(context).putString("grid", null)
    AppPreferences.getMainPrefs(context).putInt("gcm_registraion_version_code", 0)
    AppPreferences.setGcmRegistrationSuccess(context, false)
}

/**
 * Started on its own thread by unregister because deleteToken blocks; an IOException is logged and
 * not retried.
 */
fun deleteFcmToken() {
    try {
        AppLogger.warn(TAG, "unregister called")
        FirebaseInstanceId.getInstance().deleteToken(
            "YOUR_FCM_SENDER_ID",
            "FCM"
        )
        AppLogger.warn(TAG, "unregister success")
    } catch (e: IOException) {
        AppLogger.warn(TAG, "fail to unregister GCM : " + e.message)
    }
}

/**
 * stored gcm registration ID in SharedPreferences and update CellWe server.
 *
 * @param context Context
 * @param regId   gcm/fcm registration ID
 */
fun saveRegistration(context: Context, regId: String?) {
    // Logs only whether an id arrived, never the id itself.
    AppLogger.error(TAG, "Device registered, registration ID received: ${regId != null}")

    //Store RegistrationID and the current App Version
    //save to preferences
    if (regId != null) {
        AppPreferences.getMainPrefs(context).putString("grid", regId)
    }
    // Cleared first so the flag stays false until the server confirms this id.
    AppPreferences.setGcmRegistrationSuccess(context, false)
    val currentVersion = BaseApplication.instance.packageManager.getPackageInfo(BaseApplication.instance.packageName, 0).versionCode
    AppLogger.error(TAG, "Saving regId on app version code $currentVersion")
    AppPreferences.getMainPrefs(context).putInt("gcm_registraion_version_code", currentVersion)

    //update to CellWe server
    sendRegistrationIdToServer(regId)
}

/**
 * main function. send registration ID to CellWe server.
 */
fun sendRegistrationIdToServer(regId: String?) {
    // A null or empty id returns before any request, leaving stored preferences as they are.
    if (regId == null || regId.isEmpty()) {
        AppLogger.warn("AppAPIController", "regId is null. failed to register regId to CellWe server!")
        return
    }
    var token: Token? = null

    token = TokenHolder.token
    // With no held session token nothing is sent, the flag stays false, and a later isRegistered
    // call sends the saved id again.
    if (token == null) {
        return
    }
    //query params
    val queryParams = HashMap<String, String?>()
    queryParams["deviceTypCd"] = "003"
    queryParams["devicePlatformCd"] = "00301"
    queryParams["deviceUuid"] = persistentUuid()
    // The non-null assertion throws NullPointerException when no tenant id is stored.
    queryParams["tenantId"] = AppPreferences.getTenantId()!!
    queryParams["pushKeyVal"] = regId
    // Without a device id no request is made.
    if (token.device?.deviceId != null) {
        ApiClientFactory.createApi()
            .sendRegistrationId(token.device?.deviceId!!, queryParams as HashMap<String, String>)
            .enqueue(ApiCallback(object : ResultCallback {
                override fun onFailure(t: Throwable) {
                    AppLogger.error("Registration_Failed, ", "")
                }

                override fun onResponse(data: Any?) {
                    val apiResponse = data as ApiResponse<Nothing>?
                    if (apiResponse != null && apiResponse.resultCode == 200) {
                        AppPreferences.setGcmRegistrationSuccess(
                            BaseApplication.getInstance(),
                            true
                        )
                    }
                }


            }))
    }
}
}
