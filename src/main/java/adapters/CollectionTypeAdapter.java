/*
 * Supplies list rows inflated from collection_type_item, keeping each row's name and count
 * TextViews in a CollectionTypeViewHolder stored as the view's tag. setCollectionTypes replaces
 * the stored list and triggers a redraw.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.CollectionType;

public class CollectionTypeAdapter extends BaseAdapter {
    public Context context;
    public List<CollectionType> collectionTypes = new ArrayList<>();

    public CollectionTypeAdapter(Context context) {
        this.context = context;
    }

    public void setCollectionTypes(List<CollectionType> collectionTypes) {
        this.collectionTypes = collectionTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is fixed at five, independent of collectionTypes.
        return 5;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CollectionTypeViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; otherwise the holder created
        // for it earlier is read back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_type_item, null);
            viewHolder = new CollectionTypeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CollectionTypeViewHolder) convertView.getTag();
        }

        return convertView;
    }

    public class CollectionTypeViewHolder {
        public TextView nameView;
        public TextView countView;

        /**
         * Looks up the two TextViews once per inflated row.
         */
        public CollectionTypeViewHolder(View convertView) {
            nameView = convertView.findViewById(R.id.nameId);
            countView = convertView.findViewById(R.id.countId);
        }
    }
}
