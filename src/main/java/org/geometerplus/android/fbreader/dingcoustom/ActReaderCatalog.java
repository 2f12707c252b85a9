/*
 * Shows the reader's contents screen as three swipeable tabs (contents, bookmarks, notes), each
 * backed by a fragment in a ViewPager. initWidget finds the views and, once the tab strip is laid
 * out, pushes it below any screen notch. It then calls addTabTitle, which hands the book and TOC
 * extras from the launching intent to the fragments and keeps tab and page selection in step both
 * ways. Closing the screen returns the visible page index with result code 330. Activity results
 * and the back key are passed on to the fragments.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.BaseCommonActivity;
import zenmemex.phonelawyer.utils.MyUtil;

import notchtools.geek.com.notchtools.NotchTools;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import app.config.AppConstants;

import notchtools.geek.com.notchtools.core.OnNotchCallBack;
import notchtools.geek.com.notchtools.core.NotchProperty;

/**
 * 自定义实现的目录界面
 */

public class ActReaderCatalog extends  BaseCommonActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CatalogAdapter adapter;
    /**
     * Page order here fixes tab order: contents at 0, bookmarks at 1, notes at 2, matching the
     * tabs added in addTabTitle.
     */
    private List<Fragment> fragmentList=new ArrayList<>();
    /**
     * Kept as fields so activity results and the back key can be forwarded to these two fragments.
     */
    private FgtCatalog fgtCatalog;
    private FgtNote fgtNote;
    private View backLay;

    /**
     * Must run after viewPager and tabLayout are assigned in initWidget.
     */
    private void addTabTitle() {


        fgtCatalog =new FgtCatalog();
        fgtNote=new FgtNote();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Passing true selects this first tab as it is added.
        tabLayout.addTab(tabLayout.newTab().setText("目录"),true);
        tabLayout.addTab(tabLayout.newTab().setText("书签"));
        tabLayout.addTab(tabLayout.newTab().setText("笔记"));

        // The note fragment receives only the book; the catalog fragment below also gets the TOC
        // tree, the current TOC entry and the paragraph count.
        Bundle noteArgs=new Bundle();
        noteArgs.putSerializable("myBook",getIntent().getSerializableExtra("myBook"));
        fgtNote.setArguments(noteArgs);


        Bundle catalogArgs=new Bundle();
        catalogArgs.putSerializable("myBook",getIntent().getSerializableExtra("myBook"));
        TOCTree tocTree = (TOCTree) getIntent().getSerializableExtra("tocTree");
        TOCTree currentToc = (TOCTree) getIntent().getSerializableExtra("currentToc");
        // Defaults to 0 when the caller passes no count.
        int allParagraphsNumber = getIntent().getIntExtra("allParagraphsNumber",0);
        catalogArgs.putSerializable("tocTree",tocTree);
        catalogArgs.putSerializable("currentToc",currentToc);

        catalogArgs.putInt("allParagraphsNumber",allParagraphsNumber);
        fgtCatalog.setArguments(catalogArgs);

        fragmentList.add(fgtCatalog);
		fragmentList.add(new FgtLable());
        fragmentList.add(fgtNote);
        adapter=new CatalogAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);
        // Page swipes move the tab indicator; the tab listener below does the reverse, so both
        // stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        Intent intent = getIntent();
        if(intent!=null) {
            // A position extra of 2, for example, opens the notes page directly; 0 or a missing
            // extra leaves the contents page, which is already shown, so no call is needed.
            int position = intent.getIntExtra("position",0);
            KJLoger.log("debug","position="+position);
            if(position!=0) {
                viewPager.setCurrentItem(position, true);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    //用保存的高度设置菜单的顶部边距
    private void judgeHeight(View openView){
        // Uses AppConstants.currentIndex as the top margin; the view's params are cast to
        // LinearLayout.LayoutParams, so it must sit inside a LinearLayout.
        if(openView!=null) {
            LinearLayout.LayoutParams layoutParams= null;
            layoutParams = (LinearLayout.LayoutParams)openView.getLayoutParams();
            if(layoutParams!=null ||AppConstants.currentIndex!=0) {
                layoutParams.topMargin = AppConstants.currentIndex;
                KJLoger.log("TAG","margin_top="+layoutParams.topMargin);
            }

        }
    }
    @Override
    public void finish() {
        // viewPager is null if finish runs before initWidget, and then no result is set.
        if(viewPager!=null) {
            int currentItem = this.viewPager.getCurrentItem();
            Intent intent = new Intent();
            // The caller receives the last visible page under result code 330, e.g. 1 when the
            // bookmark tab was open, and can pass it back as the position extra next time.
            setResult(330, intent.putExtra("position", currentItem));
        }
        super.finish();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        final View tabParent = findViewById(R.id.tablayout_parentId);
        // Posted so the margin work runs after the tab parent is attached and measured.
        tabParent.post(new Runnable() {
            @Override
            public void run() {
                // Callback path: the notch property's top margin becomes the tab strip's top
                // margin, and a margin of 0 falls back to judgeHeight.
                NotchTools.o().p(false).e(getActivity(), new OnNotchCallBack() {
                    @Override
                    public void onNotchPropertyCallback(NotchProperty notchProperty) {
                        if(tabParent!=null) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabParent.getLayoutParams();
                            if (layoutParams == null) {
                                return;
                            }
                            layoutParams.topMargin = notchProperty.getTopMargin();
                        }
                        if(notchProperty.getTopMargin()==0){
                            judgeHeight(tabParent);
                        }
                    }
                });

                // Second path: on a notched window the margin is the height from
                // FBReader.getNotchHeight, and when the window has no notch or that height is 0
                // the saved value is used; both paths write the same margin.
                boolean notchScreen = FBReader.isNotchWindow(getActivity());
                if(notchScreen) {
                    if(tabParent!=null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabParent.getLayoutParams();
                        if (layoutParams == null) {
                            return;
                        }
                        layoutParams.topMargin = FBReader.getNotchHeight(getActivity());
                        if(layoutParams.topMargin==0){
                            //刘海高度为0时，改用保存的高度设置菜单的topMargin
                            judgeHeight(tabParent);
                        }
                    }
                }else{
                    judgeHeight(tabParent);

                }
            }
        });

        viewPager=this.findViewById(R.id.catalog_popup_viewPagerId);
        tabLayout=this.findViewById(R.id.catalog_popup_tablayoutId);
        // Indicator height of 2 dp, converted to pixels for this screen's density.
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dip2px(this, 2));
        backLay=this.findViewById(R.id.backLayId);
        ImageView imgDissmiss = this.findViewById(R.id.reader_arr_dissmissId);
        imgDissmiss.setOnClickListener(this);
        backLay.setOnClickListener(this);
        // addTabTitle needs viewPager and tabLayout, so it comes after the lookups above.
        addTabTitle();

        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the tabs exist and are measured before a padding of 43 on each side is
                // applied to the indicator.
                MyUtil.setTabIndicatorPadding(tabLayout,getActivity(),43,43);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The share SDK sees the result first, then the superclass, then both fragments get the
        // same request and result codes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if(fgtCatalog!=null){
            fgtCatalog.onActivityResult(requestCode,resultCode,data);
        }
        if(fgtNote!=null){
            fgtNote.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // If the catalog fragment's hideTry returns true the key is consumed and the
                // screen stays open; otherwise default back handling applies.
                if(event.getAction()!=KeyEvent.ACTION_UP) {
                    if(fgtCatalog!=null){
                        if(fgtCatalog.hideTry()){
                            return true;
                        }
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLayId:
            case R.id.reader_arr_dissmissId:
                finish();
                // Exit animation applied right after finish; 0 means no enter animation for the
                // screen beneath.
                overridePendingTransition(R.anim.reader_slide_out_anim,0);
				break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On Android 8.0 and later a non-translucent theme is used, and it has to be set before
        // super.onCreate so the window is built with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        // Fullscreen hides the status bar; the tab strip's notch margin set in initWidget keeps it
        // clear of the cutout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature throws once content is set, so it has to come before
        // setContentView; a failure is only logged.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.catalog_view);
    }
}
