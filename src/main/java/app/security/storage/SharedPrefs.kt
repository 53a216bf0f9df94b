/*
 * Stores strings, ints and booleans in one SharedPreferences file with every value, and optionally
 * every key, AES-encrypted and Base64-encoded. The constructor derives a key string from the
 * Firebase instance id and device UUID in the way option selects, then hashes it to an AES key. It
 * initializes a CBC cipher for encrypting values, one for decrypting them and an ECB cipher for
 * keys. Ints and booleans go through putString as text, and reads look up the encrypted key,
 * decrypt and parse. All cipher calls pass through the synchronized doFinalWithFallback.
 */
package app.security.storage

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import app.device.identity.deviceUuid
import app.upload.progress.AppLogger
import app.util.ListUtils
import com.google.firebase.iid.FirebaseInstanceId
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

open class SharedPrefs @SuppressLint("GetInstance")
constructor(context: Context, preferenceName: String, option: Int, encryptKeys: Boolean) {

    internal val preferences: SharedPreferences
    private val encryptCipher: Cipher
    private val decryptCipher: Cipher
    private val keyCipher: Cipher
    private val encryptKeys: Boolean

    internal var editor: SharedPreferences.Editor

    /**
     * Any failure while building ciphers, deriving the key or opening the file is rethrown as
     * EncryptionException, including a null derived key hitting !!. Construction therefore either
     * finishes with initialized ciphers or throws.
     */
    init {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC")
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC")
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding", "BC")
            initCiphers(CipherHelper.deriveDeviceKey(option)!!)
            preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            this.encryptKeys = encryptKeys
            editor = preferences.edit()
        } catch (e: GeneralSecurityException) {
            throw EncryptionException(e)
        } catch (e: UnsupportedEncodingException) {
            throw EncryptionException(e)
        } catch (e: Exception) {
            throw EncryptionException(e)
        }

    }

    companion object CipherHelper {
        // Retries doFinal once if the first attempt fails
        @Synchronized
        internal fun doFinalWithFallback(cipher: Cipher, bytes: ByteArray): ByteArray {
            // @Synchronized on a companion member locks the companion object, so every SharedPrefs
            // instance shares this one lock.
            try {
                // doFinal returns the cipher to its initialized state, so one instance serves
                // every value, one thread at a time (SessionStore saves on threads of its own).
                // An exception on the retry propagates to the caller.
                return cipher.doFinal(bytes)
            } catch (ex: Exception) {
                return cipher.doFinal(bytes)
            }

        }

        // The option selects how instance id, device UUID and fixed parts are combined into the key
        internal fun deriveDeviceKey(depth: Int): String? {
            val instanceId = FirebaseInstanceId.getInstance().id
            val uuid = deviceUuid().toString()
            // Options 0 to 3 each pick a different pairing of joined inputs and HMAC key, and any
            // other value falls to the else branch.
            when (depth) {
                0 -> return HmacUtil.hmacSha256Base64(ListUtils.join(instanceId, uuid), "com.lansabex.brity.drive.common.activity.RelationActivity" + "q")
                1 -> return HmacUtil.hmacSha256Base64(ListUtils.join(instanceId, uuid), "q" + "com.lansabex.brity.drive.common.activity.RelationActivity")
                2 -> return HmacUtil.hmacSha256Base64(ListUtils.join(instanceId, "com.lansabex.brity.drive.common.activity.RelationActivity"), uuid + "q")
                3 -> return HmacUtil.hmacSha256Base64(ListUtils.join("q", uuid), "q" + instanceId)
                else -> return HmacUtil.hmacSha256Base64(ListUtils.join("com.lansabex.brity.drive.common.activity.RelationActivity", "q"), instanceId + uuid)
            }
        }
    }


    private fun initCiphers(secureKey: String) {

        // The IV is the first blockSize bytes (16 for AES) of a fixed string, which must be at
        // least that long. Both CBC ciphers share it, so decryptCipher reads what encryptCipher
        // wrote.
        val ivSpec = ByteArray(encryptCipher.blockSize)
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".toByteArray(charset("UTF-8")), 0, ivSpec, 0, encryptCipher.blockSize)
        val ivParameterSpec = IvParameterSpec(ivSpec)

        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        // SHA-256 always yields 32 bytes, so the ciphers get a 256-bit key whatever the length of
        // the derived string.
        val key = digest.digest(secureKey.toByteArray(charset("UTF-8")))
        val keySpec = SecretKeySpec(key, "AES/CBC/PKCS5Padding")

        encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
        decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
        // ECB takes no IV. With a fixed key, each plain key always encrypts to the same text,
        // which lets contains and getString find an entry stored under it.
        keyCipher.init(Cipher.ENCRYPT_MODE, keySpec)
    }

    internal fun getString(key: String, defaultValue: String?): String? {
        if (preferences.contains(if (encryptKeys) encryptValue(key, keyCipher) else key)) {
            return decryptValue(preferences.getString(if (encryptKeys) encryptValue(key, keyCipher) else key, ""))
        }

        return defaultValue
    }

    internal fun getInt(key: String, defaultValue: Int): Int {
        try {

            if (preferences.contains(if (encryptKeys) encryptValue(key, keyCipher) else key)) {
                var secureTypeStr: String? = decryptValue(preferences.getString(if (encryptKeys) encryptValue(key, keyCipher) else key, ""))
                // This mapping lets boolean text read as a number: "false" gives 0, "true" gives 2
                // and "7" gives 7. Text that is not a number throws, is logged below and yields
                // defaultValue.
                secureTypeStr = if ("false" == secureTypeStr) "0" else secureTypeStr
                secureTypeStr = if ("true" == secureTypeStr) "2" else secureTypeStr
                return Integer.valueOf(secureTypeStr!!)
            }
        } catch (e: Exception) {
            AppLogger.error("", "" + e)
        }
        return defaultValue
    }

    internal fun getBoolean(key: String, defaultValue: Boolean): Boolean {

        if (preferences.contains(if (encryptKeys) encryptValue(key, keyCipher) else key))
            // Only a stored "true" reads as true, so a value saved by putInt reads as false.
            // Unlike in getInt, a decryption error here reaches the caller.
            return TextUtils.equals(decryptValue(preferences.getString(if (encryptKeys) encryptValue(key, keyCipher) else key, "")), "true")

        return defaultValue
    }

    internal fun putString(key: String, value: String?) {

        // A null value deletes the entry, so later reads return their default.
        if (value == null) {
            preferences.edit().remove(if (encryptKeys) encryptValue(key, keyCipher) else key).apply()
        } else {
            val `val` = encryptValue(value, encryptCipher)
            preferences.edit().putString(if (encryptKeys) encryptValue(key, keyCipher) else key, `val`).apply()
        }
    }

    internal fun putInt(key: String, value: Int) {
        // The int is stored as decimal text, for example 5 as "5", which getInt parses back.
        putString(key, value.toString())
    }

    internal fun putBoolean(key: String, value: Boolean) {
        putString(key, if (value) "true" else "false")
    }

    fun put(key: String, value: String?) = putString(key, value)

    fun put(key: String, value: Int) = putInt(key, value)

    fun put(key: String, value: Boolean) = putBoolean(key, value)

    private fun encryptValue(value: String, cipher: Cipher): String {
        try {
            val secureValue = CipherHelper.doFinalWithFallback(cipher, value.toByteArray(charset("UTF-8")))
            return Base64.encodeToString(secureValue, Base64.NO_WRAP)
        } catch (e: UnsupportedEncodingException) {
            throw EncryptionException(e)
        }

    }

    private fun decryptValue(securedEncodedValue: String?): String {
        // Text that is not valid Base64 makes decode throw. Ciphertext whose padding does not
        // check out makes doFinal throw after its retry.
        val encryptedVal = Base64.decode(securedEncodedValue, Base64.NO_WRAP)
        val value = CipherHelper.doFinalWithFallback(decryptCipher, encryptedVal!!)
        try {
            return String(value, charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            throw EncryptionException(e)
        }

    }

    internal class EncryptionException(throwable: Throwable) : RuntimeException(throwable)
}
