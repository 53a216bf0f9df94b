package e.g.a.a.g.manage

import android.view.View
import androidx.lifecycle.LiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.manage.ManageLinkModel

interface ManageLinkListener {
    fun onShareTargetSelect(v: View, model: ShareTarget)

    fun onShareTargetAction(v: View, model: ShareTarget, position: Int)

    fun onShareTargetClick(v: View, position: Int, userModel: ShareTarget)

    fun getCurrentManageLink(ownerId: String, objId: String): LiveData<ApiResponse<ManageLinkModel>>
}
