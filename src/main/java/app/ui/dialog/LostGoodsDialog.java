/*
 * Shows a centred dialog that lists an order's goods, each row with an image, a title and a price,
 * and reports the user's yes or no choice for that order. Each constructor runs initView, which
 * sizes the window, styles the texts and wires three buttons. The two OK buttons send flag 1 and
 * the cancel button sends flag 0 to the optional listener, together with the orderId stored by
 * setGoods, and each button then dismisses the dialog. setGoods should therefore run before the
 * dialog can be tapped, or the listener receives a null order id.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.MyOrder;
import zenmemex.phonelawyer.customviews.MaxHeightListView;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.utils.MyUtil;

public class LostGoodsDialog extends Dialog {
    /**
     * Optional receiver of the button choice; every click handler checks it for null.
     */
    public OnChoiceListener listener;
    public Button okButton;
    public Button cancelButton;
    public Button bottomOkButton;
    public TextView contentView;
    public TextView titleView;
    public View twoButtonLayout;
    public MaxHeightListView listView;
    /**
     * Set only by setGoods and passed unchanged to every onChoose call.
     */
    public String orderId;

    public LostGoodsDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LostGoodsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public LostGoodsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        if (context == null)
            return;
        // The view setup depends on the context to scale sizes, so a null context leaves every
        // view field null, and setGoods then returns without doing anything.
        initView(context);
    }

    @SuppressLint("WrongViewCast")
    public void initView(Context context) {
        setContentView(R.layout.order_goods_lost_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = MyUtil.widthScaleToPx(context, 540);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);

        okButton = findViewById(R.id.sOK);
        cancelButton = findViewById(R.id.btn_cancel);
        bottomOkButton = findViewById(R.id.bOk);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);

        MyUtil.applyBoldStroke(titleView);
        MyUtil.applyBoldStroke(contentView);
        MyUtil.applyBoldStroke(bottomOkButton);
        MyUtil.applyBoldStroke(cancelButton);
        MyUtil.applyBoldStroke(okButton);

        titleView.setPadding(0, MyUtil.heightScaleToPx(context, 40), 0, 0);
        contentView.setPadding(MyUtil.widthScaleToPx(context, 54), MyUtil.heightScaleToPx(context, 32),
                MyUtil.widthScaleToPx(context, 54), MyUtil.heightScaleToPx(context, 33));
        // Only the layout params object is changed here, so the new height applies when the next
        // layout pass reads it.
        findViewById(R.id.twoBtnParentId).getLayoutParams().height = MyUtil.heightScaleToPx(context, 88);

        twoButtonLayout = findViewById(R.id.two);

        // The top OK button and the bottom OK button report the same flag, 1. Cancel reports 0,
        // and all three dismiss the dialog after notifying the listener.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoose(1, orderId);
                }
                dismiss();
            }
        });

        bottomOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoose(1, orderId);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoose(0, orderId);
                }
                dismiss();
            }
        });
        listView = findViewById(R.id.listviewId);

    }

    /**
     * Builds a new adapter on each call, so an earlier list is replaced and not merged. A null
     * list is accepted because the adapter's getCount treats null as zero rows.
     */
    public void setGoods(List<MyOrder> list, String orderId) {
        if (listView == null) {
            return;
        }

        GoodsAdapter adapter = new GoodsAdapter();
        adapter.setItems(list);

        listView.setAdapter(adapter);

        listView.adjustHeightToCount(2, listView.getDividerHeight());

        // The id is stored after the list is shown, and later clicks read this field.
        this.orderId = orderId;

    }

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public interface OnChoiceListener {
        void onChoose(int flag, String orderId);
    }

    /**
     * Keeps the caller's list by reference, so changes made to that list by the caller appear
     * after the next notifyDataSetChanged.
     */
    public class GoodsAdapter extends BaseAdapter {

        public List<MyOrder> items = new ArrayList<>();

        public void setItems(List<MyOrder> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never asked for a position.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable if the list is
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Uses the usual holder pattern. A fresh row inflates the item layout and caches its
            // child views in the tag, and a recycled row reuses the cached views without searching
            // for them again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.order_goods_lost_item, null);
                holder.setImage((RoundImageView) convertView.findViewById(R.id.main_adapter_imagId));
                holder.lostView = convertView.findViewById(R.id.lostId);
                holder.loseView = convertView.findViewById(R.id.lose_tvId);
                holder.setTitle((TextView) convertView.findViewById(R.id.main_adapter_titleviewId));
                holder.setPrice((TextView) convertView.findViewById(R.id.priceId));

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyOrder item = items.get(position);
            // A null entry returns the row as it is, so a recycled row keeps whatever it showed
            // before.
            if (item == null) {
                return convertView;
            }

            // The image loads only when the item has a URL and the layout provided an image view.
            // MyUtil.getImageOptions(7) supplies the load options.
            if (item.getImgUrl() != null && holder.getImage() != null) {
                ImageLoader.with(getContext())
                        .load(item.getImgUrl())
                        .apply(MyUtil.getImageOptions(7))
                        .into(holder.getImage());
            }
            MyUtil.setTextSafe(holder.getTitle(), item.getTitle());
            // The price is shown with the "有米" unit text appended, for example a price of 30 shows
            // as "30有米".
            MyUtil.setTextSafe(holder.getPrice(), item.getPrice() + "有米");

            return convertView;
        }

        /**
         * Caches the row's child views. Each setter stores the view and returns the same view.
         */
        public class ViewHolder {
            public TextView titleView;
            public TextView priceView;
            public View lostView;
            public View loseView;

            public RoundImageView getImage() {
                return imageView;
            }

            public RoundImageView setImage(RoundImageView imageView) {
                this.imageView = imageView;
                return imageView;
            }

            public RoundImageView imageView;

            public TextView getTitle() {
                return titleView;
            }

            public TextView setTitle(TextView titleView) {
                this.titleView = titleView;
                return titleView;
            }

            public TextView getPrice() {
                return priceView;
            }

            public TextView setPrice(TextView priceView) {
                this.priceView = priceView;
                return priceView;
            }
        }
    }

}
