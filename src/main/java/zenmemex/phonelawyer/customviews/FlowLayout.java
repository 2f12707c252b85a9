/*
 * Arranges tag views left to right and wraps them onto new rows when the next one would pass the
 * inner width. It also builds those tags from TypeItem lists. Each add method inflates a layout,
 * sends clicks to FlowItemClickListener, appends the view to itemViews and the item to items
 * together, then requests layout and sets pendingHeightUpdate. onMeasure sizes the children and
 * adds up the row heights. onLayout regroups the children into rows, shifts them by the layout
 * gravity and each child's own gravity, and then reports the measured height once to
 * OnUpdateListener.
 */
package zenmemex.phonelawyer.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**流式布局
 */
@TargetApi(14)
public class FlowLayout extends ViewGroup {
    /** Layout information for child views. */
    public final List<List<View>> rows = new ArrayList<>();

    /**
     * Parallel to rows, one entry per row, rebuilt from scratch on every onLayout pass.
     */
    public final List<Integer> rowHeights = new ArrayList<>();
    /**
     * Left x of each row after horizontal gravity and left padding are applied; onLayout fills it
     * in the same step that closes a row.
     */
    public final List<Integer> rowStartX = new ArrayList<>();
    /**
     * isRtlSupported always returns true, so the default is START|TOP.
     */
    public int gravity = isRtlSupported() ? Gravity.START | Gravity.TOP : Gravity.LEFT | Gravity.TOP;

    /**
     * Set by every add method and cleared in onLayout, so the height listener fires once, after
     * the layout that follows an add.
     */
    public boolean pendingHeightUpdate = false;
    public OnUpdateListener heightChangeListener;
    public FlowItemClickListener itemClickListener;
    /**
     * Each add method appends one view here and its item to items in the same call; removeItem and
     * clearItems remove from both lists.
     */
    public List<View> itemViews=new ArrayList<>();
    public List<TypeItem> items=new ArrayList<>();
    public FlowLayout(Context context) {
        this(context, null);
    }

    @TargetApi(19)
    public void addItems(List<TypeItem> list,int textSize,int color,int sizecolor){
        for (TypeItem item:list) {
            addItem(item,textSize,color,sizecolor,false,false);
        }
    }

