/*
 * Loads one column from COLUMN_DETAIL and shows its heading, lesson catalogue and bottom bar. The
 * bought flag starts from the isFromPurchasedPage extra. The server's order flag, a local cart
 * status of 2 or a completed purchase sets it, and nothing here clears it. It chooses the adapter
 * state and whether the buy or the cache button shows. Buying passes checkLogin and a server login
 * check before reinitAndCheck, with init supplying type 3 and the loaded column. The detail,
 * refresh and purchase callbacks all reload the column. Caching registers a finish receiver, then
 * hands DownloadStartCallback a column FileInfo with one child per audio file.
 */
package zenmemex.phonelawyer.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.adapter.MyExpandableListViewAdapter;
import zenmemex.phonelawyer.allbean.AudioEntity;
import zenmemex.phonelawyer.allbean.ColumnResponse;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.customviews.Catolog;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 课程(专栏)详情: the column's heading and its lessons (columnsCatalog) from COLUMN_DETAIL. A column
 * not yet bought lets its first lesson be tried and keeps the others locked, and is bought through
 * ActBaseBuy (type 3, answering 404 to the caller afterwards); a bought one plays every lesson and
 * can cache its audio through DownloadStartCallback.
 */
public class ActColumDetail extends ActBaseBuy {

    public static final String logTag = "--ActColumDetail--";

