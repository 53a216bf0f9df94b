/*
 * Glide target that, on a non-null bitmap, sets the shared imageLoaded flag and shows the bitmap
 * in imageView as a circular drawable. When borderWidth is zero or more, the bitmap is first
 * redrawn onto a larger transparent bitmap, where a filled circle masks the image through SRC_IN
 * and a borderColor stroke then rings its edge.
 */
package app.media.files

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.request.target.BitmapImageViewTarget
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.math.min

/**
 * 图片加载 Target：加载成功时将 Bitmap 显示为圆形 Drawable（borderWidth 不小于 0 时带边框），
 * 并将 imageLoaded 标记为 true。
 */
class CircleImageTarget(
    @JvmField val imageView: ImageView,
    @JvmField val imageLoaded: BooleanRef,
    @JvmField val borderWidth: Float,
    @JvmField val borderColor: Int
) : BitmapImageViewTarget(imageView) {

    public override fun setResource(resource: Bitmap?) {
        // A null bitmap leaves both the flag and the view unchanged.
        if (resource == null) return

        // 标记映像已加载
        imageLoaded.element = true

        var bitmap: Bitmap = resource

        if (borderWidth >= 0) {
            // --- 创建带边框的圆形图片 ---
            val diameter = (2 * borderWidth).toInt()
            // Example: a 100x80 bitmap with borderWidth 4 gives diameter 8, a 108x88 output,
            // circle centre (54, 44) and radius 40, which is half the shorter side after integer
            // division.
            val centerX = bitmap.width / 2
            val centerY = bitmap.height / 2

            val radius = (min(centerX, centerY)).toFloat()

            // 新建圆形图
            val outputWidth = bitmap.width + diameter

            val outputHeight = bitmap.height + diameter

            val circleBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
            val cx = centerX + borderWidth
            val cy = centerY + borderWidth

            val paint = Paint()
            val canvas = Canvas(circleBitmap)

            // 透明背景
            canvas.drawARGB(0, 0, 0, 0)

            // 画圆（填充）
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            // Only this fill's alpha matters, because the SRC_IN draw keeps image pixels solely
            // where the circle was painted.
            canvas.drawCircle(cx, cy, radius, paint)

            // 取原图按圆形裁剪
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, borderWidth, borderWidth, paint)

            // 清除混合模式
            paint.xfermode = null

            // 绘制边框
            paint.style = Paint.Style.STROKE
            paint.color = borderColor
            paint.strokeWidth = borderWidth
            // The stroke is centred on the radius, so half of it lies outside the circle, and the
            // borderWidth margin on each side leaves room for it.
            canvas.drawCircle(cx, cy, radius, paint)

            bitmap = circleBitmap
        }

        // --- 创建圆形 Drawable（圆角半径取宽高较小值的一半） ---
        val drawable = RoundedBitmapDrawableFactory.create(
            imageView.resources,
            bitmap
        )
        drawable.isCircular = true

        // 显示到 ImageView
        imageView.setImageDrawable(drawable)
    }
}
