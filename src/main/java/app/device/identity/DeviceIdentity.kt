/*
 * Works out a device identifier and some app-wide helpers: a stable device UUID, the default
 * action policy, an app restart, and capitalization. deviceUuid tries several serial sources in
 * turn and hashes the first one it finds, and persistentUuid stores that result in preferences so
 * it is generated only once. mergeSelectionPolicy folds the permissions of the selected drive
 * items into one aggregate item, starting from defaultActionPolicy. It then enables or disables
 * the action-bar options to match.
 */
package app.device.identity

import android.os.Build
import android.provider.Settings
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.ResumeActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveOption
import com.lansabex.brity.drive.data.policy.ActionPolicy
import com.lansabex.brity.drive.data.policy.Personalization
import android.content.Intent
import java.nio.charset.StandardCharsets
import java.util.UUID

/**
 * Sources are tried in order, and the first non-null value wins. nameUUIDFromBytes gives a
 * name-based UUID, so the same serial always yields the same UUID. The random fallback differs on
 * every call.
 */
fun deviceUuid(): UUID {
    var serial: String? = null
    // The reflective read of Build.SERIAL is attempted only on SDK 28 or lower. Otherwise serial
    // stays null and the SystemProperties route runs.
    if (Build.VERSION.SDK_INT <= 28) {
        try {
            val c = Build::class.java
            val f = c.getField("SERIAL")
            serial = f[null]?.toString()
        } catch (e: Exception) {
            AppLogger.warnWithThrowable("e", "exception occurred while retrieving serial number", e)
        }
        AppLogger.info("e", "serial number : $serial")
    }
    if (serial == null) {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            // "undefined" is passed as the default value, so a missing property comes back as that
            // sentinel. The second key is queried only when the first key returns it.
            serial = get.invoke(c, "ril.serialnumber", "undefined") as String
            if ("undefined" == serial) {
                serial = get.invoke(c, "sys.serialnumber", "undefined") as String
            }
        } catch (e: Exception) {
            AppLogger.warnWithThrowable("e", "exception occurred while retrieving SAMSUNG serial number", e)
            // Setting the sentinel on failure lets the check below turn it into null, so the
            // Android ID step still runs.
            serial = "undefined"
        }
        AppLogger.info("e", "SAMSUNG serial number : $serial")
        if ("undefined" == serial) {
            serial = null
        }
    }
    if (serial == null) {
        // serial null
        val androidId = Settings.Secure.getString(
            BaseApplication.Companion.getInstance().getContentResolver(),
            Settings.Secure.ANDROID_ID
        )
        AppLogger.info("e", "androidID : $androidId")
        // This one Android ID value is treated the same as having no ID, which leads to the random
        // UUID.
        serial = if ("9774d56d682e549c" != androidId) androidId else null
    }
    if (serial != null) {
        try {
            return UUID.nameUUIDFromBytes(serial.toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            AppLogger.warn("e", "exception occurred while retrieving serial number")
        }
    }
    // This is reached when every source is null. The result is not reproducible, which is why
    // persistentUuid stores the value it gets.
    return UUID.randomUUID()
}

/**
 * There are 22 positional flags, and their meaning follows the ActionPolicy constructor order.
 * mergeSelectionPolicy starts from this object on every call and then narrows or overrides fields.
 */
fun defaultActionPolicy(): ActionPolicy {
    return ActionPolicy(
        true,
        true,
        false,
        false,
        true,
        false,
        false,
        false,
        false,
        false,
        false,
        true,
        true,
        true,
        true,
        false,
        true,
        false,
        false,
        false,
        false,
        true
    )
}

/**
 * lockPrefs is created lazily and then reused. Once "uuid" has been written, every later call
 * returns the stored string, even if deviceUuid had fallen back to a random value.
 */
