/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding through the "BC" provider, keyed per
 * channel type and tenant id. deriveKey hashes the tenant id plus a channel-dependent suffix with
 * SHA-256, turns the digest into hex and takes its first 16 or 32 characters as the key bytes.
 * encrypt returns unwrapped Base64 of the cipher text, and decrypt reverses that. Both use the
 * same fixed initVector, so a given text, channel and tenant always produce the same output.
 */
package app.security.storage

import android.util.Base64
import app.upload.progress.HexChars
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.helper.listener.ChannelLinkType
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object ChannelCipher {
    /**
     * Shared by encrypt and decrypt. A round trip only works if both use these same bytes.
     */
    private val initVector = byteArrayOf(
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    )

    /**
     * The input must be Base64 without line wraps, and tenentId must be non-null because the !!
     * throws. A wrong key usually fails inside doFinal with a padding exception, which propagates
     * to the caller.
     */
    @Throws(Exception::class)
    fun decrypt(channelId: ChannelLinkType, strToDecrypt: String, tenentId: String?): String {
        val byteData = strToDecrypt.toByteArray(Charsets.UTF_8)
        val AES_key = deriveKey("decode", channelId, tenentId!!)

        val data = Base64.decode(byteData, Base64.NO_WRAP)
        val skeySpec = SecretKeySpec(AES_key, "AES")
        val iv = IvParameterSpec(initVector)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC")
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)

        return String(cipher.doFinal(data), Charsets.UTF_8)
    }

    /**
     * Returns Base64 text that decrypt accepts, provided both sides derive the same key.
     */
    @Throws(Exception::class)
    fun encrypt(channelId: ChannelLinkType, strToEncrypt: String, tenentId: String?): String {
        val byteData = strToEncrypt.toByteArray(Charsets.UTF_8)
        val AES_key = deriveKey("encode", channelId, tenentId!!)

        val skeySpec = SecretKeySpec(AES_key, "AES")
        val iv = IvParameterSpec(initVector)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC")
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)

        val data = cipher.doFinal(byteData)

        return String(Base64.encode(data, Base64.NO_WRAP), StandardCharsets.UTF_8)
    }

    /**
     * Example: decoding a CONFERENCE value hashes tenentId followed by channelId.value and keeps
     * the first 16 hex characters, which gives a 16-byte AES-128 key. The other channels keep 32
     * characters, an AES-256 key. The key bytes are the hex characters themselves, not the raw
     * digest.
     */
    private fun deriveKey(encDecOp: String, channelId: ChannelLinkType, tenentId: String): ByteArray {
        // Every channel outside the three listed hashes tenentId plus one fixed literal, and uses
        // the same string for both directions.
        val tempKey = when (channelId) {
            // For these three channels the suffix depends on the direction: encode appends the app
            // package name and decode appends channelId.value. The two directions hash different
            // strings unless those two values match.
            ChannelLinkType.MYSINGLE, ChannelLinkType.SQUARE, ChannelLinkType.CONFERENCE -> if (encDecOp == "encode") {
                "" + tenentId + BaseApplication.getInstance().packageName
            } else {
                "" + tenentId + channelId.value
            }

            else -> {
                "" + tenentId + "YOUR_SENDER_ID"
            }
        }
        val keyLen: Int
        // A 16-character key selects AES-128 and a 32-character key selects AES-256.
        keyLen = if (ChannelLinkType.CONFERENCE == channelId) {
            16
        } else {
            32
        }

        val input = tempKey.toByteArray(Charsets.UTF_8)

        // hex string of the SHA-256 digest; stays empty if the digest is unavailable
        var hexString = ""
        try {
            // A SHA-256 digest is always 32 bytes.
            val bytes = MessageDigest.getInstance("SHA-256").digest(input)
            if (bytes.size > 0) {
                val buffer = CharArray(bytes.size shl 1)
                var x = buffer.size
                var j: Int = bytes.size
                // With 32 bytes, j and 0xf is 0, so this branch is skipped and the loop below runs
                // four times, eight bytes per pass.
                when (j and 0xf) {
                    in 1..15 -> {
                        buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                        buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    }
                }
                // Fills the buffer from the end backwards. For each byte the low nibble goes at
                // the later index and the high nibble just before it, so each byte reads high then
                // low, 64 characters in all.
                while (j > 0) {
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[--j].toInt() and 0x0f]
                    buffer[--x] = HexChars.DIGITS[bytes[j].toInt() shr 4 and 0x0f]
                }
                hexString = String(buffer)
            }
        } catch (e: NoSuchAlgorithmException) {
        }
        // substring needs at least keyLen characters. If the digest is unavailable, hexString is
        // still empty, this call throws, and encrypt or decrypt ends with that exception.
        return hexString.substring(0, keyLen).toByteArray(Charsets.UTF_8)
    }
}
