/*
 * Backs a list of account records (Order objects) with two row layouts: recharge rows when type is
 * MODE_RECHARGE, and consumption rows for any other type. getView inflates a row and builds its
 * ViewHolder once, fixing its layout from editable and showInvoice, then binds each Order on every
 * call: a date header from bindHeadTime, time and id text, cover images, and amounts. In editable
 * mode each row has a checkbox, and taps go through checkCurrent, which keeps selectedOrders in
 * step and posts empty messages to the caller's Handler. iOS-paid orders, and every order while
 * selectionBlocked is true, open a tips dialog instead of being selected. updateOrders swaps in
 * the data and can reset the selection; setShowInvoice must come before rows are inflated to
 * change their layout.
 */
package zenmemex.phonelawyer.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.IosPayTipsDialog;
import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 账户相关adapter
 */
public class AccountRecodeAdapter extends BaseAdapter {

    /**
     * Used in getView to pin the invoice price block to the bottom of its RelativeLayout parent
     * when showInvoice is on.
     */
    public static final int RULE_BOTTOM = RelativeLayout.ALIGN_PARENT_BOTTOM;//规则  ALIGN_PARENT_BOTTOM 在父控件底部
    public static final int MODE_RECHARGE = 1;//钱包列表充值信息mode
    public static final int MODE_CONSUME = 2;//钱包列表消费信息mode

    private Context context;
    /**
     * Only MODE_RECHARGE is tested, so MODE_CONSUME and any other value get the consumption layout
     * and binding.
     */
    private int type;
    /**
     * Receives the empty messages 314, 315 and 316 from checkCurrent. The two-argument constructor
     * leaves it null, but that constructor also leaves editable false, and checkbox listeners are
     * only attached when editable is true.
     */
    private Handler handler;
    private final String logTag = "-- adapter--";
    /**
     * Read when a row view is first inflated and again on each bind of a recharge row.
     */
    private boolean showInvoice;
    private boolean editable; //是否可编辑
    private boolean isVip;//是否是vip
    /**
     * Starts true, and while it stays true every tap on any row opens the tips dialog and every
     * recharge checkbox gets the tip icon as its background.
     */
    private boolean selectionBlocked = true;//为true时点击只弹出提示，不可勾选
    private List<Order> orders = new ArrayList<>();
    /**
     * Membership is tested with contains and remove, so Order equality decides what counts as a
     * duplicate or a match.
     */
    private List<Order> selectedOrders = new ArrayList<>();
    /**
     * Rebuilt from orders on each getRealList call and holds only the orders that are not
     * iOS-paid.
     */
    private List<Order> realList = new ArrayList<>();//不包含ios充值的记录
    /**
     * Created lazily on the first tap that needs it, then reused for every later tap.
     */
    private IosPayTipsDialog iosPayTipsDialog;

    /**
     * Leaves editable and isVip false and handler null, which gives read-only rows with no
     * checkbox listeners.
     */
    public AccountRecodeAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * editable sets editable mode: checkboxes, bottom price and selection.
     */
    public AccountRecodeAdapter(Context context, int type, boolean editable, Handler handler) {
        this.context = context;
        this.type = type;
        this.editable = editable;
        this.handler = handler;
    }

    public AccountRecodeAdapter(Context context, int type, boolean editable, boolean isVip, Handler handler) {
        // Chains to the four-argument constructor; isVip then swaps every recharge cover for the
        // VIP icon.
        this(context, type, editable, handler);
        this.isVip = isVip;
    }

    private void openIosPayDialog(boolean isIosPay) {
        // isIosPay only chooses the wording through setPayTips; the same dialog instance is shown
        // either way.
        if (iosPayTipsDialog == null) {
            iosPayTipsDialog = new IosPayTipsDialog(context);
        }
        iosPayTipsDialog.setPayTips(isIosPay);
        iosPayTipsDialog.show();
    }

