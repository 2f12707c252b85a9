/*
 * Shows a grid of up to six gifts fetched from the server and lets the user claim them with one
 * tap. initWidget sizes the page, sets up a three-column grid with a GiftAdapter and calls
 * loadGifts. loadGifts parses the response with Gson, keeps at most six items, then matches the
 * card's height to the grid. The claim button calls claimGift, which sends the current user id and
 * token and, on success, updates local flags and moves on to ActGiftShare. GiftAdapter draws each
 * cell through a recycled GiftViewHolder and turns the last cell into a "more resources" tile.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.LocalDbHelper;
import app.util2.ActivityHttpCallBack;

import app.util2.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.RegistModel;
import zenmemex.phonelawyer.allbean.RegistResponse;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

// 领取礼品
public class ActGetGift extends BaseSecondActivity {

    @BindView(id = R.id.gigviewId)
    public GridView gift_gridview;//礼品的网格视图
    @BindView(id = R.id.cardview)
    public View cardview;
    @BindView(id = R.id.get_gift_id , click = true)
    public View get_gift_id;//点击领取
    @BindView(id = R.id.act_splansh_close_imageId , click = true)
    public View act_splansh_close_imageId;//关闭页面

    public String tag = "--ActGetGift--";


    @BindView(id = R.id.backLayId)
    public View backLayId;

    @Override
    public void initWidget() {
        super.initWidget();

        // The status bar height in pixels is subtracted from the screen height; for example, a
        // 2340 px screen with an 80 px status bar gives backLayId a height of 2260 px.
        int girth = MyUtil.getStatusBarHeight(this, "px");
        int heightPixels = MyUtil.getScreenHeight(this) - girth;
        KJLoger.log("degug", "statusBarHeight="+girth+" px="+heightPixels);
        backLayId.getLayoutParams().height = heightPixels; //屏幕高度减去状态栏高度

        // Three columns with 20 dp vertical spacing; the horizontal spacing goes through
        // MyUtil.widthScaleToPx rather than a plain dp conversion.
        gift_gridview.setNumColumns(3);//设置每行列数
        gift_gridview.setVerticalSpacing( DensityUtils.dip2px(this, 20)); //设置垂直间距
        gift_gridview.setHorizontalSpacing( MyUtil.widthScaleToPx(this, 32));
        GiftAdapter ada = new GiftAdapter();
        gift_gridview.setFocusable(false);
        gift_gridview.setAdapter(ada);
        // The adapter starts empty, because getCount returns 0 for a null list, and loadGifts
        // fills it through setGoods.
        loadGifts(ada);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.act_get_gift);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    public static String getLogTag(ActGetGift gift) {
        return gift.tag;
    }

    public final void loadGifts(final GiftAdapter adapter) {
        final BaseHttp baseHttp = new BaseHttp();
        BaseParams baseParams = new BaseParams();
        // Sent with empty params; the response body is parsed with Gson into RegistResponse.
        baseHttp.requestWithParams(ApiUrls.giftListUrl, baseParams, false, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                KJLoger.log("debug", "列表页请求到的信息："+"json = "+json);
                RegistResponse resObj = null;
                try {
                    resObj = new Gson().fromJson(json, RegistResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    MyUtil.showToastOnMain(ActGetGift.this,"请求失败");
                    return;
                }
                // A null response, null data or an empty goods list returns before setGoods, which
                // leaves the grid empty and the card at its layout height.
                if (resObj == null)return;
                if (resObj.getState() == 100 ){//100= 一切正常
                    RegistModel data = resObj.getData();
                    if (data ==null) return;
                    List<Book> goods = data.getGoods();
                    if (goods == null ||goods.size() ==0)return;
                    // At most six goods are kept; for example, ten goods become subList(0, 6), a
                    // view over the first six items of the response list.
                    if (goods.size() <=6){
                        adapter.setGoods(goods);
                    }else {
                        adapter.setGoods(goods.subList(0,6));
                    }
                    //让卡片高度与网格高度一致
                    cardview.post(new Runnable() {
                        @Override
                        public void run() {
                            cardview.getLayoutParams().height = gift_gridview.getHeight();
                        }
                    });
                    baseHttp.f();
                }else {
                    MyUtil.showToastOnMain(ActGetGift.this,"请求失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                MyUtil.showToastOnMain(ActGetGift.this,"请求失败");
                baseHttp.f();
            }
        });
    }

    //点击事件
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.get_gift_id://领取
                claimGift();
                break;
            case R.id.act_splansh_close_imageId://关闭
                // Result code 1 is returned to the caller before the page closes.
                setResult(1);
                finish();
                break;
        }
    }
    // 领取礼品
    public final void claimGift() {
        // The claim sends the user id and token held in AppConstants at the time of the tap.
        final BaseParams params = new BaseParams();
        params.put("id" , AppConstants.currentUserId);
        params.put("token" , AppConstants.currentToken);
        final KJHttp http = new KJHttp();
        http.v(ApiUrls.claimGiftUrl, params.build(),false, new ActivityHttpCallBack(this) {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(ActGetGift.getLogTag(ActGetGift.this),"  修改手机号请求错误："+"errorNo = "+errorNo);
                http.f();
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.log(ActGetGift.getLogTag(ActGetGift.this),"  一键领取请求的信息："+"json = "+json);
                BaseBean resObj = null;
                try {
                    // A parse failure leaves resObj null, and the next check then ends the call
                    // silently.
                    resObj = new Gson().fromJson(json, BaseBean.class);//用自己定义的封装类来接收服务器请求回来的信息
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (resObj == null) {
                    http.f();
                    return;
                }
                // On success, the update status and local flags change before the share page opens
                // and this page finishes; every branch calls http.f() once the response is
                // handled.
                if (resObj.isSuccess()) {
                    MyUtil.setUpdateStatus(true, 0);
                    LocalDbHelper.setLocalFlags(ActGetGift.this, false);
                    startActivity(new Intent(ActGetGift.this, ActGiftShare.class));
                    ActGetGift.this.finish();
                    http.f();
                }else {
                    // On failure, the server's message is shown when present; otherwise the tap
                    // gives no feedback.
                    if(resObj.getMessage()!=null){
                        MyUtil.showToastOnMain(ActGetGift.this, resObj.getMessage());
                    }
                    http.f();
                }
            }
        });
    }


    /**
     * Holds the list passed to setGoods; getItem and getView index it directly, so they expect
     * positions below getCount.
     */
    public class GiftAdapter extends BaseAdapter {
        public List<Book> goods;

        public GiftAdapter() {
        }

        public GiftAdapter(List<Book> goods) {
            this.goods = goods;
        }

        public final void bindViews(GiftViewHolder holder, View dishView){
            TextView titleViewId = (TextView) dishView.findViewById(R.id.main_adapter_titleviewId);
            GiftViewHolder.setTitleView(holder, titleViewId);
            ImageView imag = (ImageView) dishView.findViewById(R.id.main_adapter_imagId);
            GiftViewHolder.setImageView(holder, imag);
        }

        /**
         * Replaces the list and calls notifyDataSetChanged so the grid rebuilds its cells.
         */
        public void setGoods(List<Book> goods) {
            this.goods = goods;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (goods == null) {
                return 0;
            }
            // Caps the cell count at six even if a longer list is set directly.
            if (goods.size() >=6) {
                return 6;
            }
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder;
            // New cells inflate the item layout, bind both views into a holder and fix the image
            // at 100 by 136 through MyUtil.setViewSize; recycled cells reuse the holder stored in
            // the tag.
            if (convertView == null) {
                holder = new GiftViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.gift_adapter_item, null);
                bindViews(holder, convertView);
                int imgWidth = 100;
                int imgHight = 136;
                MyUtil.setViewSize(ActGetGift.this,GiftViewHolder.getImageView(holder),imgWidth ,imgHight);
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }

            Book item = goods.get(position);
            // A null entry returns the view as it is, so a recycled cell keeps whatever it showed
            // before.
            if (item == null) {//奖品
                return convertView;
            }
            // The last item of the list is always drawn as the orange "more resources" tile
            // instead of its own title and image; with four goods, positions 0 to 2 show their
            // items and position 3 shows the tile.
            if (position == goods.size() - 1) {//是否为最后一个item
                GiftViewHolder.getTitleView(holder).setTextColor(Color.parseColor("#fa5e02"));//设置文本颜色
                MyUtil.setTextSafe(GiftViewHolder.getTitleView(holder), "更多资源\n待领取");
                ImageLoader.with(ActGetGift.this).asDrawable().load(R.mipmap.gift_more_source).apply(MyUtil.getImageOptions(7)).into(GiftViewHolder.getImageView(holder));
            } else {
                // Other cells reset the title color because a recycled cell may have been the
                // orange tile; items of type 8 show a fixed article cover instead of their image
                // URL.
                MyUtil.setTextColorRes(getActivity(), GiftViewHolder.getTitleView(holder), R.color.title_color);
                MyUtil.setTextSafe(GiftViewHolder.getTitleView(holder), "" + item.getTitleCn());
                ImageLoader.with(ActGetGift.this).asDrawable().load(item.getType() == 8 ?  R.mipmap.ic_cover_article : item.getImgUrl()).apply(MyUtil.getImageOptions(7)).into(GiftViewHolder.getImageView(holder));



            }
            return convertView;
        }
    }

    /**
     * The constructor is private, so holders are only created inside ActGetGift; their views are
     * read and written through the static accessors.
     */
    public static class GiftViewHolder {
        public TextView titleView;
        public ImageView imageView;

        private GiftViewHolder() {
        }

        public static ImageView getImageView(GiftViewHolder o)
        {
            return o.imageView;
        }

        public static ImageView setImageView(GiftViewHolder o, ImageView imageView)
        {
            return o.imageView = imageView;
        }

        public static TextView getTitleView(GiftViewHolder o)
        {
            return o.titleView;
        }
        public static TextView setTitleView(GiftViewHolder o ,TextView zanNumView)
        {
            return o.titleView = zanNumView;
        }
    }
}
