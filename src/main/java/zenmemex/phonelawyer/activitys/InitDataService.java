/*
 * Runs chains of background syncs chosen by the start intent's action. For "init_data" it requests
 * record stages 1, 2 and 3 one after another through HttpUtil.initRecords, then loads the user's
 * bought books for type 7 and then type 8. Each step posts a numbered message to the handler,
 * which starts the next step and sets the stage flags. The handler also decides when the service
 * finishes: with isInitAll it waits for stages 1, 3 and 4, otherwise stage 3 is enough. On
 * finishing it writes login preferences, updates AppConstants flags and broadcasts a page refresh.
 * For "update_audioPlayer_list" it pages through the audio list and stores each audio locally.
 */
package zenmemex.phonelawyer.activitys;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;

import app.config.AppConstants;
import app.common.ApiUrls;

import callback.HttpCallback;

import java.util.List;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.InfoList;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 *@类描述：
 * 初始化数据的 service
 */
public class InitDataService extends Service {

    /**
     * Set for each audio page: true when a state-100 page has a null or empty data list, which
     * ends the paging.
     */
    public boolean noMoreData = false;
    /**
     * Set on message 1; read only in the isInitAll completion test.
     */
    public boolean stage1Done = false;
    /**
     * Set on message 3. On its own it finishes a sync that lacks isInitAll.
     */
    public boolean stage3Done = false;
    /**
     * Set on message 4. That message comes after the type 8 books are stored, or when a
     * bought-books response is not a success.
     */
    public boolean stage4Done = false;

    /**
     * Only ever set to true. Once one start intent carries isInitAll, later starts of the same
     * instance keep the stricter completion rule.
     */
    public boolean initAll = false;
    public static String logTag ="--InitDataService--";