fun persistentUuid(): String {
    val app = BaseApplication.Companion.getInstance()
    if (null == AppPreferences.lockPrefs) {
        AppPreferences.lockPrefs = SharedPrefs(
            app, "Pref4",
            3, true
        )
    }
    var uuid = AppPreferences.lockPrefs!!.getString("uuid", null)
    if (uuid == null) {
        uuid = deviceUuid().toString()
        AppLogger.verbose("e", "uuid generated as $uuid")
        // The preferences object is checked for null again right before the write, the same way as
        // before the read.
        if (null == AppPreferences.lockPrefs) {
            AppPreferences.lockPrefs = SharedPrefs(
                app, "Pref4",
                3, true
            )
        }
        AppPreferences.lockPrefs!!.putString("uuid", uuid)
    }
    AppLogger.verbose("e", "uuid : $uuid")
    return uuid!!
}

/**
 * NEW_TASK is needed to start an activity from the application context. CLEAR_TASK removes the
 * activities already in the task, so ResumeActivity becomes the root. The process itself is not
 * stopped here.
 */
fun restartApp() {
    AppLogger.debug("e", "Killing Process!!")
    val mStartActivity = Intent(BaseApplication.Companion.getInstance(), ResumeActivity::class.java)
    mStartActivity.putExtra("extra_key_sk", true)
    mStartActivity.addFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
    )
    BaseApplication.Companion.getInstance().startActivity(mStartActivity)
}

/**
 * Only the first character changes. For example, "abc" becomes "Abc", "Abc" is returned as is, and
 * both null and "" return "".
 */
fun capitalize(input: String?): String {
    if (input == null || input.length == 0) {
        return ""
    }
    val first = input[0]
    return if (Character.isUpperCase(first)) {
        input
    } else {
        Character.toUpperCase(first).toString() + input.substring(1)
    }
}

/**
 * Does nothing when mFilesList is empty. Each selected item that lacks copy, move, manageShare,
 * delete, viewInLinkUrl, download or createPublicLink clears that flag on the aggregate, so the
 * aggregate allows only what every selected item allows.
 */
