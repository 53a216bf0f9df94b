/*
 * Interface for a share screen's host, with callbacks for selecting, acting on and clicking share
 * targets and share items along with their views, and callbacks for link updates and link actions.
 * Two calls return LiveData of ApiResponse: one fetches a ManageLinkModel for an owner id and
 * object id, and the other sends a new permission.
 */
package e.g.a.a.g.manage

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.LiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.manage.ManageLinkModel

interface ManageLinkListener {
    fun onShareTargetSelect(v: View, model: ShareTarget)

    fun onShareTargetAction(v: View, model: ShareTarget, position: Int)

    fun onShareTargetClick(v: View, position: Int, userModel: ShareTarget)

    fun getCurrentManageLink(ownerId: String, objId: String): LiveData<ApiResponse<ManageLinkModel>>

    fun updateManageLinkData(ownerId: String, objId: String, permission: String): LiveData<ApiResponse<Any>>

    fun onLinkUpdate(key: String?, name: String?)

    fun onLinkAction(v: View, path: String, folderId: String)

    fun onShareItemClick(v: View, position: Int, shareWithIcon: ImageView, shareWithProgressbar: ProgressBar, permissionType: LinearLayout)
}
