/*
 * Runs the membership purchase screen: it loads the user's memberships and the product list from
 * the server, then shows a membership card banner, a price grid and a privilege grid for the kind
 * in view (1 or 2). Banner page changes call selectVipType, which swaps both grids and the price
 * line. The confirm button opens NewPayDialog, which calls back into onThirdPartyPay to start
 * either an Alipay order or a WeChat prepay request. Network callbacks post to the handler, which
 * starts the SDK payment. Alipay results arrive in a callback and WeChat results arrive as a
 * broadcast; both then poll the server through requestPayWithRetry, which ends in onPaySuccess.
 * initWidget must create the adapters and the WeChat API before loadVipInfo and any payment run.
 */
package zenmemex.phonelawyer.vip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.common.PayState;
import app.config.AppConstants;
import app.dialog.NewPayDialog;
import app.member.MemberInfo;
import app.ui.render.ItemRenderer;
import app.ui.render.ViewHolderFactory;

import app.util2.ImageLoader;

import statusbar.StatusBarHelper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhouwei.mzbanner.MZBannerViewVip;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActUserControl;
import zenmemex.phonelawyer.activitys.SecondBaseSwipBackActivity;
import zenmemex.phonelawyer.alipay.util.AlipayUtil;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.BaseOperate;
import zenmemex.phonelawyer.allbean.WechatPayInfo;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.entity.ProductEntity;
import zenmemex.phonelawyer.vip.entity.VipInfo;

import privilege.PrivilegeAdapter;
import privilege.PrivilegeItem;
import privilege.VipSuccessDialog;

import org.apache.http.message.BasicNameValuePair;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import paysign.PaySignUtil;

import payresult.AlipayResult;

import paycallback.AlipayCallback;

public class ActVip extends SecondBaseSwipBackActivity implements NewPayDialog.NewPayDialogListener {
    public Context context;
    /**
     * Message codes for the handler. PAY_BOOK and PAY_VIP are instead payType values that route
     * onThirdPartyPay and are passed on as the order type to queryPayOrder.
     */
    private final static int WECHAT_PAY = 409;
    private final static int PAY_START = 410;
    private final static int ALIPAY_PAY = 412;
    public final static int PAY_FINISH=413;
    /**
     * onThirdPartyPay maps PAY_BOOK to an Alipay order, and startAlipayPay uses it again as the
     * query type.
     */
    public static final int PAY_BOOK=408;
    /**
     * onThirdPartyPay maps PAY_VIP to a WeChat prepay, and PayFinishReceiver uses it again as the
     * query type.
     */
    public static final int PAY_VIP=407;
    public IWXAPI wxApi;
    public PayReq payReq;
    public PayFinishReceiver payReceiver;
    /**
     * Holds the member list from the last successful getVipData and stays null until then;
     * isPurchased and findMemberInfo read it.
     */
    public List<MemberInfo> memberInfos;
    /**
     * Set by selectDefaultType to the kind of the first status-1 membership, and left at 0 when
     * there is none. A value of 0 is what makes onPaySuccess and onActivityResult show the success
     * dialog; a value of 2 makes initBanner open the second page.
     */
    public int purchasedType;
    /**
     * Comes from the "position" extra (default 0). A value of 1 makes initBanner jump to banner
     * page 1, and once logged in it is reset to 0 so that later reloads don't jump again.
     */
    public int initialPosition;
    public MZBannerViewVip banner;
    /**
     * The membership kind currently on screen. It chooses the product sublist, the privilege list
     * and the button text, and is passed to the privilege explanation screen.
     */
    public int vipType;

    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;
    @BindView(id = R.id.lineanLay_progressDialogId)
    public View progressLayout;
    @BindView(click = true,id = R.id.ib_back_vip)
    public ImageView backButton;
    @BindView(id = R.id.vip_price_gridview)
    public GridView vipPriceGrid;
    @BindView(id = R.id.privilege_grid)
    public GridView privilegeGrid;
    @BindView(id = R.id.vip_price)
    public TextView vipPrice;
    @BindView(id = R.id.price_lable)
    public TextView priceLabel;
    @BindView(id = R.id.ensureId)
    public TextView ensureText;
    @BindView(click = true,id = R.id.ensure_parent)
    public View ensureLayout;
    @BindView(id = R.id.package_name)
    public TextView packageName;
    @BindView(id = R.id.privilege_name)
    public TextView privilegeName;
    @BindView(click = true,id = R.id.privilege_explain)
    public View privilegeExplain;
    @BindView(click = true,id = R.id.head_title_view_audioId)
    public ImageView buyRecordButton;
    @BindView(click = true,id = R.id.second_main_head_relayId)
    public View headLayout;
    @BindView(click = true,id = R.id.agreement)
    public TextView agreementLink;
    @BindView(id = R.id.checkbox)
    public CheckBox agreementCheckBox;
    @BindView(click = true,id = R.id.agreement_text)
    public View agreementTextLayout;

