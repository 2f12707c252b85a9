/*
 * Hosts a ViewPager of purchase-history list pages beneath a row of tab views, with a search box
 * and two popup filters: a single-choice stage filter and a multi-choice category filter, whose
 * choices appear as removable chips in a SelectLayout. Tab clicks and page swipes both end in
 * selectTab, which closes popups, clears filters and asks the current page to reload through
 * loadFragmentData. loadFragmentData passes selectedItems, searchKeyword, page 1 and the stage
 * value to setQueryParams. The state shared by these paths is currentPosition, selectedItems,
 * selectedType, searchKeyword and tempItems, which lists selectedItems followed by selectedType. A
 * broadcast receiver switches the download icon between animated and static, and setPosition holds
 * back a tab switch until the user is logged in and onResume has run.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.DownloadConstants;
import app.ui.dialog.HasbuySelectPopup;
import app.util2.ImageLoader;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActMyCacheHome;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.customviews.SelectLayout;
import zenmemex.phonelawyer.fragments.BasePurchasedFgt;
import zenmemex.phonelawyer.fragments.FgtHasBuy;
import zenmemex.phonelawyer.fragments.FgtHasBuyColumn;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.CatalogAdapter;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * desc   : 购买历史-首页
 */
public class HasBuyHomeFgt extends BaseFragment2 {
    /**
     * Key under which onSaveInstanceState stores currentPosition.
     */
    public final String              savedIndexKey = "SAVED_INDEX";
    /**
     * The four page fragments are created in initWidget when null, and their order in
     * initViewPager fixes the page indices: 0 hasBuyFgt, 1 lawFgt, 2 columnFgt, 3 otherFgt.
     * onHiddenChanged relies on indices 1 and 3.
     */
    public FgtHasBuy                 hasBuyFgt     = null;
    public PaperListFragment         lawFgt        = null;
    public FgtHasBuyColumn           columnFgt     = null;
    public ArticleTemplateFragment   otherFgt      = null;
    @BindView(click = true, id = R.id.head_title_view_shop_cart_countId)
    public TextView              headTitleView;
    @BindView(click = true, id = R.id.icon_progress)
    public ImageView             progressIcon;
    @BindView(click = true, id = R.id.progress)
    public TextView              progressText;
    @BindView(click = true, id = R.id.icon_classify)
    public ImageView             classifyIcon;
    @BindView(click = true, id = R.id.classify)
    public TextView              classifyText; // 分类
    @BindView(id = R.id.topId)
    public View                  topView;
    @BindView(id = R.id.shadowId)
    public View                  shadowView;
    @BindView(click = true, id = R.id.search_cancle)
    public View                  searchCancel;
    @BindView(click = true, id = R.id.search_imgId)
    public View                  searchImage; // 搜索按钮
    @BindView(click = true, id = R.id.cache_entry)
    public View                  cacheEntry;
    @BindView(id = R.id.fmLayId)
    public View                  fmLayout;
    @BindView(id = R.id.has_buy_home_viewPageId)
    public ViewPager             viewPager;
    @BindView(id = R.id.home_tablayout)
    public LinearLayout          tabLayout;
    @BindView(id = R.id.has_buy_edit)
    public EditText              searchEdit;        // 搜索框
    @BindView(id = R.id.selectLayId)
    public SelectLayout          selectLayout;      /*已选项布局*/
    @BindView(id = R.id.head_download_state)
    public ImageView             downloadIcon;
    /**
     * Index into fragments, set by the "position" argument, tab clicks, page changes and
     * setPosition; getCurrentFgt returns null when it falls outside the list.
     */
    public int           currentPosition = 0;
    /**
     * Null means no stage filter, and it is then sent to setQueryParams as -1.
     */
    public TypeItem      selectedType = null;      // 单选类型
    public String        searchKeyword;     /*搜索内容*/
    public final String  logTag = "--" + HasBuyHomeFgt.class.getName() + "--";
    /*碎片名称*/
    public final String[] fragmentClassNames   = {FgtHasBuy.class.getName(), PaperListFragment.class.getName()
            ,FgtHasBuyColumn.class.getName()};
    public HasbuySelectPopup progressPopup;        /*阶段选择框*/
    public HasbuySelectPopup classifyPopup;        /*分类选择框*/
    /**
     * Set by registerUpdateReceiver; onDestroyView unregisters only when this is true and an
     * activity is attached.
     */
    public boolean       receiverRegistered = false;
    /**
     * ACTION_UPDATE shows the animated icon straight away. ACTION_FINISH only schedules a check
     * 800 ms later, which shows the static icon if no files remain in
     * DownloadConstants.downloadingFiles, so one file finishing while others continue keeps the
     * animation.
     */
    public BroadcastReceiver updateReceiver    = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_UPDATE")) {
                updateDownloadIcon(true);
            }
            // 停止刷新，过段时间再检查文件是否是0
            else if ("ACTION_FINISH".equals(intent.getAction())) {
                // The icon view may not be bound yet; without it there is nothing to post the
                // delayed check on.
                if (null == downloadIcon) return;
                downloadIcon.postDelayed(() -> checkDownloading(), 800);
            }
        }

        private void checkDownloading() {
            if (MyUtil.isEmptyValue(DownloadConstants.downloadingFiles)) {
                updateDownloadIcon(false);
            }
        }
    };
    /**
     * Last icon state applied, so updateDownloadIcon reloads the image only when the state
     * changes; because it starts false, a first call with false leaves the layout's own image.
     */
    public boolean       downloading   = false;
    /**
     * Category choices confirmed in the classify popup, in the popup's order.
     */
    public final List<TypeItem> selectedItems = new ArrayList<>();
    /**
     * Chip display list built by buildDisplayList: the selectedItems in order, then selectedType
     * last, so a chip's index maps back to its source.
     */
    public final List<TypeItem> tempItems     = new ArrayList<>();
    /*选择框回调*/
    public HasbuySelectPopup.SelectCallback popupListener = new HasbuySelectPopup.SelectCallback() {
        @Override
        public void onShow() {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onReset() {
            // Resetting drops the category filter but keeps selectedType, then reloads without
            // search flags.
            if (null != getCurrentFgt()) getCurrentFgt().setSelectionMode(true);
            clearSelectedItems();
            updateSelectedLayout();
            loadFragmentData();
        }


        // An empty list, or a single item whose value is -1 (the "all" entry), means no category
        // filter. For example, [{value -1}] leaves selectedItems empty, while [A, B] copies both.
        // Any keyword is cleared, because a category filter and search are not combined.
        @Override
        public void onEnsure(List<TypeItem> items) {
            selectedItems.clear();
            clearSearchText();
            boolean qan = true;
            if (MyUtil.isEmptyValue(items)) {
                clearSelectedItems();
                qan = false;
            }
            if (items.size() == 1 && items.get(0).getValue() == -1) {
                clearSelectedItems();
                qan = false;
            }
            if (qan) selectedItems.addAll(items);
            updateSelectedLayout();
            loadFragmentData(false, true);
        }

        @Override
        public void onItemClick(TypeItem item) {
            // 仅阶段选择框处理单选
            if (getShowingPopupCount() == 1) {
                progressPopup.dismiss();
                if (item.getValue() == -1) selectedType = null;
                else selectedType = item;
                updateSelectedLayout();
                clearSearchText();
                loadFragmentData(false, true);
            }
        }
    };
    /**
     * Tab views in child order, filled by initTabClicks; selectTab styles entry i as selected when
     * i equals the page position.
     */
    public List<RelativeLayout> relativeLayoutsTemp   = new ArrayList<>();
    public final List<Fragment>       fragments             = new ArrayList<>();
    public boolean                    canChange             = false; // onResume之后为true
    public boolean                    needJumpUserSelectTab = false; // 没有登录或未初始化完成的话，就等到onResume再修改SelectTab。

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_has_buy_home_new, container, false);
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        adapterStateBar(rootView);
        if (null == hasBuyFgt) hasBuyFgt = new FgtHasBuy();
        if (null == lawFgt) lawFgt = new PaperListFragment();
        if (null == columnFgt) columnFgt = new FgtHasBuyColumn();
        if (null == otherFgt) otherFgt = new ArticleTemplateFragment();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A value above 0 makes initViewPager jump to that page; 0 selects the first tab
            // directly.
            currentPosition = bundle.getInt("position", 0);// 传过来的位置
        }
        // 选择分类
        List<TagEntity> list = new ArrayList<>();
        list.addAll(Arrays.asList(new TagEntity(1, "图书"), new TagEntity(2, "论文"), new TagEntity(3, "课程"),new TagEntity(3, "范本")));
        // 顶部切换事件
        initTabClicks();
        // 创建碎片
        initViewPager();
        // 搜索事件
        initSearch();
        // 在已选布局下方和选择弹出框中对选中项的选择
        initSelectListener();
        // 设置下载状态动画
        updateDownloadIcon(MyUtil.isNotEmpty(DownloadConstants.downloadingFiles));
        registerUpdateReceiver();
    }

    /**
     * Uses an animated GIF while downloading and a static image otherwise; repeated calls with the
     * same state are ignored through the downloading field.
     */
    public void updateDownloadIcon(boolean isDownloading) {
        if (downloading == isDownloading) return;
        if (isDownloading) ImageLoader.loadGif(getActivity(), R.mipmap.ic_downloading_blue, downloadIcon);
        else ImageLoader.load2(getActivity(), R.mipmap.ic_download_normal_blue, downloadIcon);
        downloading = isDownloading;
    }

    public final void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        registerBroadCast(updateReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Only RelativeLayout children become tabs. position is the child index among all children,
     * while relativeLayoutsTemp counts only RelativeLayouts, so the two agree only when every
     * earlier child is a RelativeLayout.
     */
    public final void initTabClicks() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            final int position = i;
            View v = tabLayout.getChildAt(i);
            if (v instanceof RelativeLayout) {
                v.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        currentPosition = position;
                        // Changing the page fires onPageSelected, which performs the reset and
                        // reload through selectTab.
                        viewPager.setCurrentItem(position, true);// 切换
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                relativeLayoutsTemp.add((RelativeLayout) v);
            }
        }
    }

    /**
     * Order matters. Popups close first, and enablement is set from the new page's history type
     * before resetAll, because resetAll's refreshIconStates colours icons by their enabled state.
     * The reload then runs with cleared filters. The search keyword is not cleared here, so it
     * carries over to the new page.
     */
    public final void selectTab(int position) {
        if (relativeLayoutsTemp == null) return;
        dismissPopups();
        updateButtons();
        resetAll();
        loadFragmentData();
        for (int i = 0; i < relativeLayoutsTemp.size(); i++) {
          styleTabLayout(relativeLayoutsTemp.get(i), position == i);
        }

    }

    public final HasbuySelectPopup getShowingPopup() {
        if (null != progressPopup && progressPopup.isShowing()) {
            return progressPopup;
        } else if (null != classifyPopup && classifyPopup.isShowing()) {
            return classifyPopup;
        }
        return null;
    }

    /**
     * Returns 0 when no popup is open, else that popup's mode; the stage popup is checked first.
     */
    public final int getShowingPopupCount() {
        HasbuySelectPopup showingPopup = getShowingPopup();
        return showingPopup == null ? 0 : showingPopup.getMode();
    }

    public final void dismissPopups() {
        if (null != progressPopup && progressPopup.isShowing()) progressPopup.dismiss();
        if (null != classifyPopup && classifyPopup.isShowing()) classifyPopup.dismiss();
    }

    public final void dismissProgressPopup() {
        if (null != progressPopup && progressPopup.isShowing()) progressPopup.dismiss();
    }

    public final void dismissClassifyPopup() {
        if (null != classifyPopup && classifyPopup.isShowing()) classifyPopup.dismiss();
    }

    /**
     * A selected tab gets color_33 text at 18 with a bold stroke, others colo_6666 at 14.
     * ImageView children act as an indicator shown only on the selected tab; INVISIBLE keeps their
     * space so the layout does not shift.
     */
    public final void styleTabLayout(RelativeLayout target, boolean isSelect) {
        for (int i = 0; i < target.getChildCount(); i++) {
            View child = target.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                MyUtil.setTextColorRes(getActivity(), textView,
                        isSelect ? R.color.color_33 : R.color.colo_6666);
                textView.setTextSize(isSelect ? 18 : 14);
                if (isSelect) {
                    MyUtil.applyBoldStroke(textView);
                } else {
                    MyUtil.clearTextStroke(textView);
                }
            } else if (child instanceof ImageView) {
                MyUtil.setVisibilityIfChanged(child, isSelect ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The stage filter is disabled for history type 9 or while a keyword is set; the category
     * filter only while a keyword is set. Example: type 9 with no keyword gives stage off and
     * category on.
     */
    public final void updateButtons() {
        BasePurchasedFgt fgt = getCurrentFgt();
        if (null == fgt) return;
        boolean progressFlag = fgt.getHistoryType() == 9;
        boolean classFlag    = MyUtil.isEmptyValue(searchKeyword);
        progressText.setEnabled(!progressFlag && MyUtil.isEmptyValue(searchKeyword));
        progressIcon.setEnabled(!progressFlag && MyUtil.isEmptyValue(searchKeyword));
        classifyText.setEnabled(classFlag);
        classifyIcon.setEnabled(classFlag);
    }

    public final void initSearch() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts on Enter events other than key-up and consumes them by returning true; any
                // other key passes through.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    searchKeyword = searchEdit.getText().toString();
                    // 搜索内容不能包含表情等特殊字符
                    if (MyUtil.containsIllegalXmlChar(searchKeyword)) {
                        MyUtil.showToastOnMain(getActivity(), "检索内容不能包含表情等特殊字符");
                        return false;
                    }
                    // Enablement is updated before resetAll so the icons take their greyed or
                    // normal look from it.
                    updateButtons();
                    resetAll();
                    MyUtil.toggleKeyboard(searchEdit, getActivity(), true);
                    loadFragmentData(false, true);
                    // Every other page also receives the keyword, with the filters just cleared by
                    // resetAll (no categories, stage -1), so it shows the same search when the
                    // user switches to it.
                    for(int i =0;i<fragments.size();i++){
                        if(i!=currentPosition){
                            BasePurchasedFgt fgt = (BasePurchasedFgt) fragments.get(i);
                            if (fgt != null)
                                fgt.setQueryParams(selectedItems, searchKeyword, 1, null == selectedType ? -1 : (int) selectedType.getValue(), true);
                        }
                    }

                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel button is shown exactly when there is text, and the search icon is
                // shown in its place otherwise.
                MyUtil.setVisibilityIfChanged(searchCancel, s.length() > 0 ? View.VISIBLE
                        : View.GONE);
                MyUtil.setVisibilityIfChanged(searchImage, searchCancel.getVisibility() == View.VISIBLE
                        ? View.GONE : View.VISIBLE);
                if (0 == s.length()) {
                    updateButtons();
                    // Reloads only when a keyword was actually applied. If clearSearchText fires
                    // this watcher again, the keyword is already empty, so no second reload
                    // follows.
                    if (MyUtil.isNotEmpty(searchKeyword)) {
                        MyUtil.toggleKeyboard(searchEdit, getActivity(), true);
                        clearSearchText();
                        loadFragmentData(false, true);
                    }
                }
            }
        });

    }

    public final void initSelectListener() {
        selectLayout.setOnItemClickListener(new SelectLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TypeItem item) {
                // The returned index is read as a position in tempItems. Example: selectedItems
                // [A, B] and stage S give tempItems [A, B, S]; tapping B gives 1, selectedItems
                // becomes [A] and tempItems [A, S].
                int removeIndex = selectLayout.removeItemView(item);
                if (tempItems.size() - 1 >= removeIndex) {
                    // 阶段选择项
                    if (item.isHot()) {
                        clearSelectedType();
                        // Toggles the item in the popups so they no longer show it as chosen.
                        setPopupSelection(item);
                    }
                    // 分类选择项
                    else {
                        // Because tempItems starts with selectedItems, a category chip's index is
                        // also its index in selectedItems.
                        if (removeIndex <= selectedItems.size() - 1) selectedItems.remove(removeIndex);
                        setPopupSelection(tempItems.get(removeIndex));
                    }
                    tempItems.remove(removeIndex);
                    loadFragmentData(false, true);
                }
                if (MyUtil.isEmptyValue(tempItems)) {
                    MyUtil.setVisibilityIfChanged(selectLayout, View.GONE);
                }
            }
        });
    }

    /**
     * Clears both filters and all chips but not the search keyword, recolours the icons, and calls
     * setFirstShow(true) on each popup that exists for its next showing.
     */
    public void resetAll() {
        clearSelectedItems();
        clearSelectedType();
        selectLayout.clearItemViews();
        MyUtil.setVisibilityIfChanged(selectLayout, View.GONE);
        refreshIconStates();
        refreshPopups();
    }

    public final void clearSelectedType() {
        selectedType = null;
    }

    public final void clearSelectedItems() {
        if (null != selectedItems) selectedItems.clear();
    }

    public final void clearSearchText() {
        searchKeyword = "";
        MyUtil.setTextSafe(searchEdit, "");
    }

    /**
     * Disabled filters are greyed (color_9999). Enabled ones turn ff6012 when active: the stage
     * when selectedType is non-null and not -1, the category when selectedItems is non-empty.
     */
    public final void refreshIconStates() {
        // 类型icon
        if (!progressIcon.isEnabled()) {
            MyUtil.setImageResourceIfValid(progressIcon, R.mipmap.ico_hasbuy_progress_unenable);
            MyUtil.setTextColorRes(getActivity(), progressText, R.color.color_9999);
        } else {
            boolean selected = null != selectedType && selectedType.getValue() != -1;
            MyUtil.setImageResourceIfValid(progressIcon, selected ? R.mipmap.ico_hasbuy_progress_select
                    : R.mipmap.ico_hasbuy_progress);
            MyUtil.setTextColorRes(getActivity(), progressText,
                    selected ? R.color.ff6012 : R.color.colo_6666);
        }
        // 大类icon
        if (!classifyIcon.isEnabled()) {
            MyUtil.setImageResourceIfValid(classifyIcon, R.mipmap.icon_hasbuy_classify_unenable);
            MyUtil.setTextColorRes(getActivity(), classifyText, R.color.color_9999);
        } else {
            boolean selected = MyUtil.isNotEmpty(selectedItems);
            MyUtil.setImageResourceIfValid(classifyIcon, selected ? R.mipmap.icon_hasbuy_classify_select
                    : R.mipmap.icon_hasbuy_classify);
            MyUtil.setTextColorRes(getActivity(), classifyText,
                    selected ? R.color.ff6012 : R.color.colo_6666);
        }
    }

    public final void setPopupSelection(TypeItem item) {
        if (null != progressPopup) progressPopup.toggleItem(item);
        if (null != classifyPopup) classifyPopup.toggleItem(item);
    }

    public final void refreshPopups() {
        if (null != progressPopup) progressPopup.setFirstShow(true);
        if (null != classifyPopup) classifyPopup.setFirstShow(true);
    }

    /**
     * Unlike updateButtons, this ignores the search keyword and sets only the stage controls from
     * the history type.
     */
    public final void updateProgressEnabled() {
        BasePurchasedFgt fgt = getCurrentFgt();
        if (null == fgt) return;
        boolean isTemplate = (fgt.getHistoryType() != 9);
        progressText.setEnabled(isTemplate);
        progressIcon.setEnabled(isTemplate);
    }

    /**
     * The offscreen limit equals the page count, so ViewPager keeps every page alive and search
     * parameters pushed to non-current pages reach existing fragments.
     */
    public final void initViewPager() {
        fragments.clear();
        if (null != hasBuyFgt) fragments.add(hasBuyFgt);
        if (null != lawFgt) fragments.add(lawFgt);
        if (null != columnFgt) fragments.add(columnFgt);
        if (null!=otherFgt){
            fragments.add(otherFgt);
        }
        CatalogAdapter adapter = new CatalogAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        // 页变化事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // For a position above 0, setCurrentItem fires onPageSelected, which calls selectTab. Page
        // 0 is already current, so no event fires and selectTab(0) is called directly. A position
        // at or past the page count selects nothing.
        if (currentPosition > 0) {
            if (viewPager.getCurrentItem() != currentPosition && currentPosition < fragments.size()) {
                viewPager.setCurrentItem(currentPosition);
            }
        } else {
            selectTab(0);
        }

    }

    /**
     * The varargs are passed unchanged to setQueryParams; callers pass either none or (false,
     * true). Icons are refreshed before the page lookup, so they update even when there is no
     * current page.
     */
    public final void loadFragmentData(boolean... search) {
        if (!MyUtil.requireLogin(getActivity())) return;
        refreshIconStates();
        BasePurchasedFgt fgt = getCurrentFgt();
        if (null == fgt) return;
        fgt.setQueryParams(selectedItems, searchKeyword, 1, null == selectedType ? -1 : (int) selectedType.getValue(), search);
    }

    /**
     * Each page is cast to BasePurchasedFgt, so every fragment added in initViewPager has to
     * extend it.
     */
    public BasePurchasedFgt getCurrentFgt() {
        if (currentPosition < 0 || currentPosition > fragments.size() - 1) return null;
        else return (BasePurchasedFgt) fragments.get(currentPosition);
    }

    /**
     * The chip bar is hidden when there is neither a category nor a stage to show.
     */
    public final void updateSelectedLayout() {
        List<TypeItem> items = buildDisplayList();
        MyUtil.setVisibilityIfChanged(selectLayout, MyUtil.isEmptyValue(items) ? View.GONE : View.VISIBLE);
        selectLayout.updateItems(items, false, true, R.layout.flow_item_purchard);
    }

    /**
     * Rebuilt from scratch on each call and returned as the tempItems list itself, so the chips
     * and the index mapping in initSelectListener share one order.
     */
    public final List<TypeItem> buildDisplayList() {
        tempItems.clear();
        tempItems.addAll(selectedItems);
        if (null != selectedType) tempItems.add(selectedType);
        return tempItems;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.cache_entry:
                if (checkLogin()) {
                    ActMyCacheHome.Companion.openCacheHome(getActivity());
                }
                break;
            case R.id.icon_progress:
            case R.id.progress:
                // Both popups are created once, on first use, and then reused. Opening one closes
                // the other, a click while it is already open is ignored, and the stage popup is
                // refused for history type 9.
                if (!MyUtil.requireLogin(getActivity())) return;
                // 隐藏分类pop
                dismissClassifyPopup();
                // 显示阶段pop
                if (null != progressPopup && progressPopup.isShowing()) return;
                BasePurchasedFgt fgt = getCurrentFgt();
                if (null == fgt || fgt.getHistoryType() == 9) {
                    return;
                }
                if (null == progressPopup) {
                    progressPopup = new HasbuySelectPopup(getActivity());
                    progressPopup.setListener(popupListener);
                }
                progressPopup.showWithMode(1, fgt.getHistoryType());
                progressPopup.showAt(topView);
                break;
            case R.id.icon_classify:
            case R.id.classify:
                if (!MyUtil.requireLogin(getActivity())) return;
                // 隐藏阶段pop
                dismissProgressPopup();
                // 显示分类pop
                if (null != classifyPopup && classifyPopup.isShowing()) return;
                if (null == classifyPopup) {
                    classifyPopup = new HasbuySelectPopup(getActivity());
                    classifyPopup.setListener(popupListener);
                }
                BasePurchasedFgt currentFgt = getCurrentFgt();
                if (null == currentFgt) return;
                classifyPopup.showWithMode(2, currentFgt.getHistoryType());
                classifyPopup.showAt(topView);
                break;
            case R.id.search_imgId:
                // Unlike the Enter key path, this refreshes no button enablement and passes the
                // keyword only to the current page; the login check comes after the character
                // check.
                searchKeyword = searchEdit.getText().toString();
                    // 搜索内容不能包含表情等特殊字符
                if (MyUtil.containsIllegalXmlChar(searchKeyword)) {
                    MyUtil.showToastOnMain(getActivity(), "检索内容不能包含表情等特殊字符");
                    return;
                }
                if (!MyUtil.requireLogin(getActivity())) return;
                resetAll();
                MyUtil.toggleKeyboard(searchEdit, getActivity(), true);
                loadFragmentData(false, true);
                break;
            case R.id.search_cancle:
                // Clearing the field reloads only when a keyword had been applied; otherwise the
                // list already matches.
                if (null != getCurrentFgt()) getCurrentFgt().setSelectionMode(true);
                searchEdit.setText("");
                MyUtil.setVisibilityIfChanged(searchCancel, View.GONE);
                MyUtil.toggleKeyboard(searchEdit, getActivity(), true);
                if (MyUtil.isNotEmpty(searchKeyword)) {
                    clearSearchText();
                    loadFragmentData(false, true);
                }
                break;
        }
    }

    @Override
    public void onAccountLose() {
        // On logout, the title text style is reset and the download icon returns to its static
        // image.
        super.onAccountLose();
        MyUtil.resetTextStyle(headTitleView, 0);
        updateDownloadIcon(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        KJLoger.log(logTag, "onResume（）执行了");
        // From here on setPosition may switch tabs immediately; a switch it deferred earlier is
        // replayed now with the stored currentPosition.
        canChange = true;
        // 未登录（没有权限或值不为true）的时候外面调用切换
        if (needJumpUserSelectTab) {
            switchTab(currentPosition);   // switch tab
            needJumpUserSelectTab = false;
        }
        // 设置下载状态动画   队列
        updateDownloadIcon(MyUtil.isNotEmpty(DownloadConstants.downloadingFiles));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only pages 1 (lawFgt) and 3 (otherFgt) are told about the change in this fragment's
        // hidden state.
        switch (currentPosition) {
            case 1:
                lawFgt.onHiddenChanged(hidden);
                break;
            case 3:
                otherFgt.onHiddenChanged(hidden);
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJLoger.log(this.logTag, "onCreate");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiverRegistered && null != updateReceiver && null != getActivity()) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        KJLoger.log(this.logTag, " onSaveInstanceState currentPosition =" + currentPosition);
        // Only the page index is saved.
        outState.putInt(savedIndexKey, currentPosition);
    }


    public final void switchTab(int position) {
        // When the page changes, onPageSelected already calls selectTab, so it runs twice. When
        // the page is unchanged, the explicit call still resets filters and reloads.
        viewPager.setCurrentItem(position);
        selectTab(position);
    }

    /**
     * 根据position切换二级tab
     */
    public void setPosition(int position) {
        KJLoger.log(logTag, "setPostion执行了  childPosition=" + position + "  canChange=" + canChange);
        // Stored before the checks so a deferred switch in onResume uses this position.
        currentPosition = position;
        //判断是否登录
        if (!isLogin()) {
            needJumpUserSelectTab = true;
            KJLoger.log(this.logTag, "未登录，不切换二级");
            return;
        }
        if (!canChange) {
            KJLoger.log(logTag, "FgtHasBuyHome未初始化完成，不能切换二级");
            needJumpUserSelectTab = true;
            return;
        }
        switchTab(currentPosition);
    }




}