fun mergeSelectionPolicy(
    mObsDriveItem: DriveItem?,
    mFilesList: ArrayList<DriveItem>,
    fileSelectedCount: Int,
    driveOptions: ArrayList<DriveOption>,
) {
    if (mFilesList.size > 0) {
        mObsDriveItem?.actionPolicy = defaultActionPolicy()
        val actionPolicy = mObsDriveItem?.actionPolicy

        // drive에 대한 정책 없음. 수정 된 정보 set
        val drive = mObsDriveItem?.drive

        //  actionPolicy 값 가져오기
        var fileListFileCnt = 0
        var fileListFolderCnt = 0
        var fileListBookmarkCnt = 0
        // Only the first item's policy is null-checked. Inside the loop, every selected item with
        // a drive is dereferenced with !!.
        if (mFilesList[0].actionPolicy != null) {
            actionPolicy?.changeWorkgroupDate =
                mFilesList.size == 1 && mFilesList[0].actionPolicy!!.changeWorkgroupDate
            for (obj in mFilesList) {
                // Unselected items and items without a drive add nothing to the counts or to the
                // flag merging.
                if (!obj.isSelected || obj.drive == null) continue
                if (!obj.actionPolicy!!.copy) actionPolicy?.copy = false
                if (!obj.actionPolicy!!.move) actionPolicy?.move = false
                if (!obj.actionPolicy!!.manageShare) actionPolicy?.manageShare = false
                if (!obj.actionPolicy!!.delete) actionPolicy?.delete = false
                if (!obj.actionPolicy!!.viewInLinkUrl) actionPolicy?.viewInLinkUrl = false
                if (!obj.actionPolicy!!.download) actionPolicy?.download = false
                if (!obj.actionPolicy!!.createPublicLink) actionPolicy?.createPublicLink = false

                // preferred_folder
                if (obj.personalization != null && obj.personalization!!
                        .preferred != null
                ) {
                    fileListBookmarkCnt += 1
                }

                // FOLDER, FILE 여부
                if (obj.drive != null) {
                    if (obj.drive!!.objtSectCd != null) {
                        // "FILE" is matched ignoring case, while "FOLDER" must match exactly.
                        if (obj.drive!!
                                .objtSectCd.equals("FILE", ignoreCase = true)
                        ) {
                            fileListFileCnt += 1
                        } else if (obj.drive!!.objtSectCd == "FOLDER") {
                            fileListFolderCnt += 1
                        }
                    }
                }
            }
        }

        //  objt_sect_cd, personalization 값 수정
        if (fileSelectedCount == fileListFileCnt) {
            drive?.objtSectCd = "FILE"
        } else if (fileSelectedCount == fileListFolderCnt) {
            drive?.objtSectCd = "FOLDER"

            // bookmark
            if (fileSelectedCount == fileListBookmarkCnt) {
                mObsDriveItem?.personalization = Personalization("frequent_folder")
            } else if (fileListBookmarkCnt == 0) {
                mObsDriveItem?.personalization = Personalization()
            } else {
                mObsDriveItem?.personalization = null
            }
        } else {
            drive?.objtSectCd = null
        }

        // 한개만 선택 시 rename 여부
        if (fileSelectedCount == 1) {
            val selectedList: MutableList<DriveItem> = ArrayList<DriveItem>()
            for (obj in mFilesList) {
                if (obj.isSelected) {
                    selectedList.add(obj)
                }
            }
            if (!selectedList.isEmpty()) {
                actionPolicy?.createPublicLink =
                    selectedList[0].actionPolicy!!.createPublicLink
                actionPolicy?.rename = selectedList[0].actionPolicy!!.rename
                actionPolicy?.changeWorkgroupDate =
                    selectedList[0].actionPolicy!!.changeWorkgroupDate
                actionPolicy?.viewShareList = selectedList[0].actionPolicy!!.viewShareList
                actionPolicy?.viewList = selectedList[0].actionPolicy!!.viewList
                drive?.objtNm =
                    selectedList[0].drive?.shareRootMrkNm ?: selectedList[0].drive?.objtNm
                drive?.objtId = selectedList[0].drive?.objtId
            }
        } else {
            // With zero or several selected, rename and the share list view are turned off, and
            // the single-item name and id are cleared.
            actionPolicy?.rename = false
            actionPolicy?.viewShareList = false
            drive?.objtNm = null
            drive?.objtId = null
        }
        mObsDriveItem?.actionPolicy = actionPolicy
        mObsDriveItem?.drive = drive

        //액션바 drawer action
        for (option in driveOptions) {
            if (option.action == "share") {
                // With one selection that can view its share list but not manage sharing, the
                // option is relabelled to the shared-with list. Every other case uses manageShare
                // and the Share label. A current activity must exist, because of the !!.
                if (actionPolicy!!.viewShareList && !actionPolicy.manageShare && fileSelectedCount == 1) {
                    option.isEnabled = actionPolicy.viewShareList
                    option.name =
                        BaseApplication.Companion.getCurrentActivity()!!.getString(R.string.user_shared_with)
                } else {
                    option.isEnabled = actionPolicy.manageShare
                    option.name =
                        BaseApplication.Companion.getCurrentActivity()!!.getString(R.string.Share)
                }
            } else if (option.action == "copy") {
                option.isEnabled = actionPolicy!!.copy
            } else if (option.action == "move") {
                option.isEnabled = actionPolicy!!.move
            } else if (option.action == "more") {
                // "more" stays enabled whenever any of these flags is true, or when exactly one
                // item is selected.
                option.isEnabled = (actionPolicy!!.viewInLinkUrl
                        || actionPolicy.delete
                        || actionPolicy.changeWorkgroupDate
                        || actionPolicy.createPublicLink
                        || actionPolicy.rename
                        || actionPolicy.versionup
                        || fileSelectedCount == 1)
            }
        }
    }
}
