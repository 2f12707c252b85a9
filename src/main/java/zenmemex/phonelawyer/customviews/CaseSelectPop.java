/*
 * Implements a full-screen popup where the user builds a multi-level filter from a tree of
 * TypeItem objects. setData turns a category map into a root item, and CategoryAdapter lists the
 * root's children. Tapping a category that has children slides in a level backed by a
 * LevelAdapter, and each further drill-down adds another, with levelViews, levelAdapters and
 * titleStack growing and shrinking together. Checking rows adds items to selectedItems and
 * selectedShowItems and shows them as removable chips in dynamicLayout, collapsing a fully checked
 * sibling group into its parent's chip. In mode 1 some categories are hidden or restored according
 * to the chosen 类别 value, and confirm hands both lists to the FilterCallback.
 */
package zenmemex.phonelawyer.customviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.ArrayMap;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Handles its own buttons and taps on root category rows; selection state lives in the fields
 * below and in the selected flags of the TypeItem tree itself.
 */
public class CaseSelectPop extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Cast from the constructor's context in init; level views and rows are inflated from it.
	 */
	private Activity activity;
	private ListView rightListView;
	private CategoryAdapter categoryAdapter;
	private RelativeLayout parentLayout;
	/**
	 * Views of the pushed levels in push order, kept index-aligned with levelAdapters so popLevel
	 * can drop the last of each.
	 */
	private List<View> levelViews = new ArrayList<View>();
	private ImageView cancelButton;
	private String logTag = "--CaseSelectPop--";
	private TextView titleView;
	/**
	 * Header titles; onItemClick pushes the marker 筛选条件 before pushLevel pushes the category name,
	 * and popLevel uses that marker to tell when the root list is visible again.
	 */
	private List<String> titleStack = new ArrayList<String>();
	private FlowLayout dynamicLayout;
	private MaxHeightView maxHeightView;
	/**
	 * Handed to onConfirm as the first list; the add and remove paths below keep it in step with
	 * selectedShowItems.
	 */
	private List<TypeItem> selectedItems = new ArrayList<TypeItem>();
	/**
	 * Items currently shown as chips; when a whole sibling group is checked, the siblings are
	 * replaced here by their parent item.
	 */
	private List<TypeItem> selectedShowItems = new ArrayList<TypeItem>();
	private FilterCallback callback;
	private int selectedPosition;
	private boolean hasSubLevel;
	private String keyName;
	private int level = 0;
	/**
	 * The value 1 turns on hiding and restoring of the effectStatusCode and categoryCode
	 * categories; only the mode constructor sets it, otherwise it stays 0.
	 */
	private int mode;
	private String currentKey;
	/**
	 * Adapters of the pushed levels; the last one belongs to the visible level and is redrawn
	 * after chip removals.
	 */
	private List<LevelAdapter> levelAdapters = new ArrayList<CaseSelectPop.LevelAdapter>();
	/**
	 * Top-level category items, rebuilt in place by loadItems and used as the root's children.
	 */
	private List<TypeItem> filterItems = new ArrayList<TypeItem>();
	private ScrollView scrollView;
	private int statusBarHeight;
	/**
	 * Category nodes taken off the root by hideFixedItems, so restoreFixedItems can put the same
	 * objects back; loadItems resets both to null for each new tree.
	 */
	private TypeItem categoryItem = null;
	private TypeItem effectStatusItem = null;

	private int offsetHeight;
	private ArrayMap<String, List<TypeItem>> categoryMap;
	/**
	 * Synthetic root with id -1 whose children are the categories; onItemClick overwrites its key
	 * and name with those of the tapped category.
	 */
	private TypeItem rootItem;

	/**
	 * Receives the popup's outcome: onDismiss on a tap in the dismiss area, onConfirm from the
	 * ensure button, onReset after the reset button clears everything.
	 */
	public interface FilterCallback {
		void onRefresh();
		void onDismiss();
		void onConfirm(List<TypeItem> selectedItems,List<TypeItem> selectedShowItems );
		void onReset();
	}
	/**
	 * Leaves mode at 0, so setData still builds categories but the mode-1 hiding never runs.
	 */
	public CaseSelectPop(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	public CaseSelectPop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CaseSelectPop(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context);
	}
	/**
	 * Inflates the content, makes the window fill the screen and wires its views; the context is
	 * cast to Activity, so any other kind of context fails with ClassCastException.
	 */
	private void init(Context context) {
		activity = (Activity) context;
		View v = activity.getLayoutInflater().inflate(R.layout.caselist_selectpop_item, null);
		DensityUtils.getScreenH(activity);
		MyUtil.getStatusBarHeight(activity, "px");
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setContentView(v);
		bindViews(v);
	}
	/**
	 * Only the right list is used, for the root categories; the left list is hidden, and the
	 * cancel button stays hidden until a level is pushed.
	 */
	public void bindViews(View v) {
		View dismissView = v.findViewById(R.id.dissmissId);
		dismissView.setOnClickListener(this);
		MyUtil.setViewSize(activity, dismissView, 140, -1);
		v.findViewById(R.id.resetId).setOnClickListener(this);
		v.findViewById(R.id.ensureId).setOnClickListener(this);
		v.findViewById(R.id.left_listviewId).setVisibility(View.GONE);
		parentLayout = v.findViewById(R.id.parent_allLayId);
		cancelButton = v.findViewById(R.id.cancelId);
		cancelButton.setOnClickListener(this);
		cancelButton.setVisibility(View.GONE);
		titleView = v.findViewById(R.id.titleId);
		dynamicLayout = v.findViewById(R.id.dynamicLayId);
		maxHeightView = v.findViewById(R.id.max_height_viewId);
		dynamicLayout.setVisibility(View.GONE);
		scrollView = v.findViewById(R.id.scrollViewId);
		// The enclosing scroll view follows the y offset that the chip layout reports.
		dynamicLayout.setOnOnUpdateListener(new FlowLayout.OnUpdateListener(){
			@Override public void update(int y) {
				scrollView.scrollTo(0, y);
			}
		});
		rightListView = v.findViewById(R.id.right_listviewId);
		rightListView.setPadding(DensityUtils.dip2px(activity, 20.0f), 0, 0, 0);
		categoryAdapter = new CategoryAdapter();
		rightListView.setAdapter(categoryAdapter);
		rightListView.setOnItemClickListener(this);
		offsetHeight = DensityUtils.dip2px(activity, 50.0f);
		statusBarHeight = MyUtil.getStatusBarHeight(activity, "px");
		// Tapping a chip removes it and its selection, clears the aggregate state of any level
		// built on it, redraws the visible level and, in mode 1, may restore hidden categories.
		dynamicLayout.setOnItemClickListener(new FlowLayout.FlowItemClickListener() {
			@Override
			public void onItemClick(View v, TypeItem item) {
				String key = ((TextView) v).getText().toString();
				KJLoger.log(logTag, "key = " + key);
				if (key == null) {
					return;
				}
				//过滤动态布局
				dynamicLayout.removeItem(item);
				// Both lists go through unselectItem, so descendants selected under the item are
				// dropped too; the second call returns early when the item never had a chip.
				unselectItem(selectedItems, item);
				unselectItem(selectedShowItems, item);
				if (levelAdapters.size() > 0) {
					levelAdapters.get(levelAdapters.size() - 1).notifyDataSetChanged();
				}
				// The chip area is hidden once its last chip is gone.
				if (dynamicLayout.getChildCount() == 0) {
					if (dynamicLayout.getVisibility() == View.VISIBLE) {
						dynamicLayout.setVisibility(View.GONE);
					}
				}
				//仅限于law类型
				restoreFixedItems(item);
			}
		});
	}
	/**
	 * 隐藏固定项
	 */
	private void hideFixedItems() {
		// Only mode 1 hides categories, and only when something is selected and a tree is loaded.
		if (mode != 1) {
			return;
		}
		if (MyUtil.isEmptyValue(selectedItems) || rootItem == null) {
			return;
		} else {	
			// Scans selections keyed lawDivisionCode: a value named 立法资料 hides effectStatusCode,
			// any other name hides categoryCode, and 类别 itself (the whole category chosen)
			// restores both instead. Example: selecting only 立法资料 leaves hasCategory true and
			// hasEffectStutas false, so only effectStatusCode is removed.
			boolean hasCategory = true;
			boolean hasEffectStutas = true;
			for (TypeItem item : selectedItems) {
				// Both categories are already marked for hiding, so the rest need not be scanned.
				if (!hasCategory && !hasEffectStutas) {
					break;
				}
				String key = item.getKey();
				if (MyUtil.isEmptyValue(key)) {
					continue;
				}
				if (key.equals("lawDivisionCode")) {
					String name = item.getName();
					if (MyUtil.isEmptyValue(name)) {
						continue;
					}
					if (name.equals("类别")) {
						restoreFixedItems(item);
						return;
					}
					if (name.equals("立法资料")) {
						hasEffectStutas = false;
					} else {
						hasCategory = false;
					}
				}
			}
			// No lawDivisionCode value is selected, so nothing is hidden.
			if (hasCategory && hasEffectStutas) {
				return;
			}
			List<TypeItem> children = rootItem.getChildren();
			// The cache is filled only once per tree; later calls reuse the cached objects so
			// contains/remove match by identity.
			if (categoryItem == null || effectStatusItem == null) {
				for (TypeItem item : children) {
					if (item == null) {
						continue;
					}
					String key = item.getKey();
					if (MyUtil.isEmptyValue(key)) {
						continue;
					}
					if (key.equals("effectStatusCode") || key.equals("categoryCode")) {
						if (!hasCategory && key.equals("categoryCode")) {
							categoryItem = item;
						}
						if (!hasEffectStutas && key.equals("effectStatusCode")) {
							effectStatusItem = item;
						}
					}
				}
			}
			// The contains checks keep an already hidden category from being removed twice.
			if (!hasCategory && categoryItem != null && children.contains(categoryItem)) {
				children.remove(categoryItem);
			}
			if (!hasEffectStutas && effectStatusItem != null && children.contains(effectStatusItem)) {
				children.remove(effectStatusItem);
			}
			// Redraws the root list with the shortened children.
			categoryAdapter.refresh();
		}
	}
	/**
	 * Redraws every pushed level; loadItems calls it after installing a new tree.
	 */
	private void notifyAllLevels() {
		for (int i = 0; i < levelAdapters.size(); i++) {
			levelAdapters.get(i).notifyDataSetChanged();
		}
	}
	/**
	 * Puts cached categories back among the root's children when a lawDivisionCode value is
	 * dropped: name 类别 restores both, 立法资料 restores effectStatusCode, any other name restores
	 * categoryCode. Nothing happens outside mode 1 or before hideFixedItems has cached a node.
	 */
	private void restoreFixedItems(TypeItem item) {
		if (mode != 1 || rootItem == null || item == null || MyUtil.isEmptyValue(item.getKey())) {
			return;
		}
		if (effectStatusItem == null && categoryItem == null) {
			return;
		}
		if (!item.getKey().equals("lawDivisionCode")) {
			return;
		}
		String name = item.getName();
		if (MyUtil.isEmptyValue(name)) {
			return;
		}
		boolean category = name.equals("类别");
		List<TypeItem> children = rootItem.getChildren();
		if (MyUtil.isEmptyValue(children)) {
			return;
		}
		// The last category is taken off first and appended again at the end, so restored items
		// land before it. Example: with both hidden and name 类别, the last item is removed,
		// effectStatusCode is appended because categoryCode is absent, then categoryCode, then the
		// last item, giving effectStatusCode, categoryCode, last.
		TypeItem lastItem = children.remove(children.size() - 1);
		// effectStatusCode goes just before categoryCode when categoryCode is present.
		if (category) {
			if (effectStatusItem != null && !children.contains(effectStatusItem)) {
				int index = children.indexOf(categoryItem);
				if (index != -1) {
					children.add(index, effectStatusItem);
				} else {
					if (categoryItem == null) {
						children.add(children.size() - 1, effectStatusItem);
					} else {
						children.add(effectStatusItem);
					}
				}
				
			}
			if (categoryItem != null && !children.contains(categoryItem)) {
				children.add(categoryItem);
			}
		} else {
			// For 立法资料, effectStatusCode is inserted before categoryCode when that is present,
			// appended when categoryCode is hidden, and placed before the last remaining item when
			// nothing is cached for categoryCode.
			if (name.equals("立法资料") && effectStatusItem != null && !children.contains(effectStatusItem)) {
				int index = children.indexOf(categoryItem);
				if (index == -1 && categoryItem != null) {
					children.add(effectStatusItem);
				} else {
					if (categoryItem == null) {
						index = children.size() - 1;
					}
					children.add(index, effectStatusItem);
				}
			} else {
				// Any other name restores only categoryCode, at the end.
				if (categoryItem != null && !children.contains(categoryItem)) {
					children.add(categoryItem);
				}
			}
		}
		// Re-appends the item taken off above, keeping it last.
		children.add(lastItem);
		categoryAdapter.notifyDataSetChanged();
	}
	/**
	 * Lists the root's children in the right-hand list; rows read rootItem on each bind, so
	 * changes to its children show after notifyDataSetChanged.
	 */
	private class CategoryAdapter extends BaseAdapter {
		private class TitleHolder {
			private TextView titleView;
			private ImageView imageView;
		}
		@Override public int getCount() {
			return rootItem == null ? 0 : rootItem.getChildren().size();
		}
		@Override
		public Object getItem(int position) {
			return rootItem == null ? 0 : rootItem.getChildren().get(position);
		}
		@Override public long getItemId(int position) {
			return position;
		}

		public void refresh() {
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.listview_item, null);
				holder = new TitleHolder();
				holder.titleView = convertView.findViewById(R.id.titleId);
				holder.imageView = convertView.findViewById(R.id.imageId);
				convertView.setTag(holder);
			} else {
				holder = (TitleHolder) convertView.getTag();
			}
			TypeItem item = (TypeItem) rootItem.getChildren().get(position);
			if (item == null) {
				return convertView;
			}
			// Rows whose item is not marked to show are collapsed; 0 and 8 are the values of
			// View.VISIBLE and View.GONE.
			MyUtil.setVisibilityIfChanged(convertView, item.isShowItem() ? 0 : 8);
			holder.titleView.setText(item.getName());
			// The arrow image marks categories that can be drilled into.
			if (item.getChildren() == null || item.getChildren().size() == 0) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	/**
	 * Removes item and all its descendants from list and clears its selected flag; the first
	 * pushed level whose parent or mItem matches the item by key and name also has its aggregate
	 * flags cleared. Does nothing when list lacks the item.
	 */
	private void unselectItem(List<TypeItem> list, TypeItem item) {
		if (!list.contains(item)) {
			return;
		}
		for (int i = 0; i < levelAdapters.size(); i++) {
			LevelAdapter levelAdapter = levelAdapters.get(i);
			if (levelAdapter.parent.getKey().equals(item.getKey()) && levelAdapter.parent.getName().equals(item.getName())) {
				levelAdapter.parent.setSelected(false);
				levelAdapter.mItem.setSelected(false);
				levelAdapter.flagged = false;
				levelAdapter.notifyDataSetChanged();
				break;
			} else if (levelAdapter.mItem.getKey().equals(item.getKey()) && levelAdapter.mItem.getName().equals(item.getName())) {
				levelAdapter.mItem.setSelected(false);
				levelAdapter.parent.setSelected(false);
				levelAdapter.flagged = false;
				levelAdapter.notifyDataSetChanged();
				break;
			}
		}
		// Descendants go first, matched by equality or else by name and key.
		removeChildrenFrom(list, item);
		list.remove(item);
		item.setSelected(false);
	}
	/**
	 * Same effect as tapping the item's chip, for callers outside the popup; items not in
	 * selectedItems are ignored, and fixed categories are restored before the selection is
	 * cleared.
	 */
	public void deselectItem(TypeItem item) {
		if (!selectedItems.contains(item)) {
			return;
		}
		restoreFixedItems(item);
		dynamicLayout.removeItem(item);
		unselectItem(selectedItems, item);
		unselectItem(selectedShowItems, item);
		if (levelAdapters.size() > 0) {
			levelAdapters.get(levelAdapters.size() - 1).notifyDataSetChanged();
		}
		if (dynamicLayout.getChildCount() == 0) {
			if (dynamicLayout.getVisibility() == View.VISIBLE) {
				dynamicLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Walks item's subtree depth first and removes each descendant from list, first with
	 * list.remove and, when that removes nothing, by the first entry with the same name and key;
	 * children lacking a name or key only get the first attempt.
	 */
	private void removeChildrenFrom(List<TypeItem> list, TypeItem item) {
		if (item.getChildren() != null && item.getChildren().size() > 0) {
			for (int i = 0; i < item.getChildren().size(); i++) {
				TypeItem child = item.getChildren().get(i);
				boolean removed = false;
				if (list.contains(child)) {
					KJLoger.log(logTag, " --removeAllItem--name = " + child.getName());
					removed = list.remove(child); 
				}
				if (!removed) {
					for (int j = 0; j < list.size(); j++) {
						TypeItem next = list.get(j);
						if (child.getName() != null && child.getKey() != null 
								&& child.getName().equals(next.getName()) && child.getKey().equals(next.getKey())) {
							list.remove(next);
							break;
						}
					}
				}
				if (child.getChildren() != null && child.getChildren().size() > 0) {
					removeChildrenFrom(list, child);
				}
			}
		}
	}
	/**
	 * Backs one pushed level: lists mItem's children with checkboxes and keeps the shared
	 * selection lists, the chips and the selected flags in step as rows are toggled.
	 */
	private class LevelAdapter extends BaseAdapter {
		/**
		 * Set just before a programmatic setChecked in getView so the checkbox listener ignores
		 * that change and clears the flag again; it does not mean everything is selected.
		 */
		private boolean isSelectAll = false;
		private List<TypeItem> items = new ArrayList<TypeItem>();
		private class ItemHolder {
			private TextView titleView;
			private CheckBox checkBox;
			private View checkParent;
			private View imageParent;
		}
		/**
		 * Item of the level below, whose children include mItem; for the first level this is
		 * rootItem.
		 */
		private TypeItem parent;
		/**
		 * Item whose children this level lists.
		 */
		private TypeItem mItem;
		/**
		 * Set when the whole group of this level was checked and merged into mItem's chip; while
		 * set, every row draws as checked.
		 */
		private boolean flagged = false;
		@Override public int getCount() {
			return items == null ? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_item, null);
				holder = new ItemHolder();
				holder.titleView = convertView.findViewById(R.id.titleId);
				holder.checkBox = convertView.findViewById(R.id.checkboxId);
				holder.checkParent = convertView.findViewById(R.id.check_parentId);
				holder.imageParent = convertView.findViewById(R.id.imge_parentId);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final TypeItem item = items.get(position);
			holder.titleView.setText(item.getName());
			holder.checkBox.getLayoutParams().width = MyUtil.widthScaleToPx(activity, 36.0f);
			holder.checkBox.getLayoutParams().height = MyUtil.widthScaleToPx(activity, 36.0f);
			final ItemHolder finalHolder = holder;

			// The listener is replaced before the checked state is restored below, so a recycled
			// row never reports a change to the previous item's listener.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				@SensorsDataInstrumented
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					KJLoger.log(logTag, "isChecked= " + isChecked);
					if (isSelectAll) {
						isSelectAll = false;
						SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
						return;
					}
					
					if (isChecked) {
						// In a single-select group every sibling is unselected and its chip
						// removed before the new item is added; in mode 1 each removal may restore
						// hidden categories.
						if (mItem.isSingleSelect()){
							for (TypeItem typeItem : items) {
								typeItem.setSelected(false);
								if (selectedItems.contains(typeItem)) {
									selectedItems.remove(typeItem);
								}
								if (selectedShowItems.contains(typeItem)) {
									selectedShowItems.remove(typeItem);
								}
								dynamicLayout.removeItem(typeItem);
								//仅限于law类型
								restoreFixedItems(typeItem);
							}

						}

						finalHolder.titleView.setTextColor(activity.getResources().getColor(R.color.c28));
						// Both lists stay free of duplicates, and the item's descendants are
						// deselected because the item now covers them.
						if (!selectedItems.contains(item)) {
							selectedItems.add(item);
						}
						if (!selectedShowItems.contains(item)) {
							selectedShowItems.add(item);
							if (dynamicLayout.getVisibility() == View.GONE) {
								dynamicLayout.setVisibility(View.VISIBLE);
							}
							dynamicLayout.addKeyedItem(item, true);
							if (item.getChildren() != null && item.getChildren().size() > 0) {
								deselectChildrenFor(item);
							}
							dynamicLayout.requestFocus();
						}
						// When every row of the level is chosen, the row chips give way to one
						// chip for mItem; if all of mItem's siblings have chips too, those give
						// way to one for parent. Example: rows A, B, C under M; checking C after A
						// and B removes chips A, B, C and adds M.
						if (isAllSelected()) {
							clearMatchingSelectionsFor();
							markSelected(mItem);
							if (allChildrenSelected(mItem)) {
								KJLoger.log(logTag, "如果父级也是全选的，则继续聚合");
								for (TypeItem child : parent.getChildren()) {
									if (selectedShowItems.contains(child)) {
										selectedShowItems.remove(child);
										dynamicLayout.removeItem(child);
										selectedItems.remove(child);
									}
								}
								markSelected(parent);
							}
							// All levels are redrawn because aggregation changes how rows in other
							// levels draw.
							flagged = true;
							for (int i = 0; i < levelAdapters.size(); i++) {
								levelAdapters.get(i).notifyDataSetChanged();
							}
							notifyDataSetChanged();
						} else {
							// Partial selection: the aggregate flags of this level are cleared.
							parent.setSelected(false);
							mItem.setSelected(false);
							flagged = false;
							notifyDataSetChanged();
						}
					} else {
						MyUtil.setTextColorRes(activity, finalHolder.titleView, R.color.color_2a2a);
						// Unchecking drops the item from both lists and removes its chip, hiding
						// the chip area once it is empty.
						if (selectedItems.size() > 0 && selectedItems.contains(item)) {
							KJLoger.log(logTag, "从idList移除");
							selectedItems.remove(item);
						}
						if(selectedShowItems.size() > 0 && selectedShowItems.contains(item)) {
							KJLoger.log(logTag, "从showList移除");
							selectedShowItems.remove(item);
							//仅限于law类型
							dynamicLayout.removeItem(item);
							if (dynamicLayout.getChildCount() == 0) {
								if (dynamicLayout.getVisibility() == View.VISIBLE) {
									dynamicLayout.setVisibility(View.GONE);
								}
							}
						}
						// Only direct children lose their selected flag here.
						if (item.isSelected()) {
							for (int i = 0; i < item.getChildren().size(); i++) {
								TypeItem child = item.getChildren().get(i);
								child.setSelected(false);
							}
							item.setSelected(false);
						}

						// An aggregated level is split again: earlier levels whose parent or mItem
						// is selected are reset, with their parent's chip replaced by chips for
						// all of their mItem's children, then this level's mItem chip is replaced
						// by chips for its other children. Example: with M standing for A, B, C,
						// unchecking B leaves chips A and C.
						if (parent.isSelected() || mItem.isSelected() || flagged) {
							KJLoger.log(logTag, "parent=" + parent.toString());
							KJLoger.log(logTag, "mItem=" + mItem.toString());
							KJLoger.log(logTag, "isSelectAll=" + flagged);
							KJLoger.log(logTag, "item=" + item.toString());
							if (levelAdapters.size() >= 2) {
								for (int i = levelAdapters.size() - 2; i >= 0; i--) {
									LevelAdapter adapter = levelAdapters.get(i);
									KJLoger.log(logTag, "取消其他页面的全选1");
									KJLoger.log(logTag, "adapter.parent=" + adapter.parent.toString());
									KJLoger.log(logTag, "adapter.mItem=" + adapter.mItem.toString());
									if (adapter.parent.isSelected() || adapter.mItem.isSelected()) {
										KJLoger.log(logTag, "取消其他页面的全选2");
										adapter.parent.setSelected(false);
										adapter.mItem.setSelected(false);
										adapter.flagged = false;
										adapter.replaceSelection(adapter.parent, adapter.mItem);
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								flagged = false;
							}
							parent.setSelected(false);
							mItem.setSelected(false);
							item.setSelected(false);
							flagged = false;
							replaceSelection(mItem, item);
						}
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
				}
			});
			// A row shows as checked when the item has a chip, when it or its level's items are
			// selected, or when the level is aggregated. isSelectAll is set only when the state
			// really changes, because setChecked with the current value does not call the listener
			// and would leave the flag set.
			if ((selectedShowItems.size() > 0 && selectedShowItems.contains(item)) || parent.isSelected() || mItem.isSelected() || item.isSelected() || flagged) {
				if (!holder.checkBox.isChecked()) {
					isSelectAll = true;
					holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.c28));
					holder.checkBox.setChecked(true);
				}
			} else if(holder.checkBox.isChecked()) {
				isSelectAll = true;
				holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_2a2a));
				holder.checkBox.setChecked(false);
			}
			// Tapping the checkbox area toggles the box, which runs the listener above.
			holder.checkParent.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			// INVISIBLE keeps the arrow's space on leaf rows.
			if (item.getChildren() != null && item.getChildren().size() > 0) {
				holder.imageParent.setVisibility(View.VISIBLE);
			} else {
				holder.imageParent.setVisibility(View.INVISIBLE);
			}
			// Opening a child level first copies the row's checked state into item.selected, so
			// the new level's rows draw as checked when the item is fully chosen; this level's
			// mItem becomes the new level's parent.
			holder.imageParent.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					if (item.getChildren() != null && item.getChildren().size() > 0) {
						item.setSelected(finalHolder.checkBox.isChecked());
						pushLevel(mItem, item, false);
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			return convertView;
		}
		/**
		 * True when every item in item's sibling list, as set by propagateKeys or loadItems, has a
		 * chip; an empty list gives true.
		 */
		private boolean allChildrenSelected(TypeItem item) {
			boolean allSelected = true;
			for (TypeItem child : item.getParent()) {
				if (!selectedShowItems.contains(child)) {
					allSelected = false;
				}
			}
			return allSelected;
		}
		/**
		 * Shows item as a chip, marks it selected, adds it once to each list and makes the chip
		 * area visible.
		 */
		private void markSelected(TypeItem item) {
			dynamicLayout.addKeyedItem(item, true);
			item.setSelected(true);
			if (!selectedShowItems.contains(item)) {
				selectedShowItems.add(item);
			}
			if (!selectedItems.contains(item)) {
				selectedItems.add(item);
			}
			dynamicLayout.requestFocus();
			MyUtil.setVisibilityIfChanged(dynamicLayout, View.VISIBLE);
		}
		/**
		 * 选中mItem下除item以外的所有子项
		 * @param item
		 */
		private void addSiblingSelections(TypeItem item) {
			List<TypeItem> children = mItem.getChildren();
			selectedItems.addAll(children);
			selectedItems.remove(item);
			selectedShowItems.addAll(children);
			selectedShowItems.remove(item);
			// A separate list is used so removing item does not touch mItem's own children.
			List<TypeItem> showChildren = new ArrayList<TypeItem>();
			showChildren.addAll(children);
			showChildren.remove(item);
			for (int i = 0; i < showChildren.size(); i++) {
				dynamicLayout.addKeyedItem(showChildren.get(i), true);
			}
			dynamicLayout.requestFocus();
		}
		/**
		 * Clears item's whole subtree from both lists, from the chips and from the selected flags,
		 * depth first.
		 */
		private void deselectChildrenFor(TypeItem item) {
			List<TypeItem> children = item.getChildren();
			if (children == null || children.size() <= 0) {
				return;
			}
			for (int i = 0; i < children.size(); i++) {
				TypeItem child = children.get(i);
				if (selectedItems.contains(child)) {
					selectedItems.remove(child);
				}
				if (selectedShowItems.contains(child)) {
					selectedShowItems.remove(child);
				}
				//仅限于law类型
				boolean remove = dynamicLayout.containsItem(child, true);
				if (remove) {
					dynamicLayout.removeItem(child);
				}
				if (child.isSelected()) {
					child.setSelected(false);
				}
				if (child.getChildren() == null || child.getChildren().size() <= 0) {
					continue;
				}
				deselectChildrenFor(child);
			}
		}
		/**
		 * Removes chips and selections whose key and path equal those of a row in this level; it
		 * is skipped when there are fewer chips than rows, since isAllSelected would then be
		 * false.
		 */
		private void clearMatchingSelectionsFor() {
			if (selectedShowItems.size() < items.size()) {
				return;
			}
			for (int j = 0; j < items.size(); j++) {
				for (int i = 0; i < selectedShowItems.size(); i++) {
					TypeItem show = selectedShowItems.get(i);
					if (items.get(j).getKey() != null && items.get(j).getPath() != null
							&& items.get(j).getKey().equals(show.getKey()) && items.get(j).getPath().equals(show.getPath())) {
						KJLoger.log(logTag, "移除item: name = " + show.getName());
						dynamicLayout.removeItem(show);
						if (selectedItems.contains(show)) {
							selectedItems.remove(show);
						}
						selectedShowItems.remove(show);
					}
				}
			}
		}
		/**
		 * Linear search by key and path; key and path must be non-null, which isAllSelected
		 * ensures.
		 */
		private boolean containsKeyPath(String key, String path, List<TypeItem> list) {
			boolean isContain = false;
			for (int i = 0; i < list.size(); i++) {
				TypeItem item = list.get(i);
				if (key.equals(item.getKey()) && path.equals(item.getPath())) {
					isContain = true;
					break;
				}
			}
			return isContain;
		}
		/**
		 * True when every row that has a key and a path has a chip with the same key and path;
		 * rows lacking either are skipped, and having no chips or fewer chips than rows gives
		 * false. Example: three rows and two chips return false before any matching.
		 */
		private boolean isAllSelected() {
			boolean selectAll = selectedShowItems.size() == 0 ? false : selectedShowItems.size() >= items.size();
			for (int i = 0; i < items.size(); i++) {
				if (selectedShowItems.size() < items.size()) {
					selectAll = false;
					break;
				}
				String key = items.get(i).getKey();
				String path =  items.get(i).getPath();
				if (key == null || path == null) {
					continue;
				}
				if (!containsKeyPath(key, path, selectedShowItems)) {
					selectAll = false;
					break;
				}
			}
			KJLoger.log(logTag, "selectAll=" + selectAll);
			return selectAll;
		}
		/**
		 * Removes the chip and selection of the given item and clears its flag; the parameter
		 * shadows the adapter's parent field.
		 */
		private void removeParentSelection(final TypeItem parent) {
			KJLoger.log(logTag, "移除父节点 parent = " + parent);
			dynamicLayout.removeItem(parent);
			parent.setSelected(false);
			if (selectedShowItems.contains(parent)) {
				selectedShowItems.remove(parent);
				KJLoger.log(logTag, "移除父节点 showList");
			}
			if (selectedItems.contains(parent)) {
				selectedItems.remove(parent);
				KJLoger.log(logTag, "移除父节点 idList");
			}
			dynamicLayout.requestFocus();
		}
		/**
		 * Splits an aggregated chip: parent's chip goes, and every child of this adapter's mItem
		 * except item gets a chip.
		 */
		private void replaceSelection(TypeItem parent, TypeItem item) {
			removeParentSelection(parent);
			addSiblingSelections(item);
		}
		/**
		 * Ignored when mItem has no children, leaving the adapter empty; otherwise items is
		 * whatever mItem.getChildren() returns.
		 */
		public void bindParent(TypeItem parent, TypeItem mItem) {
			if (mItem == null || mItem.getChildren() == null || mItem.getChildren().size() == 0) {
				return;
			}
			this.parent = parent;
			this.mItem = mItem;
			items = mItem.getChildren();
			notifyDataSetChanged();
		}
	}
	/**
	 * Slides in a new full-width level listing mItem's children and pushes its view, adapter and
	 * title onto the stacks. The header is cut to 12 characters plus an ellipsis, so a
	 * 15-character name shows its first 12 and "..."; the cancel button appears only for a push
	 * from the root list.
	 */
	@TargetApi(22)
	private void pushLevel(TypeItem parent, TypeItem mItem, boolean removeSelectAllRole) {
		level ++;
		keyName = parent.getKeyName();
		titleStack.add(mItem.getName());
		String title = mItem.getName();
		if (title != null && title.length() > 12) {
			title = title.substring(0, 12) + "...";
		}
		titleView.setText(title);
		if (removeSelectAllRole && cancelButton.getVisibility() != View.VISIBLE) {
			cancelButton.setVisibility(View.VISIBLE);
		}
		View leftView = (View) activity.getLayoutInflater().inflate(R.layout.pop_item_item, null);
		leftView.setBackgroundColor(activity.getResources().getColor(R.color.c28));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		leftView.setLayoutParams(layoutParams);
		//动画1:从右进入
		int left = leftView.getWidth();
		TranslateAnimation animation1 = new TranslateAnimation(activity.getWindowManager().getDefaultDisplay().getWidth(), left, 0.0f, 0.0f);
		animation1.setDuration(400);
		leftView.startAnimation(animation1);
		LevelAdapter adapter = new LevelAdapter();
		// View and adapter are added together so the stacks stay aligned for popLevel.
		levelViews.add(leftView);
		parentLayout.addView(leftView);
		levelAdapters.add(adapter);
		ListView listView = leftView.findViewById(R.id.listviewId);
		listView.setPadding(MyUtil.widthScaleToPx(activity, 40.0f), 0, 0, 0);
		listView.setAdapter(adapter);
		adapter.bindParent(parent, mItem);
		leftView.findViewById(R.id.dissmissId).setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dynamicLayout.getBottom();
		int maxHeightViewBottom = maxHeightView.getBottom();
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		params.height = activity.getWindowManager().getDefaultDisplay().getHeight() - maxHeightViewBottom - offsetHeight - statusBarHeight;
	}
	/**
	 * Dispatches the popup's own buttons: cancel goes back one level, the dismiss area reports
	 * onDismiss and closes, ensure confirms, and reset clears everything before reporting onReset.
	 */
	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelId:
			popLevel();
			break;
		case R.id.dissmissId:
			if (callback != null) {
				callback.onDismiss();
			}
			dismissPop();
			break;
		case R.id.ensureId:
			confirm();
			break;
		case R.id.resetId:
			reset(true);	
			if (callback != null) {
				callback.onReset();
			}
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	/**
	 * 横向平移动画
	 */
	private void startSlideAnimation(View view, float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
		animation.setDuration(400);
		view.startAnimation(animation);
	}
	/**
	 * Slides the top level out to the right and removes its view, adapter and title only when the
	 * animation ends; the header then shows the previous title, and once the root list shows again
	 * hideFixedItems reapplies the mode-1 hiding.
	 */
	private void popLevel() {
		if (levelViews.size() > 0) {
			//动画2:从右退出
			final View last = levelViews.get(levelViews.size() - 1);
			if (last == null) {
				return;
			}
			TranslateAnimation animation2 = new TranslateAnimation(0.0f, activity.getWindowManager().getDefaultDisplay().getWidth(), 0.0f, 0.0f);
			animation2.setDuration(400);
			animation2.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					KJLoger.log(logTag, "onAnimationEnd");
					parentLayout.removeView(last);
					levelViews.remove(last);
					if (levelAdapters.size() > 0) {
						levelAdapters.remove(levelAdapters.size() - 1);	
					}
					if (titleStack.size() > 0) {
						titleStack.remove(titleStack.get(titleStack.size() - 1));
						if (titleStack.size() > 0) {
							String title = titleStack.get(titleStack.size() - 1);
							if (title != null && title.length() > 12) {
								title = title.substring(0, 12) + "...";
							}
							titleView.setText(title);
							// 筛选条件 is the marker onItemClick pushed, so the root list is back in
							// view.
							if (title.equals("筛选条件")) {
								hideFixedItems();
							}
						}
					}
					if (titleStack.size() == 0) {
						titleView.setText("筛选条件");
						hideFixedItems();
					}
					parentLayout.invalidate();
					// Cancel is hidden once no level is left.
					if (levelViews.size() == 0 && cancelButton.getVisibility() == View.VISIBLE) {
						cancelButton.setVisibility(View.GONE);
					}
				}
			});
			last.startAnimation(animation2);
		}
	}
	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (rootItem == null) {
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			return;
		}
		
		TypeItem item = (TypeItem) rootItem.getChildren().get(position);
		if (item == null || item.getChildren() == null || item.getChildren().size() == 0) {
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			return;
		}
		// The root marker is pushed before pushLevel adds the category title, so popping back to
		// the marker means the root list is showing.
		titleStack.add("筛选条件");
		selectedPosition = position;
		hasSubLevel = true;
		level = 0;
		currentKey = item.getKey();
		// rootItem takes the category's key and name, so as the first level's parent it matches
		// that category in unselectItem.
		rootItem.setKey(item.getKey());
		rootItem.setName(item.getName());
		pushLevel(rootItem, item, true);
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}
	/**
	 * Copies the category key down the whole subtree and gives each child its direct parent's name
	 * as key name and its sibling list as parent. Example: under category subjectCode, a child and
	 * its children all get key subjectCode, the grandchildren getting the child's name as key
	 * name.
	 */
	private void propagateKeys(TypeItem parent) {
		List<TypeItem> children = parent.getChildren();
		if (children == null || children.size() <= 0) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			TypeItem child = children.get(i);
			child.setKey(parent.getKey());
			child.setKeyName(parent.getName());
			child.setParent(children);
			if (child.getChildren() == null || child.getChildren().size() <= 0) {
				continue;
			}
			propagateKeys(child);
		}
	}
	/**
	 * Creates one category per map entry, with the name and key for each index fixed by mode:
	 * seven in mode 2, nine in any other mode. Children are looked up by key, so a key absent from
	 * the map gives a category with no children, which the root list shows without an arrow and
	 * onItemClick ignores.
	 */
	private void buildFilterItems(int mode, List<TypeItem> filterItems) {
		if (mode == 2) {
			for (int i = 0; i < categoryMap.size(); i++) {
				TypeItem item = new TypeItem();
				switch (i) {
				case 0:
					item.setName("参考级别");
					item.setKey("referenceLevelCode");
					break;
				case 1:
					item.setName("案由");
					item.setKey("causeOfActionCode");
					break;
				case 2:
					item.setName("法院层级");
					item.setKey("courtLevelCode");
					break;
				case 3:
					item.setName("地域");
					item.setKey("courtCode");
					break;
				case 4:
					item.setName("时间");
					item.setKey("judgementDate");
					break;
				case 5:
					item.setName("审理程序");
					item.setKey("procedureCode");
					break;
				case 6:
					item.setName("文书性质");
					item.setKey("docTypeCode");
					break;
				}
				item.setKeyName("筛选条件");
				item.setChildren(categoryMap.get(item.getKey()));
				filterItems.add(item);
			}
		} else {
			for (int i = 0; i < categoryMap.size(); i++) {
				TypeItem item = new TypeItem();
				switch (i) {
				case 0:
					item.setName("类别");
					item.setKey("lawDivisionCode");
					// Only 类别 is single-select, which drives the sibling clearing in LevelAdapter.
					item.setSingleSelect(true);
					break;
				case 1:
					item.setName("学科");
					item.setKey("subjectCode");
					break;
				case 2:
					item.setName("行业分类");
					item.setKey("industryCode");
					break;
				case 3:
					item.setName("效力级别");
					item.setKey("effectLevelCode");
					break;
				case 4:
					item.setName("地域");
					item.setKey("regionCode");
					break;
				case 5:
					item.setName("发布日期");
					item.setKey("issuingDate");
					break;
				case 6:
					item.setName("时效性");
					item.setKey("effectStatusCode");
					break;
				case 7:
					item.setName("资料类别");
					item.setKey("categoryCode");
					break;
				case 8:
					item.setName("发布机关");
					item.setKey("issuingAuthorityCode");
					break;
				}
				item.setKeyName("筛选条件");
				item.setChildren(categoryMap.get(item.getKey()));
				filterItems.add(item);
			}
		}
	}
	/**
	 * Rebuilds the category list in place from categoryMap, links every node to its sibling list
	 * and key, and installs a fresh root; the cached hidden categories are cleared because they
	 * belong to the old tree. Does nothing until a map is set.
	 */
	private void loadItems(int mode) {
		if (categoryMap == null) {
			return;
		}
		if (filterItems == null) {
			filterItems = new ArrayList<TypeItem>();
		}
		filterItems.clear();
		buildFilterItems(mode, filterItems);
		for (int i = 0; i < filterItems.size(); i++) {
			TypeItem item = filterItems.get(i);
			item.setParent(filterItems);
			propagateKeys(item);
		}
		TypeItem rootItem = new TypeItem();
		rootItem.setId(-1L);
		rootItem.setChildren(filterItems);
		rootItem.setKeyName("筛选条件");
		// categoryAdapter is created in bindViews during construction, so after that the new root
		// is installed here.
		if (categoryAdapter != null) {
			this.rootItem = rootItem;
			categoryItem = null;
			effectStatusItem = null;
			categoryAdapter.refresh();
			notifyAllLevels();
		}
	}
	/**
	 * Stores the map and rebuilds the tree; gone also clears every selection and pushed level. The
	 * mode argument picks the category set, while the hiding logic reads the mode field set by the
	 * constructor.
	 */
	public void setData(ArrayMap<String, List<TypeItem>> categoryMap, int mode, boolean gone) {
		this.categoryMap = categoryMap;
		loadItems(mode);
		if (gone) {
			reset(true);
		}
	}
	/**
	 * Clears both selection lists and the title stack; with refresh it also removes every view in
	 * the level container, resets the header and hides cancel. Chips, level adapters and all
	 * selected flags in the tree are then cleared, and a synthetic 类别 item is passed to
	 * restoreFixedItems so hidden mode-1 categories come back.
	 */
	public void reset(boolean refresh) {
		if (selectedItems != null && selectedItems.size() > 0) {
			selectedItems.clear();
		}
		if (selectedShowItems != null && selectedShowItems.size() > 0) {
			selectedShowItems.clear();
		}
		if (titleStack != null && titleStack.size() > 0) {
			titleStack.clear();
		}
		if (refresh) {
			if (levelViews != null && levelViews.size() > 0) {
				levelViews.clear();
			}
			if (parentLayout != null && parentLayout.getChildCount() > 0) {
				parentLayout.removeAllViews();
			}
			MyUtil.setTextSafe(titleView, "筛选条件");
			level = 0;
			MyUtil.setVisibilityIfChanged(cancelButton, View.GONE);
		}
		if (dynamicLayout != null && dynamicLayout.getChildCount() > 0) {
			dynamicLayout.clearItems();
		}
		if (dynamicLayout != null && dynamicLayout.getChildCount() == 0) {
			dynamicLayout.setVisibility(View.GONE);
		}
		if (levelAdapters != null && levelAdapters.size() > 0) {
			for (int i = 0; i < levelAdapters.size(); i++) {
				// Flags are cleared before the adapters are dropped because parent and mItem are
				// nodes of the tree that stays loaded.
				levelAdapters.get(i).parent.setSelected(false);
				levelAdapters.get(i).mItem.setSelected(false);
				levelAdapters.get(i).flagged = false;
				levelAdapters.get(i).notifyDataSetChanged();
			}
			levelAdapters.clear();
		}
		if (rootItem != null) {
			clearSelection(rootItem);
		}
		TypeItem tempItem = new TypeItem();
		tempItem.setKey("lawDivisionCode");
		tempItem.setName("类别");
		restoreFixedItems(tempItem);
	}
	/**
	 * Clears the selected flag of item and every descendant, skipping null children.
	 */
	private void clearSelection(TypeItem item) {
		if (item == null) {
			return;
		}
		item.setSelected(false);
		if (!MyUtil.isNotEmpty(item.getChildren())) {
			return;
		}
		for (TypeItem child : item.getChildren()) {
			if (child == null) {
				continue;
			}
			child.setSelected(false);
			if (MyUtil.isNotEmpty(child.getChildren())) {
				clearSelection(child);
			}
		}
	}
	public void setCallback(FilterCallback callback) {
		this.callback = callback;
	}
	public void dismissPop() {
		dismiss();
	}
	/**
	 * Passes the popup's own list objects, not copies, then closes; a callback that keeps them
	 * will see them emptied by a later reset.
	 */
	private void confirm() {
		if (callback != null) {
			callback.onConfirm(selectedItems, selectedShowItems);
		}
		dismissPop();
	}
	public ArrayMap<String, List<TypeItem>> getCategoryMap() {
		return categoryMap;
	}
	/**
	 * Shows the full-screen window with bottom gravity in the window that holds view.
	 */
	public void show(View view) {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 显示当前选中行的标题
	 */
	private void showSelectedTitle() {
		ListView listView = rightListView;
		View childAt = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
		if (childAt != null) {
			View title = (TextView) childAt.findViewById(R.id.titleId);
			if (title != null && title.getVisibility() == View.GONE) {
				title.setVisibility(View.VISIBLE);
			}
		}
	}
}
