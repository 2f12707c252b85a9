package zenmemex.phonelawyer.activitys

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import zenmemex.phonelawyer.utils.MyUtil
import target.ImageViewTarget
import transition.ContentTransition
import app.util2.CollectionUtils

/**
 * Image target for a detail cover: once loaded, it feeds the bitmap and a blurred background to
 * the detail screen.
 */
class CoverImageTarget(set: ImageView, create: ActOriginDetail) : ImageViewTarget(set){

    private var imageView: ImageView = set

    private var detail = create

    override fun onResourceReady(resource: Drawable, transition: ContentTransition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        // Stops on an empty resource so neither the cover nor the blur is set.
        if (CollectionUtils.isEmpty(resource)) {
            return
        }
        // Assumes the loaded drawable is a BitmapDrawable; any other type throws
        // ClassCastException here.
        ActOriginDetail.setCoverBitmap(detail, (resource as BitmapDrawable).getBitmap())
        // The blur is sized to the image view's current width and height.
        ActOriginDetail.setBlurBackground(detail, MyUtil.blurBackgroundCompressed(resource, ActOriginDetail.getBlurLayout(detail), imageView.getWidth(), imageView.getHeight()))
    }

}
