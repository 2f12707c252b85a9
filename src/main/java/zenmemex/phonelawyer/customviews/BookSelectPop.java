/*
 * Presents a full-screen popup for picking entries from a two- or three-level tree fetched over
 * HTTP. Groups sit in the left list, optional subcategories in the center list, and checkable
 * leaves in the right list, with each picked entry shown as a chip in a FlowLayout. Mode 10
 * instead loads a journal's catalog by book id, grouped by year, and tapping a row opens the
 * detail screen rather than checking it. The constructors store the mode and book id, then
 * setupView wires the views and starts loading; the response handlers fill groups and
 * childrenByYear and call refreshGroups, which opens the first group. Selection state is shared by
 * the outer class and its three adapters through selectedItems, selectedFlags, currentItem and the
 * chip layout, and the ensure button hands the result to a SelectListener.
 */
package zenmemex.phonelawyer.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.allbean.CatalogEntity;
import zenmemex.phonelawyer.allbean.CatalogEntityList;
import zenmemex.phonelawyer.allbean.CatalogList;
import zenmemex.phonelawyer.allbean.CatalogResponse;
import zenmemex.phonelawyer.allbean.JournalEntity;
import zenmemex.phonelawyer.allbean.TreeResponse;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import app.common.ApiUrls;

public class BookSelectPop extends PopupWindow {

    private final String tag = "--BookSelectPop--";
    private ListView leftList;
    private TextView titleView;
    /**
     * Mode chosen by the caller: 10 selects the journal catalog, and any other value loads a
     * category tree whose URL comes from urlForType. Constructors that take no type leave it at 0,
     * which falls to the default tree URL.
     */
    private int type;
    private String title;
    /**
     * Sent as the "id" parameter of the catalog request, so it is only read in mode 10.
     */
    private String bookId;
    /**
     * Holds the context cast in setupView, so every constructor needs an Activity or the cast
     * throws ClassCastException.
     */
    private Activity activity;
    private ScrollView scrollView;
    /**
     * Chip strip of the current selection; it is hidden when it holds no chips and shown again
     * when the first chip is added.
     */
    private FlowLayout selectedLayout;
    private MyItemAdapter itemAdapter;
    private CategoryAdapter categoryAdapter;
    private YearAdapter yearAdapter;
    /**
     * Maps a group's name to the rows shown under it. Both loaders fill it once per name, so a
     * repeated name keeps its first entry. A value may be null or empty, which loadItems and
     * showYearItems treat as a group without children.
     */
    private final Map<String, List<TypeItem>> childrenByYear = new HashMap<>();
    /**
     * Entries picked so far, either leaf rows or whole groups. It is the list handed to onEnsure
     * when non-empty, and the right list derives its checkboxes from it.
     */
    private final List<TypeItem> selectedItems = new ArrayList<>();
    /**
     * Groups in arrival order, backing the left list; index 0 is the group refreshGroups opens
     * first and the one isFirstGroup compares against.
     */
    private final List<TypeItem> groups = new ArrayList<>();
    /**
     * The group last opened in the left list, or the first group after loading. Its canSelect flag
     * lets ensure confirm the group itself when nothing else is selected, and its selected flag
     * marks the whole group as picked so every right-list row renders checked.
     */
    private TypeItem currentItem;
    private boolean loaded = false;
    /**
     * Left-list highlight flags, one per group by position; YearAdapter reads the flag at each
     * row's position.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * Callbacks fired by the popup: onShow from show, onDismissed on dismissal, onCancel when
     * ensure is pressed with nothing to confirm, onItemRemoved when a chip or checked row is
     * dropped, and onEnsure with the confirmed entries.
     */
    public interface SelectListener {
        void onShow();

        void onDismissed();

        void onCancel();

        void onItemRemoved(TypeItem object);

        void onEnsure(List<TypeItem> list);
    }

    private SelectListener listener;

