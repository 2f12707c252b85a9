/*
 * Adds a solid strip of a fixed pixel size after list items and paints it in the builder's colour.
 * getItemOffsets reserves the strip on the right for a horizontal LinearLayoutManager and at the
 * bottom otherwise. onDraw fills that same area for each attached child. Both ask hasDivider, so
 * an item gets space exactly when it gets paint.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider of a given size and colour between the items of a RecyclerView (horizontal or
 * vertical, after the layout manager), optionally after the last item too. Made by DividerBuilder.
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private final int size;
    private final Paint paint = new Paint();
    private final boolean showLastDivider;

    private ListDivider(DividerBuilder builder) {
        size = builder.size;
        paint.setColor(builder.color);
        showLastDivider = builder.showLastDivider;
    }

    /**
     * Only a LinearLayoutManager (or subclass) set to HORIZONTAL counts; any other manager, or
     * none, is treated as vertical.
     */
    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private boolean hasDivider(RecyclerView parent, View view) {
        // NO_POSITION, for example a view being removed, gets no divider.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // Without showLastDivider the final position is skipped: with 5 items, positions 0 to 3
        // get one and 4 does not. With no adapter the count is 0, so only showLastDivider can give
        // a bound view a divider.
        return position != RecyclerView.NO_POSITION && (showLastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(parent, view)) {
            return;
        }
        if (isHorizontal(parent)) {
            outRect.right = size;
        } else {
            outRect.bottom = size;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            if (horizontal) {
                // The rectangle starts at the child's right edge and spans its height, filling the
                // offset reserved on the right.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            } else {
                // Below the child across its width, matching the bottom offset.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }

    public static class DividerBuilder {
        private final Context context;
        /**
         * Defaults until overridden: a 1 px strip in 0xffeeeeee, drawn after the last item too.
         */
        private int size = 1;
        private int color = 0xffeeeeee;
        private boolean showLastDivider = true;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        public DividerBuilder sizeRes(int dimenRes) {
            // Converts the dimension resource to whole pixels once; the built divider keeps that
            // pixel value.
            size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public DividerBuilder colorRes(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public DividerBuilder showLastDivider(boolean show) {
            showLastDivider = show;
            return this;
        }

        public ListDivider build() {
            return new ListDivider(this);
        }
    }
}