    public InitDataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KJLoger.log(logTag,"初始化服务开启");
        // A restarted service can receive a null intent. A null intent, or one with no action,
        // only delegates to the base class.
        if(intent==null){
            return super.onStartCommand(intent, flags, startId);
        }
        if(intent.getAction()==null){
            return super.onStartCommand(intent, flags, startId);
        }
        if(intent.getBooleanExtra("isInitAll",false)){
            initAll = true;
        }
        if(intent.getAction().equals("init_data")){
            // Stage 1 starts the chain. Success and failure both post message 1, so a failed stage
            // does not halt the chain.
            HttpUtil.initRecords(InitDataService.this,1,true,false,new HttpCallback(){
                @Override
                public void onSuccess(int statusCode, String body) {
                    super.onSuccess(statusCode, body);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    handler.sendEmptyMessage(1);
                }
            });
        }else
        if(intent.getAction().equals("update_audioPlayer_list")){//更新所有音频数据
            // Starts at page 1; loadAudioPage then recurses page by page.
            loadAudioPage(1);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Created with the no-argument constructor while the service is built, so it uses the main
     * looper. Every message is handled on the main thread, including those posted from the worker
     * thread in requestBoughtBooks, so the stage flags are only touched on that thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Stage 2 has no flag of its own. Message 2 is only sent once stage 2 ends, and
                // stage 3 always follows it.
                case 1://阶段1完成，请求阶段2
                    stage1Done = true;
                    HttpUtil.initRecords(InitDataService.this, 2,false, false,new HttpCallback() {
                        @Override
                        public void onSuccess(int statusCode, String body) {
                            super.onSuccess(statusCode, body);
                            handler.sendEmptyMessage(2);
                        }
                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            handler.sendEmptyMessage(2);
                        }
                    });
                    break;
                case 2://阶段2完成，请求阶段3
                    HttpUtil.initRecords(InitDataService.this,3,false,false,new HttpCallback(){
                        @Override
                        public void onSuccess(int statusCode, String body) {
                            super.onSuccess(statusCode, body);
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            handler.sendEmptyMessage(3);
                        }
                    });
                    break;
                case 3://阶段3完成
                    stage3Done = true;
                    // Fetches type 7 first. Its worker thread chains to type 8, which in the end
                    // posts message 4.
                    requestBoughtBooks(7);//准备用户已经购买的
                    break;
                case 4: //已购数据处理完毕
                    stage4Done = true;
                    break;
            }

            // Runs after every message. Trace with isInitAll: message 1 sets stage1Done, 3 sets
            // stage3Done and 4 sets stage4Done. Only after message 4 are the preferences written
            // and the service stopped.
            if (initAll) {//是否是同步所有数据
                if(stage1Done&&stage3Done&&stage4Done){
                    AppConstants.initialSyncDone = true;
                    PreferenceHelper.write(InitDataService.this, "UserInfo", "isFirstLogin", false);
                    PreferenceHelper.write(InitDataService.this, "UserInfo", "isInitData", true);
                    AppConstants.isFirstLogin = false;
                    KJLoger.log(logTag,"isinitAll--a--=="+initAll);
                    MyUtil.sendAppBroadcast(InitDataService.this, new Intent("broadcast_action_update_active_page").putExtra("addToScan", false));

                    InitDataService.this.stopSelf();
                }
            }else if(stage3Done){
                AppConstants.initialSyncDone = true;
                PreferenceHelper.write(InitDataService.this, "UserInfo", "isFirstLogin", false);
                AppConstants.isFirstLogin = false;
                KJLoger.log(logTag,"isinitAll--b--=="+initAll);
                MyUtil.sendAppBroadcast(InitDataService.this, new Intent("broadcast_action_update_active_page").putExtra("addToScan", false));

                InitDataService.this.stopSelf();
            }

        }
    };

    /**
     * Requests one page of size 5 and recurses with page + 1 while pages come back non-empty.
     * Example: pages 1 and 2 with data and an empty page 3 store two pages, then stop the service.
     */
    public void loadAudioPage(final int page) {


        BaseParams baseParams = new BaseParams();
        baseParams.put("pageNo", page);
        baseParams.put("pageSize", "5");

        final  KJHttp kjHttp = new KJHttp();
        kjHttp.v(ApiUrls.audioListUrl, baseParams.build(), false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(logTag," 数据 = "+t);
                Gson gson = new Gson();
                InfoList infoList = gson.fromJson(t, InfoList.class);
                if (infoList == null) {
                    return;
                }
                // Only state 100 is handled. Any other state, or a null parse result, ends the
                // paging without calling stopSelf.
                if (infoList.getState() == 100) {

                    if(infoList.getData()==null||infoList.getData().size()==0){
                        noMoreData = true;
                    }else{
                        noMoreData = false;
                    }
                    // When data is null, noMoreData is set but this block is skipped, so paging
                    // ends without stopSelf.
                    if(infoList.getData()!=null){
                        for (int i=0;i<infoList.getData().size();i++){
                            // Each data item carries its own audio list, and all of them are
                            // stored before the next page is requested.
                            saveAudioEntities(infoList.getData().get(i).getAudioList());
                        }
                        if(!noMoreData){
                            loadAudioPage(page + 1);
                        }else{
                            InitDataService.this.stopSelf();
                        }
                    }
                }
                if(kjHttp!=null){
                    kjHttp.f();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A failed page stops the service; pages stored before it stay in the database.
                InitDataService.this.stopSelf();
                if(kjHttp!=null){
                    kjHttp.f();
                }
            }
        });
    }

    /**
     * Maps each AudioEntity to an Audio with fixed type 220 and status 1. It copies the id,
     * duration and title, passes the URL through MyUtil.encodeUrl, and inserts each row into the
     * writable local database. A null list stores nothing.
     */
    public final void saveAudioEntities(List<AudioEntity> audioList) {
        if (audioList == null) {
            return;
        }
        Audio audio;
        for (int i = 0; i < audioList.size(); i++) {
            AudioEntity audioEntity = audioList.get(i);
            audio = new Audio();

            audio.setId(audioEntity.getId());
            audio.setType(220);
            audio.setStatus(1);
            audio.setLength(audioEntity.getDuration());
            audio.setName(audioEntity.getTitle());
            audio.setFileUrl(MyUtil.encodeUrl(audioEntity.getUrl()));
            LocalDbHelper.insertAudio(DbManager.getInstance().getWritableDatabase(), audio);
        }
    }

    /**
     * Returns early when the account is lost or when not logged in; then no message 4 is sent, so
     * an initAll sync never completes.
     */
    public void requestBoughtBooks(final int type) {
        if(AppConstants.accountLost||!AppConstants.loggedIn){
            return;
        }
        // The current user id is sent both as userId and as id, along with the token and the
        // bought-books type.
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("id", AppConstants.currentUserId);
        baseHttp.addParam("type", type);
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 20000;
        baseHttp.A(config);
        baseHttp.requestWithDefaultParams(ApiUrls.boughtBooksUrl, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                KJLoger.log(logTag,String.format(" ---初始化----已购数据：　type=%d json　＝　%s",type,result));
                Gson gson = new Gson();
                final BookResponse response = gson.fromJson(result, BookResponse.class);
                if (response.isSuccess()) {
                    // The books are stored on a separate thread. Message 4 still reaches the main
                    // thread through the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Book> books = response.getData();
                            if (MyUtil.isNotEmpty(books)) {
                                // Books are walked from last to first. A null book, or one with a
                                // null id, is skipped.
                                for (int i = books.size() - 1; i >= 0; i--) {
                                    Book book = books.get(i);
                                    if (book == null || book.getId() == null) {
                                        continue;
                                    }
                                    CartModel cartModel = new CartModel();
                                    cartModel.setUserId(AppConstants.currentUserId);
                                    cartModel.setType(type);
                                    cartModel.setDescription("");
                                    cartModel.setId(book.getId() + "");
                                    if (book.getImgUrl() != null) {
                                        cartModel.setImage(book.getImgUrl());
                                    }
                                    cartModel.setPrice("");
                                    cartModel.setTitle(book.getTitleCn());
                                    cartModel.setStatus(2);
                                    // Only books with origin 1 go into the local cart, with status
                                    // 2 and an empty description and price.
                                    if(book.getOrigin()==1){//本地缓存添加购物车
                                        LocalDbHelper.addCartItem(AiFaApplication.getInstance(), DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel, false, false);
                                    }
                                    // For type 7 the isNew flag is read from the local cart by
                                    // book id and type before the book is stored as bought.
                                    if(type == 7){
                                        book.setIsNew(LocalDbHelper.getCartIsNew(DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType()));
                                    }
                                    HttpUtil.addHasBuy(
                                            AiFaApplication.getInstance(), book);

                                }
                            }
                            // Runs after the loop even when the list is null or empty.
                            LocalDbHelper.deleteNonExistingHasBuy(DbManager.getInstance().getWritableDatabase(), type);
                            // Type 7 requests type 8 from this worker thread, and only type 8
                            // posts message 4. A full run is therefore 7, then 8, then message 4.
                            if(type == 7) {
                                requestBoughtBooks(8);
                            }
                            if(type == 8){
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }).start();
                }else{
                    // A non-success response posts message 4 straight away. For type 7 this skips
                    // the type 8 request.
                    handler.sendEmptyMessage(4);
                }
                if(baseHttp!=null){
                    baseHttp.f();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {

                // Failure only logs. No message is posted, so stage4Done stays unset for this run.
                KJLoger.log(logTag," 购买接口初始化失敗：erroNo = "+errorNo +"  strMsg = "+strMsg);

                if(baseHttp!=null){
                    baseHttp.f();
                }
            }
        });
    }

}
