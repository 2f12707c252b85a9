/*
 * Backs a list of favorite folders. getView binds each CollectionModel to a recycled row, showing
 * either a checkbox (mode 1) or a menu icon (mode 2). Check changes are kept in checkedIds and
 * reported to the handler as messages carrying the folder id. The menu icon opens a popup whose
 * delete and rename buttons lead, through a confirm or text dialog, to a server request. On
 * success the RefreshCallback is asked to reload the list, and new data arrives through
 * setCollections, which also redraws.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCollectionListNew;
import zenmemex.phonelawyer.allbean.CollectionModel;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import app.ui.dialog.EditTextDialog;
import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.ActivityHttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class CollectionAdapter2 extends BaseAdapter {
    public static final String TAG = "--CollectionAdapter--";
    /**
     * Rows in display order; getView reads it by position, and a null list makes getCount return 0
     * so nothing is drawn.
     */
    public List<CollectionModel> collections = new ArrayList<>();
    public Activity activity;
    /**
     * 1 means selection mode: the checkbox is shown and a row tap toggles it. 2 means browse mode:
     * the menu icon is shown and a row tap opens the folder. Any other value leaves the row's
     * views as the recycled layout had them and makes row taps do nothing but tracking.
     */
    public int mode;
    /**
     * Receives the check-change messages; only the constructor taking a Handler sets it.
     */
    public Handler handler;
    /**
     * Asked to reload after a delete or rename succeeds; only the constructor taking it sets it,
     * and while it is null those reloads are skipped.
     */
    public RefreshCallback callback;
    public boolean checkChanging = false;//勾选状态改变时重置为false
    public boolean hideChecks = false;//为true时，刷新列表会把复选框重置为未勾选


    public List<CollectionModel> checkedList = new ArrayList<>();//记录当前已经勾选的数据

    /**
     * Ids of the folders the user has checked. Keying by id rather than by position or view lets a
     * recycled row redraw its own folder's state.
     */
    private final Set<Long> checkedIds = new HashSet<>();

    /**
     * The context must be an Activity, because it is cast here and later used to start activities
     * and show dialogs and popups.
     */
    public CollectionAdapter2(Context context, int mode)
    {
        this.activity = (Activity) context;
        this.mode = mode;
    }

    public CollectionAdapter2(Context context, int mode, Handler handler){
        this.activity = (Activity) context;
        this.mode = mode;
        this.handler = handler;
    }

    public CollectionAdapter2(Context context, int mode, RefreshCallback callback){
        this.activity = (Activity) context;
        this.mode = mode;
        this.callback = callback;
    }
    @Override
    public int getCount() {
        return collections == null ? 0 : collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections == null ? 0 : collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public long lastClickId ;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.collection_adapte_item, null);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.folder_nameId);
            holder.checkBox = convertView.findViewById(R.id.collection_checkBoxId);
            holder.popImage = convertView.findViewById(R.id.popImagId);
            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (mode){
            case 2:
                if (holder.checkBox.getVisibility() == View.VISIBLE){
                    holder.checkBox.setVisibility(View.GONE);
                }
                if (holder.popImage.getVisibility() == View.GONE){
                    holder.popImage.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (holder.checkBox.getVisibility() == View.GONE){
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                if (holder.popImage.getVisibility() == View.VISIBLE){
                    holder.popImage.setVisibility(View.GONE);
                }
                break;
        }

        // A null entry returns the row unbound, so it keeps whatever name and listeners its
        // previous use left.
        final CollectionModel model = collections.get(position);
        if (model == null){
            return convertView;
        }
        if (holder.nameView != null && model.getName() != null){
            holder.nameView.setText(model.getName());
        }
        if (holder.checkBox != null){
            if (hideChecks){
                holder.checkBox.setChecked(false);
            }
            // The old listener is removed before setChecked. Otherwise restoring a recycled row's
            // state would fire it, changing checkedIds and sending a message for a tap that never
            // happened.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Checked only when hideChecks is off and this folder's id is in checkedIds. For
            // example, after hideCheckBoxes every row shows unchecked, yet checkedIds still holds
            // its ids.
            holder.checkBox.setChecked(!hideChecks && checkedIds.contains(model.getId()));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkChanging){
                        checkChanging = false;
                    }
                    // The message carries the folder id as obj, with what set to 312 when checked
                    // and 313 when unchecked.
                    Message msg = Message.obtain();
                    msg.obj = model.getId();
                    if (isChecked){
                        checkedIds.add(model.getId());
                        msg.what = 312;
                    }else {
                        checkedIds.remove(model.getId());
                        msg.what = 313;
                    }
                    handler.sendMessage(msg);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            KJLoger.log(TAG, "checkList.size = " + checkedList.size());
        }
        holder.popImage.setOnClickListener((view) -> {
            showPopMenu(view, model);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // In mode 1 a tap on the row flips the checkbox, which runs the check listener above. In
        // mode 2 it opens ActCollectionListNew with the folder's name as title and its id.
        convertView.setOnClickListener((view)->{
            if (mode == 1){
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }else if (mode == 2){
                Intent intent = new Intent(activity, ActCollectionListNew.class);
                intent.putExtra("title", model.getName());
                intent.putExtra("id", model.getId());
                activity.startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // True for a null list as well as an empty one, matching getCount.
        return collections == null ? true : collections.size() == 0 ? true : false;
    }

    /**
     * 刷新列表时把复选框重置为未勾选
     */
    public void hideCheckBoxes(){
        hideChecks = true;
    }


    /**
     * 显示删除提示框
     */
    public final void showDeleteDialog(long collectionId, PopupWindow pop){
        MyAlertDialog dialog = new MyAlertDialog(activity, R.style.my_dialog);
        dialog.setContentGravity(Gravity.LEFT);
        dialog.showTextDialog("删除当前收藏夹", "删除收藏夹后收藏的资源都将取消，您确认要删除收藏夹吗？",
                false, false);
        dialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(int which) {
                switch (which){
                    case 0:
                        dialog.dismiss();
                        if (pop != null && pop.isShowing()){
                            pop.dismiss();
                        }
                        break;
                    case 1:
                        if (!MyUtil.isNetworkConnected(activity)){
                            MyUtil.showToast(activity, R.string.no_intnet_tips);
                            return;
                        }
                        deleteCollection(dialog, collectionId, pop);
                        break;
                }
            }
        });
    }

    /**
     * 删除收藏夹
     */
    public final void deleteCollection(MyAlertDialog dialog, long collectionId, PopupWindow pop){
        BaseParams params = new BaseParams();
        params.put("id", collectionId);
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        BaseHttp http = new BaseHttp();
        http.requestWithParams(ApiUrls.deleteFolderUrl, params.build(), false, new ActivityHttpCallBack(activity) {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(TAG, " 删除文件夹：json = " + json);
                try {
                    JSONObject object = new JSONObject(json);
                    String message = object.getString("message");
                    int retCode = object.getInt("state");
                    // State 100 is success. The new favorite count in data is stored and
                    // broadcast, the local Favorite table is cleared, records are reloaded through
                    // HttpUtil.initRecords, and the list is refreshed. The popup is closed here
                    // only when a callback exists.
                    if (retCode == 100){
                        AppConstants.userFavoriteCount = object.getInt("data");
                        LocalDbHelper.broadcastCountChange(activity,3);
                        MyUtil.showToastOnMain(activity, "删除成功");
                        LocalDbHelper.clearTable(DbManager.getInstance().getWritableDatabase(), "Favorite");
                        HttpUtil.initRecords(activity, 1, true, false, null);
                        if (callback != null) {
                            callback.refresh();
                            if (pop != null && pop.isShowing()) {
                                pop.dismiss();
                            }
                        }
                    }else if (retCode == 403){
                        if (pop != null && pop.isShowing()){
                            pop.dismiss();
                        }
                        MyUtil.showAccountLostDialog(activity,true);
                    } else if (message != null){
                        MyUtil.showToastOnMain(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // http.f() runs on both the success and the failure path.
                if (http != null){
                    http.f();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (http != null){
                    http.f();
                }
                KJLoger.log(TAG, " 删除文件夹失败：errorNo = " + errorNo + " strMsg = " + strMsg);
            }
        });
        dialog.dismiss();
    }

    /**
     * 回调函数，删除或重命名后调用刷新操作。
     */
    public interface RefreshCallback{
       void refresh();
    }
    /**
     * Stores the caller's list itself, with no copy, so later changes to it appear at the next
     * redraw.
     */
    public void setCollections(List<CollectionModel> collections) {
        this.collections = collections;
        notifyDataSetChanged();
    }
    public static class ViewHolder{
        public TextView nameView;
        public CheckBox checkBox;
        public ImageView popImage;
    }

    /**
     * Returns the same list object the adapter holds, so changes made by the caller are seen by
     * the adapter as well.
     */
    public List<CollectionModel> getCheckedList(){
        KJLoger.log(TAG, "获取checkist。size="+checkedList.size());
        return checkedList;
    }

    public void setCheckedList(List<CollectionModel> list){
        this.checkedList = list;
    }

    /**
     * 重命名收藏夹点击确定执行的操作
     */
    public final void renameCollection(EditTextDialog dialog, String folderName,
                                  Long collectionId, PopupWindow pop){
        BaseParams params = new BaseParams();
        params.put("id", collectionId);
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        params.put("name", folderName);
        KJLoger.log(TAG, " 重命名参数：id=" + collectionId + " name=" + folderName);
        BaseHttp baseHttp = new BaseHttp();
        baseHttp.requestWithParams(ApiUrls.renameFolderUrl, params.build(), false, new ActivityHttpCallBack(activity) {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(TAG, " 重命名文件夹：json = " + json);
                try {
                    JSONObject object = new JSONObject(json);
                    String message = object.getString("message");
                    int retCode = object.getInt("state");
                    if (retCode == 100){
                        if (object.getBoolean("data") == true){
                            MyUtil.showToastOnMain(activity, "重命名成功");
                            dialog.clearContent();
                            dialog.dismiss();
                            if (pop != null && pop.isShowing()) {
                                pop.dismiss();
                            }
                            if (callback != null) {
                                callback.refresh();
                            }
                        }
                    }else if (retCode == 403){
                        if (pop != null && pop.isShowing()) {
                            pop.dismiss();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MyUtil.showAccountLostDialog(activity,true);
                    }else if (message != null){
                        MyUtil.showToastOnMain(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (baseHttp != null){
                    baseHttp.f();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (baseHttp != null){
                    baseHttp.f();
                }
                KJLoger.log(TAG, " 重命名文件夹失败：errorNo = " + errorNo + " strMsg = " + strMsg);
            }
        });
    }

    /**
     * 显示重命名dialog
     */
    public final void showRenameDialog(CollectionModel model, PopupWindow pop){
        EditTextDialog dialog = new EditTextDialog(activity, R.style.my_dialog);
        dialog.showEdit("重命名收藏夹","请输入收藏夹名称",
                false, true);
        dialog.setListener(new EditTextDialog.InputCallback() {
            @Override
            public void onResult(int which, String content) {
                switch (which){
                    case 0:
                        dialog.clearContent();
                        dialog.dismiss();
                        if (pop != null && pop.isShowing()){
                            pop.dismiss();
                        }
                        break;
                    case 1:

                        if (MyUtil.isEmptyValue(content.trim())){
                            if (pop.isShowing()){
                                pop.dismiss();
                            }
                            MyUtil.showToastOnMain(activity, "收藏夹名字为空");
                            return;
                        }

                        // The comparison uses the untrimmed input. For example, with the current
                        // name "Work", the input "Work " is not equal and is sent as the new name.
                        if (model.getName().equals(content)){
                            if (pop.isShowing()){
                                pop.dismiss();
                            }
                            MyUtil.showToastOnMain(activity, "与原名称相同，无需修改");
                            return;
                        }

                        if (MyUtil.containsIllegalXmlChar(content)){
                            MyUtil.showToastOnMain(activity, "收藏夹名称不能包含表情等特殊字符");
                           return;
                        }

                        renameCollection(dialog, content,model.getId(), pop);
                        break;
                }
            }
        });
    }

    /**
     * 绑定菜单点击事件
     */
    public final void bindMenuClick(ImageView imageView,CollectionModel model, PopupWindow pop){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.collection_pop_menu_deleteId:
                        showDeleteDialog(model.getId(), pop);
                        break;

                    case R.id.collection_pop_menu_reNameId:
                        showRenameDialog(model, pop);
                        break;
                    default:
                        break;

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 显示收藏夹操作菜单
     */
    public final void showPopMenu(View parent,CollectionModel model){

        View popView = LayoutInflater.from(activity).inflate(R.layout.collection_pop_menu, null);
        PopupWindow pop = new PopupWindow(popView, MyUtil.widthScaleToPx(activity,277.3f), MyUtil.widthScaleToPx(activity,100.0f), true);
        pop.setTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        pop.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.fm_audio_pop));

        // get the view's location
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Places the popup to the left of the anchor with a gap of 10 (passed through
        // DensityUtils.dip2px), and a quarter of its height above the anchor's top, plus 5 px. Example:
        // anchor at x=900, popup width 600, gap 30 gives xOff=270.
        int xOff = location[0] - pop.getWidth()  - DensityUtils.dip2px(activity, 10);
        // Example: with the anchor's top at y=500 and a popup height of 200 px, yOff is 500 - 50 +
        // 5 = 455.
        int yOff = location[1] - (pop.getHeight() / 4 ) + 5;

        ImageView deleteView = popView.findViewById(R.id.collection_pop_menu_deleteId);
        View popParent = popView.findViewById(R.id.pop_parentId);
        popParent.setPadding(MyUtil.widthScaleToPx(activity,60),MyUtil.heightScaleToPx(activity,30),MyUtil.widthScaleToPx(activity,77.3f),MyUtil.heightScaleToPx(activity,30));
        ImageView renameView = popView.findViewById(R.id.collection_pop_menu_reNameId);
        renameView.setPadding(MyUtil.widthScaleToPx(activity,60),0,0,0);
        bindMenuClick(deleteView, model, pop);
        bindMenuClick(renameView, model, pop);
        // With Gravity.NO_GRAVITY, xOff and yOff are taken as offsets from the top-left corner,
        // the same origin as the getLocationOnScreen values they came from.
        pop.showAtLocation(parent, Gravity.NO_GRAVITY,xOff, yOff);
    }
}
