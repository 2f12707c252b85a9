package listener;

import android.view.View;

/**
 * Item click of TypeView, which calls onItemClick; onTypeClick is the same event under the name
 * one screen overrides.
 */
public interface TypeItemClickListener {

    default void onItemClick(View view, int position) {
        onTypeClick(view, position);
    }

    default void onTypeClick(View view, int position) {
    }
}
