package zenmemex.phonelawyer.activitys

import imagetransition.ContentTransition
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.util2.CollectionUtils
import zenmemex.phonelawyer.utils.MyUtil
import imagetarget.ImageViewTarget

/**
 * Loads a book cover into the view, then keeps the bitmap on the detail screen and starts a
 * blurred background built from it.
 */
internal class CoverImageTarget(val imageView: ImageView, val detail: ActBookDetail) : ImageViewTarget(imageView) {
    override fun onResourceReady(resource: Drawable, transition: ContentTransition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        // Empty drawables stop here, so the cast to BitmapDrawable below only runs on real
        // content.
        if (CollectionUtils.isEmptyDrawable(resource)) return
        detail.coverBitmap = (resource as BitmapDrawable).bitmap
        detail.coverThread = MyUtil.blurBackgroundCompressed(resource,detail.gaosimohuLayout, imageView.width, imageView.height)
    }
}
