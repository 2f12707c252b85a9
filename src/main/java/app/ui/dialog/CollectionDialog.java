/*
 * Lets the user file one FavoriateModel into one or more of their folders from a bottom sheet. The
 * main constructor builds the view and requests the folder list at once. The handler given to the
 * adapter adds and removes folder ids in selectedIds on messages 312 and 313, and the complete
 * button sends those ids with the model through addToCollection. A successful add notifies the
 * listener, writes the item to the local database and closes the sheet. refreshAndShow clears the
 * selection and shows the sheet only after a login check passes.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapters.CollectionAdapter2;
import callback.HttpCallback;
import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.ActivityHttpCallBack;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.CollectionModel;
import zenmemex.phonelawyer.allbean.CollectionResponse;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.customviews.MyListView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 *<p>
 * 添加到收藏夹弹出框，显示收藏夹并处理用户对收藏夹的选择
 *</p>
 * <p>
 * 添加收藏夹和取消收藏实现，处理添加和取消收藏的结果回调{@link CollectionDialog.CollectionListener
 * }
 * </p>
 */
public class CollectionDialog extends Dialog {
    /**
     * Every call made on the listener in this class is guarded by a null check, so passing null
     * just drops the notifications.
     */
    public interface CollectionListener{
        /**
         * 添加收藏成功<br>
         *
         * @param id 收藏的咨询Id
         */
        void onCollectionAdded(String id);

        /**
         * 取消收藏成功<br>
         * 
         * @param id 取消收藏的咨询Id<br>
         */
        void onCollectionRemoved(String id);

        /**
         * 取消并关闭弹出框
         */
        void onCancelled();
        /**
         * 创建新收藏夹
         */
        void onCreateNewFolder();
    }
	public static String TAG = "--CollectionPop--";
    public  Activity activity;
    public CollectionAdapter2 adapter;
    public CollectionListener listener;

    /**
     * 当前弹出框所操作到收藏类型
     */
    public int type;
    /**选中到收藏夹Id*/
    public List<Long> selectedIds = new ArrayList<>();
    /**当前操作到对象*/
    public FavoriateModel model;
	/**
	 * Bound to the thread that builds the dialog and passed to the adapter in the constructor, so
	 * folder checks reach selectedIds as messages. msg.obj must be a Long folder id: a null obj is
	 * ignored, and any other type throws ClassCastException at the cast. A 312 for an id already
	 * present adds it again, and a 313 removes one occurrence.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

            Long checkedId = (Long) msg.obj;
            if (checkedId == null) return;
            // 312：选中收藏夹，313：取消选中收藏夹
            switch (msg.what) {
            case 312:
                KJLoger.log(TAG, "添加Id" + checkedId);
                selectedIds.add(checkedId);
                break;
            case 313:
                if (selectedIds.contains(checkedId)) {
                    KJLoger.log(TAG, "取消Id" + checkedId);
                    // checkedId is a Long, so List.remove(Object) is chosen and removes by value;
                    // an int here would select remove(int) and delete by index.
                    selectedIds.remove(checkedId);
                }
                break;
            }

        }
	};

    /**
     * Changes the item that the complete button will file; selectedIds is left as it is.
     */
    public void setModel(FavoriateModel  model) {
        this.model = model;
    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException. The adapter
     * must exist before initView, which binds it to the list and starts loadCollections.
     */
    public CollectionDialog(Context context,int type, FavoriateModel model , boolean hasIndicator, CollectionListener  listener ) {
        super(context, R.style.my_dialog);
        adapter = new CollectionAdapter2(context,1, handler);
        activity = (Activity) context;
        this.type = type;
        this.model = model;
        this.listener = listener;
        initView(activity,hasIndicator);
    }


    public final void initView(Activity activity,boolean hasIndicator) {
        if (activity == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.collection_pop_view, null);
        setContentView(view);

        Display display = activity.getWindowManager().getDefaultDisplay();

        int maxHeight = display.getHeight();
        //最高高度为标题栏距离顶部距离
        if (hasIndicator) {
            maxHeight -=MyUtil.getStatusBarHeight(activity,  "px")+ DensityUtils.dip2px(activity, 44);
        }else {
            maxHeight -=MyUtil.getStatusBarHeight(activity,  "px") ;
        }

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The sheet is full width and as tall as its content, anchored to the bottom. ADJUST_PAN
        // pans the window rather than resizing it when the keyboard opens.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT ;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);


        // A tap outside dismisses the sheet without calling listener.onCancelled, unlike the
        // dismiss and cancel views bound below.
        setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.popupAnimation);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        MyListView listview = (MyListView) view.findViewById(R.id.listviewId);
        listview.setAdapter(adapter);

        // The request is asynchronous, so the list can fill after the sheet is already on screen.
        loadCollections();

        view.findViewById(R.id.compeleteId).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // With no folder checked, only a toast appears. With folders checked but a
                        // null model, the tap does nothing and the sheet stays open.
                        if  ( selectedIds.size() > 0){
                            if (model != null){
                                addToCollection(model);
                            }
                        }else {
                            MyUtil.showToastOnMain(activity, "请选择收藏夹");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });

