/*
 * Shows a bottom-anchored dialog where the user picks one or more favorite folders for a resource
 * and saves it to them through the server. The list adapter reports each tick and untick to the
 * handler, which keeps selectedIds up to date. The save button sends those ids in addCollection,
 * then stores the item locally and notifies the listener. The dialog can also create a folder,
 * which reloads the list, and cancel a favorite. Every request carries the current user id and
 * token, and a state of 403 leads to the account-lost prompt.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class CollectionPopup extends Dialog {
	public static String TAG="--CollectionPop--";
	/**
	 * Callbacks for the host: shown and dismissed, plus added or removed after a server call
	 * succeeds.
	 */
	public interface CollectionListener
	{
		void onPopupShown();
		void onPopupDismissed();//隐藏，关闭
		void onCollectionAdded();
		void onCollectionRemoved();
	}
	public View  contentView;
	public View   operationView;
	// listview选择的ID集合
	public List<Long> selectedIds=new ArrayList<Long>();
	/**
	 * The resource to be favorited; the save button does nothing while it is null.
	 */
	public FavoriateModel favoriate;
	public Activity activity;
	/**
	 * Passed in by the host; cancelCollection uses it to choose between adjusting the local count
	 * and deleting the local row.
	 */
	public int type;
    public CollectionAdapter2 adapter;
	
	/**
	 * The old alpha is stored only when saveAlpah is true, so a later call can restore it without
	 * overwriting that value.
	 */
	public final void setWindowAlpha(Activity activity, float alpha,boolean saveAlpah)
	{
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		if(saveAlpah)savedAlpha=attributes.alpha;
		attributes.alpha = alpha;
		activity.getWindow().setAttributes(attributes);
	}
	public CollectionListener listener;
   /**
    * Holds the activity window alpha saved by setWindowAlpha.
    */
   public float savedAlpha;
   public void setFavoriate(FavoriateModel favoriate) {
	this.favoriate = favoriate;
}
   /**
    * Does nothing except show a toast when there is no network, so the popup never opens offline.
    */
   public void displayPopup(View parentView)
   {
	   if(!MyUtil.isNetworkConnected(activity))
		{
			MyUtil.showToast(activity, R.string.no_intnet_tips);	
			return;
		}
	   // The list is fetched again only if the first load left the adapter empty.
	   if(adapter!=null&&adapter.isEmpty())
	   {
		   loadCollectionList();
	   }
	   // Ticks from the last time the popup was open are cleared so that they cannot be sent
	   // again.
	   resetSelection();
	   
	   // The window is not focusable while show() runs, and the decor view's system UI flags are
	   // applied again before focus is allowed. This keeps the activity's system bar state when
	   // the dialog appears.
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	   show();
	   getWindow().getDecorView().setSystemUiVisibility(
			   
			   getWindow().getDecorView().getSystemUiVisibility());
	   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	   if(listener!=null)listener.onPopupShown();
  }
	/**
	 * Gets selection changes from CollectionAdapter2: what 312 adds msg.obj and what 313 removes
	 * it. msg.obj must be a Long, and null is ignored.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Long id=(Long) msg.obj;
			if(id==null)return;
			switch (msg.what) {
			case 312:
				//增加一个选择的id
				KJLoger.log(TAG,"添加Id"+id);
				// Appends without checking whether the id is already in the list.
				selectedIds.add(id);
				break;
			case 313:
				//移除一个选择的id
				 if(selectedIds.contains(id))
						{KJLoger.log(TAG,"取消Id"+id);
			   	        // Because id is a Long, this calls remove(Object) and drops the first
			   	        // equal entry, not the entry at an index.
			   	        selectedIds.remove(id);
						}
				break;
			default:
				break;
		     	}
		  }
	};
	
    public Animation enterAnim;
    public Animation exitAnim;
    /**
     * If the account has been flagged as lost, the popup closes and the account prompt appears
     * instead of the name dialog.
     */
    public final void showCreateFolderDialog()
    {
        if (AppConstants.accountLost) {
      	  dismiss();
      	  MyUtil.showAccountLostDialog(activity);
	 				return;
        }
        final EditTextDialog dialog=new EditTextDialog(activity, R.style.my_dialog);
        dialog.showEdit("新建收藏夹", "请输入文件名称", false, true);
        dialog.setListener(new EditTextDialog.InputCallback() {
			
			@Override
			public void onResult(int what, String result) {
				// what 1 means confirm and 0 means cancel. A name that fails a check only shows a
				// toast and leaves the input dialog open. For example, "   " trims to empty and is
				// rejected, and a 21-character name is rejected as too long.
				switch (what) {
				case 1:
					//判断文件名字是否为空
					if(result==null||result.trim().isEmpty())
					{
						MyUtil.showToastOnMain(activity,"文件夹名称不能为空");
					      break;
					}
					if(result.length()>20)
					{
						MyUtil.showToastOnMain(activity,"文件夹名称过长，请重新输入");
					      break;
					}
					if(MyUtil.containsIllegalXmlChar(result))
					{
						MyUtil.showToastOnMain(activity,"文件夹名称不支持表情等特殊字符");
					      break;
					}
					//创建文件夹
					createFolder(result);
					dialog.dismiss();
					break;
				case 0:
					dialog.dismiss();
					break;
				}
				 
			}
		});
        
    }

     /**
      * Sends the selected folder ids for info to the server. The local save, listener call and
      * dismiss happen only when state is 100 and data is true.
      */
     public final void addCollection(final FavoriateModel info)
     {
    	 Map<String, Object> map=new HashMap<String, Object>();
    	 BaseParams params=new BaseParams();
    	 map.put("userId",AppConstants.currentUserId);
    	 map.put("token",AppConstants.currentToken);
     	 map.put("resId", info.getId());
     	 map.put("type", info.getType());
    	 // For types 1 and 2 the ids go in as an array in the JSON body. For other types they are
    	 // first turned into a JSON array string with Gson.
    	 if(info.getType()==1||info.getType()==2)
    	 {
    	    map.put("favoriteIds",selectedIds.toArray());
    	    params.putJsonParams(new JSONObject(map).toString());
    	 }else
    	 {
    		 try {
				 map.put("favoriteIds",new JSONArray(new Gson().toJson(selectedIds)).toString());
	    	     params.putJsonParams(new JSONObject(map.toString()).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	 }
	       final BaseHttp baseHttp=new BaseHttp();
	       baseHttp.requestWithParams(ApiUrls.ADD_COLLECTION_URL, params, false, new ActivityHttpCallBack(activity) {
				
				@Override
				public void onSuccess(String t) {
					KJLoger.log(TAG," addCollection数据 = "+t);
					try {
						JSONObject object = new JSONObject(t);
						int state = object.getInt("state");
						// org.json getString throws when "message" is absent instead of returning
						// null, so such a response ends in the catch block.
						if(state==100)
						{
							//操作成功
							boolean flag=object.getBoolean("data");
							if(flag)
							{
								MyUtil.showToastOnMain(activity, "收藏成功");
								// The added callback and the broadcast both depend on the listener
								// being set. The local save below does not.
								if(listener!=null)
								{
									listener.onCollectionAdded();
									sendUpdateBroadcast(activity,info.getId(),info.getType(),true);
								}
								saveFavoriate(info);
								if(CollectionPopup.this.isShowing())
									CollectionPopup.this.dismiss();
							}

						}else
						{
							// A 403 closes the popup before the account prompt appears.
							if(state==403)
							{
		     	                CollectionPopup.this.dismiss();
								MyUtil.showAccountLostDialog(activity);
							}else   if(object.getString("message")!=null)
							{
								MyUtil.showToastOnMain(activity, object.getString("message"));
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(baseHttp!=null)baseHttp.f();
				}
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
					MyUtil.showToastOnMain(activity,"请求失败，请重试");
					if(baseHttp!=null)baseHttp.f();
					KJLoger.log(TAG,"addCollection errorNo = "+errorNo+" strMsg "+strMsg);
				}
			});
     }
   /**
    * Fetches the user's folders and hands them to the adapter. It is called when the view is
    * built, from displayPopup when the list is empty, and after a folder is created.
    */
   public final void loadCollectionList()
    {
    	 BaseParams params=new BaseParams();
	       params.put("userId",AppConstants.currentUserId);
	       params.put("token",AppConstants.currentToken);
	       final BaseHttp baseHttp=new BaseHttp();
	       // Uses a plain HttpCallBack instead of ActivityHttpCallBack, so a failed call is only
	       // logged.
	       baseHttp.requestWithParams(ApiUrls.COLLECTION_LIST_URL, params, false,new HttpCallBack() {
	    	   @Override
	    	public void onFailure(int errorNo, String strMsg) {
	    		   super.onFailure(errorNo, strMsg);
	    		   if(baseHttp!=null)baseHttp.f();
					KJLoger.log(TAG,"collectionList errorNo = "+errorNo+" strMsg "+strMsg);
	    	}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				KJLoger.log(TAG," collectionList数据 = "+t);
				Gson gson=new Gson();
				CollectionResponse response = gson.fromJson(t, CollectionResponse.class);
				if(response!=null)
				{
					if(response.getState()==100)
					{
					  List<CollectionModel> collections = response.getData();
					  // An empty or null list leaves the adapter with what it already had.
					  if(collections!=null&&collections.size()>0)
					  {
						  adapter.setCollections(collections);
					  }
					}
					else {
						if(response.getState()==403)
						{
	                        CollectionPopup.this.dismiss();
							MyUtil.showAccountLostDialog(activity);
						}else   if(response.getMessage()!=null)
						{
							MyUtil.showToastOnMain(activity, response.getMessage());
						}

					}
				}
				if(baseHttp!=null)baseHttp.f();
			}
		});
    }

   /**
    * Copies tag names into the model before the local insert. For example, a list of two tags sets
    * tag1 and tag2 and leaves tag3 as it was. Each name is joined to "", so a null name is stored
    * as the text "null".
    */
   public final void saveFavoriate(FavoriateModel model)
   {
	   List tagList = model.getTagList();
	   if(tagList!=null)
	   {
		   int size=tagList.size();
		   // Each slot is filled only if the list is long enough and the element is non-null, and
		   // the element must be a TagEntity.
		   if(size>=1&&tagList.get(0)!=null)
		   {
			   // The first three tags are stored as tag1, tag2 and tag3.
			   model.setTag1(""+((TagEntity) tagList.get(0)).getName());
		   }
		   if(size>=2&&tagList.get(1)!=null)
		   {
			   model.setTag2(""+((TagEntity) tagList.get(1)).getName());
		   }
		   if(size>=3&&tagList.get(2)!=null)
		   {
			   model.setTag3(""+((TagEntity) tagList.get(2)).getName());
		   }
	   }
	   // The current user's writable database receives the favorite, so it shows locally without
	   // another fetch.
	   LocalDbHelper.addFavorite(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, model, true);
   }
   
   /**
    * Asks the server to drop favo from the favorites, after the same network check as
    * displayPopup.
    */
   public  void cancelCollection(final FavoriateModel favo)
    {
	   if(!MyUtil.isNetworkConnected(activity))
		{
			MyUtil.showToast(activity, R.string.no_intnet_tips);	
			return;
		}
    	 BaseParams params=new BaseParams();
	       params.put("userId",AppConstants.currentUserId);
	       params.put("token",AppConstants.currentToken);
	       params.put("resId",favo.getId());
	       params.put("type",favo.getType());
	       final BaseHttp baseHttp=new BaseHttp();
	       baseHttp.requestWithParams(ApiUrls.CANCEL_COLLECTION_URL, params, false,new ActivityHttpCallBack(activity) {
			
			@Override
			public void onSuccess(String t) {
				KJLoger.log(TAG,"取消收藏：json="+t);
				try {
					JSONObject object = new JSONObject(t);
					int state = object.getInt("state");
					if(state==100)
					{
						boolean flag=object.getBoolean("data");
						if(flag)
						{
							MyUtil.showToastOnMain(activity, "取消成功");
							 // For type 1 or 2 a local count is reduced and the listener is told.
							 // For other types the local row is deleted and a broadcast is sent.
							 if(type==2||type==1)
							{
								 LocalDbHelper.adjustCount(activity, false, 3);
								 if(listener!=null){
										listener.onCollectionRemoved();
									}
							}else
							{
								//去除本地favoriate的数据
								removeFavoriate(favo);
								sendUpdateBroadcast(activity,favo.getId(),type,false);
							}
						}
					}else  if(state==403)
					{
		     	      // Unlike the other 403 branches, the popup is not dismissed here.
		     	      MyUtil.showAccountLostDialog(activity);
					}
					else
					{
						if(object.getString("message")!=null)
						{
							MyUtil.showToastOnMain(activity, object.getString("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(baseHttp!=null)baseHttp.f();
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				if(baseHttp!=null)baseHttp.f();
				KJLoger.log(TAG, "取消收藏失败：errorNo="+errorNo+" strMsg="+strMsg);
			}
		});
    }
	
	/**
	 * Creates a folder named result. On success it reloads the list so the new folder can be
	 * picked at once.
	 */
	public final void createFolder(final String result)
	{
		// userId、token、client、name
		 BaseParams params=new BaseParams();
	       params.put("userId",AppConstants.currentUserId);
	       params.put("token",AppConstants.currentToken);
	       // The body sends client as the fixed value 1.
	       params.put("client",1);
	       params.put("name",result);
	       final BaseHttp baseHttp=new BaseHttp();
	       baseHttp.requestWithParams(ApiUrls.CREATE_FOLDER_URL, params, false, new ActivityHttpCallBack(activity) {
				
				@Override
				public void onSuccess(String t) {
					KJLoger.log(TAG," 创建文件夹：json = "+t);
					try {
						JSONObject obj = new JSONObject(t);
						String msg = obj.getString("message");
						int state = obj.getInt("state");
						if (state == 100) {
							String item = obj.getString("data");
							if(item!=null)
							{
								MyUtil.showToastOnMain(activity, "创建成功");
								loadCollectionList();
							}
						} else {
							if(state == 403){
								CollectionPopup.this.dismiss();
								MyUtil.showAccountLostDialog(activity);
							}else{
								if (msg != null) {
									MyUtil.showToastOnMain(activity, msg);
								} 
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(baseHttp!=null)baseHttp.f();
				}
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
                  if(baseHttp!=null)baseHttp.f();
                  KJLoger.log(TAG," 创建文件夹失败：errorNo = "+errorNo+" strMsg = "+strMsg);
				}
			});
	}
	
	/**
	 * The listener hears of the removal only when the local delete reports success.
	 */
	public final void removeFavoriate(FavoriateModel favoriate)
	   {
		   if(LocalDbHelper.deleteFavorite(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, favoriate.getId()+"", favoriate.getType(), true))
		   {
			   if(listener!=null){
					listener.onCollectionRemoved();
				}
		   }
	   }
	   
	    /**
	     * Makes btn close the popup and report the dismissal to the listener; a null view is
	     * skipped.
	     */
	    public final void bindDismissOnClick(View btn)
	        {
	        	if(btn!=null)
	        	{
	        		btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
					@SensorsDataInstrumented
						public void onClick(View v) {
		        			CollectionPopup.this.dismiss();
		        			if(listener!=null)listener.onPopupDismissed();
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
						}
					});
	        	}
	        }
		/**
		 * For each element of list2 in order, adds every non-null list1 element with the same id.
		 * Duplicate ids in list1 therefore repeat in the result. It runs in time proportional to
		 * the product of the two sizes.
		 */
		public final List<CollectionModel> intersectById(List<CollectionModel> list1,List<CollectionModel> list2)
		  {
			List<CollectionModel> intersection=new ArrayList<CollectionModel>();  
			for (int i = 0; i < list2.size(); i++) {
				CollectionModel model=list2.get(i);
				for (int j = 0; j < list1.size(); j++) {
					CollectionModel model1=list1.get(j);          
					if(model1==null)continue;
					if(model1.getId()==model.getId())
					{
						intersection.add(model1);
					}
				}
			}		  
			return intersection;
		  }

		  public FavoriateModel getFavoriate() {
				return favoriate;
			}
		

	public CollectionPopup(Context context) {
		super(context);
	}

	public CollectionPopup(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	/**
	 * The context must be an Activity because it is cast. Field initializers have already run, so
	 * handler exists when the adapter is given it.
	 */
	public CollectionPopup(Context context,int type,FavoriateModel model,boolean hasStatusBar,CollectionListener listener) {
		super(context,R.style.my_dialog);
		// The adapter must exist before initView, which attaches it to the list and starts loading
		// folders into it.
		adapter=new CollectionAdapter2(context,1,handler);
		this.activity=(Activity) context;
		this.type=type;
		this.favoriate=model;
		this.listener=listener;
		 initView((Activity) context,hasStatusBar);
	}
		
	/**
	 * Inflates the layout, sizes the window and wires up the save, dismiss, cancel and
	 * create-folder controls, then starts the first folder load.
	 */
	public final void initView(final Activity context,boolean statusHasBar)
	{
		View dialogView=LayoutInflater.from(context).inflate(R.layout.collection_pop_view, null);
		setContentView(dialogView);

		Display display = context.getWindowManager().getDefaultDisplay();
		int height;
		int realHeight=0;
		if(statusHasBar)
		{
			height=display.getHeight();
			int statusHeight=MyUtil.getStatusBarHeight(context, "px");
			int titleBarHeight= DensityUtils.dip2px(context,44f);
			realHeight=height-statusHeight-titleBarHeight;
		}else
		{
			height=display.getHeight();
			int statusHeight=MyUtil.getStatusBarHeight(context, "px");
			realHeight=height-statusHeight;
		}
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		// The window fills the screen and sits at the bottom. Adjust-resize lets the soft keyboard
		// shrink it instead of covering it.
		lp.height=WindowManager.LayoutParams.MATCH_PARENT;
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		 
		 MyListView listView = (MyListView) dialogView.findViewById(R.id.listviewId);	 
		 listView.setAdapter(adapter);
		 loadCollectionList();
		    View saveBtn=dialogView.findViewById(R.id.compeleteId);
		    saveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// Saving needs at least one ticked folder; with none, a toast asks the user to
					// choose.
					if(selectedIds.size()>0)
					{
						//向服务器传递相关参数
						if(favoriate!=null)
						{
							addCollection( favoriate);
						}
						
					}else
					{
						  MyUtil.showToastOnMain(context, "请选择收藏夹");
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}

			});
		    contentView=dialogView.findViewById(R.id.contentId);
		    operationView= dialogView.findViewById(R.id.opreationId);
		    /**
		     * 绑定dimiss事件
		     */
		    bindDismissOnClick(dialogView.findViewById(R.id.dismissId));
		    
		    bindDismissOnClick(dialogView.findViewById(R.id.cancelId));
		    View createText=dialogView.findViewById(R.id.collection_create_newId);
		    createText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					showCreateFolderDialog();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		    
		    enterAnim = AnimationUtils.loadAnimation(context, R.anim.timepicker_anim_enter_bottom);
			exitAnim = AnimationUtils.loadAnimation(context, R.anim.timepicker_anim_out_bottom);
			// Every dismissal reaches the listener, whether the popup closes through code, a
			// button or the back key.
			this.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
				  if(listener!=null)listener.onPopupDismissed();
				}
			});
			
			// Touches outside the content do not close the popup; only its own buttons or back do.
			this.setCanceledOnTouchOutside(false);
			dialogWindow.setWindowAnimations(R.style.popupAnimation);
	}

		/**
		 * Clears the ticked ids, refreshes the list and hides the checkboxes.
		 */
		public final void resetSelection() {
			if(selectedIds.size()>0)selectedIds.clear();
			if(adapter!=null)adapter.notifyDataSetChanged();
			adapter.hideCheckBoxes();
        }
		
		/**
		 * 发送同步状态广播给info列表，通知刷新
		 * @param context
		 * @param id
		 */
		public final void sendUpdateBroadcast(Activity context,String id,int type,boolean isAdd)
		{
			// Only type 4 sends anything; other types return without a broadcast.
			switch (type) {
			case 4:
				// The "house" extra carries isAdd, true after adding and false after cancelling,
				// together with the resource id and type.
				final Intent intent = new Intent().setAction("broadcast_action_update_info_list_status").putExtra("id", id).putExtra("type", type).putExtra("house", isAdd);
				MyUtil.sendAppBroadcast(context, intent);
				break;
			default:
				break;
			}
		}
			
}