    @BindView(id = R.id.listviewId)
    public ExpandableListView listView;
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.colum_buy, click = true)
    public TextView buyButton;
    @BindView(id = R.id.colum_cache, click = true)
    public TextView cacheButton;
    /**
     * These live in the list header inflated in initWidget, so they are looked up there.
     */
    public ImageView coverView;
    public TextView titleView, authorView, briefView, countView;

    public String columnId;
    public String title;
    /**
     * Null until the first successful load. widgetClick ignores taps while it is null, and
     * onFailure uses it to choose between the error screen and keeping the column already shown.
     */
    public Material column;
    /**
     * Once true it stays true for the rest of this activity.
     */
    public boolean bought;
    public MyExpandableListViewAdapter adapter;
    /** The column's audio files, handed to the download service when the column is cached. */
    public List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    /**
     * Created on the first cache tap and unregistered in onDestroy.
     */
    public BroadcastReceiver downloadReceiver;
    public KJHttp http;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_colum_detail);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        columnId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        bought = intent.getBooleanExtra("isFromPurchasedPage", false);
        changeText(TextUtils.isEmpty(title) ? "课程详情" : title);
        // Inflated against listView without attaching, then added as a header that cannot be
        // selected.
        View head = getLayoutInflater().inflate(R.layout.colum_detail_head, listView, false);
        coverView = (ImageView) head.findViewById(R.id.colum_cover);
        titleView = (TextView) head.findViewById(R.id.colum_title);
        authorView = (TextView) head.findViewById(R.id.colum_author);
        briefView = (TextView) head.findViewById(R.id.colum_brief);
        countView = (TextView) head.findViewById(R.id.colum_count);
        listView.addHeaderView(head, null, false);
        adapter = new MyExpandableListViewAdapter(this);
        // The adapter asks the activity to expand or collapse groups because the
        // ExpandableListView holds that state; the two play callbacks take no action here.
        adapter.setExpandListener(new MyExpandableListViewAdapter.ExpandListener() {
            @Override
            public void onGroupExpandChanged(int groupPosition, boolean expand) {
                if (expand) {
                    listView.expandGroup(groupPosition);
                } else {
                    listView.collapseGroup(groupPosition);
                }
            }

            @Override
            public void onPlayRequested(int groupPosition, int childPosition) {
            }

            @Override
            public void onPlayPositionChanged(int groupPosition, int childPosition) {
            }
        });
        listView.setAdapter(adapter);
        loadColumn();
    }

    public final void loadColumn() {
        // Without an id no request is made and the empty state is shown.
        if (TextUtils.isEmpty(columnId)) {
            progressDialog.setEmptyVisible(true);
            return;
        }
        BaseParams params = new BaseParams();
        params.put("id", columnId);
        // The id goes out under both parameter names.
        params.put("columnId", columnId);
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        if (http == null) {
            http = new KJHttp();
        }
        // The loader covers the page on every load, including reloads after a purchase.
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.showLoading();
        http.v(ApiUrls.COLUMN_DETAIL, params.build(), false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(logTag, "专栏请求失败：errorNo " + errorNo + " strMsg= " + strMsg);
                // The error screen is used only before any column has been shown; afterwards the
                // old content stays.
                if (column == null) {
                    progressDialog.showRequestError();
                } else {
                    progressDialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.log(logTag, "专栏请求成功：json " + json);
                ColumnResponse response;
                try {
                    response = new Gson().fromJson(json, ColumnResponse.class);
                } catch (JsonSyntaxException e) {
                    progressDialog.showRequestError();
                    return;
                }
                if (response == null) return;
                // A 100 reply without data falls to the last branch and shows the empty state.
                if (response.getState() == 100 && response.getData() != null) {
                    progressDialog.setVisibility(View.GONE);
                    showColumn(response.getData());
                } else if (response.getState() == 403) {
                    // A 403 leaves the overlay as it is.
                    MyUtil.showAccountLostDialog(getActivity());
                } else {
                    progressDialog.showEmptyState(true, false);
                }
            }
        });
    }

    public final void showColumn(Material data) {
        column = data;
        // The column's own columnId is filled from the intent's id when the reply leaves it empty.
        if (TextUtils.isEmpty(column.getColumnId())) {
            column.setColumnId(columnId);
        }
        // columName is preferred and titleCn used when it is empty; the heading changes only for a
        // non-empty name.
        String name = TextUtils.isEmpty(data.getColumName()) ? data.getTitleCn() : data.getColumName();
        if (!TextUtils.isEmpty(name)) {
            changeText(name);
        }
        MyUtil.setTextSafe(titleView, name);
        MyUtil.setTextSafe(authorView, data.getAuthorName());
        MyUtil.setTextSafe(briefView, data.getBrief());
        Glide.with(this).load(data.getImgUrl()).into(coverView);
        List<Catolog> lessons = data.getColumnsCatalog();
        // A missing catalogue becomes an empty list, so the adapter always gets one.
        adapter.setData(lessons == null ? new ArrayList<Catolog>() : lessons, data);
        // The larger of the reported count and the group count is shown: count 12 with 10 groups
        // gives 共12篇, and count 0 with 8 groups gives 共8篇.
        MyUtil.setTextSafe(countView, "共" + Math.max(data.getCount(), adapter.getGroupCount()) + "篇");
        // Bought when the server marks the column ordered, or when the local cart record for this
        // user, title and id with type 3 has status 2.
        if (data.isOrder() || LocalDbHelper.getCartStatus(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                data.getTitleCn(), columnId, 3) == 2) {
            bought = true;
        }
        // 2: every lesson plays; 5: only the first may be tried
        adapter.setState(bought ? 2 : 5);
        // Rebuilt on every load, so reloads do not duplicate entries.
        fileInfoList.clear();
        if (data.getAudioList() != null) {
            for (AudioEntity audio : data.getAudioList()) {
                // Null entries and ones without a url are skipped, so this list can be shorter
                // than the audio list.
                if (audio == null || TextUtils.isEmpty(audio.getUrl())) continue;
                FileInfo file = new FileInfo(audio.getTitle(), String.valueOf(audio.getId()), audio.getUrl(), audio.getSize(), 0, false);
                file.setType(14);
                file.setBookId(columnId);
                file.setBookName(name);
                file.setImage(data.getImgUrl());
                file.setStatus(3);
                fileInfoList.add(file);
            }
        }
        updateBottomBar();
    }

    /**
     * A bought column hides the buy button and shows the cache button only if some audio can be
     * cached. Otherwise the buy button shows with the price, e.g. price 30 gives 购买 30有米, or just
     * 购买 and a space before any column has loaded.
     */
    public final void updateBottomBar() {
        if (bought) {
            MyUtil.setVisibilityIfChanged(buyButton, View.GONE);
            MyUtil.setVisibilityIfChanged(cacheButton, fileInfoList.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(cacheButton, View.GONE);
            MyUtil.setVisibilityIfChanged(buyButton, View.VISIBLE);
            MyUtil.setTextSafe(buyButton, "购买 " + (column == null ? "" : column.getPrice() + "有米"));
        }
    }

    /** 1: being cached; 2: cached. */
    public void setDownloadStateOf(int state) {
        // Any state other than 1 or 2 reads 缓存, and the button is enabled only for state 0.
        MyUtil.setTextSafe(cacheButton, state == 2 ? "已缓存" : state == 1 ? "缓存中" : "缓存");
        cacheButton.setEnabled(state == 0);
    }

    public void registerDownloadReceiver() {
        // Registered once; later cache taps reuse it.
        if (downloadReceiver != null) return;
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                // The column FileInfo uses columnId as both ids and each child carries it as
                // bookId, so a finish broadcast for the column or for any one of its audio files
                // marks it cached.
                if (fileInfo != null && (TextUtils.equals(columnId, fileInfo.getBookId()) || TextUtils.equals(columnId, fileInfo.getFileId()))) {
                    setDownloadStateOf(2);
                }
            }
        };
        registerBroadCast(downloadReceiver, new IntentFilter("ACTION_FINISH"));
    }

    /**
     * Relies on column being loaded, which widgetClick ensures. The name is read from titleView,
     * so it matches the header, and the children are the audio files gathered in showColumn.
     */
    public final FileInfo buildColumnFileInfo() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileId(columnId);
        fileInfo.setBookId(columnId);
        String name = titleView.getText().toString();
        fileInfo.setFileName(name);
        fileInfo.setBookName(name);
        fileInfo.setImage(column.getImgUrl());
        fileInfo.setType(3);
        fileInfo.setResCount(fileInfoList.size());
        fileInfo.setChild(fileInfoList);
        return fileInfo;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Taps before the first successful load are ignored, which buildColumnFileInfo and the
        // purchase setup depend on.
        if (column == null) return;
        switch (v.getId()) {
            case R.id.colum_buy:
                // A local login check comes first, then the server check; only a confirmed login
                // starts the purchase.
                if (!checkLogin()) return;
                HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
                    @Override
                    public void onSuccess(boolean isLogined) {
                        if (isLogined) {
                            reinitAndCheck();
                        }
                    }
                });
                break;
            case R.id.colum_cache:
                // The receiver is registered before the download starts, so its finish broadcast
                // is not missed.
                registerDownloadReceiver();
                HttpUtil.checkLoginState(getActivity(), new DownloadStartCallback(buildColumnFileInfo(), this));
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        // Hands type 3 and the loaded column to the purchase flow.
        setMaterialContext(3, null, column);
    }

    @Override
    public void onGetDetail() {
        loadColumn();
    }

    @Override
    public void refrush() {
        loadColumn();
    }

    @Override
    public void onBuySuccess(String id) {
        // After the base handling, bought is set and 404 returned to the caller, and the reload
        // redraws the page in its bought state.
        super.onBuySuccess(id);
        bought = true;
        setResult(404);
        loadColumn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's dialog and player are released together with the page.
        adapter.dismissDialog();
        adapter.releasePlayer();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (http != null) {
            http.f();
            http = null;
        }
    }
}
