/*
 * Hashing and AES helpers that return Base64 or hex text and turn most failures into null instead
 * of throwing. hashWithSalt mixes a decoded salt into iterated SHA-256. buildDeviceHash hashes a
 * doubled mix of pass and device id to hex. encrypt passes UTF-8 text and a 16-character key slice
 * to aesEncrypt, and every aesEncrypt call reuses the iv array.
 */
package app.security.storage

import android.util.Base64
import app.upload.progress.AppLogger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CipherUtil {
    private val TAG = CipherUtil::class.java.simpleName
    private var iv = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)

    fun hashWithSalt(string: String, salt: String): String? {
        return try {
            val s = try {
                // Salt that is not valid Base64 is logged and dropped, so hashing goes on unsalted
                // instead of failing.
                Base64.decode(salt.toByteArray(), Base64.NO_WRAP)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val digest = MessageDigest.getInstance("SHA-256")
            digest.reset()
            s?.let { digest.update(it) }

            // digest() hashes and resets in one step. With the loop this makes 1001 SHA-256
            // rounds, each later round over the previous 32 bytes.
            var input = digest.digest(string.toByteArray(charset("UTF-8")))
            for (i in 0 until 1000) {
                digest.reset()
                input = digest.digest(input)
            }

            val result = String(Base64.encode(input, Base64.NO_WRAP))
            result
        } catch (e: Exception) {
            AppLogger.warnWithThrowable(TAG, "Exception occurred while getting hash", e)
            null
        }
    }

    fun buildDeviceHash(pass: String, deviceId: String): String? {
        return try {
            val data = StringBuilder(pass)

            data.append(deviceId)

            val pass_rev = StringBuilder(pass).reverse()

            data.append(pass_rev)

            val temp = data.toString()
            // Appending the text to itself doubles it: pass "ab" and id "X" give "abXba", then
            // "abXbaabXba".
            data.append(temp)

            val sha256 = MessageDigest.getInstance("SHA-256")
            sha256.update(data.toString().toByteArray())
            val sha_byte = sha256.digest()
            val sb = StringBuilder()
            for (aSha_byte in sha_byte) {
                // Adding 0x100 forces three hex digits and substring drops the first, which keeps
                // a leading zero: byte 0x0A gives "10a", then "0a", so the 32-byte digest becomes
                // 64 characters.
                sb.append(Integer.toString((aSha_byte.toInt() and 0xff) + 0x100, 16).substring(1))
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * The download header value: [text] encrypted by [aesEncrypt] under the first 16 characters of
     * [key], as Base64 without line breaks; null on failure.
     */
    fun encrypt(text: String, key: String): String? =
        aesEncrypt(text.toByteArray(Charset.forName("UTF-8")), key.take(16))?.let {
            String(Base64.encode(it, Base64.NO_WRAP))
        }

    fun aesEncrypt(plainText: ByteArray, key: String): ByteArray? {

        val ivSpec = IvParameterSpec(iv)
        var encrypted: ByteArray? = null
        try {
            // AES needs a 16, 24 or 32 byte key. A key of any other byte length makes init throw,
            // and null is returned.
            val newKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")
            val cipherEnc = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipherEnc.init(Cipher.ENCRYPT_MODE, newKey, ivSpec)
            encrypted = cipherEnc.doFinal(plainText)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return encrypted
    }

    fun sha256Base64(strData: String): String? {
        try {
            val data = strData.toByteArray(Charset.forName("UTF-8"))
            val sha256 = MessageDigest.getInstance("SHA-256")
            sha256.reset()
            sha256.update(data)
            val b64Raw = sha256.digest()
            val b64 = Base64.encode(b64Raw, Base64.NO_WRAP)
            return String(b64)
        } catch (e: Exception) {
            AppLogger.warn(TAG, "[Exception] ")
        }
        return null
    }
}