    private void checkCurrent(Order curOrder, boolean checkState) {
        // Adds or removes the order, then compares the selection size with the count of non-iOS
        // orders. Example: 3 orders, 1 iOS-paid, so getRealList has 2. Checking the second
        // selectable row makes the selection size 2 and sends 314; unchecking one drops it to 1
        // and sends 315. 316 is sent after both branches.
        KJLoger.log(logTag, "isChecked= " + checkState);
        if (checkState) {//选中
            if (!selectedOrders.contains(curOrder)) {
                selectedOrders.add(curOrder);
            }
            // In the checked branch the selection is never empty after the add, so 314 depends
            // only on the size matching the non-iOS count.
            if (selectedOrders.size() > 0 && selectedOrders.size() == getRealList().size()) {
                handler.sendEmptyMessage(314);
            }
        } else {//未选中
            if (selectedOrders.contains(curOrder)) {
                selectedOrders.remove(curOrder);
                KJLoger.log(logTag, "contains and remove");
            }
            // Sends 315 whenever the sizes differ after an uncheck, even if the order was not in
            // the selection.
            if (selectedOrders.size() != getRealList().size()) {
                KJLoger.log(logTag, "selectList.size() != getRealList().size()");
                handler.sendEmptyMessage(315);
            }
        }
        handler.sendEmptyMessage(316);
        // Re-binding redraws every checkbox from selectedOrders, so the list and the visible boxes
        // agree.
        this.notifyDataSetChanged();
    }

    public void checkAll(boolean isChecked) {
        // Same as setSelectAll.
        setSelectAll(isChecked);
    }

    /**
     * 全选和取消全选
     */
    public void setSelectAll(boolean isChecked) {
        // Selecting adds only orders that are not iOS-paid and not already present, so a full
        // selection equals getRealList. Unlike checkCurrent, it sends no handler messages, so the
        // caller must update any select-all or total display itself.
        KJLoger.log(logTag, "checkCurrent  isChecked=" + isChecked);
        if (isChecked) {
            for (int i = 0; i < orders.size(); i++) {
                Order bean = orders.get(i);
                if (!selectedOrders.contains(bean) && !bean.isIOSPay()) {
                    selectedOrders.add(bean);
                }
            }
        } else {
            KJLoger.log(logTag, "取消全选");
            selectedOrders.clear();
        }
        this.notifyDataSetChanged();
    }

    public void clearSelection() {
        // Empties the selection without notifyDataSetChanged, so visible checkboxes keep their
        // state until the next redraw.
        if (selectedOrders == null)
            return;
        selectedOrders.clear();
    }

