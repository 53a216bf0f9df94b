/*
 * Builds Retrofit clients for EfssRestApi and checks connectivity. buildRetrofit picks a Gson
 * converter by type, then wraps the client from createTlsClient with an interceptor that signs
 * each request through getHmac, keyed by the chip, and adds tuid, hmac and otpKey headers.
 * createApi reads tuid and chip from TokenHolder when called, so an API object keeps the
 * credentials present at creation. buildUploadRetrofit is a separate client with tuid and a cookie
 * but no signature.
 */
package app.network.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import app.auth.TokenHolder
import app.json.deserializer.DriveItemMetaDataDeserializer
import app.json.deserializer.FileFolderInfoDeserializer
import app.json.deserializer.ShareTargetDeserializer
import app.security.storage.AppPreferences
import app.ui.click.ShareTargetList
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.DriveItemMetaData
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.network.base.EfssRestApi
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.internal.http.RealInterceptorChain
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    val loggingInterceptor = HttpLoggingInterceptor()

    val instance: RetrofitManager get() = this

    /**
     * type selects the converter and signing rules set in buildRetrofit; getApiService is the same
     * as getApi(0).
     */
    fun getApi(type: Int = 0): EfssRestApi = createApi(type)

    fun getApiService(): EfssRestApi = createApi()

    // Api Creator
    fun createApi(type: Int = 0 ,
                  tuid: String? = TokenHolder.getToken()?.auth?.tuid,
                  chip: String? = TokenHolder.getToken()?.auth?.chip): EfssRestApi {
		// The defaults are read again on each call; if made before login they are null, getHmac
		// then returns null, and requests go out without tuid or hmac headers.
		return buildRetrofit(type, tuid, chip,null).create(EfssRestApi::class.java)
    }

    fun buildRetrofit(type: Int, tuid: String?, chip: String?, otpKey: String?): Retrofit {
        // Types 0 and 4 use plain Gson that also writes null fields; 2 and 3 register a
        // DriveItemMetaData or FileFolderInfo deserializer; every other type, including 1 and 5,
        // gets the ShareTargetList one.
        val factory = when (type) {
            0, 4 -> GsonConverterFactory.create(
                    GsonBuilder().serializeNulls().create())
            2 -> createConverterFactory(DriveItemMetaDataDeserializer(), DriveItemMetaData::class.java)
            3 -> createConverterFactory(FileFolderInfoDeserializer(), FileFolderInfo::class.java)
            else -> createConverterFactory(ShareTargetDeserializer(), ShareTargetList::class.java)
        }

		// Not used; the interceptor below keeps its own values for each request.
		var hmac: String? = null
		var tuid2: String ?= null

        return Retrofit.Builder()
                .baseUrl(ServerConfig.baseUrl())
                .client(createTlsClient().newBuilder().apply {
					// Runs for each call: the signed string is the encoded path, then query
					// parameter values, then the UTF-8 body text, and its HMAC uses the chip
					// captured when this Retrofit was built.
					addInterceptor{chain ->
						val realChain = chain as RealInterceptorChain
						val request = realChain.request()
						var encodedPath = request.url.encodedPath
						val url = request.url

						// the first value of each query parameter is appended to the signed string
						if (url.querySize > 0) {
							val queryParams: Set<String> = url.queryParameterNames
							for (s in queryParams){
								// queryParameter returns the first value for a name and names are
								// not included, so /api/files?id=7&sort=name gives /api/files7name
								// when id comes first.
								encodedPath += url.queryParameter(s)
							}
						}

						// the request body is signed for every type except 4
						if (type != 4) {
							// A body of length zero or unknown (-1) adds nothing; otherwise it is
							// written once into a buffer here and read back as text.
							if (request.body != null && (request.body!!.contentLength() > 0)) {
								encodedPath += request.body.let {
									val buffer = Buffer()
									it!!.writeTo(buffer)
									buffer.readUtf8()
								}
							}
						}


						// A null chip gives a null hmac; tuid2 turns a null tuid into an empty
						// string.
						val hmac = getHmac(encodedPath, chip)
						val tuid2 = tuid ?: ""



						val requestBuilder = request.newBuilder()
								.addHeader("Accept-Language", Locale.getDefault().toString())
								.addHeader("Cache-Control", "no-cache")
								.addHeader("Accept", "application/json")
								.addHeader("Content-Type", "application/json; charset=UTF-8")
						// tuid and hmac headers are added only when the signature is non-blank,
						// and type 5 sends tuid without hmac.
						if (!hmac.isNullOrBlank()) {

							hmac?.let {
								requestBuilder.addHeader("tuid", tuid2 ?: "")
								if (type != 5) {
									requestBuilder.addHeader("hmac", it)
								}
							}
						}

						if (otpKey != null) {
							requestBuilder.addHeader("otpKey", otpKey)
						}

						return@addInterceptor realChain.proceed(requestBuilder.build())
					}
                    addNetworkInterceptor(StethoInterceptor())
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(30, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                    // Added after the signing interceptor, so it logs the final headers; this
                    // shared field has its level set again on every build.
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS)
                    addInterceptor(loggingInterceptor)
                }.build())
                .addConverterFactory(factory)
                .build()
    }


    /**
     * Uses a plain OkHttpClient rather than createTlsClient, with no signing or default headers;
     * Cookie is sent empty when cookies is null. The DriveItemMetaData converter is registered
     * before plain Gson.
     */
    fun buildUploadRetrofit(tuid: String, cookies : String?): Retrofit {
        return Retrofit.Builder()
                .baseUrl(ServerConfig.baseUrl())
                .client(
					OkHttpClient().newBuilder().apply {
			 	 		connectTimeout(30, TimeUnit.SECONDS)
						readTimeout(30, TimeUnit.SECONDS)
						writeTimeout(30, TimeUnit.SECONDS)

						addInterceptor {
							val realChain = it as RealInterceptorChain
							val request = realChain.request().newBuilder()
									.addHeader("tuid",tuid)
									.addHeader("Cookie",cookies ?: "")
							return@addInterceptor realChain.proceed(request.build())
						}

						addNetworkInterceptor(StethoInterceptor())

					}.build())
                        .addConverterFactory(createConverterFactory(DriveItemMetaDataDeserializer(), DriveItemMetaData::class.java))
                        .addConverterFactory(GsonConverterFactory.create()).build()
    }


    // Gson converter factory with a custom deserializer for the given class
    fun <T> createConverterFactory(deserializer: Any, clazz: Class<T>): Converter.Factory {
        return GsonConverterFactory.create(
                GsonBuilder()
                        .registerTypeAdapter(clazz, deserializer).create())
    }


    // default okHttpClient using TLSv1.2 and the platform's trusted certificates
    fun createTlsClient(): OkHttpClient {
        var okHttpClient = OkHttpClient()
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }
            val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
            val sslContext: SSLContext = SSLContext.getInstance("TLSv1.2").apply { init(null, trustManagers, SecureRandom()) }
            okHttpClient = okHttpClient.newBuilder().also {
                // The first trust manager is cast to X509TrustManager; if any of the three caught
                // exceptions occurs, the default OkHttpClient made above is returned unchanged.
                it.sslSocketFactory(sslContext.socketFactory, trustManagers[0] as X509TrustManager)
            }.build()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        return okHttpClient
    }



	fun isNetworkAvailable(type: Int): Boolean {
		// type 1 may be restricted to wifi by the user's settings
		val isWifiOnly = type == 1 &&
				BaseApplication.getCurrentActivity()?.let {
					AppPreferences.getAppWifiSettings(
							it)
				} != false


		// With no current activity the preference check yields null, which counts as wifi-only,
		// and this branch then returns false, so type 1 without an activity reports no network.
		return if (isWifiOnly) {
			BaseApplication.getCurrentActivity()?.let {
				val wifiManager =
						it.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
				// A null BSSID means wifi is on but not associated with an access point.
				wifiManager.isWifiEnabled && wifiManager.connectionInfo.bssid != null
			} == true
		} else {
			val connected = BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val activeNetwork: NetworkInfo? = connected.activeNetworkInfo

			val isConnected = activeNetwork?.isConnected == true

			isConnected
		}
	}
}
