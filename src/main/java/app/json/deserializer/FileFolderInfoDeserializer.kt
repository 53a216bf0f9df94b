package app.json.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.lansabex.brity.drive.data.file.FileFolderInfo
import java.lang.reflect.Type

/**
 * Accepts a JSON object or a bare value; a bare value fills only objtNm.
 */
class FileFolderInfoDeserializer : JsonDeserializer<FileFolderInfo> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): FileFolderInfo {
        return if (json.isJsonObject) {
            // A plain Gson, not the context, avoids re-entering this deserializer.
            Gson().fromJson(json, FileFolderInfo::class.java)
        } else { // a non-object value is read as a plain string
            val typeLocalData = json.asString
            FileFolderInfo(objtNm = typeLocalData, errorMessage = null)
        }
    }
}
