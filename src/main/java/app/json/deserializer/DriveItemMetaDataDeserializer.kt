package app.json.deserializer

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.lansabex.brity.drive.data.common.DriveItemMetaData
import java.lang.reflect.Type

/**
 * Accepts a JSON object or a bare value; a bare value fills only objtNm.
 */
class DriveItemMetaDataDeserializer : JsonDeserializer<DriveItemMetaData> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext): DriveItemMetaData {
        return if (json.isJsonObject) {
            // A plain Gson, not the context, avoids recursing into this deserializer.
            Gson().fromJson(json, DriveItemMetaData::class.java)
        } else { // a non-object value is read as a plain string
            val typeLocalData = json.asString
            DriveItemMetaData(objtNm = typeLocalData)
        }
    }
}
