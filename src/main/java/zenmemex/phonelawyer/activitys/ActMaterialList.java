/*
 * Shows one list screen whose content fragment is picked from the integer "type" intent extra:
 * type 4 hosts a FgtSearchInfoNew and type 3 a SpecialColumnFragment. Any other value leaves the
 * frame empty. Each fragment gets this activity as its ColumnListener, so it can set needRefresh
 * through onDataChanged. The cart is opened for a result with request 400, and a 401 result
 * refreshes whichever fragment exists and also sets needRefresh. On back, needRefresh makes this
 * screen return 401 to its own caller, passing the refresh signal one level up.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.home.PaperListFragment;
import app.home.SpecialColumnFragment;

import callback.ColumnListener;

import java.util.ArrayList;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.fragments.FgtHasBuy;
import zenmemex.phonelawyer.fragments.FgtHasBuyColumn;
import zenmemex.phonelawyer.fragments.search.FgtSearchInfoNew;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class ActMaterialList extends SecondBaseSwipBackActivity implements ColumnListener{

    @BindView(id = R.id.third_head_search_hintId) public TextView searchHint;
    @BindView(id = R.id.viewPageId) public ViewPager viewPager;

    @BindView(id = R.id.fmLayId) public View fmLayout;

    @BindView(id = R.id.shadowId)
    public View shadowView;

    @BindView(id = R.id.search_layId,click = true)
    public View searchLayout;

    public FgtSearchInfoNew searchFragment;

    public SpecialColumnFragment courseFragment;

    @BindView(click = true, id = 2131297030)
    public ImageView backButton;

    @BindView(click = true, id = 2131297021)
    public View cartButton;

    @BindView(id = R.id.framelayoutId)
    public FrameLayout frameLayout;

    /**
     * Only moves between VISIBLE and GONE, and skips the call when the view already has that
     * state. A shadow that is INVISIBLE is left alone for both true and false. Does nothing until
     * shadowView is bound.
     */
    public void setShadowVisible(boolean visible){
        if (shadowView != null){
            if (visible){
                if (shadowView.getVisibility() == View.GONE){
                    shadowView.setVisibility(View.VISIBLE);
                }
            }else {
                if (shadowView.getVisibility() == View.VISIBLE){
                    shadowView.setVisibility(View.GONE);
                }
            }
        }
    }


    public int type;

    public final String[] tabClassNames =
            {FgtHasBuy.class.getName(), PaperListFragment.class.getName(), FgtHasBuyColumn.class.getName()};

    public int tabIndex = 0;//默认显示第一个tab

    public final String savedIndexKey = "SAVED_INDEX";

    public boolean needRefresh;

    @SuppressLint("WrongViewCast")
    @Override
    public void initWidget() {
        super.initWidget();
        backButton.setImageResource(R.mipmap.ic_detail_back_black);
        // -1 is the fallback when the caller passed no "type"; it matches neither branch below, so
        // only the title is set.
        type = getIntent().getIntExtra("type", -1);
        new ArrayList<>();
        changeText(MyUtil.getTypeNameResId(type));
        if (type == 4){
            //观点
            MyUtil.setVisibilityIfChanged(searchLayout,View.VISIBLE);
            searchFragment = new FgtSearchInfoNew();
            // INVISIBLE rather than GONE keeps the cart's space in the header. Type 3 leaves the
            // cart as it was.
            MyUtil.setVisibilityIfChanged(cartButton,View.INVISIBLE);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMain", false);
            searchFragment.setArguments(bundle);
            // The fragment gets its arguments before it is attached, and the listener is set right
            // after, so it can report back through onDataChanged.
            changeFragment(R.id.material_framelayoutId,searchFragment);
            searchFragment.setListener(this);
            MyUtil.setTextSafe(searchHint,"输入您要搜索的观点内容");
        }else if (type == 3){
            MyUtil.setVisibilityIfChanged(searchLayout,View.VISIBLE);
            courseFragment = new SpecialColumnFragment();
            changeFragment(R.id.material_framelayoutId,courseFragment);
            courseFragment.setListener(this);
            MyUtil.setTextSafe(searchHint,"输入您要搜索的课程内容");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log("--ActHasbuyDetail---", "requestCode = " + requestCode
                + " resultCode =  " + resultCode);
        // 400 is the request code used when widgetClick starts the cart, and 401 is the same code
        // this screen returns in onBackPressed. A cart change therefore redraws the fragment here
        // and is then reported upward. Only the fragment matching the type exists, so the other
        // one is null.
        if (requestCode == 400 && resultCode == 401) {
            if (courseFragment != null) {
                courseFragment.refreshAdapter();
            }
            if (searchFragment != null) {
                searchFragment.notifyAdapterChanged();
            }
            needRefresh = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Stays false unless a cart result or a fragment's onDataChanged set it. Without it the
        // caller gets the default canceled result.
        if (needRefresh) {
            this.setResult(401);
        }
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that views are built with it. This only
        // happens on Android 8.0 (API 26) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_material_list);
    }

    @Override
    public void updateLoginInfo() {
        // Redraws the same way as a cart result but leaves needRefresh untouched, so a login
        // change alone does not make this screen return 401.
        super.updateLoginInfo();
        if (courseFragment != null) {
            courseFragment.refreshAdapter();
        }
        if (searchFragment != null) {
            searchFragment.notifyAdapterChanged();
        }
    }

    @Override
    public void onDataChanged(boolean needRefresh) {
        // The fragment's value overwrites the flag, so a later false also clears a refresh that a
        // cart result requested earlier.
        this.needRefresh = needRefresh;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            // Matches the id bound to backButton, so the header icon goes through onBackPressed
            // and its 401 result.
            case 2131297030:
                onBackPressed();
                break;

            case R.id.search_layId:
                Intent intent = new Intent(this,ActSearch.class);
                intent.putExtra("from",type);
                startActivity(intent);
                break;

            case 2131297021://used to click cart button
                //进入购物车界面
                if (checkLogin()) {
                    // Reached only when checkLogin returns true. Request 400 is what
                    // onActivityResult checks. The cart plays its enter animation while this
                    // screen gets no exit animation (0).
                    Intent intent1 = new Intent(this, ActCartList.class);
                    intent1.putExtra("isFromList", true);
                    startActivityForResult(intent1, 400);
                    overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
                }
                break;
        }
    }
}
