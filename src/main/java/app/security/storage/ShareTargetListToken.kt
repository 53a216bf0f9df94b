package app.security.storage

import com.google.gson.reflect.TypeToken
import com.lansabex.brity.drive.data.common.ShareTarget

/**
 * Generic token for Gson's List<ShareTarget> support.
 */
class ShareTargetListToken : TypeToken<List<ShareTarget>>()
