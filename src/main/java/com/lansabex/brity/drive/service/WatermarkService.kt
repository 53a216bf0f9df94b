/*
 * Shows a semi-transparent text watermark over the whole screen while the service exists. In
 * onCreate, a text layout is filled with the user's department, name and a stored time string, or
 * its lines are hidden when any of these is missing. The layout is then measured, laid out and
 * drawn into a bitmap. The bitmap is tiled as the background of an image view, and that view is
 * added as a non-touchable overlay window. onDestroy removes the overlay, and windowManager is set
 * only once addView runs. That field tells onDestroy whether there is a view to remove.
 */
package com.lansabex.brity.drive.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.drawToBitmap
import app.auth.TokenHolder
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication

class WatermarkService : Service() {
    /**
     * Assigned just before addView and cleared on any exception, so non-null means the overlay may
     * be attached.
     */
    var windowManager: WindowManager? = null
    var watermarkLayout: View? = null
    var watermarkTextLayout: View? = null

    override fun onCreate() {
        super.onCreate()
        AppLogger.debug("WatermarkService", "WatermarkService onCreate")
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        watermarkLayout = inflater.inflate(R.layout.view_watermark, null)
        val imageView = watermarkLayout?.findViewById<ImageView>(R.id.watermark_imageview)

        watermarkTextLayout = inflater.inflate(R.layout.view_watermark_text, null)

        // Missing user data becomes an empty string, which later hides all four text lines.
        val deptName = TokenHolder.getUser()?.deptNm ?: ""
        val userName = TokenHolder.getUser()?.userNm ?: ""

        val wm1 = watermarkTextLayout?.findViewById<TextView>(R.id.watermark_text1)
        val wm2 = watermarkTextLayout?.findViewById<TextView>(R.id.watermark_text2)
        val wm3 = watermarkTextLayout?.findViewById<TextView>(R.id.watermark_text3)
        val wm4 = watermarkTextLayout?.findViewById<TextView>(R.id.watermark_text4)



        if (deptName.isNotEmpty() && userName.isNotEmpty()) {
            //플레그 가져오기
            val application = BaseApplication.instance
            // Creates the shared preferences holder on first use, so the read below does not fail
            // with a null holder.
            if (AppPreferences.mainPrefs == null) {
                AppPreferences.mainPrefs =
                        SharedPrefs(application, "Pref1", 0, true)
            }

            val prefs = AppPreferences.mainPrefs!!
            val watermarkTime = prefs.getString("is_watermark_time", "")
            if (!watermarkTime.isNullOrEmpty()) {
                // With department D, name N and stored time T, each line reads "D / N/ T".
                val watermarkText = "$deptName / $userName/ ${prefs.getString("is_watermark_time", "")}"
                wm1?.text = watermarkText
                wm2?.text = watermarkText
                wm3?.text = watermarkText
                wm4?.text = watermarkText
            }  else {
                wm1?.visibility = View.GONE
                wm2?.visibility = View.GONE
                wm3?.visibility = View.GONE
                wm4?.visibility = View.GONE
            }

        } else {
            wm1?.visibility = View.GONE
            wm2?.visibility = View.GONE
            wm3?.visibility = View.GONE
            wm4?.visibility = View.GONE
        }
        wm1?.setTextColor(Color.parseColor("#21000000"))
        wm2?.setTextColor(Color.parseColor("#66ffffff"))
        wm3?.setTextColor(Color.parseColor("#66ffffff"))
        wm4?.setTextColor(Color.parseColor("#21000000"))


        watermarkTextLayout?.isDrawingCacheEnabled = true
        // The view is not attached to any window, so UNSPECIFIED lets it take its natural size.
        // The extra 10 and 12 pixels in layout become the gap between tiles.
        watermarkTextLayout?.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        watermarkTextLayout?.layout(
                0, 0, watermarkTextLayout!!.measuredWidth + 10,
                watermarkTextLayout!!.measuredHeight + 12
        )
        watermarkTextLayout?.buildDrawingCache(true)

        try {

            // drawToBitmap throws IllegalStateException if the view has not been laid out, and the
            // catch below handles that.
            val watermarkBitmap = watermarkTextLayout?.drawToBitmap()
            if (watermarkBitmap != null) {

                val returnedBitmap = Bitmap.createBitmap(watermarkTextLayout!!.drawToBitmap())
                watermarkTextLayout?.isDrawingCacheEnabled = false

                val bitmapDrawable = BitmapDrawable(resources, returnedBitmap)
                // REPEAT in both directions fills the whole image view with copies of the text
                // bitmap, whatever size the window gets.
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                bitmapDrawable.setDither(true)
                imageView?.background = bitmapDrawable
                imageView?.scaleType = ImageView.ScaleType.MATRIX
                // O and above take TYPE_APPLICATION_OVERLAY.
                val type: Int =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        } else {
                            WindowManager.LayoutParams.TYPE_PHONE
                        }




                // The not-touchable and not-focusable flags let touches and key events pass
                // through to the apps underneath.
                val params = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        type,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT
                )
                // Window alpha multiplies with each text color's own alpha, making the text
                // fainter still.
                params.alpha = 0.8f
                windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager?.addView(watermarkLayout, params)
            }


        } catch (e: Exception) {
            // addView can throw, for example without overlay permission. Clearing the field stops
            // onDestroy from removing a view that was never attached.
            windowManager = null
            AppLogger.error("Exception", "" + e)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug("WatermarkService", "WatermarkService onDestroy")
        // Both fields must be set. When windowManager is null, the view was never added, and
        // removeView would throw.
        if (watermarkLayout != null && windowManager != null) {
            AppLogger.debug("WatermarkService", "WatermarkService removeView")
            val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.removeView(watermarkLayout)
            watermarkLayout = null
        }
    }

    /**
     * The service cannot be bound; it runs only through start and stop calls.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }


}
