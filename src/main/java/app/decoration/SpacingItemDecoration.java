package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves a gap of the given pixels between the rows of a vertical list. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The first item gets no gap, and neither does a view with no position (-1). Every other
        // row gets spacing above it.
        outRect.top = position > 0 ? spacing : 0;
    }
}
