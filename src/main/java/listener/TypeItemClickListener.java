package listener;

import android.view.View;

/**
 * Item click of TypeView.
 */
public interface TypeItemClickListener {

    /**
     * view is the clicked item and position is its index.
     */
    void onItemClick(View view, int position);
}
