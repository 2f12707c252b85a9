/*
 * Binds a list of MyOrder records to list rows in three layouts. getItemViewType picks the layout
 * from each order's type code, and recycled rows are reused through a ViewHolder stored as the row
 * tag. getView fills that holder and then sets visibility, colors, sizes and texts from the
 * order's type, state and creation time, grouping consecutive rows with equal creation times under
 * one header and footer. The cancel, pay and delete buttons report back through
 * OnOrderActionListener. Pay first scans the list for lost orders with the same number and, if
 * there are any, shows a shared LostGoodsDialog whose delete request ends in onRefresh. The orders
 * list is shared state: setOrders swaps it and notifies the ListView, and the lookup helpers scan
 * it by order number.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import app.ui.dialog.LostGoodsDialog;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActInvoiceDetail;
import zenmemex.phonelawyer.allbean.MyOrder;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class OrderAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, which may
     * be null; getCount then reports 0 and getItemViewType falls back to TYPE_BOOK.
     */
    public List<MyOrder> orders = new ArrayList<MyOrder>();
    public Activity activity;
    /**
     * May be null; each button handler and the dialog callback check it before calling, so clicks
     * do nothing without a listener.
     */
    public OnOrderActionListener actionListener;
    /**
     * View type codes returned by getItemViewType; ListView requires them to stay within 0 to
     * getViewTypeCount() minus 1, which is why getViewTypeCount returns 3.
     */
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int TYPE_SPECIAL_ARTICLE = 2;
    public String logTag = "--OrderAdapter--";

    /**
     * The context must be an Activity, because it is cast here and later used to start
     * ActInvoiceDetail; any other Context throws ClassCastException. The list is stored by
     * reference, so later changes the caller makes to it show up on the next notifyDataSetChanged.
     */
    public OrderAdapter(Context context, List<MyOrder> list, OnOrderActionListener listener) {
        activity = (Activity) context;
        orders = list;
        actionListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never calls getItem or getView against it.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not tied to orders and shift whenever the list
        // changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, so the ListView
        // keeps a separate recycle pool per layout and hands getView only convertViews of the
        // matching type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (orders == null) {
            return TYPE_BOOK;
        } else {
            // Maps the order's type code to a layout: 7 to TYPE_BOOK, 3 to TYPE_COLUMN and 8 to
            // TYPE_SPECIAL_ARTICLE; any other code falls through to TYPE_BOOK below.
            int type = orders.get(position).getType();
            switch (type) {
                case 7:
                    return TYPE_BOOK;
                case 3:
                    return TYPE_COLUMN;
                case 8:
                    return TYPE_SPECIAL_ARTICLE;
            }
        }
        return TYPE_BOOK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled per view type, so a non-null convertView here was built by the same
        // branch below and its tag is that branch's ViewHolder.
        int itemViewType = getItemViewType(position);
        ViewHolder holder = null;
        switch (itemViewType) {
            case TYPE_BOOK:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.first_pager_book_adapter_item, null);
                    holder.setPhotoImage((RoundImageView) convertView.findViewById(R.id.main_adapter_imagId));
                    // Only this layout gets its root padding set in code (15dp on the sides, 12dp
                    // on top, 0 at the bottom), applied once at creation and kept through
                    // recycling.
                    convertView.findViewById(R.id.parentId).setPadding(DensityUtils.dip2px(activity, 15), DensityUtils.dip2px(activity, 12), DensityUtils.dip2px(activity, 15), DensityUtils.dip2px(activity, 0));
                    holder.setRightParent(convertView.findViewById(R.id.right_parentId));
                    // The lost-goods views are looked up only for this layout; holders of the
                    // other two types keep lostLayout and loseText null.
                    holder.lostLayout = convertView.findViewById(R.id.lostId);
                    holder.loseText = convertView.findViewById(R.id.lose_tvId);
                    initHolderViews(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case TYPE_COLUMN:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.order_column, null);
                    holder.setPhotoImage((RoundImageView) convertView.findViewById(R.id.main_adapter_imagId));

                    holder.setRightParent(convertView.findViewById(R.id.right_parentId));
                    initHolderViews(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case TYPE_SPECIAL_ARTICLE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.fgt_has_buy_specil_article, null);
                    // Hides the download area and the description once at inflation; getView never
                    // shows them again, so they stay hidden on recycled rows.
                    convertView.findViewById(R.id.download_parentId).setVisibility(View.GONE);
                    convertView.findViewById(R.id.right_layId).setPadding(MyUtil.widthScaleToPx(activity, 24), 0, 0, 0);
                    holder.setPhotoImage((RoundImageView) convertView.findViewById(R.id.photo_imgId));
                    MyUtil.setVisibilityIfChanged(convertView.findViewById(R.id.discribId), View.GONE);
                    initHolderViews(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
        }
        final MyOrder order = orders.get(position);
        if (order == null) {

            return convertView;
        }
        // Type 7 rows show or hide the lost overlay and switch title and price colors by isLose.
        // Both branches set all four values because a recycled row may still carry the other
        // state.
        if (order.getType() == 7) {
            if (order.isLose()) {
                MyUtil.setVisibilityIfChanged(holder.lostLayout, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.loseText, View.VISIBLE);
                MyUtil.setTextColorRes(activity, holder.getTitleText(), R.color.color_8f8f);
                MyUtil.setTextColorRes(activity, holder.getPriceText(), R.color.color_8f8f);
            } else {
                MyUtil.setVisibilityIfChanged(holder.lostLayout, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.loseText, View.GONE);
                MyUtil.setTextColorRes(activity, holder.getTitleText(), R.color.title_color);
                MyUtil.setTextColorRes(activity, holder.getPriceText(), R.color.color_3d3d);
            }
        } else {
            MyUtil.setVisibilityIfChanged(holder.lostLayout, View.GONE);
            MyUtil.setVisibilityIfChanged(holder.loseText, View.GONE);
            // lostLayout is assigned only in the TYPE_BOOK branch, so this guard limits the color
            // reset to holders built from that layout.
            if (holder.lostLayout != null) {
                MyUtil.setTextColorRes(activity, holder.getTitleText(), R.color.title_color);
                MyUtil.setTextColorRes(activity, holder.getPriceText(), R.color.color_3d3d);
            }
        }
        // Type 3 rows get a square image sized from 150, and the right column gets the returned
        // height plus 1dp; other types size the image through setViewHeightByRatio and give the
        // right column exactly that height.
        if (order.getType() == 3) {

            int tmpHeight = MyUtil.setViewSquare(activity, holder.getPhotoImage(), 150);
            MyUtil.setViewSize(activity, holder.getRightParent(), 0, tmpHeight + DensityUtils.dip2px(activity, 1));
        } else {

            int tmpHeight = MyUtil.setViewHeightByRatio(activity, holder.getPhotoImage(), 150, 0);
            MyUtil.setViewSize(activity, holder.getRightParent(), 0, tmpHeight);
        }
        // footLine, headView, footView, priceText, stateText, invoiceLookView and the three button
        // texts are used without a null check, so every layout used here must contain those ids.
        if (holder.getFootLine().getVisibility() == View.GONE) {

            holder.getFootLine().setVisibility(View.VISIBLE);
        }
        // contentText may be absent from a layout, hence the null check; when present it is always
        // hidden.
        if (holder.getContentText() != null) {
            if (holder.getContentText().getVisibility() == View.VISIBLE) {
                holder.getContentText().setVisibility(View.GONE);
            }

        }
        if (holder.getPriceText().getVisibility() == View.GONE) {
            holder.getPriceText().setVisibility(View.VISIBLE);
        }
        // Orders sharing a creation time form one group: header on the first, footer on the last.
        String curTime = order.getCreateTime();
        // preTime is empty for the first row and nextTime is empty for the last, since (position +
        // 1) > size - 1 holds only at the last index; the position checks further down also treat
        // these edge rows explicitly.
        String preTime = position > 0 ? orders.get(position - 1).getCreateTime() : "";
        String nextTime = (position + 1) > orders.size() - 1 ? "" : orders.get(position + 1).getCreateTime();
        // The middle line is set here, again by the next-time check, and again by the edge checks,
        // and only the last assignment counts. Its final state therefore follows nextTime, forced
        // visible on position 0 and gone on the last row.
        if (curTime != null && curTime.equals(preTime)) {

            MyUtil.setVisibilityIfChanged(holder.getMiddleLine(), View.VISIBLE);
            if (holder.getHeadView().getVisibility() == View.VISIBLE) {
                holder.getHeadView().setVisibility(View.GONE);
            }
        } else {
            MyUtil.setVisibilityIfChanged(holder.getMiddleLine(), View.GONE);
            if (holder.getHeadView().getVisibility() == View.GONE) {
                holder.getHeadView().setVisibility(View.VISIBLE);
            }
        }
        // Example with creation times A, A, B: row 0 shows its header, hides its footer and keeps
        // the middle line; row 1 hides its header, shows its footer and hides the middle line; row
        // 2 shows both header and footer.
        if (curTime != null && curTime.equals(nextTime)) {

            MyUtil.setVisibilityIfChanged(holder.getMiddleLine(), View.VISIBLE);
            if (holder.getFootView().getVisibility() == View.VISIBLE) {
                holder.getFootView().setVisibility(View.GONE);
            }
        } else {

            MyUtil.setVisibilityIfChanged(holder.getMiddleLine(), View.GONE);
            if (holder.getFootView().getVisibility() == View.GONE) {
                holder.getFootView().setVisibility(View.VISIBLE);
            }
        }
        // Position 0 always shows its header and the middle line, overriding the checks above even
        // when the next row starts a new group, unless the last-row check below overrides it
        // again.
        if (position == 0) {

            MyUtil.setVisibilityIfChanged(holder.getMiddleLine(), View.VISIBLE);
            if (holder.getHeadView().getVisibility() == View.GONE) {
                holder.getHeadView().setVisibility(View.VISIBLE);
            }
        }
        // Runs after the position 0 check, so a one-row list ends with the middle line hidden and
        // both header and footer shown.
        if ((position + 1) == orders.size()) {

            MyUtil.setVisibilityIfChanged(holder.getMiddleLine(), View.GONE);
            if (holder.getFootView().getVisibility() == View.GONE) {
                holder.getFootView().setVisibility(View.VISIBLE);
            }
        }

        // Type 8 rows never load an image here, although their layout supplies photo_imgId; a null
        // image URL or a missing image view also skips the load.
        if (order.getType() != 8 && order.getImgUrl() != null && holder.getPhotoImage() != null) {

            Glide.with(activity).load(order.getImgUrl()).apply(MyUtil.getImageOptions(7)).into(holder.getPhotoImage());
        }
        // Declared final so the invoice click listener below can capture it along with order.
        final int state = order.getState();
        holder.getStateText().setText(getStateLabel(state));
        KJLoger.log(logTag, "state = " + state);
        // Each handled state sets the button group, the three buttons and the money sections,
        // because recycled rows carry the previous state's settings; the default branch changes
        // none of them, so an unknown state keeps what the row showed before.
        switch (state) {
            case 1:
                // State 1 shows pay and cancel, wires both through bindActionClicks with this
                // order's number and id, hides pay time and money details, and shows the top money
                // section with its own title.
                MyUtil.setVisibilityIfChanged(holder.getButtonGroup(), View.VISIBLE);

                holder.getCancelText().setVisibility(View.VISIBLE);
                holder.getPayText().setVisibility(View.VISIBLE);
                holder.getDeleteText().setVisibility(View.GONE);

                MyUtil.setTextColorRes(activity, holder.getStateText(), R.color.ff6012);
                bindActionClicks(holder.getPayText(), order.getOrderNumber(), order.getId());
                bindActionClicks(holder.getCancelText(), order.getOrderNumber(), order.getId());
                MyUtil.setVisibilityIfChanged(holder.getInvoiceLookView(), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getPayTimeParent(), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getVipPayLay(), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getTopPayMoneyParent(), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.getMoneyDetailParent(), View.GONE);
                MyUtil.setTextSafe(holder.getAllPriceTitleText(), "需付金额：");

                break;
            case 2:

                MyUtil.setVisibilityIfChanged(holder.getButtonGroup(), View.GONE);

                holder.getCancelText().setVisibility(View.GONE);
                holder.getPayText().setVisibility(View.GONE);
                holder.getDeleteText().setVisibility(View.GONE);

                MyUtil.setTextColorRes(activity, holder.getStateText(), R.color.colo_6666);

                order.getBillFlag();

                MyUtil.setVisibilityIfChanged(holder.getInvoiceLookView(), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getPayTimeParent(), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.getTopPayMoneyParent(), View.GONE);
                // Within state 2, type 235 shows vipPayLay instead of the money detail section;
                // all other types show the money detail section that is filled in further down.
                if (order.getType() == 235) {

                    MyUtil.setVisibilityIfChanged(holder.getVipPayLay(), View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(holder.getMoneyDetailParent(), View.GONE);
                } else {
                    MyUtil.setVisibilityIfChanged(holder.getVipPayLay(), View.GONE);
                    MyUtil.setVisibilityIfChanged(holder.getMoneyDetailParent(), View.VISIBLE);
                }
                break;
            case 3:

                // State 3 shows only the delete button, wired like the state 1 buttons, and the
                // top money section with a title different from state 1.
                MyUtil.setVisibilityIfChanged(holder.getButtonGroup(), View.VISIBLE);

                holder.getCancelText().setVisibility(View.GONE);
                holder.getPayText().setVisibility(View.GONE);
                holder.getDeleteText().setVisibility(View.VISIBLE);

                MyUtil.setTextColorRes(activity, holder.getStateText(), R.color.colo_6666);
                bindActionClicks(holder.getDeleteText(), order.getOrderNumber(), order.getId());
                MyUtil.setVisibilityIfChanged(holder.getInvoiceLookView(), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getPayTimeParent(), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getTopPayMoneyParent(), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.getVipPayLay(), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getMoneyDetailParent(), View.GONE);
                MyUtil.setTextSafe(holder.getAllPriceTitleText(), "应付金额：");

                break;
            default:

                break;
        }

        if (holder.getTitleText() != null && order.getTitle() != null) {
            holder.getTitleText().setText(order.getTitle());
        }
        if (holder.getTimeText() != null && order.getCreateTime() != null) {
            holder.getTimeText().setText(MyUtil.formatDateTimeFull(order.getCreateTime()));
        }
        if (holder.getNumberText() != null && order.getCreateTime() != null) {
            holder.getNumberText().setText(order.getOrderNumber());
        }
        // When getMiQuan is empty or exactly "0.00", the total is shown as received. Otherwise it
        // is the parsed total minus the parsed MiQuan; for example, total "10.00" and MiQuan
        // "2.50" give 7.5, which is passed to MyUtil.formatFloat. If parsing throws
        // NumberFormatException, total stays null and the concatenation below shows "null" before
        // the suffix.
        if (holder.getAllPriceText() != null && order.getTotalPrice() != null) {
            String total = null;
            if (TextUtils.isEmpty(order.getMiQuan()) || order.getMiQuan().equals("0.00")) {
                total = order.getTotalPrice();
            } else {
                try {
                    total = MyUtil.formatFloat(MyUtil.toFloat(order.getTotalPrice()) - MyUtil.toFloat(order.getMiQuan()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            holder.getAllPriceText().setText(total + "有米");
        }
        if (holder.getPriceText() != null && order.getPrice() != null) {
            holder.getPriceText().setText(order.getPrice() + "有米");
        }

        // Only state 2 rows fill the pay time and money detail texts, matching the sections state
        // 2 makes visible; states 1 and 3 hide those containers, so stale text there is not seen.
        if (state == 2) {
            MyUtil.setTextSafe(holder.getPayTimeText(), "付款时间：" + MyUtil.formatDateTimeFull(order.getPayTime()));
            MyUtil.setTextSafe(holder.getDetailTotalText(), order.getTotalPrice() + "有米");
            MyUtil.setTextSafe(holder.getDeductionText(), "-" + order.getMiQuan() + "米券");
            MyUtil.setTextSafe(holder.getPayMoneyText(), order.getPaid() + "有米");
        }
        // Each bind replaces the listener, so the captured order and state always belong to the
        // row's current item. The invoice screen opens only for state 2, while the click is
        // tracked in every state.
        holder.getInvoiceLookView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (state == 2) {
                    openInvoiceDetail(order);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    /**
     * Looks up the views the three layouts share and stores them in the holder; an id missing from
     * a layout leaves that field null, which is why getView null-checks titleText, contentText and
     * a few others. It runs once per inflated row, so settings made here persist through
     * recycling.
     */
    public final void initHolderViews(ViewHolder holder, View convertView) {
        MyUtil.setViewBackgroundColor(activity, convertView, R.color.fafafa);
        holder.setHeadView(convertView.findViewById(R.id.headId));
        holder.setButtonGroup(convertView.findViewById(R.id.button_group_id));
        holder.setFootView(convertView.findViewById(R.id.footId));
        holder.setMiddleLine(convertView.findViewById(R.id.middle_line_id));
        holder.setFootLine(convertView.findViewById(R.id.foot_lineId));
        holder.setBookLayout(convertView.findViewById(R.id.fist_adapter_bookLayId));
        holder.setTimeText((TextView) convertView.findViewById(R.id.order_timeId));
        holder.setStateText((TextView) convertView.findViewById(R.id.order_stateId));
        holder.setNumberText((TextView) convertView.findViewById(R.id.order_numberId));
        holder.setAllPriceText((TextView) convertView.findViewById(R.id.order_all_priceId));
        holder.setDeleteText((TextView) convertView.findViewById(R.id.order_deleteId));
        holder.setCancelText((TextView) convertView.findViewById(R.id.order_cancelId));
        holder.setPayText((TextView) convertView.findViewById(R.id.order_payId));
        holder.setTitleText((TextView) convertView.findViewById(R.id.main_adapter_titleviewId));
        if (holder.getTitleText() != null) {
            holder.getTitleText().setTypeface(Typeface.DEFAULT);
        }

        // INVISIBLE rather than GONE, so the author view keeps its space in the layout.
        MyUtil.setVisibilityIfChanged(convertView.findViewById(R.id.authorId), View.INVISIBLE);
        holder.setPriceText((TextView) convertView.findViewById(R.id.priceId));
        holder.setContentText((TextView) convertView.findViewById(R.id.main_adapter_contentId));
        holder.setInvoiceLookView(convertView.findViewById(R.id.order_look_invoice));
        holder.setPayTimeParent(convertView.findViewById(R.id.pay_time_parent));
        holder.setTopPayMoneyParent(convertView.findViewById(R.id.top_pay_money_parent));
        holder.setVipPayLay(convertView.findViewById(R.id.vip_pay_lay));
        holder.setMoneyDetailParent(convertView.findViewById(R.id.money_detail_parent));
        holder.setPayTimeText((TextView) convertView.findViewById(R.id.order_pay_timeId));
        holder.setAllPriceTitleText((TextView) convertView.findViewById(R.id.order_all_price_titleId));
        holder.setVipPayMoneyText((TextView) convertView.findViewById(R.id.vip_order_pay_money));
        holder.setDetailTotalText((TextView) convertView.findViewById(R.id.order_detail_money_total));
        holder.setDiscountParent(convertView.findViewById(R.id.discount_parent));
        // discountParent is hidden and deductionParent shown only here, once per row; getView
        // never changes them afterwards.
        MyUtil.setVisibilityIfChanged(holder.getDiscountParent(), View.GONE);
        holder.setDeductionParent(convertView.findViewById(R.id.deduction_parent));
        MyUtil.setVisibilityIfChanged(holder.getDeductionParent(), View.VISIBLE);
        holder.setDeductionText((TextView) convertView.findViewById(R.id.order_detail_money_deduction));
        holder.setPayMoneyText((TextView) convertView.findViewById(R.id.order_detail_money_pay));
    }

    /**
     * Collects, in list order, the ids of type 7 orders whose order number equals number. It
     * returns null when MyUtil.isEmptyValue rejects number and an empty list when nothing matches.
     * For example, orders numbered N with types 7, 3, 7 yield the first and third ids. The result
     * goes to the listener as ids with action code 3 on pay.
     */
    public final List<String> findIdsByNumber(String number) {
        if (MyUtil.isEmptyValue(number)) {

            return null;
        }
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < orders.size(); i++) {
            MyOrder order = orders.get(i);
            if (order != null && !MyUtil.isEmptyValue(order.getOrderNumber()) && number.equals(order.getOrderNumber()) && order.getType() == 7) {
                ids.add(order.getId());
            }
        }
        return ids;
    }

    /**
     * Returns the orders with the given number whose isLose is true, of any type, or null when the
     * list is null or number is empty. Each entry and its order number are dereferenced without
     * checks, so both must be non-null. A non-empty result diverts a pay click to the lost-goods
     * dialog.
     */
    public final List<MyOrder> findLoseOrders(String number) {
        if (orders == null || TextUtils.isEmpty(number)) {

            return null;
        }
        List<MyOrder> lostOrders = new ArrayList<>();
        for (MyOrder myOrder : orders) {
            if (myOrder.getOrderNumber().equals(number) && myOrder.isLose()) {
                lostOrders.add(myOrder);
            }
        }
        return lostOrders;
    }

    /**
     * Maps state codes 1, 2 and 3 to labels; any other code yields an empty string, so the state
     * text is blanked rather than left over from a recycled row.
     */
    public final String getStateLabel(int state) {
        switch (state) {
            case 1:
                return "待付款";
            case 2:
                return "已完成";
            case 3:
                return "交易取消";
        }
        return "";
    }

    /**
     * Sends getOrderId as the "id" extra, not getId as the button callbacks do, together with the
     * pay time.
     */
    public final void openInvoiceDetail(MyOrder order) {
        Intent intent = new Intent(activity, ActInvoiceDetail.class);
        intent.putExtra("id", order.getOrderId());
        intent.putExtra("payTime", order.getPayTime());
        activity.startActivity(intent);
    }

    /**
     * One listener type serves all three buttons and picks the action by the clicked view's id, so
     * view should be order_cancelId, order_payId or order_deleteId; any other id only records the
     * click. Cancel reports code 1, delete reports 2 and pay reports 3, each with the captured
     * number and orderId.
     */
    public final void bindActionClicks(View view, final String number, final String orderId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.order_cancelId:
                        if (actionListener != null) {
                            actionListener.onOrderAction(number, 1, null, orderId);
                        }
                        break;
                    case R.id.order_payId:
                        if (actionListener != null) {
                            // Pay checks the whole list, not just this row, for lost orders with
                            // the same number; if any exist, the dialog is shown and the listener
                            // is not called.
                            List<MyOrder> lostOrders = findLoseOrders(number);
                            if (lostOrders != null && lostOrders.size() > 0) {

                                showPayDialog(lostOrders, number);
                            } else {
                                actionListener.onOrderAction(number, 3, findIdsByNumber(number), orderId);
                            }
                        }
                        break;
                    case R.id.order_deleteId:
                        if (actionListener != null) {
                            actionListener.onOrderAction(number, 2, null, orderId);
                        }
                        break;
                    default:
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Created on first use by showPayDialog and reused afterwards, so its choice listener is
     * registered only once.
     */
    public LostGoodsDialog lostGoodsDialog;

    /**
     * Does nothing for an empty number. Each call loads the shared dialog with the current lost
     * orders before showing it, replacing what an earlier call set.
     */
    public final void showPayDialog(List<MyOrder> lostOrders, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (lostGoodsDialog == null) {

            lostGoodsDialog = new LostGoodsDialog(activity, R.style.my_dialog);
            lostGoodsDialog.setListener(new LostGoodsDialog.OnChoiceListener() {
                @Override
                public void onChoose(int type, String text) {
                    // Only choice type 1 is handled: the dialog's text is sent to
                    // HttpUtil.deleteOrderLoseGoods, and a success with b true asks the listener
                    // to refresh; other choice types are ignored.
                    switch (type) {
                        case 1:

                            HttpUtil.deleteOrderLoseGoods(activity, text, new HttpCallback() {
                                @Override
                                public void onSuccess(boolean b) {
                                    super.onSuccess(b);
                                    if (b && actionListener != null) {

                                        actionListener.onRefresh();
                                    }
                                }
                            });
                            break;
                    }
                }
            });
        }
        lostGoodsDialog.setGoods(lostOrders, number);
        lostGoodsDialog.show();
    }

    /**
     * Stores the given list by reference and asks the ListView to rebind; a null list shows as
     * empty through getCount.
     */
    public void setOrders(List<MyOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's view references so a recycled row skips findViewById; it is filled by
     * getView and initHolderViews and kept as the row's tag. Each setter returns its argument, and
     * a field stays null when the layout lacks the view.
     */
    public class ViewHolder {
        public TextView timeText;
        public TextView stateText;
        public TextView numberText;
        public TextView allPriceText;
        public TextView titleText;
        public TextView priceText;

        public TextView cancelText;
        public TextView payText;
        public TextView deleteText;
        public RoundImageView photoImage;
        public View headView;
        public View buttonGroup;
        public View rightParent;
        public View bookLayout;
        public View footView;
        public TextView contentText;
        public TextView tipText;
        public View footLine;
        public View middleLine;

        public View lostLayout;
        public View loseText;
        public View invoiceLookView;
        public View payTimeParent;
        public View topPayMoneyParent;
        public View vipPayLay;
        public View moneyDetailParent;
        public View discountParent;
        public View deductionParent;
        public TextView payTimeText;
        public TextView detailTotalText;
        public TextView deductionText;
        public TextView payMoneyText;
        public TextView allPriceTitleText;
        public TextView totalLabelText;
        public TextView vipPayMoneyText;

        public TextView getTimeText() {
            return timeText;
        }

        public TextView setTimeText(TextView timeText) {
            this.timeText = timeText;
            return timeText;
        }

        public TextView getNumberText() {
            return numberText;
        }

        public TextView setNumberText(TextView numberText) {
            this.numberText = numberText;
            return numberText;
        }

        public TextView getAllPriceText() {
            return allPriceText;
        }

        public TextView setAllPriceText(TextView allPriceText) {
            this.allPriceText = allPriceText;
            return allPriceText;
        }

        public TextView getPayTimeText() {
            return payTimeText;
        }

        public TextView setPayTimeText(TextView payTimeText) {
            this.payTimeText = payTimeText;
            return payTimeText;
        }

        public TextView getDetailTotalText() {
            return detailTotalText;
        }

        public TextView setDetailTotalText(TextView detailTotalText) {
            this.detailTotalText = detailTotalText;
            return detailTotalText;
        }

        public TextView getDeductionText() {
            return deductionText;
        }

        public TextView setDeductionText(TextView deductionText) {
            this.deductionText = deductionText;
            return deductionText;
        }

        public TextView getPayMoneyText() {
            return payMoneyText;
        }

        public TextView setPayMoneyText(TextView payMoneyText) {
            this.payMoneyText = payMoneyText;
            return payMoneyText;
        }

        public View setBookLayout(View bookLayout) {
            this.bookLayout = bookLayout;
            return bookLayout;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView setVipPayMoneyText(TextView vipPayMoneyText) {
            this.vipPayMoneyText = vipPayMoneyText;
            return vipPayMoneyText;
        }

        public TextView setTitleText(TextView titleText) {
            this.titleText = titleText;
            return titleText;
        }

        public View getDiscountParent() {
            return discountParent;
        }

        public View setDiscountParent(View discountParent) {
            this.discountParent = discountParent;
            return discountParent;
        }

        public View getDeductionParent() {
            return deductionParent;
        }

        public View setDeductionParent(View deductionParent) {
            this.deductionParent = deductionParent;
            return deductionParent;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView setPriceText(TextView priceText) {
            this.priceText = priceText;
            return priceText;
        }

        public View getFootLine() {
            return footLine;
        }

        public View setFootLine(View footLine) {
            this.footLine = footLine;
            return footLine;
        }

        public RoundImageView getPhotoImage() {
            return photoImage;
        }

        public TextView getContentText() {
            return contentText;
        }

        public TextView getStateText() {
            return stateText;
        }

        public TextView setContentText(TextView contentText) {
            this.contentText = contentText;
            return contentText;
        }

        public View getMiddleLine() {
            return middleLine;
        }

        public TextView setStateText(TextView stateText) {
            this.stateText = stateText;
            return stateText;
        }

        public RoundImageView setPhotoImage(RoundImageView photoImage) {
            this.photoImage = photoImage;
            return photoImage;
        }

        public View setMiddleLine(View middleLine) {
            this.middleLine = middleLine;
            return middleLine;
        }

        public View getButtonGroup() {
            return buttonGroup;
        }

        public View getHeadView() {
            return headView;
        }

        public View setButtonGroup(View buttonGroup) {
            this.buttonGroup = buttonGroup;
            return buttonGroup;
        }

        public View setHeadView(View headView) {
            this.headView = headView;
            return headView;
        }

        public TextView getCancelText() {
            return cancelText;
        }

        public View getFootView() {
            return footView;
        }

        public TextView setCancelText(TextView cancelText) {
            this.cancelText = cancelText;
            return cancelText;
        }

        public View setFootView(View footView) {
            this.footView = footView;
            return footView;
        }

        public TextView getPayText() {
            return payText;
        }

        public TextView setPayText(TextView payText) {
            this.payText = payText;
            return payText;
        }

        public TextView getDeleteText() {
            return deleteText;
        }

        public TextView setDeleteText(TextView deleteText) {
            this.deleteText = deleteText;
            return deleteText;
        }

        public View getInvoiceLookView() {
            return invoiceLookView;
        }

        public View setInvoiceLookView(View invoiceLookView) {
            this.invoiceLookView = invoiceLookView;
            return invoiceLookView;
        }

        public View getPayTimeParent() {
            return payTimeParent;
        }

        public View setPayTimeParent(View payTimeParent) {
            this.payTimeParent = payTimeParent;
            return payTimeParent;
        }

        public View getVipPayLay() {
            return vipPayLay;
        }

        public View setVipPayLay(View vipPayLay) {
            this.vipPayLay = vipPayLay;
            return vipPayLay;
        }

        public View getTopPayMoneyParent() {
            return topPayMoneyParent;
        }

        public View setTopPayMoneyParent(View topPayMoneyParent) {
            this.topPayMoneyParent = topPayMoneyParent;
            return topPayMoneyParent;
        }

        public View getMoneyDetailParent() {
            return moneyDetailParent;
        }

        public View setMoneyDetailParent(View moneyDetailParent) {
            this.moneyDetailParent = moneyDetailParent;
            return moneyDetailParent;
        }

        View getRightParent() {
            return rightParent;
        }

        public TextView getAllPriceTitleText() {
            return allPriceTitleText;
        }

        public TextView setAllPriceTitleText(TextView allPriceTitleText) {
            this.allPriceTitleText = allPriceTitleText;
            return allPriceTitleText;
        }

        public View setRightParent(View rightParent) {
            this.rightParent = rightParent;
            return rightParent;
        }


    }

    /**
     * Receives button actions from bindActionClicks: actionCode 1 from cancel, 2 from delete and 3
     * from pay. ids is null except on pay, where it holds the result of findIdsByNumber; id is
     * MyOrder.getId of the clicked row.
     */
    public interface OnOrderActionListener {
        void onOrderAction(String orderNumber, int actionCode, List<String> ids, String id);

        /**
         * Called after the lost-goods dialog's delete request reports success.
         */
        void onRefresh();
    }
}