    @TargetApi(19)
    public void addItemsKeyed(List<TypeItem> list,int textSize,int color,int sizecolor,boolean gray){
        for (TypeItem item:list) {
            addItem(item,textSize,color,sizecolor,false,gray);
        }
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other param types makes ViewGroup convert them through
        // generateLayoutParams(p) when a child is added, so onLayout and onMeasure can cast to
        // FlowLayoutParams.
        return super.checkLayoutParams(p)
                && p instanceof FlowLayoutParams;
    }
    @TargetApi(19)
    public void addItem(final TypeItem item,int textSize,int color,int sizecolor,boolean byKey,boolean  gray){
        // Reconciles items with itemViews before the duplicate checks below rely on them.
        syncItems(item);
        final String name = item.getName();
        if (name == null || name.isEmpty()) return;
        if (byKey&&item.getKeyName()==null)return;

        // An item already held in items is taken out of the list and nothing is added, so a second
        // call with the same item does not add a second tag.
        if (items.contains(item)) { // 删除不用了的，从items里面
            items.remove(item);
            return;
        }
        // Catches a different TypeItem object with the same name, or the same key and name when
        // byKey is true.
        if(containsItem(item,byKey))return;
        FlowLayoutParams lp = new FlowLayoutParams(new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View key = LayoutInflater.from(getContext()).inflate(
                R.layout.flow_item, null);
        final TextView titleView = key.findViewById(R.id.titleId);
        View rel_parent= key.findViewById(R.id.tag_parent_itemId);
        // gray picks the night background for the tag container; otherwise the normal rounded
        // background is used.
        if(gray){
            rel_parent.setBackgroundResource(R.drawable.shap_2dp_rad_night);
        }else{
            rel_parent.setBackgroundResource(R.drawable.shap_2dp_rad);
        }
        // -1 in color or textSize keeps what the flow_item layout sets; color is passed on as a
        // resource id.
        if(color!=-1){
            MyUtil.setTextColorRes(getContext(),titleView, color);
        }
        if(textSize!=-1){
            titleView.setTextSize( textSize);
        }
        // Any sizecolor other than 8 adds a 12dp close icon to the right of the text with 5dp
        // padding. addKeyedItem passes -1, so it gets the icon, while addItems(list) and
        // setHistoryItems pass 8 and do not.
        if(sizecolor!=8){
            Bitmap bd = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_list_close);
            Drawable drawable = new BitmapDrawable(getContext().getResources(), bd);
            drawable.setBounds(0, 0, DensityUtils.dip2px(getContext(), 12), DensityUtils.dip2px(getContext(), 12));
            titleView.setCompoundDrawablePadding(DensityUtils.dip2px(getContext(), 5));
            titleView.setCompoundDrawables(null, null, drawable, null);
        }

        if(byKey){
            final String keyName=item.getKeyName();
            // Returns before addView, so an empty key leaves the inflated view unattached. The
            // label has the form key, full-width colon, name, which is the text that removeItem
            // rebuilds for matching.
            if(keyName==null||keyName.isEmpty())return;
            titleView.setText(keyName+"："+name);
        }else{
            titleView.setText(name);
        }

        // Both listeners hand the TextView and the item to the callback, so callers get the same
        // view whether the text or the container was tapped.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(itemClickListener!=null)itemClickListener.onItemClick(v,item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        key.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(itemClickListener!=null)itemClickListener.onItemClick(titleView,item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        key.setLayoutParams(lp);
        // addView runs checkLayoutParams on lp, which passes because it is a FlowLayoutParams.
        addView(key);
        itemViews.add(key);
        items.add(item);
        requestLayout();
        // 异步的 所以，需要标记

        pendingHeightUpdate = true;
    }
    @TargetApi(19)
    public void addKeyedItem(final TypeItem item,boolean byKey){
        // -1 for textSize and color keeps the layout defaults; -1 for sizecolor is not 8, so the
        // close icon is shown.
        addItem(item,-1,-1,-1,byKey,false);
    }

