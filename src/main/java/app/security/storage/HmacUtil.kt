/*
 * Computes HMAC-SHA256 over the UTF-8 data with the UTF-8 key bytes and returns the 32-byte tag as
 * 44 Base64 characters, or null after logging a rejected algorithm or key.
 */
package app.security.storage

import android.util.Base64
import app.upload.progress.AppLogger
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HmacUtil {

    fun hmacSha256Base64(data: String, key: String): String? {
        // This is built before the try, so an empty key's exception reaches the caller.
        val secretkey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256")
        try {
            val hmacSha256 = Mac.getInstance("HmacSHA256")
            hmacSha256.init(secretkey)
            val b = hmacSha256.doFinal(data.toByteArray(Charsets.UTF_8))
            return String(Base64.encode(b, Base64.NO_WRAP))
        } catch (e: NoSuchAlgorithmException) {
            AppLogger.error("HmacUtil", e.toString())
        } catch (e: InvalidKeyException) {
            AppLogger.error("HmacUtil", e.toString())
        }

        return null
    }

}