    /**
     * 设置选择监听器。
     *
     * @param listener
     *            回调
     */
    public void setListener(SelectListener listener) {
        this.listener = listener;
    }
    /**
     * Notifies the listener before the window is placed at the bottom of parent's window with no
     * offset; because width and height are MATCH_PARENT, it covers the screen.
     */
    public void show(View parent) {
        if (listener != null)
            listener.onShow();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Turns catalog entries into right-list rows. The name joins the volume number and total with
     * two spaces, so "3" and "52" give "3  52". The id comes from Long.parseLong, which throws
     * NumberFormatException on an id that is not a decimal long. A null input yields an empty
     * list, never null.
     */
    private List<TypeItem> convertEntities(List<CatalogEntity> data) {
        List<TypeItem> items = new ArrayList<>();
        if (data == null)
            return items;
        for (int i = 0; i < data.size(); i++) {
            CatalogEntity entity = data.get(i);
            TypeItem item = new TypeItem();
            item.setName(entity.getVolumeNum() + "  " + entity.getVolumeTotal());
            item.setId(Long.parseLong(entity.getId()));
            items.add(item);
        }
        return items;
    }

    /**
     * Registers a tree group under its name together with its own children. A null group or an
     * already seen name is ignored, so groups and childrenByYear stay in step.
     */
    private void addGroup(TypeItem info) {
        if (info == null)
            return;
        String key = info.getName();
        if (!childrenByYear.containsKey(key)) {
            childrenByYear.put(key, info.getChildren());
            groups.add(info);
        }
    }

    /**
     * Fills the center and right lists for the named group. With no children it delegates to
     * showYearItems, which selects currentItem as a whole when set. If the first child has
     * children of its own, the group is treated as three levels deep: the center list shows the
     * children and the right list shows the first child's children. Otherwise the center list is
     * hidden and the children go straight to the right list.
     */
    private void loadItems(String yearName) {
        List<TypeItem> items = childrenByYear.get(yearName);
        if (MyUtil.isEmptyValue(items)) {
            itemAdapter.showYearItems(yearName);
            return;
        }
        TypeItem first = items.get(0);
        // Only the first child is inspected to decide the layout for the whole group.
        if (MyUtil.isNotEmpty(first.getChildren())) {
            MyUtil.setVisibilityIfChanged(centerList, View.VISIBLE);
            categoryAdapter.setItems(items);
            itemAdapter.setItems(first.getChildren());
        } else {
            MyUtil.setVisibilityIfChanged(centerList, View.GONE);
            itemAdapter.showYearItems(yearName);
        }
    }

    /**
     * Clears the selected mark on the first group whose name equals target's, so that group stops
     * counting as wholly picked, and returns whether one matched. A null name on either side never
     * matches.
     */
    private boolean deselectParentGroup(TypeItem target) {
        if (groups == null || groups.size() <= 0 || target == null)
            return false;
        for (int i = 0; i < groups.size(); i++) {
            TypeItem group = groups.get(i);
            if (group.getName() == null || target.getName() == null)
                continue;
            if (group.getName().equals(target.getName())) {
                KJLoger.log(tag, group.getName() + "：变为了非全选");
                group.setSelected(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Dismisses first, which also fires onDismissed through the dismiss listener, and then passes
     * list to onEnsure; the ensure button may pass selectedItems itself here.
     */
    private void confirmSelection(List<TypeItem> list) {
        dismiss();
        if (listener != null) {
            KJLoger.log(tag, "onEnsure.size = "+list.size());
            listener.onEnsure(list);
        }
    }

    /**
     * Fetches the catalog for bookId and, on state 100, sets the title and builds one group per
     * year. The year groups carry only a name; their rows live in childrenByYear, built by
     * convertEntities. A response that parses to null, or that lacks data or list, returns without
     * refreshing the lists.
     */
    private void loadCatalog(BaseHttp baseHttp) {
        BaseParams params = new BaseParams();
        params.put("id", bookId);
        baseHttp.requestWithParams(ApiUrls.CATALOG_URL, params, false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (baseHttp != null)
                    baseHttp.f();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(tag, "目录信息："+t);
                CatalogResponse entity = (new Gson()).fromJson(t, CatalogResponse.class);
                if (entity == null)
                    return;
                // State 100 is the only value that fills the lists; any other state leaves them
                // untouched.
                if (entity.getState() == 100) {
                    CatalogList catalogList = entity.getData();
                    if (catalogList == null)
                        return;
                    JournalEntity journalInfo = catalogList.getCollected();
                    if (journalInfo != null) {
                        //这里设置title
                        String title = journalInfo.getTitleCn();
                        if (title != null) {
                            // Titles longer than 12 characters are cut to 12 and get "..."
                            // appended, so a 15-character title shows its first 12 characters
                            // followed by "...".
                            if (title.length() > 12) {
                                title = title.substring(0, 12)+"...";
                            }
                            titleView.setText(title);
                        }
                    }
                    List<CatalogEntityList> list = catalogList.getList();
                    if (list == null)
                        return;
                    for (int i = 0; i < list.size(); i++) {
                        CatalogEntityList year = list.get(i);
                        // A year already present keeps its first set of rows, and later duplicates
                        // are skipped.
                        if (!childrenByYear.containsKey(year.getYear())) {
                            childrenByYear.put(year.getYear(), convertEntities(year.getJournalInfoList()));
                            TypeItem item = new TypeItem();
                            item.setName(year.getYear());
                            groups.add(item);
                        }
                    }
                    refreshGroups();
                }
                if (baseHttp != null)
                    baseHttp.f();
            }
        });
    }

    /**
     * Fetches the category tree for type and, on state 100, registers each top-level node through
     * addGroup. urlForType runs before the request and, for types 17 and 18, also sets the title.
     */
    private void loadCategoryTree(KJHttp kjHttp,int type) {
        kjHttp.t(urlForType(type), new BaseParams(), false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (kjHttp != null)
                    kjHttp.f();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(tag, "分类数据："+t);
                TreeResponse entity = (new Gson()).fromJson(t, TreeResponse.class);
                if (entity == null)
                    return;
                if (entity.getState() == 100) {
                    if (entity.getData() == null)
                        return;
                    for (int i = 0; i < entity.getData().size(); i++) {
                        TypeItem info = entity.getData().get(i);
                        addGroup(info);
                    }
                    refreshGroups();
                }
                if (kjHttp != null)
                    kjHttp.f();
            }
        });
    }

    /**
     * Runs at the end of setupView, after titleView and the adapters exist, because the response
     * handlers use both.
     */
    private void loadData() {
        BaseHttp baseHttp = new BaseHttp();
        // 类型 10 为期刊目录，其余类型加载分类树
        if (type== 10) {
            loadCatalog(baseHttp);
        } else {
            loadCategoryTree(baseHttp,type);
        }
    }

    /**
     * Appends one highlight flag per group, setting only the first and only in mode 10, then
     * points the left list at groups and opens the first group. currentItem is assigned after the
     * first group is shown, so on the first load an empty first group shows an empty list instead
     * of being selected. With no groups, nothing happens.
     */
    private void refreshGroups() {
        if (groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (i == 0) {
                    if (type == 10) {
                        selectedFlags.add(true);
                    } else {
                        selectedFlags.add(false);
                    }
                } else {
                    selectedFlags.add(false);
                }
            }
            // setupView has already created yearAdapter by the time a response arrives, so
            // setItems hands it the groups list itself.
            if (yearAdapter == null) {
                yearAdapter = new YearAdapter(activity);
                leftList.setAdapter(yearAdapter);
                yearAdapter.notifyDataSetChanged();
            } else {
                yearAdapter.setItems(groups);
            }
            // Mode 10 puts the first year's rows straight into the right list, while other modes
            // go through loadItems, which may show the center list.
            if (type == 10) {
                itemAdapter.showYearItems(groups.get(0).getName());
                currentItem = groups.get(0);
            } else {
                loadItems(groups.get(0).getName());
                currentItem = groups.get(0);
            }
        }

    }