    public void addGrayItems(List<TypeItem> list){
        for (TypeItem item:list) {
            addGrayItem(item);
        }
    }
    @TargetApi(19)
    public void addGrayItem(final TypeItem item){
        syncItems(item);
        final String name = item.getName();
        if (name == null || name.isEmpty()) return;
        if (items.contains(item)) { // 删除不用了的，从items里面
            items.remove(item);
            return;
        }
        if(containsItem(item,false))return;
        FlowLayoutParams lp = new FlowLayoutParams(new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View key = LayoutInflater.from(getContext()).inflate(
                R.layout.flow_item_gray, null);
        final TextView titleView = key.findViewById(R.id.titleId);
        titleView.setText(name);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(itemClickListener!=null)itemClickListener.onItemClick(v,item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        key.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(itemClickListener!=null)itemClickListener.onItemClick(titleView,item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        key.setLayoutParams(lp);
        addView(key);
        itemViews.add(key);
        items.add(item);
        requestLayout();
        // 异步的 所以，需要标记

        pendingHeightUpdate = true;
    }
    public int getGravity(){
        return gravity;
    }
    public void addWhiteItems(List<TypeItem> list){
        for (TypeItem item:list) {
            addWhiteItem(item);
        }
    }
    @TargetApi(19)
    public void addWhiteItem(final TypeItem item){
        syncItems(item);
        final String name = item.getName();
        if (name == null || name.isEmpty()) return;
        if (items.contains(item)) { // 删除不用了的，从items里面
            items.remove(item);
            return;
        }
        if(containsItem(item,false))return;
        FlowLayoutParams lp = new FlowLayoutParams(new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View key = LayoutInflater.from(getContext()).inflate(
                R.layout.flow_item_white, null);
        final TextView titleView = key.findViewById(R.id.titleId);
        View rel_parent= key.findViewById(R.id.tag_parent_itemId);
        ImageView img= key.findViewById(R.id.delete_imgeId);
        // Hot items get the hot background, color c28 and a visible delete image; other items get
        // the plain 3dp background, the gray text color, and a hidden image.
        if(item.isHot()){
            rel_parent.setBackgroundResource(R.drawable.shap_hot_3dp_rad);
            MyUtil.setTextColorRes(getContext(),titleView,R.color.c28);
            MyUtil.setVisibilityIfChanged(img,View.VISIBLE);
        }else{
            rel_parent.setBackgroundResource(R.drawable.shap_3dp_rad);
            MyUtil.setTextColorRes(getContext(),titleView,R.color.colo_66_66);
            MyUtil.setVisibilityIfChanged(img,View.GONE);
        }
        titleView.setText(name);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(itemClickListener!=null)itemClickListener.onItemClick(v,item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        key.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(itemClickListener!=null)itemClickListener.onItemClick(titleView,item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        key.setLayoutParams(lp);
        addView(key);
        itemViews.add(key);
        items.add(item);
        requestLayout();
        // 异步的 所以，需要标记
        pendingHeightUpdate = true;
    }
    public void clearItems(){
        // The lists are only cleared when itemViews has entries, while the child views are removed
        // and a layout is requested in every case.
        if(itemViews!=null&&itemViews.size()>0){
            itemViews.clear();
            items.clear();
        }
        removeAllViews();
        requestLayout();
    }

    /**
     * Returns true on the first match in items. With hasKey, both keyName and name must be equal,
     * and entries whose keyName is null are skipped; without it, only names are compared.
     */
    public boolean containsItem(TypeItem item,boolean hasKey){
        boolean containName=false;
        for (int i = 0; i < items.size(); i++) {
            TypeItem fl_item=items.get(i);
            if(hasKey){
                if(fl_item.getKeyName()!=null){
                    if(fl_item.getKeyName().equals(item.getKeyName())&&fl_item.getName().equals(item.getName())){
                        containName=true;
                    }
                }
            }else{
                if(fl_item.getName().equals(item.getName())){
                    containName=true;
                }
            }
            if(containName)break;
        }
        // The result is logged on every call before it is returned.
        KJLoger.log("debug  ","是否存在前级名称:"+containName);
        return containName;
    }

    @Override
    public FlowLayoutParams generateDefaultLayoutParams() {
        // Children added without params fill both axes by default; onLayout then stretches a
        // MATCH_PARENT height to the row height.
        return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row lists are rebuilt from the current children on each pass, so stale rows from the
        // last layout never remain.
        rows.clear();
        rowHeights.clear();
        rowStartX.clear();
        // Content width excludes horizontal padding; a row wraps when its summed child widths plus
        // margins would exceed it.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight();
        int linePadding = getPaddingTop();

        List<View> row = new ArrayList<View>();

        float modifier;
        // START masks to the LEFT bits and END masks to the RIGHT bits, so relative gravity lands
        // on modifier 0 or 1. The modifier is the share of a row's spare width placed before it.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                modifier = 0.5F;
                break;
            case Gravity.RIGHT:
                modifier = 1;
                break;
            case Gravity.LEFT:
            default:
                modifier = 0;
        }

        int maxRowWidth = 0;
        int maxRowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Closes the current row before adding a child that would overflow it. A child wider
            // than the whole width still sits alone on a row, because the check uses the old row
            // width, which is 0 when a row starts empty.
            if (maxRowWidth + childWidth > width) {
                rowHeights.add(maxRowHeight);
                rows.add(row);
                // Example: width 300, row content 200, CENTER_HORIZONTAL (0.5), left padding 10
                // gives a start x of 100 * 0.5 + 10 = 60.
                rowStartX.add((int) ((width - maxRowWidth) * modifier) + getPaddingLeft());

                linePadding += maxRowHeight;

                row = new ArrayList<View>();

                maxRowWidth = maxRowHeight = 0;
            }

            maxRowWidth += childWidth;
            maxRowHeight = Math.max(maxRowHeight, childHeight);

            row.add(child);
        }

        // The last open row is closed after the loop; with no visible children this still adds one
        // empty row with height 0.
        rowHeights.add(maxRowHeight);
        rows.add(row);
        rowStartX.add((int) ((width - maxRowWidth) * modifier) + getPaddingLeft());

        linePadding += maxRowHeight;

        // Get the y child padding for centring vertically.
        int childPadding = 0;
        // linePadding is the top padding plus all row heights. Example: height 500, top padding
        // 10, two rows of 40 give 90, so BOTTOM shifts every row by 410 and CENTER_VERTICAL by
        // 205.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                childPadding = height - linePadding;
                break;
            case Gravity.CENTER_VERTICAL:
                childPadding = (height - linePadding) / 2;
                break;
            case Gravity.TOP:
                // fallthrough
            default:
                childPadding = 0;
                break;
        }

        final int maxRows = rows.size();
        int y = getPaddingTop();
        // Do the children layout
        for (int i = 0; i < maxRows; i++) {
            int rowHeight = rowHeights.get(i);
            row = rows.get(i);
            int x = rowStartX.get(i);

            final int maxColumns = row.size();
            for (int j = 0; j < maxColumns; j++) {
                View child = row.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // A child asking for MATCH_PARENT height is measured again to fill the row
                // exactly. Example: row height 40 with margins 4 and 4 gives an exact height of
                // 32. maxRowWidth here holds the width of the last row built above.
                if (lp.height == FlowLayoutParams.MATCH_PARENT) {
                    int widthSpec;
                    if (lp.width == FlowLayoutParams.MATCH_PARENT) {
                        widthSpec = MeasureSpec.makeMeasureSpec(maxRowWidth, MeasureSpec.EXACTLY);
                    } else if (lp.width < 0) {
                        widthSpec = MeasureSpec.makeMeasureSpec(maxRowWidth, MeasureSpec.AT_MOST);
                    } else {
                        widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                    }

                    int rowHeightNoPadding = rowHeight - lp.topMargin - lp.bottomMargin;
                    int heightSpec = MeasureSpec.makeMeasureSpec(rowHeightNoPadding, MeasureSpec.EXACTLY);
                    child.measure(widthSpec, heightSpec);
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // This local shadows the field and starts at -1, so a child with no vertical
                // gravity in its params matches no case below and keeps an offset of 0.
                int gravity = -1;
                // 子View自身的竖直对齐偏移
                int gravityPadding = 0;

                if (Gravity.isVertical(lp.gravity)) {
                    gravity = lp.gravity;
                }

                // The switch compares the whole value, so only exactly TOP, CENTER_VERTICAL,
                // CENTER or BOTTOM move the child; a combined value such as BOTTOM|LEFT leaves the
                // offset at 0.
                switch (gravity) {
                    case Gravity.TOP:
                        gravityPadding = 0;
                        break;
                    case Gravity.CENTER_VERTICAL:
                    case Gravity.CENTER:
                        // Centers the child in the space its row leaves around it. Example: row
                        // 40, child 20, margins 2 and 2 gives (40 - 20 - 4) / 2 = 8.
                        gravityPadding = (rowHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                        break;
                    case Gravity.BOTTOM:
                        gravityPadding = rowHeight - childHeight - lp.topMargin - lp.bottomMargin;
                        break;
                }
                child.layout(
                        x + lp.leftMargin, y + lp.topMargin + gravityPadding + childPadding,
                        x + lp.leftMargin + childWidth,
                        y + childHeight +  lp.topMargin + gravityPadding + childPadding);

                // Advances by the child's full footprint including both margins, which matches the
                // width counted when rows were built.
                x += childWidth + lp.leftMargin + lp.rightMargin;
            }
            y += rowHeight;
        }
        // Reports the height from the last measure pass only after a layout that follows an add,
        // then clears the flag so later layouts stay silent.
        if (pendingHeightUpdate) {
            pendingHeightUpdate = false;
            if (heightChangeListener != null) {
                heightChangeListener.update(getMeasuredHeight());
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a first size; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Used both as the height offset passed to measureChildWithMargins and as the running
        // content height, which ends as both paddings plus every row height.
        int linePadding = getPaddingTop() + getPaddingBottom();
        int maxRealWidth = 0;
        int maxRowHeight = 0;
        int maxLineWidth = 0;
        int count = getChildCount();
        //遍历子View，来判断当前行应该放子View还是放到下一行
        //若当前行的宽度加上该子View的宽度大于父View的宽度
        //则放到下一行，否则放在当前行
        for(int i = 0 ; i < count ; i ++) {
            View child = getChildAt(i);
            boolean lastChild = (i == count -1);
            // A GONE child takes no space, but if it is last it still closes the open row, so that
            // row's width and height are counted.
            if (child.getVisibility() == View.GONE) {
                if (lastChild) {
                    maxRealWidth = Math.max(maxRealWidth, maxLineWidth);
                    linePadding += maxRowHeight;
                }
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, maxLineWidth, heightMeasureSpec, linePadding);

            FlowLayoutParams lp = (FlowLayoutParams)child.getLayoutParams();

            int childWidthMode;
            int childWidth;
            int childHeightMode;
            int childHeight;

            int childWidthSize = width;
            int childHeightSize = height;

            // The child's spec is rebuilt from the available width: MATCH_PARENT is that width
            // minus margins (exact), a fixed size is used exactly, and wrap_content is capped at
            // that width.
            if (lp.width == FlowLayoutParams.MATCH_PARENT) {
                childWidth = childWidthSize - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (lp.width >= 0) {
                childWidth = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            } else { // wrap_content
                childWidth = childWidthSize;
                childWidthMode = MeasureSpec.AT_MOST;
            }

            // A fixed height is exact, an UNSPECIFIED parent leaves the child free, and any other
            // case, MATCH_PARENT included, is capped at the parent height; onLayout later
            // stretches MATCH_PARENT children to the row.
            if (lp.height >= 0) {
                childHeight = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeight = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                childHeight = childHeightSize;
                childHeightMode = MeasureSpec.AT_MOST;
            }

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));

            int childWidthF = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            maxLineWidth = maxLineWidth + childWidthF;
            // Wraps when the running row width overflows. Example: width 300, three children of
            // 120 each: the third makes 360, so the widest row so far becomes 240, the old row
            // height is added, and the new row starts at 120.
            if(maxLineWidth > width) {
                maxRealWidth = Math.max(maxRealWidth, maxLineWidth - childWidthF);
                linePadding += maxRowHeight;
                maxRowHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                maxLineWidth = childWidthF;
            } else {
                maxRowHeight = Math.max(maxRowHeight,
                        (child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin));
            }
            // The last child closes its row. In the example above, the final widest row is
            // max(240, 120) = 240.
            if(lastChild) {
                maxRealWidth = Math.max(maxRealWidth, maxLineWidth);
                linePadding += maxRowHeight;
            }
        }
        int realWidth = maxRealWidth + getPaddingLeft() + getPaddingRight();
        // EXACTLY keeps the parent's width; otherwise the widest row plus horizontal padding is
        // used. Height likewise takes the exact size, or else the summed rows and paddings.
        int measuredWidth = (widthMode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) : realWidth;
        int measuredHeight = (heightMode == MeasureSpec.EXACTLY) ? height : linePadding;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only logs the event's fields, then returns the default ViewGroup handling.
        KJLoger.log("test", "getAction:" + event.getAction());
        KJLoger.log("test", "getActionMasked:" + event.getActionMasked());
        KJLoger.log("test", "count:" + event.getAction());
        KJLoger.log("test", "count:" + event.getPointerCount());
        switch (event.getActionIndex()) {
            case MotionEvent.ACTION_DOWN:
                KJLoger.log("test", "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                KJLoger.log("test", "ACTION_POINTER_2_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_3_DOWN:
                KJLoger.log("test", "ACTION_POINTER_3_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_1_DOWN:
                KJLoger.log("test", "ACTION_POINTER_1_DOWN");
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 删除某一项
     */
    public void removeItem(TypeItem item) {
        // Matches a view by its label text, rebuilt from the item the way addItem labels a keyed
        // tag. On a match, it detaches the view, drops it from itemViews and items, and requests a
        // layout.
        for (int i = 0; i < itemViews.size(); i++) {
            View view=itemViews.get(i);
            TextView tv= view.findViewById(R.id.titleId);
            if(tv!=null){
                String key=tv.getText().toString();
                if(key==null)continue;
                String name="";
                // A non-empty keyName gives the form key, full-width colon, name; otherwise the
                // plain name is used.
                if(item.getKeyName()!=null&&!item.getKeyName().isEmpty()){
                    name=item.getKeyName()+"："+item.getName();
                }else{
                    name=item.getName();
                }
                if(key.equals(name)){
                    KJLoger.log("--FL--","移除：name ="+name);
                    removeView(view);
                    itemViews.remove(view);
                    if(items.contains(item)){
                        items.remove(item);
                    }
                    requestLayout();
                }
            }
        }
    }

    /**
     * Keeps the two lists consistent. Views left with an empty items list are matched against this
     * item and removed by label, and items left with no views are cleared. A null item does
     * nothing.
     */
    public final void syncItems(TypeItem item) {
        if(item==null)return;
        if(items!=null&&items.size()==0&&itemViews!=null&&itemViews.size()>0){
            removeItem(item);
        }
        if(MyUtil.isEmptyValue(itemViews)&&MyUtil.isNotEmpty(items)){
            items.clear();
        }
    }


    @TargetApi(14)
    public void setGravity(int gravity) {
        // Only a changed value is stored; the missing-axis fill below runs before the assignment,
        // so stored values always hold both axes.
        if (this.gravity != gravity) {
            // Fills in whatever axis the caller left out: START horizontally (isRtlSupported is
            // always true) and TOP vertically.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= isRtlSupported() ? Gravity.START : Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;

            }
            this.gravity = gravity;
            // Triggers onLayout, which reads this field to place the rows.
            requestLayout();
        }
    }

    public static boolean isRtlSupported() {
        return true;
    }
    public class FlowLayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * -1 means no per-child vertical gravity; Gravity.isVertical rejects it in onLayout.
         */
        public int gravity = -1;

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
            try {
                // Attribute index 1 of the FlowLayout styleable holds the child gravity; the typed
                // array is recycled even if reading fails.
                gravity = a.getInt(1, -1);
            } finally {
                a.recycle();
            }
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(LayoutParams source) {
            super(source);
        }
    }

    public void setOnItemClickListener(FlowItemClickListener listener){
        this.itemClickListener=listener;
    }

    public void setOnOnUpdateListener(OnUpdateListener listener) {
        this.heightChangeListener = listener;
    }
    public interface FlowItemClickListener{
        void onItemClick(View v, TypeItem item);
    }
    public interface OnUpdateListener {
        void update(int height);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            // Attribute index 0 holds the layout gravity. Only values above 0 are applied, so an
            // absent attribute keeps the default START|TOP.
            int gravity = a.getInt(0, -1);
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            a.recycle();
        }
    }

    public void addItems(List<TypeItem> list){
        // Keeps the layout's default text size and color; sizecolor 8 means no close icon.
        addItems(list,-1,-1,8);
    }

    /** Shows the search history in place of what was shown. */
    public void setHistoryItems(List<TypeItem> list){
        // Clearing first keeps the earlier tags from staying. Tags use 13 text size, the gray
        // color resource and no close icon.
        clearItems();
        addItems(list,13,R.color.colo_6666,8);
    }
}
