/*
 * Drop-down filter popup that lists either four fixed progress states, picked one at a time, or
 * category types fetched from the server, picked several at a time. It reports show, dismiss, item
 * taps, reset and confirmation through SelectCallback. showWithMode fills the list for a mode and
 * type, and showAt then displays it under an anchor view. The selectedItems list is shared by the
 * row click handler, toggleItem, loadTypes and the reset and ensure buttons; click handling, reset
 * and toggleItem put allItem back whenever the selection would otherwise be empty.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.ApiUrls;
import app.config.AppConstants;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.TreeResponse;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.constant.SearchFilter;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

public class HasbuySelectPopup extends PopupWindow {

	Activity activity;

	ListView listView;

	TypeAdapter adapter;

	MyProgressDialog progressDialog;

	private final String TAG = "--HasbuySelectPop--" ;
	/**
	 * 监听类别选中事件,每当类别选中时回调
	 */
	SelectCallback listener;

	private int mode;

	private int type;

	private View bottomBar;

	private TextView typeLabel;

	public final static int MODE_PROGRESS = 1;

	public final static int MODE_CATEGORY = 2;

    /**
     * Current selection. Rows are colored by contains, which relies on TypeItem equality, and
     * onEnsure receives this same list object.
     */
    private final List<TypeItem> selectedItems = new ArrayList<>();

	/**
	 * Catch-all entry with value -1, placed first in every list. The click handler tells it apart
	 * by value.
	 */
	private final TypeItem allItem = new TypeItem("全部", -1L);

    /**
     * Forces the first showWithMode call to rebuild even when mode and type match their defaults
     * of 0; setFirstShow can set it again.
     */
    private boolean firstShow = true;

	/**
	 * 指定显示模式和分类
	 * @param mode 1：学习进度；2：分类
	 */
	public void showWithMode(int mode, int type) {

		// A repeat call with the same mode and type only refreshes categories in the background
		// and keeps the selection. For example, calling showWithMode(2, 8) twice loads once with a
		// loading view and then silently. A repeat in progress mode does nothing.
		if (this.mode == mode
				&& this.type == type
				&& !firstShow) {

			if (mode == MODE_CATEGORY) {

				loadTypes(type, true);
			}
			return;
		}

        if (firstShow) {
            firstShow = false;
        }

		// A new mode or type drops the old selection before the list is rebuilt.
		selectedItems.clear();
		this.mode = mode;
		this.type = type;

		MyUtil.setVisibilityIfChanged(bottomBar, mode == MODE_PROGRESS? View.GONE : View.VISIBLE);

		switch (mode) {
			case MODE_CATEGORY:
				// Type 8 gets its own label text; every other type uses the generic one.
				setTypeLabel(type == 8? "所属集刊" : "分类");
				loadTypes(type, false);
				break;
			case MODE_PROGRESS:

				setTypeLabel("进度");
				TypeAdapter tmpAdapter = adapter;
				if (null != tmpAdapter) {
					// Progress mode is single choice, with four fixed rows and allItem
					// preselected; nothing is fetched.
					tmpAdapter.setSingleChoice(true);
					tmpAdapter.setItems(Arrays.asList(
							allItem,
							new TypeItem("已完成", SearchFilter.PROGRESS.FINISH.getVaue(), true),
							new TypeItem("学习中", SearchFilter.PROGRESS.READING.getVaue(), true),
							new TypeItem("尚未开始", SearchFilter.PROGRESS.NOTSTART.getVaue(), true)
					));
					selectedItems.clear();
					selectedItems.add(allItem);
					// Hides any loading view that an earlier category load left visible.
					MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
					listView.requestLayout();
					progressDialog.requestLayout();
					progressDialog.invalidate();
					listView.invalidate();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * @param first 是否是第一次进入类型选择
	 */
	public void setFirstShow(boolean first) {

		this.firstShow = first;
		// Clearing and redrawing means no row stays highlighted when the popup is next filled.
		if (MyUtil.isNotEmpty(selectedItems)) {

			selectedItems.clear();
			BaseAdapter adapter = this.adapter;
			if (null != adapter) {

				adapter.notifyDataSetChanged();
			}
		}

	}

	private void setTypeLabel(String str) {

		MyUtil.setTextSafe(typeLabel, str);
	}

	public HasbuySelectPopup(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 显示对话框
	 */
	public void showAt(View locateView) {

        // onShow fires before the popup appears.
        if (null != listener) {
            listener.onShow();
        }

		showAsDropDown(locateView, 0, 0);

		// When offline, the popup stays open without a login check. When online, a failed check
		// dismisses it from the callback.
		if (!MyUtil.isNetworkConnected(activity)) {
			return;
		}
		HttpUtil.checkLoginState(activity, new HttpCallback() {

			@Override
			public void onSuccess(boolean success) {

				super.onSuccess(success);
				if (!success) {
					HasbuySelectPopup.this.dismiss();
					return;
				}
			}
		});
	}

	public void setListener(SelectCallback listener) {
		this.listener = listener;
	}

    public int getMode() {
        return mode;
    }

	public class TypeAdapter extends BaseAdapter {

		private Context context;

		/**
		 * Owned list: setItems copies the given items in, so the caller's list is not held.
		 */
		private List<TypeItem> items = new ArrayList<TypeItem>();

        private boolean singleChoice;

		public TypeAdapter(Context context) {
			this.context = context;
		}

		public List<TypeItem> getItems() {

			return this.items;
		}

		public void setItems(List<TypeItem> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

        public void setSingleChoice(boolean single) {

            singleChoice = single;
        }

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			TextView titleView;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			// View-holder reuse: a new row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.hasbuy_select_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.left_titleId);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TypeItem item = items.get(arg0);
			holder.titleView.setText(item.getName());

			if (selectedItems.contains(item)) {

				MyUtil.setTextColorRes(context, holder.titleView, R.color.c28);
			} else {

				MyUtil.setTextColorRes(context, holder.titleView, R.color.color_222);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {

					// onItemClick fires before the selection changes, so the listener sees the old
					// selection.
					if (null != listener) {
						listener.onItemClick(item);
					}

                    // Multi-choice trace: from [all], tapping A gives [A], tapping B gives [A, B],
                    // tapping A again gives [B], and tapping B empties the list, which falls back
                    // to [all]. Tapping all from [B] first gives [B, all], then collapses to
                    // [all].
                    if (!selectedItems.contains(item)) { //新选中

                        if (singleChoice) {
                            selectedItems.clear();
                        }
                        selectedItems.add(item);

                        if (!singleChoice) {
                            if (item.getValue() == allItem.getValue()) {

                                selectedItems.clear();
                                selectedItems.add(allItem);
                            } else {

                                selectedItems.remove(allItem);
                            }
                        }

                    } else { //第二次点击

                        // Tapping an already selected allItem does nothing, so allItem cannot be
                        // deselected directly.
                        if (item.getValue() != allItem.getValue()) {
                            selectedItems.remove(item);
                            if (selectedItems.isEmpty()) {
                                selectedItems.add(allItem);
                            }
                        }
                    }

					adapter.notifyDataSetChanged();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			return convertView;
		}
	}

	/**
	 * 初始化视图
     */
	private void initView(Context context) {

		// The context must be an Activity or the cast throws. activity is later used for the
		// network check, login check and toasts.
		activity = (Activity) context;
		View layout = activity.getLayoutInflater().inflate(
				R.layout.hasbuy_selectpop_item, null);
		listView = (ListView) layout
				.findViewById(R.id.left_listviewId);

		progressDialog = layout.findViewById(R.id.progressId);
		progressDialog.setEmptyBg(R.color.white);

		typeLabel = layout.findViewById(R.id.type);

		bottomBar = layout.findViewById(R.id.bottomId);
		MyUtil.setViewBackgroundColor(context, listView, R.color.f9f9f9);

		View dissmisslayout = layout.findViewById(R.id.dissmissId);
		dissmisslayout.getLayoutParams().width = MyUtil.widthScaleToPx(context, 140.0F);
		
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(layout);
		listView.setHeaderDividersEnabled(true);

		adapter = new TypeAdapter(context);
		listView.setAdapter(adapter);

		MyUtil.setClickListenerById(layout, R.id.ensureId, this::onEnsureClick);

		MyUtil.setClickListenerById(layout, R.id.resetId, this::onResetClick);

		MyUtil.setClickListenerById(layout, R.id.dissmissId, this::onCancelClick);

		this.setOnDismissListener(this::onDismissed);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
	}

	private void onDismissed() {

		if (null != listener) {
			listener.onDismiss();
		}
	}

	@SensorsDataInstrumented
	private void onResetClick(View view) {

		KJLoger.log(TAG, " 重置");

		// Reset restores [all], tells the listener and closes the popup.
		selectedItems.clear();
		selectedItems.add(allItem);
		adapter.notifyDataSetChanged();
		if (null != listener) {

			listener.onReset();
		}
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	@SensorsDataInstrumented
	private void onCancelClick(View view) {

		// Closes without confirming; the listener hears only onDismiss.
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	@SensorsDataInstrumented
	private void onEnsureClick(View view) {

		ensureSelection(selectedItems);
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * Closes the popup and hands the live selection list to onEnsure. Later taps change that same
	 * list, so a listener that keeps it should copy it.
	 */
	private void ensureSelection(List<TypeItem> types) {

		//选择后自动消失
		dismiss();

		if (null != listener) {

			KJLoger.log(TAG, "onEnsure.size = " + types.size());
			listener.onEnsure(types);
		}
	}

	private void loadTypes (int type, boolean backgroundRefresh) {

		MyProgressDialog dialog = this.progressDialog;
		// A background refresh skips the loading view, so the current list stays visible while
		// data is fetched.
		if (null != dialog && !backgroundRefresh) {
			dialog.showLoading();
		}

		BaseHttp baseHttp = new BaseHttp() ;
		baseHttp.addParam("token", AppConstants.currentToken);
		baseHttp.addParam("userId", AppConstants.currentUserId);
		baseHttp.addParam("type", type);
		baseHttp.requestWithDefaultParams(ApiUrls.HASBUY_TYPE_TREE,new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				MyUtil.showToastOnMain(activity, "请求失败");
				MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
				// On failure the list is emptied and the selection is left as is.
				adapter.getItems().clear();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				KJLoger.log("--HasbuySelectPop--","分类数据："+ t);
				TreeResponse subjectResponse = new Gson().fromJson(t, TreeResponse.class);

				MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
				// A null parse result leaves the current list in place.
				if (null == subjectResponse) {
					return;
				}
				if (subjectResponse.isSuccess()) {

					//获取分类数据
					List<TypeItem> types = subjectResponse.getData();
					// An empty result empties the list and shows the empty-state view, with tips
					// built from the popup's current type.
					if (MyUtil.isEmptyValue(types)) {

						adapter.getItems().clear();
						adapter.notifyDataSetChanged();
						progressDialog.setEmptyTitle("暂无分类");
						progressDialog.setEmptyTips(String.format("快去挑选你喜欢的%s吧", MyUtil.getTypeName(HasbuySelectPopup.this.type)));
						progressDialog.setEmptyVisible(true);
						return;
					}
					if (adapter != null) {
						adapter.setSingleChoice(false);
						if (backgroundRefresh) { //静默刷新

							// Only a real selection is filtered; an empty one or one holding just
							// allItem is kept. Selected entries are matched to the fresh data by
							// id and replaced by the new objects. For example, selected ids 3 and
							// 7 against new ids 3 and 5 leave only the new 3; if nothing matches,
							// the selection becomes empty.
							if (MyUtil.isNotEmpty(selectedItems)
                                && (selectedItems.size() != 1 || selectedItems.get(0).getValue() != allItem.getValue())) { //不是汇总数据
								List<TypeItem> filteredItems = new ArrayList<>();
								for (TypeItem item : types) {

									for (TypeItem selected : selectedItems) {
										if (item.getId() == selected.getId()) {

											filteredItems.add(item);
											break;
										}
									}
								}
								selectedItems.clear();
								selectedItems.addAll(filteredItems);
							}
						} else {

							// A foreground load starts again from [all].
							selectedItems.clear();
							selectedItems.add(allItem);
						}
						// allItem is put at the head of the fetched list before the list is copied
						// into the adapter.
						types.add(0, allItem);
						adapter.setItems(types);
					}
				} else {

					MyUtil.showToastOnMain(activity, "请求失败");
					adapter.getItems().clear();
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Removes the item when it is selected. Otherwise a hot item clears the whole selection, and
	 * any other item removes one entry with the same id; the item itself is not added. An empty
	 * selection then falls back to [all].
	 */
	public void toggleItem(TypeItem item) {

		if (selectedItems.contains(item)) {

			selectedItems.remove(item);
		} else {

			if (item.isHot()) {

				selectedItems.clear();
			} else {

				for (TypeItem i : selectedItems) {
					if (item.getId() == i.getId()) {
						selectedItems.remove(i);
						// Stopping right after the removal keeps the loop from iterating a list it
						// has just changed.
						break;
					}
				}
			}
		}
		if (MyUtil.isEmptyValue(selectedItems)) {
			selectedItems.add(allItem);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 监听类别事件的回调接口
	 */
	public interface SelectCallback {

		void onShow();

		void onDismiss();

		void onReset();

		/**
		 * 确认选择回调
		 */
		void onEnsure(List<TypeItem> types);

		void onItemClick(TypeItem typeItem);

    }

}
