/*
 * Item view contract: createView builds the view, bindItem fills it per position.
 */
package app.ui.render;

import android.content.Context;
import android.view.View;

public interface ItemRenderer<T> {
    View createView(Context ctx);

    void bindItem(Context ctx, int pos, T item);
}
