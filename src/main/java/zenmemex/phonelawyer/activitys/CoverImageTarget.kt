/*
 * A Glide target that first lets the superclass show a loaded cover in the ImageView. It then
 * stores the cover's bitmap on the ActBookDetail and starts a blurred background for its
 * mohuLayout. The blur is sized to the ImageView's current width and height, and the value
 * returned is kept in coverThread.
 */
package zenmemex.phonelawyer.activitys

import com.bumptech.glide.request.transition.Transition
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.util2.CollectionUtils
import zenmemex.phonelawyer.utils.MyUtil
import com.bumptech.glide.request.target.DrawableImageViewTarget

internal class CoverImageTarget(val imageView: ImageView, val detail: ActBookDetail) : DrawableImageViewTarget(imageView) {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        // Empty drawables stop here, so coverBitmap and coverThread keep their earlier values.
        if (CollectionUtils.isEmptyDrawable(resource)) return
        detail.coverBitmap = (resource as BitmapDrawable).bitmap
        detail.coverThread = MyUtil.blurBackgroundCompressed(resource,detail.mohuLayout, imageView.width, imageView.height)
    }
}
