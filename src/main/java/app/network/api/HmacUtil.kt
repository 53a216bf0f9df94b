/*
 * Computes HMAC-SHA256 over a string's UTF-8 bytes and returns it Base64-encoded without line
 * breaks, or null when there is no key. The first function takes its key from the current token's
 * chip; the second takes the key directly and is the one RetrofitManager's interceptor uses to
 * sign each request.
 */
package app.network.api

import android.util.Base64
import app.auth.TokenHolder
import app.upload.progress.AppLogger
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun getHmac(data: String): String? {
	
	AppLogger.error("e","getHMAC : $data")
	// With no token, chip stays null, so the function returns null before any MAC is built.
	val token = TokenHolder.getToken()
	var chip: String? = null
	
	if (token != null) {
		chip = token.auth.chip!!
		AppLogger.info("e","chip : ***")
	
	val tuid = token.auth.tuid
		AppLogger.info("e","tuid : $tuid")
	}
	
	if (chip == null) {
		return null
	}
	
	val secretKey = SecretKeySpec(chip.toByteArray(), "HmacSHA256")
	var hmacSHA256: Mac? = null
	var HMAC: String? = null
	
	
	try {
		hmacSHA256 = Mac.getInstance("HmacSHA256")
		hmacSHA256!!.init(secretKey)
		HMAC = String(Base64.encode(hmacSHA256.doFinal(data.toByteArray()), Base64.NO_WRAP))
	} catch (ex: NoSuchAlgorithmException) {
		AppLogger.errorWithThrowable("e","NoSuchAlgorithmException ", ex)
	} catch (ex2: InvalidKeyException) {
		AppLogger.errorWithThrowable("e","InvalidKeyException ", ex2)
	}
	
	AppLogger.info("e","HMAC : ${HMAC!!}")
	return HMAC
	
}
fun getHmac(data: String, key:String?): String? {
	
	AppLogger.error("UploadWorkManager","getHMAC : $data")

	if (key == null) {
		return null
	}
	val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA256")
	var hmacSHA256: Mac? = null
	var HMAC: String? = null


	try {
		hmacSHA256 = Mac.getInstance("HmacSHA256")
		hmacSHA256!!.init(secretKey)
		HMAC = String(Base64.encode(hmacSHA256.doFinal(data.toByteArray()), Base64.NO_WRAP))
	} catch (ex: NoSuchAlgorithmException) {
		ex.printStackTrace()
	} catch (ex2: InvalidKeyException) {
		ex2.printStackTrace()
	}
	// Null both when the key is null and when Mac setup throws one of the two caught exceptions.
	return HMAC

}
