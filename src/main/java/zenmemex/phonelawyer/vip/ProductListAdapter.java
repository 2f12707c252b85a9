/*
 * Backs a list of VIP price options in which a tap leaves only the tapped product flagged as
 * selected. setProducts swaps in the list and redraws. getView paints each row's background from
 * the entity's selection flag and installs a click handler. That handler notifies the listener,
 * clears every flag through clearSelection and marks the tapped entity. getSelectedProduct then
 * reads the flagged entity back.
 */
package zenmemex.phonelawyer.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.entity.ProductEntity;

public class ProductListAdapter extends BaseAdapter {

    /**
     * Held by reference, so the selection flags set here live on the caller's entities; getCount,
     * clearSelection, getSelectedProduct and getView treat null as an empty list.
     */
    public List<ProductEntity> products;
    public Context context;
    public OnProductSelectedListener listener;

    public ProductListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Resets every entity's flag without redrawing; the caller must call notifyDataSetChanged
     * afterwards, as the click handler does.
     */
    public final void clearSelection() {
        if (null == products || products.size() == 0) return;
        for (ProductEntity ent : products) {
            if (ent.isSelect()) ent.setSelect(false);
        }
    }

    /**
     * Returns the first flagged entity in list order, or null when the list is null or empty or
     * when nothing is flagged.
     */
    public ProductEntity getSelectedProduct() {
        if (null == products || products.size() == 0) return null;
        for (ProductEntity ent : products) {
            if (ent.isSelect()) {
                return ent;
            }
        }
        return null;
    }

    public void setProducts(List<ProductEntity> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public void setListener(OnProductSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return null == products ? 0 : products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            // The holder is stored as the view's tag so that recycled views skip the findViewById
            // lookups.
            view = LayoutInflater.from(context).inflate(R.layout.vip_price_item, null);
            holder.setPriceView((TextView) view.findViewById(R.id.priceId));
            holder.setUnitView((TextView) view.findViewById(R.id.unit));
            holder.setParentView(view.findViewById(R.id.parent));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (null == products || products.size() == 0) {
            return view;
        }
        final ProductEntity ent = products.get(i);
        if (null == ent) {
            return view;
        }
        // The background is set on every bind, because a recycled view still carries the previous
        // row's background.
        if (ent.isSelect()) {
            view.setBackgroundResource(R.drawable.vip_price_state_checked); // 价格背景
        } else {
            view.setBackgroundResource(R.drawable.vip_price_state_unchecked); // 价格背景
        }
        MyUtil.setTextSafe(holder.getPriceView(), ent.getPriceNozero());
        // The unit gets a slash prefix; for example, a unit of "month" shows as "/month".
        MyUtil.setTextSafe(holder.getUnitView(), "/" + ent.getFinalUnit());
        // A new handler is bound on each call because a recycled view must point at its current
        // entity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected does nothing, so the listener never
                // fires twice for the same choice.
                if (ent.isSelect()) return;
                // The listener runs before the flags change, so a call to getSelectedProduct
                // inside it still returns the previous choice.
                if (null != listener) listener.onProductSelected(ent);
                clearSelection();
                ent.setSelect(true);
                // Redraws so that the old row loses the checked background and the new row gains
                // it.
                notifyDataSetChanged();
            }
        });
        return view;
    }


    public interface OnProductSelectedListener {
        public void onProductSelected(ProductEntity ent);
    }

    public class ViewHolder {
        public TextView priceView;
        public TextView unitView;
        public View parentView;

        public TextView getPriceView() {
            return priceView;
        }

        public void setPriceView(TextView priceView) {
            this.priceView = priceView;
        }

        public TextView getUnitView() {
            return unitView;
        }

        public void setUnitView(TextView unitView) {
            this.unitView = unitView;
        }

        public View getParentView() {
            return parentView;
        }

        public void setParentView(View parentView) {
            this.parentView = parentView;
        }
    }
}