    /**
     * Maps the mode to its tree URL. 217 and 9 share one URL, 17 and 18 also retitle the popup,
     * and 117 has its own. Any other value, including 0, uses the default category tree.
     */
    private String urlForType(int type) {
        String url = ApiUrls.CATEGORY_TREE_URL;
        switch (type) {
            case 217:
            case 9:
                url = ApiUrls.TREE_9_URL;
                break;
            case 17:
                url = ApiUrls.AREA_TREE_URL;
                titleView.setText(R.string.book_type_filtrate_area);
                break;
            case 18:
                url = ApiUrls.TYPE_TREE_URL;
                titleView.setText(R.string.book_type_filtrate_type);
                break;
            case 117:
                url = ApiUrls.TREE_117_URL;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Middle column for three-level trees. loadItems shows or hides it, and the checkbox listener
     * reads its visibility to tell whether a group has only one level below it.
     */
    private ListView centerList;

    /**
     * Constructors without a type leave it at 0, so the popup loads the default category tree.
     */
    public BookSelectPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public BookSelectPop(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * The type is stored before setupView because setupView reads it to configure the views and to
     * choose what to load.
     */
    public BookSelectPop(Context context, int type) {
        super(context);
        this.type = type;
        setupView(context);
    }

    public BookSelectPop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * bookId must be set before setupView, which starts the catalog request at its end.
     */
    public BookSelectPop(Context context, int type, String title, String bookId) {
        super(context);
        this.title = title;
        this.type = type;
        this.bookId = bookId;
        setupView(context);
    }

    /**
     * The root and all three lists share touchListener, so in mode 10 a rightward swipe over any
     * of them can close the popup.
     */
    private void setupListView(ListView listView) {
        listView.setHeaderDividersEnabled(true);
        listView.setOnTouchListener(touchListener);
    }

    // 目录模式下向右滑动超过 25 像素时关闭弹窗
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Outside mode 10, it returns false and leaves the event to the view's normal
            // handling.
            if (type != 10) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    KJLoger.log(tag, "总 MotionEvent.ACTION_DOWN");
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMoveX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    KJLoger.log(tag, "总 MotionEvent.ACTION_UP 差值："+(touchMoveX-touchDownX));
                    // The swipe counts only when the last move lies more than 25 px to the right
                    // of the down point. With a down at x=100 and a last move at x=130, the gap of
                    // 30 closes the popup.
                    if (touchMoveX - touchDownX > 0 && Math.abs(touchMoveX - touchDownX) > 25) {
                        dismiss();
                    }
                    break;
            }
            // In mode 10, every event reaching this listener is reported as consumed.
            return true;
        }
    };
    /**
     * Horizontal positions of the latest down and move events, written by touchListener.
     */
    private float touchDownX, touchMoveX;

