package com.lansabex.brity.drive.app

import java.util.regex.Pattern

object RConst {
    init {
        BaseApplication.getInstance()
    }

    var scrollOffset: Int = 0
    val enabledFlag: Boolean = true


    var scaleFactor: Float = 0f
    val emptyArrayD: Array<String> = emptyArray()
    val emptyArrayE: Array<String> = emptyArray()
    var scaleLimit: Float = 0f
    val emptyArrayF: Array<String> = emptyArray()
    val emptyArrayG: Array<String> = emptyArray()
    enum class PathViewStatus {
        MIDDLE, BOTTOM
    }

    @JvmField
    val textConstantH: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val textConstantI: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val textConstantJ: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val textConstantK: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val textConstantL: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val textConstantM: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val textConstantN: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val textConstantO: String = decode(
        byteArrayOf(
        )
    )
    val supportedMimeTypes: Array<String> = arrayOf(
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "text/*",
        "application/pdf",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.openxmlformats-officedocument.presentationml.template",
        "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
        "audio/*",
        "application/zip",
        "application/apk",
        "application/vnd.android.package-archive",
        "application/rar",
        "application/xd",
        "application/psd",
        "application/PSD",
        "application/ai",
        "appplication/xml",
        "application/rtf",
        "application/txt")

    @JvmField
    val debugFlag = true

    init {
        val status = PathViewStatus.BOTTOM
    }

    var pendingText: String = ""
    fun decode(textToProcess: ByteArray): String {
        val resultArray =
            ByteArray(textToProcess.size)

        // decode
        val totalLength =
            textToProcess.size
        // running key, starts at the array length
        var decodeConstant = totalLength.toByte()

        // each byte is chained to the previous encoded byte
        var previousValue: Byte = 0
        for (loopIndex in 0 until totalLength) {
            val initialDecoded: Byte =
                (textToProcess[loopIndex].toInt() xor previousValue.toInt()).toByte()

            // then xored with the running key
            resultArray[loopIndex] =
                (initialDecoded.toInt() xor decodeConstant.toInt()).toByte()

            previousValue = textToProcess[loopIndex]
            decodeConstant++
        }


        return String(resultArray, Charsets.UTF_8)

    }


    class ColorPair(var backgroundColor: String, var textColor: String) {

    }
    class PatternHolder private constructor() {
        companion object {
            @JvmField
            val placeholder: PatternHolder? = null
            @JvmField
            val emptyPattern: Pattern = Pattern.compile("")
        }
    }
}
