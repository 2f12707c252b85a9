/*
 * Runs a three-page intro carousel of drawable images in an MZBannerView. It leaves for
 * MainActivity when the user taps the last page or the skip view on the first page. Both exits end
 * in goToMainActivity, which clears the image cache, starts MainActivity and finishes this screen.
 * Image requests are paused in onPause and resumed in onResume, and the cache is cleared again in
 * onDestroy.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.ui.render.ItemRenderer;
import app.ui.render.ViewHolderFactory;

import app.util2.ImageLoader;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class ActNavigation extends BaseSecondActivity {


    public ViewPager viewPager;

    public MZBannerView bannerView;

    public List<View> views = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
        // init looks views up by id, so it must run after the content view is set.
        init();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.act_navigation);
    }

    public void init() {
        MyUtil.setStatusBarStyle(this, true);

        viewPager = (ViewPager) findViewById(R.id.viewPageId);

        System.gc();

        // The array order is the page order, and the last entry is the page whose tap opens the
        // main screen.
        Integer views_id[] = {R.drawable.navi_a_new, R.drawable.navib,  R.drawable.navic};
        initBanner(Arrays.asList(views_id));
    }

    public final void initBanner(final List<Integer> resIds) {
        // A null list is ignored. The banner is configured only the first time, but the click
        // listener and pages are replaced on every call.
        if (resIds == null) return;
        if (bannerView == null) {
            bannerView = (MZBannerView) findViewById(R.id.mzbanner_id);
            bannerView.setFocusable(true);
            bannerView.requestFocus();
            bannerView.setIndicatorVisible(true);
            // Places the indicator 40 dp above the bottom, converted to pixels for the current
            // screen density.
            bannerView.setIndicatorPadding(0, 0, 0, DensityUtils.dip2px(getActivity(), 40.0f));
            bannerView.setIndicatorRes(R.drawable.navi_dot_normal, R.drawable.navi_dot_active);
        }

        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {

            @Override
            public void onPageClick(View v, int position) {
                // Positions past the list are ignored. With three images, only position 2, the
                // last page, opens the main screen.
                if (position >= resIds.size()) return;

                if (position == resIds.size() - 1) {
                    jumpToMain(ActNavigation.this);
                }
            }
        });
        bannerView.setPages(resIds, new ViewHolderFactory<NavPageHolder>() {
            @Override
            public NavPageHolder createHolder() {
                return new NavPageHolder();
            }
        });
        //开始轮播
        bannerView.start();
    }

    public final void goToMainActivity() {
        // Clears the image cache before MainActivity starts. finish drops this screen, so back
        // from MainActivity does not show the intro again.
        System.gc();
        MyUtil.clearImageCache(this);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 自定义页面布局，包括一个ImageView、跳过布局
     */
    public class NavPageHolder implements ItemRenderer<Integer> {

        public ImageView imageView;
        public View jumpView;
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.navigation, null);
            imageView = (ImageView) view.findViewById(R.id.navigation_imagId);
            jumpView = (View) view.findViewById(R.id.jumpLayId);
            return view;
        }

        @Override
        public void bindItem(Context context, final int position, Integer data) {
            // The skip view shows only on the first page and is GONE elsewhere, so it takes no
            // space. The listener is set on every bind because a page view can be rebound to
            // another position.
            MyUtil.setVisibilityIfChanged(jumpView,position == 0 ? View.VISIBLE : View.GONE);
            imageView.setImageResource(data);

            jumpView.setOnClickListener(v -> onJumpClick(position,v));
        }

        @SensorsDataInstrumented
        private void onJumpClick(int position, View v){
            // Only the first page's skip tap navigates, but the click is reported to SensorsData
            // for every position.
            if (position == 0){
                jumpToMain(ActNavigation.this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.jumpLayId:
                goToMainActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyUtil.clearImageCache(this);
        System.gc();
        System.runFinalization();//强制调用已失去引用对象的finalize方法
    }

    /**
     * Static path used by the page click listener and the holder to reach goToMainActivity on the
     * given activity.
     */
    public static void jumpToMain(ActNavigation activity){
        activity.goToMainActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loader from fetching while the screen is paused; onResume restarts it.
        ImageLoader.with(getContext()).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.with(getContext()).resumeRequests();
    }
}