    @Override
    public int getCount() {
        // Null-safe, although updateOrders ignores null and the field starts as an empty list.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Layout decisions made only in the convertView == null branch stay with the recycled
        // view. A row inflated before editable or showInvoice changed keeps its old layout.
        ViewHolder holder = null;
        if (convertView == null) {
            if (type == MODE_RECHARGE) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.account_recod_item, null);
            } else {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.account_consume_recod_item, null);
            }
            holder = new ViewHolder(convertView, editable, showInvoice);
            if (editable) {//可编辑
                MyUtil.setVisibilityIfChanged(holder.getBottomPriceParent(holder), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.getCheckBox(holder), View.VISIBLE);

                final ViewHolder finalHolder = holder;
                // Posted so it runs after layout, when heights are known; centers the checkbox
                // against the face image. Example: image 120px and checkbox 40px give topMargin 60
                // - 20 = 40.
                holder.getCheckBox(holder).post(new Runnable() {
                    @Override
                    public void run() {
                        //fix checkbox位置
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                finalHolder.getCheckBox(finalHolder).getLayoutParams();
                        int h1 = finalHolder.getFaceImage(finalHolder).getHeight();
                        int h2 = finalHolder.getCheckBox(finalHolder).getHeight();
                        params.topMargin = h1 / 2 - h2 / 2;
                    }
                });
            } else {//隐藏checkbox
                MyUtil.setVisibilityIfChanged(holder.getCheckBox(holder), View.GONE);
            }

            // Shows the invoice price and has-invoice views and hides the center line, time and
            // bottom views. It puts fixed text into recordNumber and chargeTitle, which binding
            // later overwrites for recharge rows.
            if (showInvoice) {//显示发票信息
                MyUtil.setVisibilityIfChanged(holder.getVoicePriceParent(holder), View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.getHasInvoice(holder), View.VISIBLE);

                MyUtil.setVisibilityIfChanged(holder.getCenterLine(holder), View.GONE);
                MyUtil.setVisibilityIfChanged(holder.getTimeText(holder), View.GONE);
                MyUtil.setVisibilityIfChanged(convertView.findViewById(R.id.bottom), View.GONE);
                MyUtil.setTextSafe(holder.getRecordNumber(holder), "2019-08-06 16:20:00");
                MyUtil.setTextSafe(holder.getChargeTitle(holder), "充值");
                // The cast requires voicePriceParent to sit in a RelativeLayout. The block is
                // moved from top alignment to bottom alignment.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getVoicePriceParent(holder).getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RULE_BOTTOM);
                }
            }

            // A read-only row that is not in invoice mode, such as a wallet list row, still shows
            // the price block.
            if (!editable && !showInvoice) {
                MyUtil.setVisibilityIfChanged(holder.getVoicePriceParent(holder), View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no data the inflated row is returned unbound.
        if (orders == null || orders.size() == 0)
            return convertView;
        final Order bean = orders.get(position);
        KJLoger.log(logTag, "bean = " + bean.toString());

        final ViewHolder finalHolder = holder;
        // The box is synced from selectedOrders while the listener from the row's previous Order
        // is still attached. That listener ignores the change because it only reacts when the box
        // is pressed.
        if (editable && holder.getCheckBox(holder) != null) {
            if (selectedOrders.contains(bean)) {
                if (!holder.getCheckBox(holder).isChecked()) {
                    holder.getCheckBox(holder).setChecked(true);
                }
            } else {
                if (holder.getCheckBox(holder).isChecked()) {
                    holder.getCheckBox(holder).setChecked(false);
                }
            }

            // Replaced on every bind so that the closure refers to the Order currently shown in
            // this recycled row.
            holder.getCheckBox(holder).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    // Filters out programmatic setChecked calls, so only touches, or the row click
                    // below that sets pressed first, reach checkCurrent.
                    if (!arg0.isPressed()) {
                        return;
                    }
                    // iOS-paid orders can never be selected. While selectionBlocked is true, no row can
                    // be selected and each tap only shows the tip dialog, with iOS or non-iOS
                    // wording.
                    if (bean.isIOSPay() || selectionBlocked) {//如果不可选
                        openIosPayDialog(bean.isIOSPay());
                    } else {
                        checkCurrent(bean, isChecked);
                    }
                }
            });
            // Tapping anywhere on the row toggles the box. setPressed(true) comes first so the
            // checkbox listener's isPressed test passes and hands the change to checkCurrent.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bean.isIOSPay() || selectionBlocked) {//如果不可选
                        openIosPayDialog(bean.isIOSPay());
                    } else {
                        finalHolder.getCheckBox(finalHolder).setPressed(true);
                        finalHolder.getCheckBox(finalHolder).setChecked(
                                !finalHolder.getCheckBox(finalHolder).isChecked());
                    }
                }
            });
        }

        // Decides header and separator visibility from the neighbouring rows' head times.
        bindHeadTime(bean, holder.getDateTime(holder), holder.getLine(holder), position);
        //时间和流水号
        MyUtil.setTextSafe(holder.getTimeText(holder), "时间：" + MyUtil.formatDateTimeFull(bean.getPayTime()));
        MyUtil.setTextSafe(holder.getRecordNumber(holder), "流水号：" + bean.getId());

        // Holds either a drawable resource id or an image URL, and is passed unchanged to
        // ImageLoader.load2.
        Object faceCover = R.mipmap.recode_youmi_icon;//默认封面
        if (type == MODE_RECHARGE) {//充值记录
            CharSequence chargeTitle = bean.getTypeStr();
            if (editable) {
                // Editable recharge titles show the type text, four non-breaking spaces, then "+"
                // and the amount in orange, followed by the unit.
                chargeTitle = Html.fromHtml(bean.getTypeStr()
                        + "&nbsp;&nbsp;&nbsp;&nbsp;"
                        + "<font color='#ff6012';font-weight:'bold'>"
                        + "+" + bean.getRecharge() + "</font>" + bean.getUnit());
            }
            if (holder.getChargeTitle(holder) != null) {
                holder.getChargeTitle(holder).setText(chargeTitle);
            }

            // Precedence for the cover: default icon first, then types 4 and 5 get their own icon,
            // and isVip overrides both.
            if (bean.getType() == 4 || bean.getType() == 5) {//米券
                faceCover = R.mipmap.recode_miquan_icon;
            }
            //VIP使用VIP图标
            if (isVip) {
                faceCover = R.mipmap.recode_vip_icon;
            }
            ImageLoader.load2(context, faceCover, holder.getFaceImage(holder), 7);
            // The serial number is hidden for types 4 and 5 and shown for every other type.
            MyUtil.setVisibilityIfChanged(holder.getRecordNumber(holder), (bean.getType() == 4 || bean.getType() == 5) ? View.GONE : View.VISIBLE);

            if (editable) {
                // The background tells the user whether tapping will select the row or only open
                // the tips dialog.
                if (!bean.isIOSPay() && !selectionBlocked) {//可勾选
                    holder.getCheckBox(holder).setBackgroundResource(R.drawable.cart_checkbox_shape);
                } else {
                    holder.getCheckBox(holder).setBackgroundResource(R.mipmap.inv_ico_tip);
                }
            }

            // The wallet amount is prefixed with "+", while the unit and color come from the type.
            // Example: type 5 with recharge 30 shows "+30", the unit "米券" and color f5a6.
            if (!editable) {//如果是钱包列表
                MyUtil.setTextSafe(holder.getInvoicePrice(holder), "+" + bean.getRecharge());//钱包列表不添加单位
                if (bean.getType() == 4 || bean.getType() == 5) {//设置颜色和有米币
                    holder.getUnitText(holder).setText("米券");
                    MyUtil.setTextColorRes(context, holder.getInvoicePrice(holder), R.color.f5a6);
                } else {//充值币
                    holder.getUnitText(holder).setText("有米");
                    MyUtil.setTextColorRes(context, holder.getInvoicePrice(holder), R.color.ff6012);
                }
            } else {//充值列表
                // In editable rows invoicePrice points at bottom_price, as set in ViewHolder, and
                // shows the amount without "+".
                MyUtil.setTextSafe(holder.getInvoicePrice(holder), bean.getRecharge());
            }

            // Runs after the branches above and overrides them: plain amount, orange "元" unit, and
            // the creation date in place of the serial number.
            if (showInvoice) {//显示发票信息
                MyUtil.setTextSafe(holder.getInvoicePrice(holder), bean.getRecharge());
                MyUtil.setTextColorRes(context, holder.getUnitText(holder), R.color.ff6012);
                holder.getUnitText(holder).setText("元");//钱
                MyUtil.setTextSafe(holder.getRecordNumber(holder),
                        MyUtil.formatDateTimeFull(bean.getCreateDate()));
            }

        } else {//消费记录
            // Types 8 and 9 use fixed covers; every other type loads the order's image URL.
            if (bean.getType() == 8) {//1.文章固定
                faceCover = R.mipmap.ic_cover_article;
            } else if (bean.getType() == 9) {//2.范本固定
                faceCover = R.mipmap.ic_cover_fanben;
            } else {//3.书籍或者多本集合
                faceCover = bean.getImgUrl();
            }

            // Casts context to Activity, so consumption rows require an Activity context,
            // otherwise a ClassCastException is thrown.
            MyUtil.setViewHeightByRatio((Activity) context, holder.getFaceImage(holder),
                    150, 0f);
            // resCount above 1 turns on the stacked three-cover look.
            bindCoverImages(bean.getResCount(),
                    faceCover,
                    holder.getFaceImage(holder),
                    holder.getCenterCover(holder),
                    holder.getBottomCover(holder),
                    holder.getBookParent(holder));

            // Shows the coupon deduction, the 米券 deduction and the paid amount, each with its unit
            // text.
            MyUtil.setTextSafe(holder.getDiscountText(holder), "-" + bean.getCoupon() + "有米");
            MyUtil.setTextSafe(holder.getCouponText(holder), "-" + bean.getMiQuan() + "米券");
            MyUtil.setTextSafe(holder.getYmText(holder), bean.getPaid() + "有米");//有米币支付数目
            bindGoodsTitles(bean, holder);//标题
        }
        return convertView;
    }

    /**
     * 根据类型判断是否是混合类型
     */
    private boolean isMixedType(List<Goods> goodsList) {
        // Null or empty gives false. Otherwise each type is compared to the first one. Example:
        // types [8, 8, 9] give true, and [9, 9] gives false.
        if (MyUtil.isEmptyValue(goodsList)) {
            return false;
        }
        int type = goodsList.get(0).getType();
        for (Goods goods : goodsList) {
            if (type != (goods.getType())) {
                return true;//是混合
            }
        }
        return false;
    }

    public List<Order> getSelectedOrders() {
        // Returns the internal list itself, so changes made by the caller alter the adapter's
        // selection directly.
        return selectedOrders;
    }

    private List<Order> getRealList() {
        // Recreated if null, then cleared and refilled on each call, so the result always reflects
        // the current orders.
        if (realList == null) {
            realList = new ArrayList<>();
        }
        realList.clear();//过滤掉ios充值
        for (Order o : orders) {
            if (!o.isIOSPay()) {
                realList.add(o);
            }
        }
        return realList;
    }

    private void bindHeadTime(Order bean, TextView dateTime, View line, int position) {
        // A null head time returns early and leaves the recycled row's header and line visibility
        // as they were.
        String curHeadTime = bean.getHeadTime();
        if (curHeadTime == null) {
            return;
        }

        // Out-of-range neighbours become "", which never equals the non-null current value.
        // Example: head times [A, A, B] show the header on rows 0 and 2. The line is visible on
        // row 0 because the next row is also A, hidden on row 1 because the next row is B, and
        // visible on row 2 because it is the last row.
        String preHeadTime = (position > 0) ? orders.get(position - 1).getHeadTime() : "";
        int nextPosition = position + 1;
        String nextHeadTime = (nextPosition <= orders.size() - 1) ? orders.get(nextPosition).getHeadTime() : "";

        if (curHeadTime.equals(preHeadTime)) {
            MyUtil.setVisibilityIfChanged(dateTime, View.GONE);
        } else {
            MyUtil.setVisibilityIfChanged(dateTime, View.VISIBLE);
        }

        if (curHeadTime.equals(nextHeadTime)) {
            MyUtil.setVisibilityIfChanged(line, View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(line, View.GONE);
        }

        // Applied after the comparison, so the first row shows its header regardless of its
        // neighbours.
        if (position == 0) {//第一个总是显示日期
            MyUtil.setVisibilityIfChanged(dateTime, View.VISIBLE);
        }

        // The last row always shows its line, overriding the comparison result.
        if (nextPosition == orders.size()) {//最后一个显示底部的线
            MyUtil.setVisibilityIfChanged(line, View.VISIBLE);
        }

        MyUtil.setTextSafe(dateTime, curHeadTime);
    }

    /**
     * 是否都是苹果充值
     */
    public boolean isAllIosPay() {
        // An empty or null list gives false, so "all iOS" needs at least one order.
        if (MyUtil.isEmptyValue(orders)) {
            return false;
        }
        for (Order bean : orders) {//如果是苹果支付不能勾选
            if (!bean.isIOSPay()) {
                return false;
            }
        }
        return true;
    }

    public void updateOrders(List<Order> orders, boolean clearSelectedMode) {
        // Null is ignored and the old data kept. Otherwise the caller's list object itself becomes
        // the data, with no copy made.
        if (orders == null) {
            return;
        }
        this.orders = orders;
        // Without clearSelectedMode the selection is kept, even for orders that are no longer in
        // the new list.
        if (clearSelectedMode) {
            this.selectedOrders.clear();//清楚选择状态
        }
        notifyDataSetChanged();
        if (!clearSelectedMode) {
            return;
        }
        //延迟500ms再刷新一次
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 500);
    }

    public void setShowInvoice(boolean showInvoice) {
        // Does not refresh the list; the value applies to rows inflated and bound afterwards.
        this.showInvoice = showInvoice;
    }

    /**
     * 标题和资源数目的展示
     */
    private void bindGoodsTitles(Order bean, ViewHolder holder) {
        // More than one goods item shows a count with a unit and the titles joined by "、".
        // Example: three items all of type 8 titled A, B and C give "共计：3篇论文" and "A、B、C". Mixed
        // types use "个资源", and other single types keep "本图书". With one item its title is shown;
        // with none or a null list the title text is null.
        List<Goods> goodsList = bean.getGoodsList();
        if (goodsList != null && goodsList.size() > 1) {//资源的集合
            MyUtil.setVisibilityIfChanged(holder.getResCount(holder), View.VISIBLE);

            int type = goodsList.get(0).getType();
            String unit = "本图书";
            if (isMixedType(goodsList)) {
                unit = "个资源";//多资源的类型
            } else if (type == 8) {
                unit = "篇论文";
            } else if (type == 9) {
                unit = "篇范本";
            }
            MyUtil.setTextSafe(holder.getResCount(holder), "共计：" + goodsList.size() + unit);
            String title = "";
            for (int i = 0; i < goodsList.size(); i++) {
                Goods goods = goodsList.get(i);
                if (i == 0) {
                    title = title + goods.getTitleCn();
                } else {
                    title = title + "、" + goods.getTitleCn();
                }
            }
            MyUtil.setTextSafe(holder.getChargeTitle(holder), title);//多个资源
        } else {
            MyUtil.setVisibilityIfChanged(holder.getResCount(holder), View.GONE);
            String title = goodsList == null ? null : (goodsList.size() == 1 ? goodsList.get(0).getTitleCn() : null);
            MyUtil.setTextSafe(holder.getChargeTitle(holder), title);//单个资源
        }
    }

    /**
     * 展示封面
     */
    private void bindCoverImages(int resCount, Object faceCover, ImageView faceImage, ImageView centerCover,
                                 ImageView bottomCover, View bookParent) {

        // The same cover is loaded into the main image and, for resCount above 1, into both
        // stacked images. The cast requires bookParent to sit in a RelativeLayout, and its top
        // margin becomes 6dp for stacks and 0 otherwise.
        ImageLoader.load2(context, faceCover, faceImage, 7);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bookParent.getLayoutParams();

        if (resCount > 1) {//如果是多本
            ImageLoader.load2(context, faceCover, centerCover, 7);
            ImageLoader.load2(context, faceCover, bottomCover, 7);
            MyUtil.setVisibilityIfChanged(centerCover, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(bottomCover, View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(centerCover, View.GONE);
            MyUtil.setVisibilityIfChanged(bottomCover, View.GONE);
        }

        if (layoutParams != null) {
            layoutParams.topMargin = DensityUtils.dip2px(context, (resCount > 1) ? 6f : 0f);
        }
    }

    /**
     * Looks up every view once per inflated row. An id that is absent from the inflated layout
     * gives null from findViewById, which is why some bind steps check for null.
     */
    public class ViewHolder {
        private ImageView faceImage;
        private View bookParent;
        private ImageView bottomCover;
        private ImageView centerCover;
        private TextView dateTime;
        private TextView timeText;
        private TextView recordNumber;
        private TextView couponText;
        private TextView ymText;
        private TextView chargeTitle;
        private TextView resCount;
        private TextView discountText;
        private CheckBox checkBox;
        private TextView invoicePrice;
        private View voicePriceParent;
        private View hasInvoice;
        private View centerLine;
        private TextView unitText;
        private View bottomPriceParent;
        private View line;//日期底部的线

        public ViewHolder(View convertView, boolean editable, boolean showInvoice) {
            faceImage = (ImageView) convertView.findViewById(R.id.faceImg);
            bookParent = convertView.findViewById(R.id.book_parentId);
            bottomCover = (ImageView) convertView.findViewById(R.id.book_list_bookimage_bottomId);
            centerCover = (ImageView) convertView.findViewById(R.id.book_list_bookimage_centerId);
            dateTime = (TextView) convertView.findViewById(R.id.date_time);
            timeText = (TextView) convertView.findViewById(R.id.timeId);
            recordNumber = (TextView) convertView.findViewById(R.id.record_number);
            couponText = (TextView) convertView.findViewById(R.id.miquan_tv);
            ymText = (TextView) convertView.findViewById(R.id.youmi_tv);
            chargeTitle = (TextView) convertView.findViewById(R.id.charge_title);
            resCount = (TextView) convertView.findViewById(R.id.res_count_id);
            discountText = (TextView) convertView.findViewById(R.id.discount_id);
            checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxId);
            invoicePrice = (TextView) convertView.findViewById(R.id.invoice_price);
            voicePriceParent = convertView.findViewById(R.id.voice_price_parent);
            // In editable mode invoicePrice is redirected to the bottom price view, so amount
            // binding writes there instead.
            if (editable) {
                invoicePrice = (TextView) convertView.findViewById(R.id.bottom_price);
            }
            bottomPriceParent = convertView.findViewById(R.id.bottom_price_parent);
            hasInvoice = convertView.findViewById(R.id.has_invoice);
            centerLine = convertView.findViewById(R.id.center_line);
            unitText = (TextView) convertView.findViewById(R.id.unit);
            line = convertView.findViewById(R.id.line);
        }

        public View getBottomPriceParent(ViewHolder holder) {
            // Each getter reads the field of the holder passed in rather than this, and every call
            // site in the adapter passes the same holder it calls on.
            return holder.bottomPriceParent;
        }

        public CheckBox getCheckBox(ViewHolder holder) {
            return holder.checkBox;
        }

        public TextView getDateTime(ViewHolder holder) {
            return holder.dateTime;
        }

        public View getLine(ViewHolder holder) {
            return holder.line;
        }

        public TextView getInvoicePrice(ViewHolder holder) {
            return holder.invoicePrice;
        }

        public TextView getUnitText(ViewHolder holder) {
            return holder.unitText;
        }

        public ImageView getCenterCover(ViewHolder holder) {
            return holder.centerCover;
        }

        public ImageView getBottomCover(ViewHolder holder) {
            return holder.bottomCover;
        }

        public View getBookParent(ViewHolder holder) {
            return holder.bookParent;
        }

        public TextView getDiscountText(ViewHolder holder) {
            return holder.discountText;
        }

        public ImageView getFaceImage(ViewHolder holder) {
            return holder.faceImage;
        }

        public TextView getCouponText(ViewHolder holder) {
            return holder.couponText;
        }

        public TextView getYmText(ViewHolder holder) {
            return holder.ymText;
        }

        public TextView getResCount(ViewHolder holder) {
            return holder.resCount;
        }

        public View getVoicePriceParent(ViewHolder holder) {
            return holder.voicePriceParent;
        }

        public View getHasInvoice(ViewHolder holder) {
            return holder.hasInvoice;
        }

        public View getCenterLine(ViewHolder holder) {
            return holder.centerLine;
        }

        public TextView getTimeText(ViewHolder holder) {
            return holder.timeText;
        }

        public TextView getRecordNumber(ViewHolder holder) {
            return holder.recordNumber;
        }

        public TextView getChargeTitle(ViewHolder holder) {
            return holder.chargeTitle;
        }
    }
}
