package org.geometerplus.android.fbreader.dingcoustom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLImageManager;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageData;
import org.kymjs.kjframe.utils.KJLoger;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class OpenPhotoAction extends FBAndroidAction {
    /**
     * Set by the constructor; openImage reads it for the screen orientation and as the context for
     * the new views.
     */
    static Activity myActivity;
    /**
     * True from the moment both views are added until the closing animation ends and removes them.
     */
    public static boolean isOpen = false;

    static ViewGroup mContainer;

    private static RelativeLayout relativeLayout;
    private static PhotoView photoView;


    public OpenPhotoAction(FBReader baseActivity, FBReaderApp fbreader, final ViewGroup mContainer) {
        super(baseActivity, fbreader);
        myActivity = baseActivity;
        this.mContainer = mContainer;
    }

    @Override
    public void run(Object... params) {

    }

    /**
     * Collapsed scale: the on-page image size over the screen size, e.g. a 540-pixel-wide image on
     * a 1080-pixel portrait screen gives 0.5.
     */
    private static float mScaleD;
    /**
     * Distance from the on-page image center to the screen center, kept so dissMiss can shrink the
     * photo back to the same spot.
     */
    private static float mTop;

    /**
     * Opening runs scale mScaleD to 1 and translationY -top to 0 over DURATION while the backdrop
     * fades in. Closing runs the reverse over three times DURATION. translationX stays 0 at both
     * ends.
     */
    private static void animation(final boolean isStart, float top) {
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Animation alphaAnimation = new AlphaAnimation(isStart ? 0f : 1f, isStart ? 1f : 0f);
                alphaAnimation.setDuration(isStart ? DURATION : DURATION * 3);
                if (relativeLayout != null) {
                    relativeLayout.startAnimation(alphaAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the closing run tears down, and only once the photo has shrunk back.
                if (!isStart) {
                    mContainer.removeView(relativeLayout);
                    mContainer.removeView(photoView);
                    isOpen = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.setTarget(photoView);
        float fromScaleX = 1, fromScaleY = 1, fromTranslationX = 0, fromTranslationY = 0;
        float toScaleX = 1, toScaleY = 1, toTranslationX = 0, toTranslationY = 0;
        if (isStart) {
            fromScaleX = mScaleD;
            fromScaleY = mScaleD;
            // The full-screen view is centered, so shifting it up by top puts its center over the
            // image's place on the page.
            fromTranslationY = 0 - top;
            toScaleX = 1;
            toScaleY = 1;
            toTranslationY = 0;
        } else {
            fromScaleX = 1;
            fromScaleY = 1;
            fromTranslationY = 0;
            toScaleX = mScaleD;
            toScaleY = mScaleD;
            toTranslationY = 0 - top;
        }
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(photoView, "scaleX", fromScaleX, toScaleX);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(photoView, "scaleY", fromScaleY, toScaleY);
        ObjectAnimator objectAnimatorTranslationX = ObjectAnimator.ofFloat(photoView, "translationX", fromTranslationX, toTranslationX);
        ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(photoView, "translationY", fromTranslationY, toTranslationY);
        set.setDuration(isStart ? DURATION : DURATION * 3);
        set.playTogether(objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorTranslationX, objectAnimatorTranslationY);
        set.start();
    }


    public static void dissMiss() {
        animation(false, mTop);
    }

    public static void openImage(String url, int left, int top, int right, int bottom) {
        float ScreenWidth = (float) ZLibrary.Instance().getScreenWidth();
        float ScreenHeight = (float) ZLibrary.Instance().getScreenHeight();
        int mWidth = right - left;
        int mHeight = bottom - top;
        KJLoger.log("test", " mWidth = " + mWidth + "  mHeight=" + mHeight);
        // 1 is Configuration.ORIENTATION_PORTRAIT: portrait scales by width, landscape by height.
        if (myActivity.getResources().getConfiguration().orientation == 1)
        {
            mScaleD = (float) mWidth / ScreenWidth;
        } else {
            mScaleD = (float) mHeight / ScreenHeight;
        }

        // E.g. screen height 1920, top 300, bottom 700 gives 960 - 200 - 300 = 460. translationY
        // -460 then places the view center at 500, the image's on-page center.
        mTop = ScreenHeight / 2 - mHeight / 2f - top;

        ZLFileImage fileImage = null;
        // Only this scheme resolves to an image; a null or other url returns with nothing shown
        // and isOpen unchanged.
        if (url != null && url.startsWith("imagefile://")) {
            fileImage = ZLFileImage.byUrlPath(url.substring("imagefile://".length()));
        }

        if (fileImage == null) {
            return;
        }
        try {
            Bitmap bitmap = ((ZLAndroidImageData) ZLImageManager.Instance().getImageData(fileImage)).getFullSizeBitmap();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Both views fill the container and share these params; the photo is added after the
            // backdrop so it draws above it.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout = new RelativeLayout(myActivity);
            relativeLayout.setBackgroundColor(0xf1000000);
            photoView = new PhotoView(myActivity);
            photoView.setImageBitmap(bitmap);
            mContainer.addView(relativeLayout, lp);
            animation(true, mTop);
            mContainer.addView(photoView, lp);
            isOpen = true;


            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap anywhere on the photo closes it exactly as dissMiss does.
                    animation(false, mTop);
                }
            });

        } catch (Exception e) {
            // A failure while loading the bitmap is only logged, before any view is added.
            e.printStackTrace();
        }
    }


    /**
     * Length in milliseconds of the opening zoom and backdrop fade-in; closing uses three times
     * this.
     */
    private static final long DURATION = 200;


}
