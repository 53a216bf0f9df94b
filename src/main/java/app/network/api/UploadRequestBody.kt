/*
 * Sends an in-memory byte array as the request body in 2 MiB pieces, reporting percentage progress
 * on the main thread. writeTo stores the sink and resets the counters, then writeChunks recurses
 * once per piece until what remains is under two pieces.
 */
package app.network.api

import android.os.Handler
import android.os.Looper
import e.g.a.a.g.progress.ProgressListener
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

 class UploadRequestBody(
	 val mFile: ByteArray,
	 val content_type: String,
	 val progressListener: ProgressListener?
 ) : RequestBody() {
	var sentBytes = 0
	var chunkEnd = 0
	var totalBytes = 0
	var chunkSize = 0
	lateinit var sink : BufferedSink

	// writes the body in chunks of dataMargin bytes and posts the progress to the main thread before each chunk
	fun writeChunks(){
		val handler = Handler(Looper.getMainLooper())
		sentBytes = chunkEnd
		chunkEnd+=dataMargin
		chunkSize = totalBytes - chunkEnd
		// The rest goes out whole once less than 2 MiB would follow: for 5 MiB the pieces are 2
		// MiB at 40% and 3 MiB at 100%; an empty array writes zero bytes and, with total 0,
		// reports nothing.
		if(chunkSize>=dataMargin){
			handler.post(ProgressRunnable(chunkEnd.toLong() , totalBytes.toLong()))
			sink.write(mFile.copyOfRange(sentBytes,chunkEnd),0,chunkEnd-sentBytes)
			writeChunks()
		} else{
			chunkEnd = totalBytes
			handler.post(ProgressRunnable(totalBytes.toLong() , totalBytes.toLong()))
			sink.write(mFile.copyOfRange(sentBytes,chunkEnd),0,chunkEnd-sentBytes)
		}
	}

	override fun contentLength() = mFile.size.toLong()

	override fun contentType() = "$content_type/*".toMediaTypeOrNull()

	@Throws(IOException::class)
	override fun writeTo(sink: BufferedSink) {
		this.sink=sink
		totalBytes = mFile.size
		chunkEnd = 0
		writeChunks()
	}

	inner class ProgressRunnable(val offset: Long, val total: Long) : Runnable {
		override fun run() {
			if (total > 0) progressListener?.onProgress((100 * offset / total).toInt())
		}
	}

	companion object {
		private const val dataMargin = 2*1024*1024
	}
}
