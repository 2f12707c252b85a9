/*
 * Shows the list of articles in a purchased column and keeps it in step with the logged-in user.
 * initWidget reads the column id and title from the intent, sets up the adapter and its audio
 * callbacks, then calls loadColumn. When the reply succeeds, loadColumn parses it with Gson and
 * hands the column to applyMaterialList, which fills the shared materials list and stores each
 * item locally. Tapping a row opens ActInfoDetail for that material. updateLoginInfo either closes
 * the screen with result 400 when the user has changed, or reloads the column.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import fg.AudioPlayListener;
import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.adapter.InfoAdapter;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.ColumnResponse;
import zenmemex.phonelawyer.allbean.ImageEntity;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.customviews.MusicPlayer;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 已购买的产品详情
 */

public class ActHasBuyDetail extends BaseSwipBackActivity {

    /**
     * Stays visible from initWidget until a reply decides between rows, the empty state or the
     * error view.
     */
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.mlistviewId)
    public ListView listView;
    @BindView(id = R.id.countId)
    public TextView countText;
    @BindView(click = true, id = R.id.hf)
    public ImageView backButton;
    @BindView(click = true, id = R.id.hf)
    public ImageView headBackImage;
    @BindView(click = true, id = R.id.iconTextView)
    public View cartView;
    /**
     * Created in initWidget over the same materials list, so applyMaterialList normally reuses it
     * and only asks it to refresh.
     */
    public InfoAdapter adapter;
    public List<Material> materials = new ArrayList<Material>();
    public String itemId,title;
    /**
     * The user id at the moment the screen opened, compared in updateLoginInfo to detect an
     * account switch.
     */
    public String loginUserId;
    /**
     * Created lazily on the first loadColumn call and dropped in onDestroy.
     */
    public KJHttp http;

    /**
     * Asks for one column by id with the current user id and token; the callback below turns the
     * reply into rows, the empty state or an error view.
     */
    public final void loadColumn(final String columnId,final String title) {
        BaseParams params = new BaseParams();
        params.put("columnId", columnId);
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        // Built again after onDestroy nulls the field, so a later call still has a client.
        if (http == null) {
            http = new KJHttp();
        }
        http.v(ApiUrls.COLUMN_DETAIL, params.build(), false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // If earlier rows are already shown, for example when updateLoginInfo reloads, a
                // failed request keeps them and only hides the progress view; with no rows it
                // shows the request error instead.
                if (materials!=null&&materials.size()>0) {
                    progressDialog.setVisibility(View.GONE);
                }else
                    progressDialog.showRequestError();
                KJLoger.log("--ActHasbuyDetail---", "专栏请求失败：errorNo " + errorNo + " strMsg= "+strMsg);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                KJLoger.log("--ActHasbuyDetail---", "专栏请求成功：json " + json);
                ColumnResponse response = new Gson().fromJson(json, ColumnResponse.class);
                // A state of 100 marks success; 403 means the account is no longer valid; any
                // other state shows the empty view.
                if (response.getState() == 100) {
                    Material data = response.getData();
                    if (data != null) {
                        {
                            long count = data.getCount();
                            MyUtil.setVisibilityIfChanged(countText, View.VISIBLE);
                            // The column's total is shown with the count between the two
                            // characters, e.g. a count of 12 gives "共12篇".
                            MyUtil.setTextSafe(countText, "共" + count + "篇");
                            applyMaterialList(data, columnId, title);
                        }
                    }
                } else if (response.getState()==403){
                    // The empty view appears only if no rows were loaded before; the account-lost
                    // dialog is shown either way.
                    progressDialog.showEmptyState(materials.size()==0, false);
                    MyUtil.showAccountLostDialog(ActHasBuyDetail.this, true);
                }else {
                    progressDialog.showEmptyState(true, false);
                }
            }
        });
    }
    /**
     * Replaces the shown rows with the column's materials and stores each non-null one locally
     * under the column id and title. The list is cleared first, so a null or empty reply leaves an
     * empty list and shows the empty state.
     */
    public final void applyMaterialList(Material data, String columnId, String title) {
        materials.clear();
        List<Material> materialList = data == null ? null : data.getMaterialList();
        // No list gives no rows: the end of this method then shows the empty state.
        if (materialList == null) materialList = new ArrayList<>();
        // Removing an entry at index i shifts the next entry into slot i, so the index steps back
        // to check that entry too.
        for (int i = 0; i < materialList.size(); i++) {
            Material material = materialList.get(i);
            if (material != null) {
                // The first image of the item, if it has any, becomes the row's image URL.
                if (material.getImageList() != null && material.getImageList().size() > 0) {
                    material.setImgUrl(material.getImageList().get(0).getUrl());
                }
                // Column rows are flagged as column items and carry no category name.
                material.setCategoryName(null);
                material.setIsColumn(true);
                LocalDbHelper.insertColumn(DbManager.getInstance().getWritableDatabase(), material, columnId, title);
            } else {
                materialList.remove(i);
                i--;
            }
        }
        materials.addAll(materialList);
        // Guards the case where initWidget did not create the adapter because the intent was null.
        if (adapter == null) {
            adapter = new InfoAdapter(this, materials, false);
            listView.setAdapter(adapter);
        }
        adapter.updateMaterials(materials);
        // Shows the empty view when no non-null material survived, and hides it otherwise.
        progressDialog.showEmptyState(materials.size()==0, false);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        headBackImage.setImageResource(R.mipmap.ic_detail_back_black);
        // The progress view shows until loadColumn's first reply arrives.
        progressDialog.setVisibility(View.VISIBLE);
        this.findViewById(R.id.fmLayId).setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            itemId = intent.getStringExtra("id");
            loginUserId = AppConstants.currentUserId;
            title = intent.getStringExtra("title");
            // The returned flag is read but not stored.
            intent.getBooleanExtra("fromDatail", false);
            changeText("文章列表");
            cartView.setVisibility(View.GONE);
            // Created before loadColumn so that the reply's rows go into this adapter.
            adapter = new InfoAdapter(this, materials, false);
            listView.setAdapter(adapter);
            // A dialog shows while audio is loading and is dismissed when playback starts, fails
            // or completes; pause and info events change nothing.
            adapter.setPlaybackListener(new AudioPlayListener() {
                @Override
                public void onPlayLoading(Audio audio) {
                    showDialog();

                }

                @Override
                public void onPlayStart(Audio audio) {
                    dismissDialog();

                }

                @Override
                public void onError(MediaPlayer mp, int what, int extra) {
                    dismissDialog();
                }

                @Override
                public void onPlayComplete(Audio audio) {
                    dismissDialog();
                }

                @Override
                public void onPlayPause(Audio audio) {

                }

                @Override
                public void onInfo(MediaPlayer mp, int what, int extra) {

                }
            });
            loadColumn(itemId, title);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long arg3) {
                    // Position indexes straight into materials; any exception here, such as an
                    // index outside the list, is caught and the tap is ignored.
                    try {
                        Intent intent = new Intent(ActHasBuyDetail.this, ActInfoDetail.class);
                        // The whole material is passed as a Serializable together with its id, and
                        // isColumn marks it as a column article.
                        intent.putExtra("model", (Serializable) materials.get(position));
                        intent.putExtra("id", materials.get(position).getId());
                        intent.putExtra("isColumn", true);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_has_buy_detail);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.iconTextView:
                Intent intent = new Intent(this, ActCartList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
                break;
            // Both the back image and the head layout close the screen.
            case R.id.hf:
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (http != null) {
            // The field is cleared afterwards so that a later loadColumn builds a new client.
            http.f();
            http = null;
        }
        // The player is a shared singleton, so playback started here would otherwise go on after
        // the screen closes.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pausePlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, and only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Example: opened as user A and now logged in as B gives result 400 and a finish. If the
        // screen was opened with no user, or the same user is still logged in, the column is
        // loaded again.
        if (!TextUtils.isEmpty(loginUserId)&&!loginUserId.equals(AppConstants.currentUserId)){
            setResult(400);
            finish();
        }else {
            loadColumn(itemId, title);
        }
    }
}
