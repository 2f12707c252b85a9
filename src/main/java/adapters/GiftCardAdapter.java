/*
 * Turns a list of GiftBean coupon cards into list rows. It picks one of two row layouts and styles
 * each card by its exchange type, its type, and flags set once per adapter: expired, used, select
 * and repeat. getView inflates a row or reuses one, keeps the row's child views in a ViewHolder,
 * and runs applyCardStyle and applyImage before it fills in text and click handlers. The click
 * wiring reads the visibility that applyCardStyle has just set. A tap on the ensure button goes to
 * the GiftUseListener with the adapter's type, and a tap on a merged card's price or detail area
 * opens the coupon detail screen.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCouponDetail;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

import static adapters.GiftCardAdapter.ViewHolder.*;

//小礼物(优惠卡片)
public class GiftCardAdapter extends BaseAdapter {
    /**
     * Backing list; setGifts replaces it, and it may become null, which getCount and getView both
     * allow for.
     */
    public List<GiftBean> gifts = new ArrayList<>();
    public Context context;
    /**
     * Opaque value passed back unchanged as the first argument of GiftUseListener.onUse; this
     * adapter never reads it.
     */
    public int type;
    public GiftUseListener listener;
    /**
     * When true, with or without isUsed, every card gets the grey style, a lose cover and a grey
     * icon, and the ensure button and detail area are hidden.
     */
    public boolean isExpired;//是否过期
    public boolean isUsed;
    /**
     * In select mode every row shows its select view, no ensure click listener is attached, and
     * coupon-buy cards also hide their detail area and ensure button.
     */
    public boolean isSelectMode;//选择礼物使用
    /**
     * Picks the repeat row layout, and applyCardStyle's last step hides the ensure button.
     */
    public boolean isRepeat;//重复获取可选列表

    /**
     * Constructor for the normal lists; isRepeat stays false, so rows use item_gift_card.
     */
    public GiftCardAdapter(Context context, int type,
                           boolean isExpired,
                           boolean isSelectMode,
                           boolean isUsed) {
        this.context = context;
        this.type = type;
        this.isExpired = isExpired;
        this.isSelectMode = isSelectMode;
        this.isUsed = isUsed;
    }

    /**
     * Constructor for the repeat-list layout. isExpired, isSelectMode and isUsed stay false, so
     * cards render in their active style but without the ensure button.
     */
    public GiftCardAdapter(Context context, int type, boolean isRepeat) {
        this.context = context;
        this.type = type;
        this.isRepeat = isRepeat;
    }

    /**
     * Replaces the list rather than copying it, so later changes to the caller's list show up at
     * the next redraw; notifyDataSetChanged makes the list view rebind its rows.
     */
    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    public void setOnUseListener(GiftUseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not called for it.
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across setGifts calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Standard holder pattern: a new row is inflated and its child views are looked up once
        // and stored in the tag, and a recycled row takes its holder from the tag.
        ViewHolder holder = null;
        if (view == null) {
            View v = null;
            holder = new ViewHolder();
            // Both layouts are read through the same ids; an id missing from a layout leaves that
            // holder field null.
            if (isRepeat) {
                // Inflated with no parent, so the root's layout params from the XML are not
                // applied.
                v = LayoutInflater.from(context).inflate(R.layout.item_reapet_gift_card, null);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.item_gift_card, null);
            }
            View topLayout = v.findViewById(R.id.topLayId);
            View detailLayout = v.findViewById(R.id.look_activity_detail);
            View price_lay = v.findViewById(R.id.price_lay);
            View shapeLayout = v.findViewById(R.id.shapeLayId);
            ImageView loseCover = v.findViewById(R.id.lose_cover);
            ImageView iconView = v.findViewById(R.id.book_list_bookimageId);
            View selectView = v.findViewById(R.id.gift_select);
            ImageView coupon_lable = v.findViewById(R.id.coupon_activity_label);
            TextView label = v.findViewById(R.id.label);
            TextView title = v.findViewById(R.id.title);
            TextView time = v.findViewById(R.id.time);
            TextView coupon = v.findViewById(R.id.coupon);
            TextView source_type = v.findViewById(R.id.source_type);
            TextView price = v.findViewById(R.id.price);
            TextView unit = v.findViewById(R.id.unit);
            TextView tips = v.findViewById(R.id.tips);
            TextView ensure = v.findViewById(R.id.ensure);

            setTopLayout(holder, topLayout);
            setDetailLayout(holder, detailLayout);
            setPriceLayout(holder, price_lay);
            setShapeLayout(holder, shapeLayout);
            setLoseCover(holder, loseCover);
            setCoverImage(holder, iconView);
            setSelectView(holder, selectView);
            setCouponLabel(holder, coupon_lable);
            setLabel(holder, label);
            setTitle(holder, title);
            setTime(holder, time);
            setCoupon(holder, coupon);
            setSourceType(holder, source_type);
            setPrice(holder, price);
            setUnit(holder, unit);
            setTips(holder, tips);
            setEnsure(holder, ensure);

            v.setTag(holder);
            view = v;
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Kept even though getCount returns 0 for null, since the list can be swapped between the
        // count and this bind.
        if (gifts == null) {
            return view;
        }
        //数据获取
        final GiftBean bean = gifts.get(i);
        // A null entry leaves the row bound to whatever it showed before, when the row is
        // recycled.
        if (bean == null) {
            return view;
        }
        //样式设置
        applyCardStyle(holder, bean);
        //图片加载
        applyImage(holder, bean);
        //优惠券内容设置
        MyUtil.setTextSafe(getTitle(holder), bean.getTitle());
        // Example: the end date goes through MyUtil.formatDotDate and is shown after the fixed
        // prefix "有效期至 ".
        MyUtil.setTextSafe(getTime(holder), "有效期至 " + MyUtil.formatDotDate(bean.getEndDate()));
        MyUtil.setTextSafe(getCoupon(holder), bean.getCoupon());

        // Merged-settlement cards (type 1) show a resource count; for example resNum 3 gives
        // "3项资源". Other cards show their module text.
        if (bean.getType() == 1) {
            MyUtil.setTextSafe(getSourceType(holder), String.format("%s项资源", bean.getResNum()));
        } else {
            MyUtil.setTextSafe(getSourceType(holder), bean.getModule());
        }

        // In select mode, only coupon-buy cards hide the detail area and ensure button here; other
        // cards keep what applyCardStyle set.
        if (isSelectMode) {
            MyUtil.setVisibilityIfChanged(getSelectView(holder), View.VISIBLE);
            if (bean.isCouponBuy()) {
                MyUtil.setVisibilityIfChanged(getDetailLayout(holder), View.GONE);
                MyUtil.setVisibilityIfChanged(getEnsure(holder), View.GONE);
            }
        } else {
            // A new listener is set on each bind, so a recycled row always acts on its current
            // bean and not on the one it showed before.
            getEnsure(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Without a registered listener, a tap is only tracked.
                    if (listener != null) {
                        listener.onUse(type, bean);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // This check depends on applyCardStyle having run first. It shows the detail area only
            // for active merged cards, that is exchangeType 2 and type 1. Other cards have the
            // price click cleared so a recycled row does not open an old activity.
            if (getDetailLayout(holder) != null && getDetailLayout(holder).getVisibility() == View.VISIBLE) {
                getPriceLayout(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The cast needs the adapter to be built with an Activity context; any
                        // other Context type throws here.
                        ActCouponDetail.start3((Activity) context, bean.getActivityId());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // A final copy is needed because holder is assigned in two branches and so cannot
                // be captured by the anonymous class.
                final ViewHolder clickHolder = holder;
                getDetailLayout(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // A tap on the detail area reuses the price area's click, so both paths
                        // open the same activity detail.
                        getPriceLayout(clickHolder).performClick();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                getPriceLayout(holder).setOnClickListener(null);
            }
        }

        return view;
    }

    /**
     * A merged card (type 1) gets a fixed 49 by 53 dp built-in icon, centred on a transparent
     * background, and the method returns at once so the cover-image sizing below is skipped. Every
     * other card gets a scaled cover with the image_shape background.
     */
    public final void applyImage(ViewHolder holder, GiftBean bean) {
        if (bean.getType() == 1) { //合并结算
            getCoverImage(holder).setScaleType(ImageView.ScaleType.CENTER);
            MyUtil.setViewBackgroundColor(context, getShapeLayout(holder), R.color.transparent);
            getCoverImage(holder).getLayoutParams().width = DensityUtils.dip2px(context, 49.0F);
            getCoverImage(holder).getLayoutParams().height = DensityUtils.dip2px(context, 53.0F);

            // The grey icon is used when the adapter is for expired or used cards.
            ImageLoader.load2(context, !isExpired && !isUsed
                            ? R.mipmap.gift_mutil_act_icon
                            : R.mipmap.gift_mutil_act_icon_gray,
                    getCoverImage(holder),
                    7);
            return;
        }
        MyUtil.applyScaledLayout(context, getCoverImage(holder), 98, 130, 2);
        getShapeLayout(holder).setBackgroundResource(R.drawable.image_shape);
        getCoverImage(holder).setScaleType(ImageView.ScaleType.FIT_XY);
        // Resource types 8 and 9 use built-in covers, and every other value loads the bean's image
        // URL.
        switch (bean.getResType()) {
            case 8:
                ImageLoader.load2(context, R.mipmap.ic_cover_article, getCoverImage(holder), 7);
                break;
            case 9:
                ImageLoader.load2(context, R.mipmap.ic_cover_fanben, getCoverImage(holder), 7);
                break;
            default:
                ImageLoader.load2(context, bean.getImgUrl(), getCoverImage(holder), 7);
                break;
        }
    }

    /**
     * Sets colours, backgrounds, visibility and card text in a fixed order. The greyed or active
     * style comes first. Label, coupon-label and detail visibility follow, then the text for each
     * exchange type, and the repeat-mode hiding of ensure comes last so that it overrides the
     * VISIBLE set by the active branch.
     */
    public final void applyCardStyle(ViewHolder holder, GiftBean bean) {
        // Example: exchangeType 2 with type 1 gives true, so the coupon label and, on active
        // cards, the detail area are shown. exchangeType 2 with type 0 gives false.
        boolean isMultil = bean.getExchangeType() == 2 && bean.getType() == 1;
        if (isExpired || isUsed) {
            MyUtil.setVisibilityIfChanged(getLoseCover(holder), View.VISIBLE);
            // When a card is both used and expired, the expired cover wins.
            MyUtil.setImageResourceIfValid(getLoseCover(holder), isExpired
                    ? R.mipmap.gift_card_lose_cover
                    : R.mipmap.img_use);
            MyUtil.setImageResourceIfValid(getCouponLabel(holder), R.mipmap.coupon_activity_gray_lable);
            MyUtil.setVisibilityIfChanged(getEnsure(holder), View.GONE);
            getTopLayout(holder).setBackgroundResource(R.color.d8d8d8);
            getCoupon(holder).setBackgroundResource(R.drawable.card_stroke_exchange_lose);
            getSourceType(holder).setBackgroundResource(R.drawable.card_source_type_exchange_lose);
            MyUtil.setTextColorRes(context, getTitle(holder), R.color.color_9999);
            MyUtil.setTextColorRes(context, getTime(holder), R.color.color_9999);
            MyUtil.setTextColorRes(context, getCoupon(holder), R.color.color_9999);
            MyUtil.setTextColorRes(context, getSourceType(holder), R.color.color_9999);
            MyUtil.setTextColorRes(context, getPrice(holder), R.color.bdbdbd);
            MyUtil.setTextColorRes(context, getUnit(holder), R.color.bdbdbd);
            MyUtil.setTextColorRes(context, getLabel(holder), R.color.bdbdbd);
            // The cover fades to 40% opacity for the greyed style.
            getCoverImage(holder).setAlpha(0.4f);//设置图片透明度
        } else {
            //组合结算
            if (isMultil) {
                MyUtil.setImageResourceIfValid(getCouponLabel(holder), R.mipmap.coupon_activity_nomal);
            }
            MyUtil.setVisibilityIfChanged(getLoseCover(holder), View.GONE);
            MyUtil.setVisibilityIfChanged(getEnsure(holder), View.VISIBLE);
            // Only exchange types 1, 2 and 3 set colours here; any other value keeps the
            // backgrounds and colours left from the row's last bind.
            switch (bean.getExchangeType()) {
                case 1:
                    getTopLayout(holder).setBackgroundResource(R.drawable.card_exchange);
                    getCoupon(holder).setBackgroundResource(R.drawable.card_stroke_exchange);
                    getSourceType(holder).setBackgroundResource(R.drawable.card_source_type_exchange);
                    getEnsure(holder).setBackgroundResource(R.drawable.card_btn_exchange);
                    MyUtil.setTextColorRes(context, getTitle(holder), R.color.a67449);
                    MyUtil.setTextColorRes(context, getTime(holder), R.color.a67449);
                    MyUtil.setTextColorRes(context, getCoupon(holder), R.color.a67449);
                    MyUtil.setTextColorRes(context, getSourceType(holder), R.color.a67449);
                    break;
                //折扣卡和优惠卡
                case 2:
                // Types 2 and 3 share a style. Type 0 cards get the discount style with white
                // price text, and any other type gets the activity style with orange price text.
                case 3:
                    if (bean.getType() == 0) {
                        getTopLayout(holder).setBackgroundResource(R.drawable.card_discount);
                        getCoupon(holder).setBackgroundResource(R.drawable.card_stroke_discount);
                        getSourceType(holder).setBackgroundResource(R.drawable.card_source_type_discount);
                        getEnsure(holder).setBackgroundResource(R.drawable.card_btn_discount);
                        MyUtil.setTextColorRes(context, getTitle(holder), R.color.color_4f6381);
                        MyUtil.setTextColorRes(context, getTime(holder), R.color.color_4f6381);
                        MyUtil.setTextColorRes(context, getCoupon(holder), R.color.color_4f6381);
                        MyUtil.setTextColorRes(context, getSourceType(holder), R.color.color_4f6381);
                        MyUtil.setTextColorRes(context, getPrice(holder), R.color.white);
                        MyUtil.setTextColorRes(context, getUnit(holder), R.color.white);
                    } else {
                        getTopLayout(holder).setBackgroundResource(R.mipmap.card_discount_multil);
                        getCoupon(holder).setBackgroundResource(R.drawable.card_stroke_discount);
                        getSourceType(holder).setBackgroundResource(R.drawable.card_source_type_discount);
                        getEnsure(holder).setBackgroundResource(R.drawable.card_btn_discount_activity);
                        MyUtil.setTextColorRes(context, getTitle(holder), R.color.color_33);
                        MyUtil.setTextColorRes(context, getTime(holder), R.color.colo_6666);
                        MyUtil.setTextColorRes(context, getCoupon(holder), R.color.color_4f6381);
                        MyUtil.setTextColorRes(context, getSourceType(holder), R.color.color_4f6381);
                        MyUtil.setTextColorRes(context, getPrice(holder), R.color.f38d44);
                        MyUtil.setTextColorRes(context, getUnit(holder), R.color.f38d44);
                    }
                    break;
            }

        }

        // The extra label shows only for exchange type 3.
        MyUtil.setVisibilityIfChanged(getLabel(holder), bean.getExchangeType() == 3 ? View.VISIBLE : View.GONE);
        MyUtil.setVisibilityIfChanged(getCouponLabel(holder), isMultil ? View.VISIBLE : View.GONE);
        //是否有详情
        MyUtil.setVisibilityIfChanged(getDetailLayout(holder), isMultil && !isExpired && !isUsed ? View.VISIBLE : View.GONE);
        //优惠券正文说明设置
        switch (bean.getExchangeType()) {
            case 1://兑换卡
                MyUtil.setTextSafe(getCoupon(holder), "兑换卡");
                MyUtil.setTextSafe(getPrice(holder), "0");
                MyUtil.setTextSafe(getUnit(holder), "元畅享");
                MyUtil.setTextSafe(getTips(holder), "* 仅支持兑换《" + bean.getTitle() + "》");
                MyUtil.setTextSafe(getEnsure(holder), "立即兑换");
                break;
            case 2://折扣卡
                MyUtil.setTextSafe(getCoupon(holder), "优惠卡");
                MyUtil.setTextSafe(getPrice(holder), MyUtil.formatNumber(bean.getExchangeDiscount()));
                MyUtil.setTextSafe(getUnit(holder), "折");
                MyUtil.setTextSafe(getEnsure(holder), "立即使用");
                // Merged discount cards get a tip about merged settlement instead of naming a
                // single title.
                if (bean.getType() == 1) {
                    MyUtil.setTextSafe(getTips(holder), "* 优惠卡仅在该活动所含资源合并结算时有效");
                } else {
                    MyUtil.setTextSafe(getTips(holder), "* 优惠卡仅在《" + bean.getTitle() + "》结算时有效");
                }
                break;
            case 3://优惠卡
                MyUtil.setTextSafe(getCoupon(holder), "优惠卡");
                MyUtil.setTextSafe(getPrice(holder), MyUtil.formatNumber(bean.getExchangeCut()));
                MyUtil.setTextSafe(getUnit(holder), "立减");
                MyUtil.setTextSafe(getTips(holder), "* 优惠卡仅在《" + bean.getTitle() + "》结算时有效");
                MyUtil.setTextSafe(getEnsure(holder), "立即使用");
                break;

        }

        // Runs last, so repeat lists hide ensure even after the active branch has made it visible.
        if (isRepeat) {
            MyUtil.setVisibilityIfChanged(getEnsure(holder), View.GONE);
        }
    }

    /**
     * Sets the select flag on the bean at position and clears it on all others, so at most one
     * bean is marked. A position outside the list clears them all. It changes only the beans and
     * does not call notifyDataSetChanged.
     */
    public final void selectPosition(int position) {
        for (int i = 0; i < gifts.size(); i++) {
            if (position == i) {
                gifts.get(i).setSelect(true);
            } else {
                gifts.get(i).setSelect(false);
            }
        }

    }

    /**
     * Called from the ensure button outside select mode, with the adapter's type and the row's
     * bean.
     */
    public interface GiftUseListener {
        public void onUse(int type, GiftBean bean);
    }


    /**
     * Holds one row's child views so a recycled row skips findViewById. A field is null when the
     * inflated layout lacks that id.
     */
    public static class ViewHolder {
        public View topLayout, detailLayout, priceLayout;
        public ImageView coverImage, loseCover, couponLabel;
        public View shapeLayout;
        public View selectView;
        public TextView title;
        public TextView time;
        public TextView coupon;
        public TextView sourceType;
        public TextView price;
        public TextView unit;
        public TextView tips;
        public TextView ensure;
        public TextView label;

        /**
         * Static accessors, brought in by the static import, that read or set one holder field.
         * Each setter returns the view it was given.
         */
        public static ImageView getCoverImage(ViewHolder viewHolder) {
            return viewHolder.coverImage;
        }

        public static ImageView setCoverImage(ViewHolder viewHolder, ImageView imageView) {
            viewHolder.coverImage = imageView;
            return imageView;
        }

        public static View getSelectView(ViewHolder viewHolder) {
            return viewHolder.selectView;
        }

        public static View setSelectView(ViewHolder viewHolder, View view) {
            viewHolder.selectView = view;
            return view;
        }

        public static ImageView getCouponLabel(ViewHolder viewHolder) {
            return viewHolder.couponLabel;
        }

        public static ImageView setCouponLabel(ViewHolder viewHolder, ImageView imageView) {
            viewHolder.couponLabel = imageView;
            return imageView;
        }

        public static TextView getLabel(ViewHolder viewHolder) {
            return viewHolder.label;
        }

        public static TextView setLabel(ViewHolder viewHolder, TextView textView) {
            viewHolder.label = textView;
            return textView;
        }

        public static View getTopLayout(ViewHolder viewHolder) {
            return viewHolder.topLayout;
        }

        public static TextView getTitle(ViewHolder viewHolder) {
            return viewHolder.title;
        }

        public static TextView setTitle(ViewHolder viewHolder, TextView textView) {
            viewHolder.title = textView;
            return textView;
        }

        public static View setTopLayout(ViewHolder viewHolder, View view) {
            viewHolder.topLayout = view;
            return view;
        }

        public static TextView getTime(ViewHolder viewHolder) {
            return viewHolder.time;
        }

        public static TextView setTime(ViewHolder viewHolder, TextView textView) {
            viewHolder.time = textView;
            return textView;
        }

        public static TextView getCoupon(ViewHolder viewHolder) {
            return viewHolder.coupon;
        }

        public static TextView setCoupon(ViewHolder viewHolder, TextView textView) {
            viewHolder.coupon = textView;
            return textView;
        }

        public static TextView getSourceType(ViewHolder viewHolder) {
            return viewHolder.sourceType;
        }

        public static TextView setSourceType(ViewHolder viewHolder, TextView textView) {
            viewHolder.sourceType = textView;
            return textView;
        }

        public static TextView getPrice(ViewHolder viewHolder) {
            return viewHolder.price;
        }

        public static TextView setPrice(ViewHolder viewHolder, TextView textView) {
            viewHolder.price = textView;
            return textView;
        }

        public static TextView getUnit(ViewHolder viewHolder) {
            return viewHolder.unit;
        }

        public static TextView setUnit(ViewHolder viewHolder, TextView textView) {
            viewHolder.unit = textView;
            return textView;
        }

        public static TextView getTips(ViewHolder viewHolder) {
            return viewHolder.tips;
        }

        public static TextView setTips(ViewHolder viewHolder, TextView textView) {
            viewHolder.tips = textView;
            return textView;
        }

        public static TextView getEnsure(ViewHolder viewHolder) {
            return viewHolder.ensure;
        }

        public static TextView setEnsure(ViewHolder viewHolder, TextView textView) {
            viewHolder.ensure = textView;
            return textView;
        }

        public static View getDetailLayout(ViewHolder viewHolder) {
            return viewHolder.detailLayout;
        }

        public static View setDetailLayout(ViewHolder viewHolder, View view) {
            viewHolder.detailLayout = view;
            return view;
        }

        public static View getPriceLayout(ViewHolder viewHolder) {
            return viewHolder.priceLayout;
        }

        public static View setPriceLayout(ViewHolder viewHolder, View view) {
            viewHolder.priceLayout = view;
            return view;
        }

        public static View getShapeLayout(ViewHolder viewHolder) {
            return viewHolder.shapeLayout;
        }

        public static View setShapeLayout(ViewHolder viewHolder, View view) {
            viewHolder.shapeLayout = view;
            return view;
        }

        public static ImageView getLoseCover(ViewHolder viewHolder) {
            return viewHolder.loseCover;
        }

        public static ImageView setLoseCover(ViewHolder viewHolder, ImageView imageView) {
            viewHolder.loseCover = imageView;
            return imageView;
        }
    }

}
