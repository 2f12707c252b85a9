/*
 * Lists saved invoice headers by name and shows a delete icon only for locally stored ones. A
 * delete removes the header from the local database for AppConstants.currentUserId. Only on
 * success does it drop the header from the adapter's list, refresh and call the listener's
 * onSelect. Tapping a row calls onEdit, and setInvoiceHeads replaces the list and refreshes; the
 * listener is optional throughout.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.InvoiceHead;
import zenmemex.phonelawyer.utils.MyUtil;

public class InvoiceHeadAdapter extends BaseAdapter {

    public List<InvoiceHead> invoiceHeads;
    public OnInvoiceHeadListener listener;
    public Context context;

    public InvoiceHeadAdapter(Context context) {
        this.context = context;
    }

    public List<InvoiceHead> getInvoiceHeadList() {
        return invoiceHeads;
    }

    public void setInvoiceHeads(List<InvoiceHead> invoiceHeads) {
        this.invoiceHeads = invoiceHeads;
        notifyDataSetChanged();
    }

    public void setListener(OnInvoiceHeadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return invoiceHeads == null ? 0 : invoiceHeads.size();
    }

    @Override
    public Object getItem(int position) {
        return invoiceHeads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HeadHolder holder;
        if (convertView == null) {
            holder = new HeadHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.company_history_item, null);
            holder.setNameView((TextView) convertView.findViewById(R.id.nameId));
            holder.setDeleteButton((ImageView) convertView.findViewById(R.id.delete_imgeId));
            convertView.setTag(holder);
        } else {
            holder = (HeadHolder) convertView.getTag();
        }

        // With a null or empty list the row is returned without binding or listeners.
        if (invoiceHeads == null || invoiceHeads.size() == 0) return convertView;

        final InvoiceHead head = invoiceHeads.get(position);
        if (head == null) return convertView;

        //名称
        MyUtil.setTextSafe(holder.getNameView(), head.getName());

        // 只有本地保存的才有删除功能
        MyUtil.setVisibilityIfChanged(holder.getDeleteButton(), head.isLocal() ? View.VISIBLE : View.GONE);
        // Both click listeners are replaced on every bind so they capture the header currently
        // shown in a recycled row.
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The list changes only when the database delete reports success. remove(head)
                // drops the first element equal to head, and onSelect then receives the deleted
                // header's name and tax id.
                boolean success = LocalDbHelper.deleteInvoiceHead(head, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId);
                if (success && invoiceHeads != null && invoiceHeads.size() > 0) {
                    invoiceHeads.remove(head);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelect(head.getName(), head.getTaxId());
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the name as currently shown in the row's text view, together with the
                    // header's tax id.
                    listener.onEdit(holder.getNameView().getText().toString(), head.getTaxId());
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;
    }

    /**
     * Inner holder kept as the row's tag; each setter stores the view and returns it.
     */
    public class HeadHolder {
        public TextView nameView;
        public ImageView deleteButton;

        public TextView getNameView() {
            return nameView;
        }

        public TextView setNameView(TextView nameView) {
            this.nameView = nameView;
            return nameView;
        }

        public ImageView getDeleteButton() {
            return deleteButton;
        }

        public ImageView setDeleteButton(ImageView deleteButton) {
            this.deleteButton = deleteButton;
            return deleteButton;
        }
    }

    /**
     * Both callbacks receive a title and a tax id; neither fires while no listener is set.
     */
    public interface OnInvoiceHeadListener {
        void onSelect(String title, String taxId);
        void onEdit(String title, String taxId);
    }
}
