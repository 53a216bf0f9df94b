/*
 * Holds app-wide constants and a few mutable globals in one singleton: scroll and scale values, a
 * path-view position, pending text, a MIME type list, and several strings built at load time by
 * decode from byte arrays. The first access to the object runs the init block and then the
 * property initializers in declaration order, so each @JvmField string is computed once. decode
 * reads no field of the object, so initializers declared above it can call it safely during that
 * initialization.
 */
package com.lansabex.brity.drive.app

import java.util.regex.Pattern

object RConst {
    /**
     * Runs before every property initializer below, so BaseApplication.instance is read whenever
     * RConst is first touched.
     */
    init {
        BaseApplication.instance
    }

    /**
     * Mutable global state shared by every caller of RConst; it starts at 0 and nothing here
     * resets it.
     */
    var scrollOffset: Int = 0
    val rootCheckEnabled: Boolean = true


    var scaleFactor: Float = 0f
    val rootAppPackages: Array<String> = emptyArray()
    val dangerousAppPackages: Array<String> = emptyArray()
    var scaleLimit: Float = 0f
    val systemPaths: Array<String> = emptyArray()
    val binaryPaths: Array<String> = emptyArray()
    enum class PathViewStatus {
        MIDDLE, BOTTOM
    }

    @JvmField
    val suBinary: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val superuserBinary: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val mountCommand: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val testKeysTag: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val lookupCommand: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val enabledPropertyKey: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val disabledPropertyKey: String = decode(
        byteArrayOf(
        )
    )
    @JvmField
    val propertyCommand: String = decode(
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

    /**
     * Shared mutable position that starts at BOTTOM; writers anywhere in the app change it for all
     * readers.
     */
    var pathViewStatus = PathViewStatus.BOTTOM

    var pendingText: String = ""
    /**
     * Reverses a chained XOR: each output byte is the input byte XORed with the previous input
     * byte and then with a running key that starts at the array length. Example: input [5, 3]
     * gives a key of 2, then 5 xor 0 xor 2 = 7; next 3 xor 5 xor 3 = 5, so the output bytes are
     * [7, 5].
     */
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

            // The chain uses the raw input byte, not the decoded one, so each position can be
            // undone knowing only its neighbour in the input.
            previousValue = textToProcess[loopIndex]
            // Byte arithmetic wraps from 127 to -128, and the length also wraps in toByte, so
            // arrays longer than 127 still decode with a wrapped key.
            decodeConstant++
        }


        return String(resultArray, Charsets.UTF_8)

    }


    /**
     * Mutable pair of colour strings; both fields can be reassigned after construction.
     */
    class ColorPair(var backgroundColor: String, var textColor: String) {

    }
    /**
     * The private constructor blocks instances outside this class, so callers use only the
     * companion fields: placeholder is always null and emptyPattern is compiled once.
     */
    class PatternHolder private constructor() {
        companion object {
            @JvmField
            val placeholder: PatternHolder? = null
            @JvmField
            val emptyPattern: Pattern = Pattern.compile("")
        }
    }
}