        contentView = (View) view.findViewById(R.id.contentId);
        operationView =  view.findViewById(R.id.opreationId);
        // Either view may be absent from the layout; bindDismissClick skips a null view.
        bindDismissClick(view.findViewById(R.id.dismissId));
        bindDismissClick(view.findViewById(R.id.cancelId));

        view.findViewById(R.id.collection_create_newId).setOnClickListener(new View.OnClickListener(){
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                showCreateFolder();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.timepicker_anim_enter_bottom);
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.timepicker_anim_out_bottom);
    }

    /**
     * 加载全部收藏夹
     */
    public final void loadCollections() {
        // Fetching only happens while AppConstants.loggedIn is true. Otherwise the adapter keeps
        // whatever it already holds.
        if (!AppConstants.loggedIn) return;
        // userId and token are read from AppConstants each time a request is built.
        BaseParams params = new BaseParams();
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        final KJHttp kjHttp = new KJHttp();
        kjHttp.v( ApiUrls.COLLECTION_LIST,params.build(), false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (kjHttp != null){kjHttp.f();}
                KJLoger.log(TAG, "collectionList" + " errorNo = " + errorNo + " strMsg " + strMsg);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                KJLoger.log(TAG, " " + "collectionList" + "数据 = " + json);
                Gson gson = new Gson();
                CollectionResponse response = gson.fromJson(json, CollectionResponse.class);

                List<CollectionModel> list;
                if (response != null) {
                    // Only state 100 with a non-empty list reaches the adapter. An empty or null
                    // list leaves the adapter holding its earlier folders.
                    if (response.getState() == 100) {
                        list = response.getData();
                        if (list != null && list.size() > 0) {
                            adapter.setCollections(list);
                        }
                    } else if (response.getState() == 403)  {
                        dismiss();
                        MyUtil.showAccountLostDialog(activity);
                    }else if (response.getMessage() != null){
                        MyUtil.showToastOnMain(activity, response.getMessage());
                    }
                }
                if (kjHttp != null){kjHttp.f();}
            }
        });
    }

    public View contentView , operationView;
    public Animation showAnimation, hideAnimation;
    /**绑定取消事件*/
    public final void bindDismissClick(View view) {
        if (view != null) {
            // Dismisses first, then reports onCancelled. Both the dismiss and cancel views share
            // this handler.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onCancelled();
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    public final void showCreateFolder() {
        // When accountLost is true, this path is treated as a lost account and the create dialog is
        // not shown.
        if (AppConstants.accountLost) {
            dismiss();
            MyUtil.showAccountLostDialog(activity);
            return;
        }
        // Validation runs in the callback, so a rejected name keeps the editor open for another
        // try.
        EditTextDialog dialog = new EditTextDialog(activity, R.style.my_dialog);
        dialog.showEdit("新建收藏夹", "请输入收藏夹名称", false, true);
        dialog.setListener(new EditTextDialog.InputCallback() {

            @Override
            public void onResult(int type, String content) {
                // Type 0 only closes the editor, and type 1 carries the entered name. Any other
                // type is ignored.
                switch (type) {
                case 0:
                    dialog.dismiss();
                    break;
                case 1:
                    // Checks run in order: blank, longer than 20 chars, then characters that
                    // MyUtil.containsIllegalXmlChar rejects. The blank test trims but the sent
                    // name is not trimmed, so "  ab " passes with length 5 and is sent with its
                    // spaces, while a 21-char name is refused. length() counts UTF-16 units.
                    if (content == null || content.trim().isEmpty()){
                        MyUtil.showToastOnMain(activity,  "收藏夹名称不能为空");
                        return;
                    }if (content.length() > 20){
                        MyUtil.showToastOnMain(activity, "收藏夹名称过长，请重新输入");
                        return;
                    }
                    if (MyUtil.containsIllegalXmlChar(content)) {
                        MyUtil.showToastOnMain(activity, "收藏夹名称不支持表情等特殊字符");
                        return;
                    }
                    // On success the folder list reloads, but loadCollections still depends on
                    // loggedIn.
                    createFolder(content);
                    // The editor closes as soon as the request starts, before the server replies;
                    // the outcome appears only as a toast.
                    dialog.dismiss();
                    break;
                }
            }
        });
    }

    /**创建收藏夹*/
    public final void createFolder(String name) {
        final BaseHttp baseHttp = new BaseHttp();
        // client is always sent as 1.
        baseHttp.addParam("userId", AppConstants.currentUserId).addParam("token", AppConstants.currentToken)
                .addParam("client", 1).addParam("name", name);
        baseHttp.requestWithDefaultParams(ApiUrls.CREATE_FOLDER, new ActivityHttpCallBack(activity) {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (baseHttp != null){baseHttp.f();}
                KJLoger.log(TAG, " 创建文件夹失败：errorNo = " + errorNo + " strMsg = " + strMsg);
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.log(TAG, " 创建文件夹：json = " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // message is read before state, so a reply without a message field goes to the
                    // catch even when state is 100.
                    String message = jsonObject.getString("message");
                    int state = jsonObject.getInt("state");
                    // With state 100, getString throws JSONException when data is absent, which
                    // lands in the catch, so no toast is shown and nothing reloads.
                    if (state == 100) {
                        if (jsonObject.getString("data") != null) {
                            MyUtil.showToastOnMain(activity, "创建成功");
                            loadCollections();
                        }
                    }else if (state==403){
                        // A 403 closes the sheet and shows the account-lost dialog. Other states
                        // show the server's message as a toast.
                        dismiss();
                        MyUtil.showAccountLostDialog(activity);
                    }else if (message != null){
                        MyUtil.showToastOnMain(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (baseHttp != null){baseHttp.f();}
            }
        });
    }

    /**添加到收藏夹*/
    public final void addToCollection( final FavoriateModel newsModel) {
		// params collects the fields and is then serialized into baseParams as the JSON body;
		// selectedIds supplies the folder ids.
		Map<String,Object> params = new HashMap<>();
        BaseParams baseParams = new BaseParams();

        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        params.put("resId", newsModel.getId());
        params.put("type", newsModel.getType());
        // When analytics properties are available, the entry page type is added and the object
        // goes along as prpo. If that put fails, the exception is printed and prpo is still sent.
        JSONObject prpo = SaEventTracker.getMergedProperties();
        if (prpo != null){
            try {
                prpo.put("favEntrancePageType",newsModel.getFavEntrancePageType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("prpo",prpo);
        }
        // Types 1 and 2 send favoriteIds as an array inside the JSON object. Other types send it
        // as text holding a JSON array, so selected ids 7 and 9 become the string [7,9].
        if(newsModel.getType() == 1 || newsModel.getType() == 2){
            params.put("favoriteIds", selectedIds.toArray());
            baseParams.putJsonParams(new JSONObject(params).toString());
        }else{
            try {
                Gson gson = new Gson();
                JSONArray jsonArray = new JSONArray(gson.toJson(selectedIds));
                params.put("favoriteIds", jsonArray.toString());
                baseParams.putJsonParams(new JSONObject(params.toString()).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.requestWithParams(ApiUrls.ADD_COLLECTION,baseParams,false, new ActivityHttpCallBack(activity) {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(TAG, " " + "addCollection" + "数据 = " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    // Success needs state 100 and data true; data false changes nothing. The
                    // listener call and the broadcast happen only when a listener is set, while
                    // the local write and closing happen either way.
                    if (state == 100) {
                        if (jsonObject.getBoolean("data")) {
                            MyUtil.showToastOnMain(activity, "收藏成功");
                            if (listener != null){
                                listener.onCollectionAdded(newsModel.getId());
                                broadcastUpdate(activity, newsModel.getType());
                            }
                            // Stores the item with its first tags in the local database for the
                            // current user before the sheet closes.
                            addFavorite(newsModel);
                            if (isShowing()) {dismiss();}
                        }
                    }else if (state==403){
                        dismiss();
                        MyUtil.showAccountLostDialog(activity);
                    }else if (jsonObject.getString("message") != null){
                        MyUtil.showToastOnMain(activity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (baseHttp != null){baseHttp.f();}
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A network failure keeps the sheet open with the selection intact, so the user
                // can press complete again.
                MyUtil.showToastOnMain(activity, "请求失败，请重试");
                if (baseHttp != null){baseHttp.f();}
                KJLoger.log(TAG, "addCollection" + " errorNo = " + errorNo + " strMsg " + strMsg);
            }
        });
    }

    /**取消收藏*/
    public void cancelCollection(final FavoriateModel newsModel) {
        // Unlike adding, cancelling checks connectivity first. When offline it shows a toast and
        // sends nothing.
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showToast(activity, R.string.no_intnet_tips);
            return;
        }
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("resId", newsModel.getId());
        baseHttp.addParam("type", newsModel.getType());
        baseHttp.requestWithDefaultParams(ApiUrls.CANCEL_COLLECTION, new ActivityHttpCallBack(activity) {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(TAG, "取消收藏：json=" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    if (state == 100) {
                        if (jsonObject.getBoolean("data")) {
                            MyUtil.showToastOnMain(activity, "已取消收藏");
                            // Chooses by the dialog's type field, not the model's. For types other
                            // than 1 and 2, the local row is deleted and a broadcast follows; the
                            // listener is told only when deleteFavorite succeeds. Types 1 and 2
                            // instead adjust a stored count through LocalDbHelper and tell the
                            // listener directly.
                            if (type != 2 && type != 1) {
                                deleteFavorite(newsModel);
                                broadcastUpdate(activity, type);
                            } else {
                                LocalDbHelper.adjustCount(activity, false, 3);
                                if (listener != null){
                                    listener.onCollectionRemoved(newsModel.getId());
                                }
                            }
                        }
                    }else if (state==403){
                        // Here a 403 shows the account-lost dialog but leaves the sheet open.
                        MyUtil.showAccountLostDialog(activity);
                    }else if (jsonObject.getString("message") != null){
                        MyUtil.showToastOnMain(activity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (baseHttp != null){baseHttp.f();}
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (baseHttp != null){baseHttp.f();}
                KJLoger.log(TAG, "取消收藏失败：errorNo=" + errorNo + " strMsg=" + strMsg);
            }
        });
    }
    /**广播更新资讯是否收藏状态*/
    public final void broadcastUpdate( final Activity activity, int type) {
        // Only type 4 sends the app broadcast; other types return without doing anything.
        if (type == 4) {
            Intent intent = new Intent().setAction("broadcast_action_update_info_list_status");
            MyUtil.sendAppBroadcast(activity, intent);
        }
    }

    public FavoriateModel getModel() {
        return model;
    }

    /**
     * Copies the names of the first three tags into tag1 to tag3, skipping null entries, then
     * stores the model for the current user. Concatenating with "" turns a null name into the text
     * "null", and tags after the third are not copied. For example, tags [A, null, C] set tag1 to
     * A and tag3 to C, leaving tag2 as it was.
     */
    public final void addFavorite(FavoriateModel model){
        List<TagEntity> tagList = model.getTagList();
        if (tagList != null){
            int size = tagList.size();
            if (size >= 1 ){
                if (tagList.get(0) != null){
                    // Each of the first three tags is written to its own field.
                    model.setTag1("" + tagList.get(0).getName());
                }
            }
            if (size >= 2 ){
                if (tagList.get(1) != null){
                    model.setTag2("" + tagList.get(1).getName());
                }
            }
            if (size >= 3 ){
                if (tagList.get(2) != null){
                    model.setTag3("" + tagList.get(2).getName());
                }
            }
        }

        LocalDbHelper.addFavorite(activity , DbManager.getInstance().getWritableDatabase(),AppConstants.currentUserId, model,true);
    }

    public final void deleteFavorite(FavoriateModel model){
        // The id is turned into a string for the lookup. The listener hears of the removal only
        // when the delete returns true.
        if (LocalDbHelper.deleteFavorite(activity , DbManager.getInstance().getWritableDatabase(),AppConstants.currentUserId,model.getId() +"",model.getType(), true)) {

            if (listener != null){
                listener.onCollectionRemoved(model.getId());
            }

        }
    }

    /**
     * Builds no view and leaves activity, adapter and listener null, so the methods that use them
     * need the main constructor.
     */
    public CollectionDialog(Context context, int theme) {
        super(context, theme);
    }

    public CollectionDialog(Context context) {
        super(context);
    }

	/**
	 * 刷新数据，重置已选收藏夹，登录有效时显示弹出框
	 */
	public void refreshAndShow(View view) {
        // When offline, shows a toast and returns without showing the sheet.
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showToast(activity, R.string.no_intnet_tips);
            return;
        }
        // Requests folders again only while the adapter is empty, as after a first load that
        // failed or returned nothing.
        if (adapter != null && adapter.isEmpty()){
            loadCollections();
        }
        // selectedIds starts empty each time the sheet is about to be shown.
        resetSelection();

        // The login check is asynchronous; show runs only when it reports a logged-in user.
        HttpUtil.checkLoginState(activity, new HttpCallback() {
            @Override
            public void onSuccess(boolean isLogin) {
                super.onSuccess(isLogin);
                if (isLogin && !(getContext() == null || activity == null)) {
                    show();
                }
            }
        });

    }

    public final void resetSelection() {
        //重置已选
        if (selectedIds.size() > 0) {
            // Clearing and then notifying the adapter keeps the list in step with the emptied
            // selectedIds.
            selectedIds.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


        adapter.hideCheckBoxes();
    }

    /**求两个集合的交集<br>
     * 按 data 的顺序排列
     * */
    public final List<CollectionModel> intersectCollections(List<CollectionModel> collectionModels,
                                                       List<CollectionModel> data) {
        // For each element of data in order, appends every non-null element of collectionModels
        // whose id matches, so the result holds collectionModels' objects in data's order. For
        // example, data ids [3, 1] with collectionModels ids [1, 2, 3] give the models with ids 3
        // then 1. An id listed twice in collectionModels appears twice. Work grows with the
        // product of the two sizes.
        List<CollectionModel> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CollectionModel selectedModel = data.get(i);

            for (int j = 0; j < collectionModels.size(); j++) {
                CollectionModel collectionModel = collectionModels.get(j);
                if (collectionModel == null) continue;
                if (collectionModel.getId() == selectedModel.getId()) {
                    result.add(collectionModel);
                }
            }
        }

        return result;
    }
}
