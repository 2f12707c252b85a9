/*
 * Shows a full-screen guide of two image pages in a ViewPager that back and outside touches can't
 * close. initWindow sets the content view and the window first, because initViewPager needs the
 * inflated layout to find the ViewPager. Each page view is inflated once and kept in pageViews,
 * and the PagerAdapter adds these same instances to the container and removes them by position.
 * Tapping an image moves one page on, and tapping the last image dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.SDAdaptiveTextView;
import zenmemex.phonelawyer.utils.MyUtil;

public class CoursePlayerTipsDialog extends Dialog {
    /**
     * Holds one inflated page per image, in page order; the adapter serves these instances and
     * never inflates new ones.
     */
    public List<View> pageViews = new ArrayList<>();
    public TextView titleText;
    public SDAdaptiveTextView tipText;
    public Context context;

    public CoursePlayerTipsDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }


    public CoursePlayerTipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initWindow();
    }

    public final void initWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.course_player_tips, null);
        setContentView(view);
        Window window = getWindow();
        view.getLayoutParams();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 is MATCH_PARENT in both dimensions, so the transparent window covers the whole
        // screen.
        window.setLayout(-1, -1);
        setCanceledOnTouchOutside(false);
        // With cancel turned off, the back key does nothing, so the tap on the last page is what
        // closes the guide.
        setCancelable(false);
        initViewPager();
    }

    public final void initViewPager() {
        ViewPager viewPager = findViewById(R.id.viewPageId); // 获取 ViewPager
        // Page order follows this array, and its length sets both the page count and which tap
        // dismisses.
        int[] imgIds = new int[]{
                R.drawable.player3a,
                R.drawable.player4a,
        };
        for (int i = 0; i < imgIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.navigation, null);
            ImageView img = view.findViewById(R.id.navigation_imagId);
            // The jump area of the shared page layout is hidden, leaving only the image.
            MyUtil.setVisibilityIfChanged(view.findViewById(R.id.jumpLayId), View.GONE);
            img.setImageResource(imgIds[i]);
            // A copy of i is taken so that each listener captures its own page index.
            int position = i;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (position == imgIds.length - 1) { // 最后一页则关闭弹窗
                        dismiss();
                    } else {
                        // With two images, a tap on page 0 moves to page 1, while a tap on page 1
                        // (imgIds.length - 1) dismisses instead.
                        viewPager.setCurrentItem(position + 1);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // 把引导页添加至 ArrayList 里
            pageViews.add(view);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page key is the page view itself, as instantiateItem returns, so an
                // identity check is enough to match them.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only taken out of the container; the instance stays in pageViews and
                // is added again when the page comes back.
                container.removeView(pageViews.get(position));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
