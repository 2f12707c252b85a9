/*
 * Lists the user's recharge or certificate records, chosen by the "type" extra, in pages of
 * PAGE_SIZE. A refresh resets pageIndex to 1 and replaces the list. A load-more first advances
 * pageIndex and then appends. Both go through loadRecords, which picks the endpoint by type.
 * Pull-up loading is enabled only after a full page arrives, and exactly one of the two adapters
 * exists, which is how each response finds its adapter.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import adapters.ChargeRecordAdapter;
import adapters.RechargeRecordAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.RechargeModel;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 充值记录 (type 1) and 出证记录 (type 2) of the balance page, page by page.
 */
public class ActChargeRecode extends SecondBaseSwipBackActivity implements XListView.XListViewListener {

    public static final String logTag = "--ActChargeRecode--";
    /**
     * A page shorter than this is taken as the last one.
     */
    public static final int PAGE_SIZE = 20;

    @BindView(id = R.id.listviewId)
    public XListView listView;
    @BindView(id = R.id.emptyLayId)
    public TextView emptyView;

    public int type;
    public int pageIndex = 1;
    public List<RechargeModel> records = new ArrayList<RechargeModel>();
    public ChargeRecordAdapter chargeAdapter;
    /**
     * Only the adapter for the chosen type is created; the other stays null.
     */
    public RechargeRecordAdapter certificateAdapter;
    public KJHttp http;

    public static void launch(Context context, int type) {
        context.startActivity(new Intent(context, ActChargeRecode.class).putExtra("type", type));
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_charge_recode);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Any value other than 2 shows recharge records.
        type = getIntent().getIntExtra("type", 1);
        BaseAdapter adapter;
        if (type == 2) {
            changeText("出证记录");
            certificateAdapter = new RechargeRecordAdapter(this);
            adapter = certificateAdapter;
        } else {
            changeText("充值记录");
            chargeAdapter = new ChargeRecordAdapter(this);
            adapter = chargeAdapter;
        }
        listView.setAdapter(adapter);
        // Load-more stays off until a full page has arrived.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        loadRecords(true);
    }

    public void loadRecords(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 1;
        }
        BaseParams params = new BaseParams();
        params.put("pageSize", PAGE_SIZE);
        params.put("pageNo", pageIndex);
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        if (http == null) {
            http = new KJHttp();
        }
        http.v(type == 2 ? ApiUrls.CERTIFICATE_RECORD_URL : ApiUrls.RECHARGE_RECORD_URL, params.build(), false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                KJLoger.log(logTag, "记录：json = " + t);
                listView.stopRefresh();
                listView.stopLoadMore();
                // The same RechargeModel class serves as the response envelope and as each record
                // in its data list.
                RechargeModel response;
                try {
                    response = new Gson().fromJson(t, RechargeModel.class);
                } catch (JsonParseException e) {
                    MyUtil.showToastOnMain(getActivity(), "请求失败");
                    return;
                }
                // Gson yields null for empty input; in that case nothing on screen changes.
                if (response == null) return;
                if (response.getState() == 403) {
                    MyUtil.showAccountLostDialog(getActivity());
                    return;
                }
                if (response.getState() != 100) {
                    MyUtil.showToastOnMain(getActivity(), "请求失败");
                    return;
                }
                // Old rows are cleared only once a refresh has succeeded, so a failed refresh
                // leaves them on screen.
                if (isRefresh) {
                    records.clear();
                }
                List<RechargeModel> page = response.getData();
                if (page != null) {
                    records.addAll(page);
                }
                // Example: 20 rows back turns load-more on; 7 rows, or no data list at all, turns
                // it off.
                listView.setPullLoadEnable(page != null && page.size() >= PAGE_SIZE);
                // A non-null chargeAdapter means type was not 2; otherwise the certificate adapter
                // is the one that was created.
                if (chargeAdapter != null) {
                    chargeAdapter.setRecords(records);
                } else {
                    certificateAdapter.setRecords(records);
                }
                MyUtil.setVisibilityIfChanged(emptyView, records.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                listView.stopRefresh();
                listView.stopLoadMore();
                // Undoes onLoadMore's increment so a retry asks for the same page, e.g. 2 becomes
                // 3 in onLoadMore and returns to 2 here.
                if (!isRefresh) {
                    pageIndex--;
                }
                MyUtil.showToastOnMain(getActivity(), "请求失败");
            }
        });
    }

    @Override
    public void onRefresh() {
        loadRecords(true);
    }

    @Override
    public void onLoadMore() {
        // Advanced before loading; onFailure steps it back if the request fails.
        pageIndex++;
        loadRecords(false);
    }

    @Override
    public String getPageName() {
        return type == 2 ? "出证记录" : "充值记录";
    }
}
