/*
 * Gson deserializer that builds a ShareTargetList from either a JSON array of ShareTarget objects
 * or a single ShareTarget object. Any other JSON shape fails with JsonParseException.
 */
package app.json.deserializer

import app.ui.click.ShareTargetList
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.lansabex.brity.drive.data.common.ShareTarget
import java.lang.reflect.Type

class ShareTargetDeserializer : JsonDeserializer<ShareTargetList> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ShareTargetList {
        return if (json.isJsonArray) {
            // Elements go through the context, so adapters registered for ShareTarget apply, and
            // the array is spread into the vararg constructor.
            val list = context.deserialize<Array<ShareTarget>>(json.asJsonArray, Array<ShareTarget>::class.java)
            ShareTargetList(*list)
        } else if (json.isJsonObject) {
            val sharedObject = context.deserialize<ShareTarget>(json.asJsonObject, ShareTarget::class.java)
            ShareTargetList(sharedObject)
        } else {
            throw JsonParseException("Unsupported")
        }
    }
}