    /**
     * Runs from every constructor after the field initializers, so touchListener and the
     * collections already exist when it wires the views.
     */
    private void setupView(Context context) {
        activity = (Activity) context;
        DensityUtils.getScreenH(activity);
        MyUtil.getStatusBarHeight(activity, "px");
        LayoutInflater inflater = activity.getLayoutInflater();
        View root = inflater.inflate(R.layout.booklist_selectpop_item, null);
        root.setOnTouchListener(touchListener);
        titleView = root.findViewById(R.id.titleId);
        leftList = root.findViewById(R.id.left_listviewId);
        centerList = root.findViewById(R.id.center_listviewId);
        MyUtil.setViewBackgroundColor(context, leftList, R.color.f9f9f9);
        root.findViewById(R.id.dissmissId).getLayoutParams().width = MyUtil.dip2px(context, 140);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(root);
        // Mode 10 uses its own animation, hides the dismiss area and bottom bar, and lets the
        // cancel control close the popup. The other modes hide the cancel control instead.
        if (type != 10) {
            root.findViewById(R.id.cancelId).setVisibility(View.GONE);
        } else {
            setAnimationStyle(R.style.catalogAnimation);
            root.findViewById(R.id.dissmissId).setVisibility(View.GONE);
            root.findViewById(R.id.bottomId).setVisibility(View.GONE);
            root.findViewById(R.id.cancelId).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        ListView rightList = root.findViewById(R.id.right_listviewId);
        setupListView(leftList);
        setupListView(centerList);
        setupListView(rightList);

        selectedLayout = root.findViewById(R.id.dynamicLayId);
        // The chip strip starts hidden and is shown when the first chip is added.
        if (selectedLayout.getVisibility() == View.VISIBLE) {
            selectedLayout.setVisibility(View.GONE);
        }
        scrollView = root.findViewById(R.id.scrollViewId);
        // After each change, scrolls the surrounding ScrollView down to the height the strip
        // reports.
        selectedLayout.setOnOnUpdateListener(new FlowLayout.OnUpdateListener() {
            @Override
            public void update(int newHeight) {
                scrollView.scrollTo(0, newHeight);
            }
        });
        selectedLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
            @Override
            public void onItemClick(View itemView, TypeItem data) {
                // Clearing canSelect stops ensure from falling back to confirming the opened group
                // once a chip has been removed.
                if (currentItem != null) {
                    currentItem.setCanSelect(false);
                }
                TextView target = (TextView) itemView;
                String itemText = target.getText().toString();
                if (itemText == null)
                    return;

                selectedLayout.removeItem(data);
                if (listener != null)
                    listener.onItemRemoved(data);
                // Matches selected entries by the chip's text rather than by identity, then
                // refreshes the right list so the matching checkbox clears.
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (selectedItems.get(j).getName().equals(itemText)) {
                        selectedItems.remove(j);
                        itemAdapter.notifyDataSetChanged();
                    }
                }

                if (selectedLayout.getChildCount() == 0 && selectedLayout.getVisibility() == View.VISIBLE) {
                    selectedLayout.setVisibility(View.GONE);
                }
                // If the removed chip was a whole group, that group's selected mark is cleared
                // too.
                if (groups != null && groups.size() > 0 && data != null) {
                    if (groups.contains(data)) {
                        KJLoger.log(tag, "包含父类");
                        deselectParentGroup(data);
                    }
                }
            }
        });

        root.findViewById(R.id.ensureId).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // There are three outcomes. A non-empty selection is confirmed as it is.
                // Otherwise, an opened group with canSelect set is confirmed alone and also added
                // as a chip. Otherwise the popup cancels, which here happens only when a listener
                // is set.
                if (selectedItems.size() > 0) {
                    confirmSelection(selectedItems);
                } else if (currentItem != null && currentItem.isCanSelect()) {
                    List<TypeItem> result = new ArrayList<>();
                    result.add(currentItem);
                    if (!selectedItems.contains(currentItem)) {
                        selectedItems.add(currentItem);
                        if (selectedLayout.getVisibility() == View.GONE) {
                            selectedLayout.setVisibility(View.VISIBLE);
                        }
                        selectedLayout.addKeyedItem(currentItem, false);
                        selectedLayout.requestFocus();
                    }
                    confirmSelection(result);
                } else if (currentItem == null || (currentItem != null && !currentItem.isCanSelect())) {
                    if (listener != null) {
                        listener.onCancel();
                        dismiss();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((Button) root.findViewById(R.id.resetId)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KJLoger.log(tag, " 重置");
                reset();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The adapters must be attached before loadData runs, because the response handlers fill
        // them.
        if (itemAdapter == null) {
            itemAdapter = new MyItemAdapter(context);
            rightList.setAdapter(itemAdapter);
        } else {
            rightList.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(context);
            centerList.setAdapter(categoryAdapter);
        } else {
            centerList.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        }
        if (yearAdapter == null) {
            yearAdapter = new YearAdapter(context);
            leftList.setAdapter(yearAdapter);
        } else {
            leftList.setAdapter(yearAdapter);
            yearAdapter.notifyDataSetChanged();
        }
        root.findViewById(R.id.dissmissId).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onDismissed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Every dismissal reports onDismissed, including confirming and the delayed close after
        // opening a detail screen.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onDismissed();
            }
        });
        loadData();
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
    }


    /**
     * Right-hand list of checkable leaves. Checking rows adds them to selectedItems and to the
     * chips. In a group with no center column, checking the last unchecked row collapses the rows
     * into one chip for the group, and unchecking any row of such a group expands it back into its
     * remaining rows.
     */
    private class MyItemAdapter extends BaseAdapter {
        private Context context;
        private List<TypeItem> items = new ArrayList<>();
        private String query = "";

        private class ItemHolder {
            TextView titleView;
            CheckBox checkBox;
            View checkParent;
        }

        public MyItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Drops every selection and chip and clears all left-list highlights; reset relies on it.
         */
        public void clearAllSelection() {
            clearYearFlags();
            selectedItems.clear();
            selectedLayout.clearItems();
            notifyDataSetChanged();
        }

        /**
         * Compares by name, so any group sharing the first group's name counts as the first.
         */
        private boolean isFirstGroup(TypeItem target) {
            if (groups == null || groups.size() == 0)
                return false;
            TypeItem first = groups.get(0);
            if (first == null || target == null)
                return false;
            if (first.getName() == null || target.getName() == null)
                return false;
            return first.getName().equals(target.getName());
        }

        private void clearYearFlags() {
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i))
                    selectedFlags.set(i, false);

            }
            yearAdapter.notifyDataSetChanged();
        }

        /**
         * Adds the opened group itself as a single entry and chip, and if it is the first group,
         * also highlights the first left row. A group already in selectedItems is left alone.
         */
        private void selectCurrentItem() {
            if (currentItem == null)
                return;
            if (!selectedItems.contains(currentItem)) {
                selectedItems.add(currentItem);
                if (isFirstGroup(currentItem)) {
                    if (selectedFlags != null && selectedFlags.size() > 0 && !selectedFlags.get(0)) {
                        selectedFlags.set(0, true);
                        yearAdapter.notifyDataSetChanged();
                    }
                }
                if (selectedLayout.getVisibility() == View.GONE) {
                    selectedLayout.setVisibility(View.VISIBLE);
                }
                selectedLayout.addKeyedItem(currentItem, false);
                selectedLayout.requestFocus();
            }
        }

        /**
         * Shows a group's items. A group with no items and a current item set selects the current
         * group instead. A group with no items and no current item shows an empty list.
         */
        public void showYearItems(String name) {
            // The list is cleared first, so when the group is selected as a whole, the right list
            // ends up empty.
            items.clear();
            List<TypeItem> result = childrenByYear.get(name);
            if ((result == null || result.size() == 0) && currentItem != null) {
                selectCurrentItem();
                notifyDataSetChanged();
            } else {
                if (result != null)
                    items.addAll(result);
                notifyDataSetChanged();
            }
        }

        /**
         * Copies the given rows into its own list, and a null source leaves it empty.
         */
        public void setItems(List<TypeItem> items) {
            if (this.items == null)
                return;
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Matches by name with title.equals, so title must not be null; isAllSelected skips null
         * names before calling.
         */
        private boolean containsName(String title, List<TypeItem> list) {
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getName();
                if (title.equals(name))
                    return true;
            }
            return false;
        }

        /**
         * Returns true when every named row has a same-named entry in selectedItems, so an empty
         * list or one with only unnamed rows counts as all selected. With rows a, b and c where
         * only a and b are picked, the loop stops at c and returns false.
         */
        private boolean isAllSelected() {
            boolean selectAll = true;
            for (int i = 0; i < items.size(); i++) {
                String title = items.get(i).getName();
                if (title == null)
                    continue;
                if (!containsName(title, selectedItems)) {
                    selectAll = false;
                    break;
                }
            }
            KJLoger.log(tag, "selectAll=" + selectAll);
            return selectAll;
        }

        /**
         * Splits a whole-group selection after one row is unchecked. It removes the group's chip
         * without touching the left highlight, adds every row, then takes target back out, and
         * adds chips for the rows whose names differ from target's. With rows a, b and c and b
         * unchecked, selectedItems gains a and c, and chips a and c appear.
         */
        private void mergeChildren(List<TypeItem> items, TypeItem target) {
            removeItem(currentItem, false);
            selectedItems.addAll(items);
            selectedItems.remove(target);
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).getName().equals(target.getName())) {
                    selectedLayout.addKeyedItem(items.get(i), false);
                }
            }
            selectedLayout.requestFocus();
        }

        /**
         * Removes from another, and from the chips, every entry whose name matches a name in one;
         * this drops the individual row chips before the group chip replaces them. Rows with a
         * null name are skipped.
         */
        private void removeMatching(List<TypeItem> one, List<TypeItem> another) {

            for (int i = 0; i < one.size(); i++) {
                for (int j = 0; j < another.size(); j++) {
                    if (one.get(i).getName() == null)
                        continue;
                    if (one.get(i).getName().equals(another.get(j).getName())) {
                        KJLoger.log(tag, "移除item: name = "+another.get(j).getName());
                        selectedLayout.removeItem(another.get(j));
                        if (another.contains(another.get(j))) {
                            another.remove(another.get(j));
                        }
                    }
                }
            }
        }

        /**
         * Opens the detail screen for the row's id with type 10, then dismisses the popup 1000 ms
         * later through a Runnable posted on leftList.
         */
        private void openBookDetail(String id) {
            Intent intent = new Intent(context, ActBookDetail.class);
            intent.putExtra("bookId", id);
            intent.putExtra("type", 10);
            context.startActivity(intent);
            leftList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1000);
        }

        /**
         * Binds one row, reusing the holder on recycled views. In mode 10 the checkbox area is
         * hidden and taps open the detail screen. Otherwise, taps on the title or the checkbox
         * area toggle the checkbox, and all selection work happens in its change listener.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ItemHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.booklist_right_listview_item, null);
                holder = new ItemHolder();
                holder.titleView = view.findViewById(R.id.right_titleId);
                holder.checkBox = view.findViewById(R.id.checkboxId);
                holder.checkParent = view.findViewById(R.id.check_parentId);
                if (type == 10) {
                    holder.checkParent.setVisibility(View.GONE);
                }
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            ItemHolder current = holder;
            current.checkBox.getLayoutParams().width = MyUtil.dip2px(context, 36);
            current.checkBox.getLayoutParams().height = MyUtil.dip2px(context, 36);
            // A null row keeps whatever the recycled view last showed.
            final TypeItem item = items.get(position);
            if (item == null)
                return view;
            current.titleView.setText(item.getName());

            current.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (type != 10) {
                        current.checkBox.setChecked(!current.checkBox.isChecked());
                    } else {
                        openBookDetail(item.getId()+"");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            current.checkParent.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (type != 10) {
                        current.checkBox.setChecked(!current.checkBox.isChecked());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Attached after setChecked below, so the refresh on a recycled row does not run
            // this listener.
            CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On check, the row is added once. For a group with no center column, a fully
                    // checked group then collapses into one group chip, and the group is marked
                    // selected so every row redraws checked.
                    if (isChecked) {
                        MyUtil.setTextColorRes(context, current.titleView, R.color.c28);
                        if (!selectedItems.contains(item)) {
                            selectedItems.add(item);
                            if (selectedLayout.getVisibility() == View.GONE) {
                                selectedLayout.setVisibility(View.VISIBLE);
                            }
                            selectedLayout.addKeyedItem(item, false);
                            selectedLayout.requestFocus();
                        }
                        if (centerList.getVisibility() != View.VISIBLE && isAllSelected()) {
                            removeMatching(items, selectedItems);
                            selectCurrentItem();
                            if (currentItem != null)
                                currentItem.setSelected(true);
                            notifyDataSetChanged();
                        }
                    } else {
                        MyUtil.setTextColorRes(context, current.titleView, R.color.color_2a2a);
                        if (selectedItems.size() > 0) {
                            if (selectedItems.contains(item)) {
                                selectedItems.remove(item);
                                selectedLayout.removeItem(item);
                                if (selectedLayout.getChildCount() == 0 && selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedLayout.setVisibility(View.GONE);
                                }
                                if (listener != null) {
                                    listener.onItemRemoved(item);
                                }
                            }
                        }
                        if (currentItem != null && currentItem.isSelected()) {
                            currentItem.setSelected(false);
                            mergeChildren(items, item);
                        }
                    }
                    // Any checkbox change turns off the ensure fallback to the opened group, so
                    // ensure then confirms selectedItems or cancels.
                    if (currentItem != null)
                        currentItem.setCanSelect(false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            };

            current.checkBox.setOnCheckedChangeListener(null);
            // A row shows as checked when it is selected itself or when the opened group is picked
            // as a whole.
            if ((selectedItems.size() > 0 && selectedItems.contains(item))
                    || (currentItem != null && currentItem.isSelected())) {
                current.checkBox.setChecked(true);
            } else {
                current.checkBox.setChecked(false);
            }
            current.checkBox.setOnCheckedChangeListener(checkedListener);

            // In mode 10, the whole row opens the detail screen, not just the title.
            if (type == 10) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openBookDetail(item.getId()+"");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Middle list for three-level trees. Tapping an entry makes it the only selected one in this
     * list, colors it, and shows its children in the right list.
     */
    private class CategoryAdapter extends BaseAdapter {

        private List<TypeItem> items = new ArrayList<>();
        private List<TypeItem> selected = new ArrayList<>();
        private Context context;

        private class CategoryHolder {
            TextView titleView;
            View checkParent;
        }

        public CategoryAdapter(Context context) {
            this.context = context;
        }


        private boolean containsName(String name, List<TypeItem> list) {
            for (int i = 0; i < list.size(); i++) {
                String temp = list.get(i).getName();
                if (name.equals(temp))
                    return true;
            }
            return false;
        }

        private void clearSelections() {
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i))
                    selectedFlags.set(i, false);
            }
            yearAdapter.notifyDataSetChanged();
        }

        public void clearAll() {
            clearSelections();
            selected.clear();
            selectedLayout.clearItems();
            notifyDataSetChanged();
        }


        public void setItems(List<TypeItem> items) {
            // Keeps the caller's list rather than a copy; loadItems passes the group's children
            // from childrenByYear.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void deselectAll(List<TypeItem> items) {
            for (TypeItem item : items) {
                if (item.isSelected())
                    item.setSelected(false);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            CategoryHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.booklist_right_listview_item, null);
                holder = new CategoryHolder();
                holder.titleView = view.findViewById(R.id.right_titleId);
                holder.checkParent = view.findViewById(R.id.check_parentId);
                holder.checkParent.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (CategoryHolder) view.getTag();
            }
            CategoryHolder current = holder;
            final TypeItem item = items.get(position);
            if (item == null)
                return view;
            current.titleView.setText(item.getName());
            current.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Only one entry in this list is highlighted at a time.
                    deselectAll(items);
                    item.setSelected(true);
                    if (itemAdapter != null) {
                        itemAdapter.setItems(item.getChildren());
                    }
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if (item.isSelected()) {
                MyUtil.setTextColorRes(context, current.titleView, R.color.c28);
            } else {
                MyUtil.setTextColorRes(context, current.titleView, R.color.color_2a2a);
            }
            return view;
        }
    }

    /**
     * Left list of groups. Each row's highlight comes from selectedFlags at its position. Tapping
     * a row highlights it alone, makes its group the current item with canSelect set, and loads
     * its children.
     */
    private class YearAdapter extends BaseAdapter {

        private Context context;
        private List<TypeItem> items = new ArrayList<>();

        public YearAdapter(Context context) {
            this.context = context;
        }

        private void setItems(List<TypeItem> items) {
            // Shares the passed list; refreshGroups passes groups itself.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class YearHolder {
            TextView titleView;
            View lineView;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            YearHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.booklist_left_listview_item, null);
                holder = new YearHolder();
                holder.titleView = view.findViewById(R.id.left_titleId);
                holder.lineView = view.findViewById(R.id.blue_lineId);
                view.setTag(holder);
            } else {
                holder = (YearHolder) view.getTag();
            }
            YearHolder current = holder;
            final TypeItem item = items.get(position);
            final String name = item.getName();
            // Names longer than five characters are cut to five plus "...", so "abcdefgh" shows as
            // "abcde...". A null or empty name leaves the recycled view's previous text.
            if (name != null && !name.isEmpty()) {
                String sName = name;
                if (sName.length() > 5) {
                    sName = sName.substring(0, 5) + "...";
                }
                current.titleView.setText(sName);
            }
            if (selectedFlags.size() > 0 && selectedFlags.get(position)) {
                KJLoger.log(tag, "变：posision = "+position);
                if (current.lineView.getVisibility() != View.VISIBLE) {
                    current.lineView.setVisibility(View.VISIBLE);
                }
                MyUtil.setTextColorRes(context, current.titleView, R.color.c28);
                current.titleView.setBackgroundColor(Color.WHITE);
            } else {
                if (current.lineView.getVisibility() != View.INVISIBLE) {
                    current.lineView.setVisibility(View.INVISIBLE);
                }
                MyUtil.setTextColorRes(context, current.titleView, R.color.color_222);
                MyUtil.setViewBackgroundColor(context, current.titleView, R.color.f9f9f9);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    updateYearSelection(
                            false, current.titleView.getText().toString(), position);
                    // currentItem must be set before loadItems, because an empty group selects
                    // currentItem through showYearItems, which looks the group up by its full name
                    // rather than the shortened text.
                    currentItem = item;
                    currentItem.setCanSelect(true);//一选择，这个就变
                    loadItems(name);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }
    }

    /**
     * Sets the flag at position and clears every other one, then redraws the left list.
     */
    private void updateYearSelection(boolean flag, String year, int position) {
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (i == position) {
                selectedFlags.set(i, Boolean.valueOf(true));
            } else {
                if (selectedFlags.get(i)) {
                    selectedFlags.set(i, Boolean.valueOf(false));
                }
            }
        }
        yearAdapter.notifyDataSetChanged();
    }

    /**
     * Public removal for callers that keep their own view of the selection. It drops the entry,
     * its chip and its row check, and clears the highlight of a matching group. It does nothing
     * when item is not selected.
     */
    public void removeSelectedItem(TypeItem item) {
        if (!selectedItems.contains(item))
            return;
        selectedItems.remove(item);
        selectedLayout.removeItem(item);
        itemAdapter.notifyDataSetChanged();
        uncheckYear(item);
        KJLoger.log(tag, "从pop移除");
    }

    /**
     * Works like removeSelectedItem but ignores null and clears the group highlight only when flag
     * is true; mergeChildren passes false, so the left row stays highlighted while the group is
     * split into rows.
     */
    public void removeItem(TypeItem item,boolean flag) {
        if (item == null)
            return;
        if (!selectedItems.contains(item))
            return;
        selectedItems.remove(item);
        selectedLayout.removeItem(item);
        itemAdapter.notifyDataSetChanged();
        if (!flag)
            return;
        uncheckYear(item);
    }

    /**
     * Clears the highlight of the first group whose id and name both compare equal to item's under
     * ==, then redraws the left list.
     */
    private void uncheckYear(TypeItem item) {
        for (int i = 0; i < groups.size(); i++) {
            if (item.getId() == groups.get(i).getId() &&
                    item.getName() == groups.get(i).getName()) {
                selectedFlags.set(i, false);
                break;
            }
        }
        if (yearAdapter != null) {
            yearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With anything selected, it hides the chip strip. It then clears all selections and
     * highlights and turns off the ensure fallback to the opened group. Nothing happens when there
     * is neither an opened group nor a selection.
     */
    public void reset() {
        if (selectedItems.size() > 0) {
            if (selectedLayout.getVisibility() == View.VISIBLE) {
                selectedLayout.setVisibility(View.GONE);
            }
        }
        if (currentItem != null || selectedItems.size() > 0) {
            if (itemAdapter != null)
                itemAdapter.clearAllSelection();
            currentItem.setCanSelect(false);
        }
    }
}