    public PrivilegeAdapter privilegeAdapter;
    public ProductListAdapter productAdapter;
    /**
     * Filled lazily by getPrivileges the first time each kind is shown, then reused unchanged.
     */
    public List<PrivilegeItem>vipPrivileges;
    public List<PrivilegeItem> svipPrivileges;
    /**
     * products is the full server list. vipProducts and svipProducts are cached subList views of
     * its entries 0–1 and 2–3, built by getProductsByType.
     */
    public List<ProductEntity> products,vipProducts,svipProducts;
    public NewPayDialog payDialog;
    public VipSuccessDialog successDialog;
    public final String TAG="--ActVip--";
    /**
     * Set once a payment succeeds, so that onBackPressed reports result 401 to the caller.
     */
    public boolean purchased;
    public boolean fromMine;
    /**
     * Makes updateLoginInfo reload the data only once per login. initBanner clears it again on the
     * path that restores a page for a screen opened from the "Mine" entry.
     */
    public boolean loginRefresh;
    /**
     * Records the banner page that was showing when confirm was pressed while logged out, so that
     * initBanner can return to that page after the reload that follows login.
     */
    public int pendingPage;



     /**
      * Created on the main thread during construction, so its messages run there. Network
      * callbacks post here, and a WeChat payment takes two turns: WECHAT_PAY stores the order
      * fields and fills the request, then prepareWxPay posts PAY_START, which sends it.
      */
     public Handler handler = new Handler(){
         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             switch (msg.what){
                 case PAY_START:
                     startWechatPay();
                     break;
                 case WECHAT_PAY:
                     WechatPayInfo info = (WechatPayInfo) msg.obj;
                     if (info==null) return;
                     String prepayId = info.getPrepay_id();
                     // Kept in fields because PayFinishReceiver later needs them for the server
                     // query; nonceStr travels in that query's imei slot.
                     tradeNo = info.getTradeNo();
                     nonceStr = info.getNonceStr();
                     prepareWxPay(prepayId,nonceStr);
                     break;
                 case ALIPAY_PAY:
                     Bundle data = msg.getData();
                     String order = data.getString("order");
                     startAlipayPay(order);
                     break;
                 case PAY_FINISH:
                     HttpUtil.getBalance(context, new HttpCallback() {
                         @Override
                         public void onSuccess(String data) {
                             // Clears the stored WeChat order fields once the balance request
                             // succeeds.
                             nonceStr="";
                             tradeNo="";

                         }
                     });
                     break;
             }
         }
     } ;
     public String tradeNo;
     public String nonceStr;

    /**
     * Opens this screen for a result with request code 403; initWidget reads "position" into
     * initialPosition.
     */
    public static void start(int position, Activity activity) {
        activity.startActivityForResult(new Intent(activity, ActVip.class).putExtra("position", position), 403);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.act_vip);
        StatusBarHelper.setStatusBarColor(this,MyUtil.getColor(this, R.color.color_3535),false);
    }

    @Override
    public void onThirdPartyPay(String tradeNo, String nonceStr, int payType) {
        KJLoger.log("debug","");
        switch (payType) {
            case PAY_BOOK:
                requestPayOrder(tradeNo);
                break;
            case PAY_VIP:
                requestWechatPayInfo(tradeNo);
                break;
            default:
                break;
        }
    }

    public final void noOp() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult2(int code, String message) {
    }

    @Override
    public void onSelect(String first, String second) {
    }

    public final void checkPeriod(String periodDescription) {
        if (periodDescription==null) return;
        boolean isMonth = periodDescription.equals("月");
    }


    /**
     * Updates the two titles and the data of both adapters for kind 1 or 2; any other value only
     * changes vipType. The price line is then refreshed from whichever product the adapter reports
     * as selected.
     */
    public final void selectVipType(int type) {
        vipType=type;
        switch (type){
            case 1:
                MyUtil.setTextSafe(packageName,"VIP会员套餐");
                MyUtil.setTextSafe(privilegeName,"VIP会员尊享特权");
                if (productAdapter!=null){
                    productAdapter.setProducts(getProductsByType(type));
                }
                if (privilegeAdapter != null) {
                    privilegeAdapter.setItems(getPrivileges(vipType));
                }
                break;
            case 2:
                MyUtil.setTextSafe(packageName,"超级VIP会员套餐");
                MyUtil.setTextSafe(privilegeName,"超级VIP会员尊享特权");
                if (productAdapter!=null){
                productAdapter.setProducts(getProductsByType(type));
            }

                if (privilegeAdapter != null) {
                    privilegeAdapter.setItems(getPrivileges(vipType));
                }
                break;
        }

        if (productAdapter !=null){
            ProductEntity selectedProduct = productAdapter.getSelectedProduct();
            updatePriceView(selectedProduct);
        }

    }

    /**
     * Returns true when any membership of the given kind has status 1 or 3, and false before data
     * loads or when no entry matches. For example, a kind-1 entry with status 3 counts as
     * purchased here, although selectDefaultType ignores it.
     */
    public final boolean isPurchased(int type){
        if (memberInfos==null) return false;
        for (MemberInfo info : memberInfos) {
            if (type==info.getKind()){
                if (info.getStatus()==1||info.getStatus()==3)return true;
            }
        }
        return false;
    }




    @Override
    public void initData() {
        super.initData();
        context = this;
    }

    /**
     * Reads the launch extras, links the checkbox to the confirm button and shows the loading
     * overlay. When offline, it stops after showing the network state, so the grids and WeChat API
     * are not created. A refresh from the overlay then only reruns loadVipInfo, whose adapter
     * calls are null-checked.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        if (intent != null) {
            initialPosition = intent.getIntExtra("position",0);
            fromMine=intent.getBooleanExtra("isMine",false);
        }
        changeText("会员中心",R.color.white);
        MyUtil.setViewBackgroundColor(this,findViewById(R.id.head_title_parentLayId),R.color.color_3535);
        if (backButton!=null){
            backButton.setImageResource(R.mipmap.ic_detail_back );
        }

      // The confirm layout is enabled only while the agreement is ticked; widgetClick checks the
      // box again as well.
      agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
              ensureLayout.setEnabled(b);
          }
      });

        MyUtil.setVisibilityIfChanged(progressLayout,View.VISIBLE);
        progressDialog.setOnRefreshListener(new MyProgressDialog.RefreshListener() {
            @Override
            public void onRefresh() {
                progressDialog.showLoading();
                loadVipInfo();
            }
        });
        if (!MyUtil.isNetworkConnected(this)){
            progressDialog.updateNetworkState(context);
            return;
        }
        initProductGrid();
        initPrivilegeGrid();
        bindClickById(R.id.frequently_asked_question);
        bindClickById(R.id.vip_control);
        initWxApi();
        // Must run after initProductGrid and initPrivilegeGrid; otherwise the loaded products and
        // privileges have no adapter to reach.
        loadVipInfo();
    }

    /**
     * Also registers the payment-finished receiver, so WeChat results are only heard once this has
     * run.
     */
    public final void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        payReq = new PayReq();
        wxApi.registerApp("YOUR_WX_APP_ID");
        registerPayReceiver();
    }

    public final void initPrivilegeGrid() {
        privilegeAdapter = new PrivilegeAdapter(context);
        privilegeGrid.setAdapter(privilegeAdapter);
    }

    public final void initProductGrid() {
        // Two columns match the two products that getProductsByType returns per kind.
        vipPriceGrid.setNumColumns(2);
        vipPriceGrid.setVerticalSpacing(MyUtil.heightScaleToPx(context,30.0F));
        vipPriceGrid.setHorizontalSpacing(DensityUtils.dip2px(context,15.0F));
        productAdapter = new ProductListAdapter(context);
        vipPriceGrid.setFocusable(false);
        vipPriceGrid.setAdapter(productAdapter);
        // A tap on a product card only refreshes the price and button text; the selection itself
        // stays in the adapter.
        productAdapter.setListener(new ProductListAdapter.OnProductSelectedListener() {
            @Override
            public void onProductSelected(ProductEntity entity) {
                updatePriceView(entity);
            }
        });
    }

    /**
     * The action added here is the only one PayFinishReceiver handles.
     */
    public final void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_action_wechat_pay_finish");
        payReceiver = new PayFinishReceiver();
        registerBroadCast(payReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 305){
                if (purchasedType==0) {
                    showSuccessDialog();
                }
                purchased=true;
                loadVipInfo();
                sendBroadCast(new Intent("broadcast_action_updata_vip_state"));
            }
        }
    }

    /**
     * Hands the signed order string to the Alipay helper. State 1 shows a toast, resets retryCount
     * and asks the server to confirm the order with type PAY_BOOK. States 2 and 3 only show a
     * toast. The pay dialog is closed whatever the state.
     */
    public final void startAlipayPay(final String order) {
        KJLoger.log(TAG,"--requstPay--order = "+order);
        AlipayUtil.getInstance().pay(getActivity(), order, new AlipayCallback() {
            @Override
            public void onPayResult(AlipayResult result,String outTradeNo,String orderToken,int state) {
                String s="";
                KJLoger.log(TAG,"  支付回调状态码 state = "+state);
                if (state==1){
                    s="支付成功";
                    MyUtil.showToastOnMain(context,s);

                    retryCount=0;
                    requestPayWithRetry(outTradeNo,orderToken,null,PAY_BOOK);
                }
                if (state==2) {
                    MyUtil.showToastOnMain(context, " 支付失败");
                    s="支付失败";

                }
                if (state==3) {
                    s="支付处理中";
                    MyUtil.showToastOnMain(context, " 支付处理中");
                }

                if (payDialog!=null&&payDialog.isShowing())
                payDialog.dismiss();
                KJLoger.log(TAG," onPayResult  =" + result+"  outTradeNo = "+outTradeNo + "  state = "+s);
            }
        });
    }


    @Override
    public void onRequestStart() {
        showDialog();
    }




    /**
     * Reloads the membership data after the first login event only; loginRefresh blocks repeated
     * reloads until initBanner clears it.
     */
    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        if (loginRefresh)return;
        loginRefresh=true;
        KJLoger.log("debug","  登录成功");
        loadVipInfo();
    }

    /**
     * On success, the steps run in order: memberInfos, then selectDefaultType (which sets vipType
     * and purchasedType), then the banner, which reads purchasedType, then the products and
     * privileges for vipType. The overlay is hidden only at the end. On failure the overlay
     * switches to its error view, which offers refresh.
     */
    public final void loadVipInfo() {
        HttpUtil.getVipData(context, new HttpCallback() {
            @Override
            public void onSuccess(BaseBean bean) {
                super.onSuccess(bean);

                VipInfo vipInfo = (VipInfo) bean;
                if (vipInfo == null) return;
                memberInfos = vipInfo.getMember();
                vipType = selectDefaultType(memberInfos);
                KJLoger.log("debug","  vip_type="+vipType);
                List<MemberInfo> vipBanners=new ArrayList<>();
                // The banner receives a single card, the kind-1 membership or a placeholder from
                // findMemberInfo.
                vipBanners.add(findMemberInfo(1));
                initBanner(vipBanners);
                products=vipInfo.getProduct();
                if (productAdapter!=null){
                    productAdapter.setProducts(getProductsByType(vipType));
                    updatePriceView(productAdapter.getSelectedProduct());
                }
                if (privilegeAdapter!=null){
                    privilegeAdapter.setItems(getPrivileges(vipType));
                }

                vipPriceGrid.setFocusable(false);
                MyUtil.setVisibilityIfChanged(progressLayout,View.GONE);
            }

            @Override
            public void onFailure(int errorNo, String message) {
                super.onFailure(errorNo, message);
                progressDialog.showRequestError();
            }
        });
    }

    /**
     * Returns null while nothing is loaded. Any type other than 1 is treated as kind 2. Once a
     * kind's sublist is cached and non-empty, it is returned as is.
     */
    public final List<ProductEntity> getProductsByType(int type){
        if (products==null)return null;
        if (type==1){
            if (vipProducts!=null&&vipProducts.size()>0) return vipProducts;
        }else {
            if (svipProducts!=null&&svipProducts.size()>0)return svipProducts;
        }

      // Example: with four products, type 1 marks entry 0 selected and returns entries 0–1, while
      // type 2 marks entry 2 and returns entries 2–3. With only three products, type 2 returns
      // null and the grid keeps no list for it.
      if (type==1){
          if (products.size()>=2){
              products.get(0).setSelect(true);
               vipProducts= products.subList(0,2);
              return vipProducts;
          }
      }else {
          if (products.size()>=4){
              products.get(2).setSelect(true);
               svipProducts=products.subList(2,4);
              return svipProducts;
          }
      }
      return null;
    }

    /**
     * Builds each kind's fixed privilege list on first use and returns the same list after that.
     * Any type other than 1 gets the kind-2 list.
     */
    public final List<PrivilegeItem> getPrivileges(int type){
        if (type==1){
            if (vipPrivileges!=null&&vipPrivileges.size()!=0)return vipPrivileges;
            if (vipPrivileges==null){
                vipPrivileges = new ArrayList<>();
            }
            vipPrivileges.add(new PrivilegeItem(R.mipmap.vip_newboook,"新书优享",false));
            vipPrivileges.add(new PrivilegeItem(R.mipmap.vip_download,"下载特权",false));
            vipPrivileges.add(new PrivilegeItem(R.mipmap.vip_bookdiscount,"图书折扣",false));
            vipPrivileges.add(new PrivilegeItem(R.mipmap.vip_paperdiscount,"论文折扣",false));
            vipPrivileges.add(new PrivilegeItem(R.mipmap.pri_ico_sta,"法规全文查",false));
            vipPrivileges.add(new PrivilegeItem(R.mipmap.pri_ico_detreg,"法规详尽查",false));
            return vipPrivileges;
        }else {
            if (svipPrivileges!=null&&svipPrivileges.size()!=0)return svipPrivileges;
            if (svipPrivileges==null){
                svipPrivileges = new ArrayList<>();
            }
            svipPrivileges.add(new PrivilegeItem(R.mipmap.svip_newboook,"新书优享",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.ic_svip_purchase,"图书限时购买",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.ic_svip_freelimit,"限时免费",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.svip_download,"下载特权",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.ic_svip_book_discount,"图书折扣",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.ic_svip_article_discount,"论文折扣",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.svip_dataanalysis,"数据分析",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.svip_knowledge,"知识发现",false));
            svipPrivileges.add(new PrivilegeItem(R.mipmap.svip_statute_fulltext,"法规全文详尽查",false));
            return svipPrivileges;
        }

    }

    /**
     * Picks the kind of the first entry with status exactly 1, and also stores it in
     * AppConstants.vipKind and purchasedType. With a null list or no status-1 entry it returns 1
     * and leaves purchasedType unchanged.
     */
    public final int selectDefaultType(List<MemberInfo> vipInfo) {
        if (vipInfo == null) return 1;
        for (MemberInfo info : vipInfo) {
            if (info.getStatus() == 1) {
                int kind = info.getKind();
                AppConstants.vipKind = kind;
                purchasedType = kind;
                return kind;
            }
        }
        return 1;
    }

    /**
     * Returns the first entry of the requested kind. Otherwise it returns a new placeholder with
     * status 0 and empty number and phone, so the banner can still draw a not-purchased card.
     */
    public final MemberInfo findMemberInfo(int memberType){
        MemberInfo info=null;
        if (memberInfos!=null&&memberInfos.size()>0){
            for (MemberInfo memberInfo : memberInfos) {
                if (memberInfo.getKind()==memberType){
                    info = memberInfo;
                    break;
                }
            }
        }
        if (info==null){
            info=new MemberInfo();
            info.setKind(memberType);
            info.setStatus(0);
            info.setMemberNo("");
            info.setPhone("");
        }
        return info;
    }


    /**
     * Confirm goes through three gates in order: the agreement must be ticked, the user must be
     * logged in, and a product must be selected. The pay dialog is created once and reused. When
     * not logged in, only the current banner page is saved in pendingPage for the reload after
     * login.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.ensure_parent:
                if (!agreementCheckBox.isChecked()){
                    MyUtil.showToastOnMain(getActivity(),"请先同意用户协议");
                    return;
                }
                if (checkLogin()){
                    if (productAdapter!=null){
                        ProductEntity entity = productAdapter.getSelectedProduct();
                        if (entity==null)return;
                        MemberInfo targetMember = findMemberInfo(entity.getType());
                        if (targetMember==null)return;
                        if (payDialog==null){
                            payDialog=new NewPayDialog(this,R.style.my_dialog);
                        }
                        payDialog.showProduct(entity,this);
                    }
                }else {
                    if (banner!=null&&banner.getViewPager()!=null){
                        pendingPage = banner.getViewPager().getCurrentItem();
                    }
                }
                break;
            case R.id.ib_back_vip:
            case R.id.second_main_head_relayId:
                onBackPressed();
                break;
            case R.id.privilege_explain:
                  startActivity(new Intent(this, ActVipPrivilegeExplain.class).putExtra("vipType",vipType));
                break;
            case R.id.vip_control:
            case R.id.agreement:
                ActUserControl.Companion.start(this,5);
                break;
            case R.id.frequently_asked_question:
                ActUserControl.Companion.start(this,6);
                break;
            case R.id.head_title_view_audioId:
                if (checkLogin()){
                    startActivity(new Intent(this,ActVipBuyRecord.class));
                }
                break;
            case R.id.agreement_text:
            case R.id.check_box_parentId:
                // Tapping the agreement text toggles the checkbox, which in turn enables or
                // disables the confirm layout.
                agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
                break;
        }
    }

    /**
     * Shows the default head image when no avatar URL is stored; otherwise loads the URL with
     * cached options.
     */
    public final void loadAvatar(ImageView view) {
        if (view != null) {
            if (TextUtils.isEmpty(AppConstants.userAvatarUrl)) {
                view.setImageResource(R.mipmap.mine_default_head);
            } else {
                ImageLoader.with(this).load(AppConstants.userAvatarUrl).apply(MyUtil.getCachedImageOptions(this, 18, true)).into(view);
            }
        }
    }

    /**
     * Shows the selected product's price and picks the button text from ownership. If the shown
     * kind is owned, it shows "立即续费". If kind 1 is owned, it shows "立即升级". Otherwise it shows
     * "立即开通". Example: viewing kind 2 while owning only kind 1 gives "立即升级".
     */
    public final void updatePriceView(ProductEntity entity) {
        if (productAdapter==null)return;
        if (entity==null)return;
        String price=entity.getPrice();
        MyUtil.setTextSafe(vipPrice,price);

        MyUtil.setTextSafe(ensureText,(isPurchased(vipType)?"立即续费":isPurchased(1)?"立即升级":"立即开通"));

    }

    /**
     * The dialog is built once with the vipType current at that moment and reused on later calls.
     */
    public final void showSuccessDialog() {
        if (successDialog==null){
            successDialog=new VipSuccessDialog(this,R.style.my_dialog,vipType);
        }
        successDialog.show();
    }

    /**
     * Shared by both payment flows. Each flow resets it to 0 just before its first server query.
     */
    public int retryCount;
    /**
     * Confirms a payment only when the response reports both success and data true. A failed
     * request or any other answer goes to retry, while a null response ends quietly. retry logs
     * every failure and stops once the count is above 3, so one payment gets at most five queries:
     * the first plus four retries.
     */
    public final void requestPayWithRetry(final String outTradeNo, final String orderToken, final String imei, final int type) {
        HttpUtil.queryPayOrder(outTradeNo, orderToken, imei, getActivity(), type, new HttpCallback() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog();
            }

            @Override
            public void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
                BaseOperate operate = (BaseOperate) bean;
                if (operate==null)return;
                if (operate.isSuccess()&&operate.isData()){
                    dismissDialog();
                   onPaySuccess();
                }else {
                    retry(outTradeNo,orderToken,imei,type,operate.getState());
                }
            }
            @Override
            public void onFailure(int errorNo, String message) {
                super.onFailure(errorNo, message);
                retry(outTradeNo,orderToken,imei,type,errorNo);
            }

            // logs the failed order and queries it again, at most a few times
            public final void retry(String outTradeNo, String orderToken, String imei, int type, int errorNo) {
                MyUtil.saveFailedOrderLog(context, outTradeNo, orderToken, imei, type, errorNo);
                if (retryCount > 3) return;
                retryCount++;
                requestPayWithRetry(outTradeNo, orderToken, imei, type);
                KJLoger.log(TAG,"请求失败次数："+retryCount);
            }
        });
    }



    /**
     * Returns result 401 to the caller only after a purchase in this session.
     */
    @Override
    public void onBackPressed() {
        if (purchased) {
            setResult(401);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * The theme must be set before super.onCreate inflates anything, on API 26 and later only.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Back first closes an open success dialog and consumes the key. Otherwise the screen's own
     * back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode ==KeyEvent.KEYCODE_BACK){
            if (successDialog!=null&&successDialog.isShowing()){
                successDialog.dismiss();
                return true;
            }else {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the banner, then chooses its starting page. Coming from "Mine" after a login, it
     * restores pendingPage 1 and clears loginRefresh. Otherwise it goes to page 1 when the user
     * holds kind 2, when launched with position 1, or when page 1 was pending and the user holds
     * kind 2 or none. Example: confirm pressed on page 1 while logged out gives pendingPage 1 and
     * purchasedType 0, so page 1 is shown again.
     */
    public final void initBanner( List<MemberInfo> info) {
        banner =  (MZBannerViewVip) findViewById(R.id.vp_company);
        banner.setIndicatorVisible(false);
        banner.z(DensityUtils.dip2px(context,15.0F),DensityUtils.dip2px(context,15.0F));
        // Page 0 selects kind 1 and page 1 selects kind 2; other pages change nothing.
        banner.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                KJLoger.log("debug","  onPageSelected:"+i);
                switch (i){
                    case 0:
                        selectVipType(1);
                        break;
                    case 1:
                        selectVipType(2);
                        break;
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        banner.setPages(info, new ViewHolderFactory<BannerHolder>() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        });
        KJLoger.log("debug"," isLoginRefresh=="+loginRefresh);
        if (fromMine&&loginRefresh){
            if (pendingPage==1){
                if (banner!=null)
                    banner.getViewPager().setCurrentItem(1);
            }
            loginRefresh=false;
            return;
        }
        // 0普通用户
        if (purchasedType == 2||initialPosition==1||(pendingPage==1&&(purchasedType == 2||purchasedType == 0))) {
            // 重置待选中的页面索引
            if (AppConstants.loggedIn){
                initialPosition=0;
                pendingPage=0;
            }

            if (banner!=null)
            banner.getViewPager().setCurrentItem(1);
        }
    }
    /**
     * Receives the WeChat result broadcast registered in registerPayReceiver and shows a toast for
     * its error code.
     */
    public class PayFinishReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            switch (action) {
                case "broadcast_action_wechat_pay_finish":
                    // A missing "state" extra gives -100, which falls to the unknown-error toast.
                    int errCode = intent.getIntExtra("state", -100);
                    KJLoger.log(TAG,"onPayFinish,errCode=" + errCode);
                    int resultStr=0;
                    switch (errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            resultStr = R.string.errcode_success;
                            // The order is queried only when startWechatPay set pendingCode to
                            // 437. Resetting it to 0 stops a second success broadcast from
                            // starting another query chain.
                            if (PayState.pendingCode==437){
                                retryCount=0;
                                requestPayWithRetry(tradeNo,null,nonceStr,PAY_VIP);
                                PayState.pendingCode=0;
                            }
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            resultStr = R.string.errcode_cancel;
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            resultStr = R.string.errcode_deny;
                            break;
                        default:
                            resultStr = R.string.errcode_unknown;
                            break;
                    }
                    Toast.makeText(ActVip.this.context, resultStr, Toast.LENGTH_LONG).show();

                    break;
            }
        }
    }

    @Override
    public void onDismiss3() {
        dismissDialog();
    }

    /**
     * The success dialog appears only when no membership was active before (purchasedType 0). The
     * data is then reloaded and a state broadcast is sent for other screens.
     */
    @Override
    public void onPaySuccess() {
        if (purchasedType == 0) {
            showSuccessDialog();
        }
        purchased = true;
        loadVipInfo();
        sendBroadCast(new Intent("broadcast_action_updata_vip_state"));
    }

    /**
     * Needs payReq to be filled by prepareWxPay first; the pending code marks that the next
     * success broadcast belongs to this screen.
     */
    public final void startWechatPay() {
        KJLoger.log(TAG,"调启支付");
        PayState.pendingCode=437;
        wxApi.sendReq(payReq);
    }

    /**
     * Fills the request with the prepay id and nonce plus a fresh timestamp, then signs the six
     * fields. Their keys are added in ascending alphabetical order. Sending is posted as PAY_START
     * rather than done directly.
     */
    public final void prepareWxPay(String prepayId, String nonceStr) {
        payReq.appId = "YOUR_WX_APP_ID";
        payReq.partnerId = "YOUR_WX_PARTNER_ID";
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;// 后台随机生成
        payReq.timeStamp = String.valueOf(PaySignUtil.getTimeStamp());
        List<BasicNameValuePair> signParams = new LinkedList<BasicNameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
        payReq.sign = PaySignUtil.sign(signParams, "YOUR_WX_API_KEY");
        KJLoger.log(TAG,"签名信息：" + signParams.toString());
        handler.obtainMessage(PAY_START).sendToTarget();
    }

    /**
     * Asks the server for a signed Alipay order for the goods id. A non-null order closes the pay
     * dialog and reaches startAlipayPay through the handler under the "order" key; null data ends
     * the flow with no message.
     */
    public void requestPayOrder(String goodsId) {
        HttpUtil.getAlipayOrder(getActivity(), goodsId, "",true, new HttpCallback() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                dismissDialog();
                if (data == null) return;
                if (payDialog!=null&&payDialog.isShowing()) {
                    payDialog.dismiss();
                }
                Message msg = Message.obtain();
                msg.getData().putString("order", data);
                msg.what = ALIPAY_PAY;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Asks the server for WeChat prepay data for the goods id. A non-null result closes the pay
     * dialog and goes to the handler as WECHAT_PAY, where its trade number and nonce are stored.
     */
    public void requestWechatPayInfo(String goodsId) {
        HttpUtil.requestWechatPrepay(goodsId, "",getActivity(),true, new HttpCallback() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                showDialog();
            }

            @Override
            public void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
                dismissDialog();
                WechatPayInfo info = (WechatPayInfo) bean;
                if (info == null) return;
                if (payDialog!=null&&payDialog.isShowing()){
                    payDialog.dismiss();
                }
                Message msg = Message.obtain();
                msg.obj = info;
                msg.what = WECHAT_PAY;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Renders one membership card in the banner: its artwork, state badge, number and expiry line,
     * which depend on the kind, the status and AppConstants.loggedIn.
     */
    public class BannerHolder implements ItemRenderer<MemberInfo> {
        public ImageView bannerImage,stateLabel,photoImage;
        public TextView nameText,timeText,vipNoText,historyText;
        public View manageButton,itemParent,textParent;
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.vip_banner_item, null);
            bannerImage = (ImageView) view.findViewById(R.id.remote_item_image);
            photoImage = (ImageView) view.findViewById(R.id.photo_imgId);
            textParent = view.findViewById(R.id.text_parent);
            itemParent = view.findViewById(R.id.parent);
            nameText = (TextView) view.findViewById(R.id.nameId);
            timeText = (TextView) view.findViewById(R.id.timeId);
            vipNoText = (TextView) view.findViewById(R.id.vip_no);
            historyText = (TextView) view.findViewById(R.id.vip_history);
            manageButton = view.findViewById(R.id.manage_vip);
            stateLabel = (ImageView) view.findViewById(R.id.vip_label_state);
            return view;
        }

        /**
         * For kind 1 while logged in, the badge follows the status. For kind 2 while logged in,
         * status 3 clears the badge. A logged-out user gets the plain card art with the text block
         * hidden. Any other kind leaves the art and badge at 0.
         */
        @Override
        public void bindItem(Context context, int i, MemberInfo vipInfo) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemParent.getLayoutParams();
            int stateRes=0;
            int imgRes = 0;
            String timeLabel=null;
            boolean hideTextParent=false;
            int textColor=0;
            vipInfo.getKind();


            int state = vipInfo.getKind();
            switch (state) {
                case 1:
                    if (AppConstants.loggedIn) {

                        if (vipInfo.getStatus()==1) {
                            stateRes = R.mipmap.vip_label_vip_enable;
                        }else if (vipInfo.getStatus()==3) {
                            timeLabel = "SVIP到期后使用";
                            stateRes=R.mipmap.vip_label_vip_enable;
                        }else {
                            stateRes = R.mipmap.vip_label_vip_unenable;
                            timeLabel = "您还不是VIP会员";
                        }
                        textColor=R.color.color_755446;
                        imgRes = R.mipmap.vipcard_purchased_state;
                    }else {
                        timeLabel = "您还不是VIP会员";
                        imgRes = R.mipmap.vip_detai_img_vip;
                        hideTextParent = true;
                    }
                    break;
                case 2:
                    if (AppConstants.loggedIn) {

                        timeLabel = "您还不是SVIP会员";
                        imgRes = R.mipmap.svipcard_purchased_state;
                        textColor=R.color.color_693d2c;
                        if (vipInfo.getStatus()==1)stateRes= R.mipmap.ic_label_svip_enable;
                        else  if (vipInfo.getStatus()==3)stateRes=0;
                        else stateRes= R.mipmap.vip_label_svip_unenable;
                    }else {
                        imgRes = R.mipmap.vip_detai_img_svip;
                        hideTextParent = true;
                    }
                    break;
            }

            loadAvatar(photoImage);
            if(AppConstants.loggedIn){
                nameText.setText(AppConstants.userNickname);
            }else {
                nameText.setText("未登录");
            }


            ImageLoader.with(ActVip.this).load(Integer.valueOf(imgRes)).into(bannerImage);

            ImageLoader.with( ActVip.this).load(Integer.valueOf(stateRes)).into(stateLabel);

            // textColor is still 0 here for a logged-out user or an unknown kind.
            MyUtil.setTextColorRes(context,vipNoText,textColor);
            // The member number shows only for status 1 or 3, and the history link copies that
            // visibility on the next line.
            if (vipInfo.getStatus()==3||vipInfo.getStatus()==1){
                MyUtil.setTextSafe(vipNoText,vipInfo.getDisplayNo());
                MyUtil.setVisibilityIfChanged(vipNoText,View.VISIBLE);
            }else {
                MyUtil.setVisibilityIfChanged(vipNoText,View.GONE);
            }
            MyUtil.setVisibilityIfChanged(historyText,vipNoText.getVisibility());
            MyUtil.setVisibilityIfChanged(textParent,hideTextParent?View.GONE:View.VISIBLE);
            // Status 1 or 3 shows the date formatted from getPhone() followed by "到期"; any other
            // status shows timeLabel, which may be null.
            MyUtil.setTextSafe(timeText,vipInfo.getStatus()==1||vipInfo.getStatus()==3?MyUtil.formatDate(vipInfo.getPhone())+"到期":timeLabel);
            // The listener is replaced on every bind; the history screen still requires login.
            historyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkLogin()){
                        startActivity(new Intent(getActivity(),ActVipBuyRecord.class));
                    }

                }
            });
        }
    }
}
