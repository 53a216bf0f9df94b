/*
 * Finds which permissions of the set for the running API level are not yet granted and reports
 * them through the shared permissionListener. An empty result calls onSelectionClear, and any
 * missing ones go to onSelectionChanged as a list. permissionListener must be set before
 * checkPermissions is called. Otherwise the call only logs and returns. Checks use the application
 * context, so no Activity is needed here.
 */
package app.ui.helper

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import e.g.a.a.g.selection.SelectionListener
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.app.BaseApplication

object PermissionChecker {

    private val TAG = PermissionChecker::class.java.simpleName

    var permissionListener: SelectionListener? = null

    /**
     * Set used below API 33.
     */
    var essentialPermissions: Array<String> = arrayOf(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE)

    /**
     * Set used on API 33 and above. It drops storage write and adds media read and notification
     * permissions.
     */
    var essentialPermissionsApi33 : Array<String> = arrayOf(
            android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.POST_NOTIFICATIONS)

    fun checkPermissions() {
        // Both arrays start non-empty, so this returns early only if a caller replaced the chosen
        // array with an empty one.
        if (getRequiredPermissions().isEmpty()) {
            AppLogger.debug(TAG, "essentialPermissions list is null, " + "must be set essentialPermissions list before calling this method")
            return
        }
        if (permissionListener == null) {
            AppLogger.debug(TAG, "permissions listener is null, " + "must be set permissionListener before calling this method")
            return
        }

        // get permission which is not allowed
        val notAllowedPermissions = arrayListOf<String>()
        for (permission in getRequiredPermissions()) {
            // Each permission is checked separately, and denied ones keep the array's order in the
            // result.
            if (ContextCompat.checkSelfPermission(BaseApplication.instance, permission)
                    != PackageManager.PERMISSION_GRANTED) { // not allowed.
                notAllowedPermissions.add(permission)
            }
        }
        if (notAllowedPermissions.isEmpty()) {
            permissionListener?.onSelectionClear()
        } else {
            permissionListener?.onSelectionChanged(notAllowedPermissions)
        }
    }

    fun getRequiredPermissions() : Array<String> {
        // API 33 is Android 13, where the media and notification permissions apply.
        return if ( Build.VERSION.SDK_INT >= 33) essentialPermissionsApi33 else essentialPermissions
    }

}
