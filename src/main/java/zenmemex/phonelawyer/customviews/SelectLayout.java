/*
 * Shows a set of TypeItem entries as inflated chips in a LinearLayout. It keeps two public lists,
 * views and items. updateItems fills both in the same order: it appends each item, then inflates
 * one view per item through addItemView. That method sets the chip text and routes every tap on
 * the row, its title or its delete icon to the single OnItemClickListener. removeItemView finds a
 * chip by its shown text and the id of the item at the same index, then drops the view and the
 * item together.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 用于显示已选的条件，比如加入了多选，可选分类等，点击也传递TypeItem过来
 */
public class SelectLayout extends LinearLayout{
    public List<View> views=new ArrayList<>();
    public List<TypeItem> items=new ArrayList<>();

    /**
     * Layout params with a maxLines value read from the FlowLayout styleable; -1 stands for no
     * value given.
     */
    public class FlowLayoutParams extends MarginLayoutParams {
        public int maxLines=-1;

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Reads the FlowLayout styleable attributes from the XML attribute set passed to this
            // constructor.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout);


            try {
                // Index 1 of the FlowLayout styleable array; when the attribute is absent it falls
                // back to -1.
                maxLines=a.getInt(1, -1);
            } finally {
                // Recycling in finally returns the TypedArray even if reading the value throws.
                a.recycle();
            }
        }

        public FlowLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

    }

    public interface OnItemClickListener{
        void onItemClick(View view, TypeItem item);
    }
    /**
     * When the listener is null, taps on chips are silently ignored.
     */
    public OnItemClickListener listener;
    public SelectLayout(Context context) {
        super(context);
    }

    public SelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Passing -1 as layRes makes addItemView inflate the default flow_item layout.
     */
    public void setTypeItems(List<TypeItem> items,boolean showKeyName,boolean needClear){
        updateItems(items,showKeyName,needClear,-1);
    }
    /**
     * With needClear false, the new items are appended after the existing chips instead of
     * replacing them.
     */
    public void updateItems(List<TypeItem> items,boolean showKeyName,boolean needClear,int layRes){
        if (needClear){
            removeAllViews();
            if (views!=null){
                views.clear();
            }
            this.items.clear();
        }
        // Items are appended before their views are created, so both lists grow in the same order;
        // removeItemView relies on that when it reads items.get(i).
        this.items.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            TypeItem item=items.get(i);
            addItemView(item,showKeyName,layRes);
        }
        // Relayout is requested once after the whole batch of views is added.
        requestLayout();
    }
    public void addItemView(TypeItem item,boolean showKeyName,int layRes){
        // Inflating with a null parent drops any root layout params, which is why explicit params
        // are set on the view before addView.
        View view=LayoutInflater.from(getContext()).inflate(layRes==-1?R.layout.flow_item:layRes,null);
        TextView textView= view.findViewById(R.id.titleId);
        ImageView imageView= view.findViewById(R.id.delete_imgeId);
        // The delete icon is made visible on every chip, whichever layout was inflated.
        setVisibilityIfChanged(imageView,View.VISIBLE  );
        // The copy constructor wraps plain WRAP_CONTENT params, so the result is wrap-content in
        // both directions; margins are then 3dp top and bottom and 0 at the sides.
        FlowLayoutParams layoutParams=new FlowLayoutParams(new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(DensityUtils.dip2px(getContext(), 0),
                DensityUtils.dip2px(getContext(), 3),
                DensityUtils.dip2px(getContext(), 0),
                DensityUtils.dip2px(getContext(), 3));

        String name=item.getName();
        String keyName=item.getKeyName();

        // With showKeyName true the text is "key：name" and stays empty when keyName is null or
        // empty; with it false only the name is shown.
        if (name!=null&&!name.isEmpty()){
            if (showKeyName){
                if (keyName!=null&&!keyName.isEmpty()){
                    textView.setText(keyName+"："+name);
                }
            }else {
                textView.setText(name);
            }
        }
        // The item is captured by each click handler, so a callback always reports the TypeItem
        // this chip was built from.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onItemClick(view,item);
                }
            }
        });
        // A tap on the delete icon reports the title TextView rather than the icon as the view, so
        // callers get the same view type for title and delete taps.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onItemClick(textView,item);
                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onItemClick(view,item);
                }
            }
        });
        view.setLayoutParams(layoutParams);
        addView(view);
        views.add(view);
    }

    private static void setVisibilityIfChanged(View view, int visibility){
        MyUtil.setVisibilityIfChanged(view, visibility);
    }
    /**
     * Empties the view list and the item list, then removes the chips from the layout.
     */
    public void clearItemViews(){
        // Clears the view list and items together so they stay index-aligned.
        if (views!=null&&views.size()>0){
            views.clear();
        }
        this.items.clear();
        this.removeAllViews();
        requestLayout();
    }
    /**
     * Returns the index of the removed chip, or 0 when the item is not held or no chip matches; a
     * return of 0 can therefore also mean the first chip was removed. Example: with items [A id 1,
     * B id 2], removing B skips index 0 and returns 1.
     */
    public int removeItemView(TypeItem item){
        // contains uses TypeItem equality, so an item not held here is rejected before any view is
        // scanned.
        if (!items.contains(item)){
            return  0;
        }
        for (int i = 0; i < views.size(); i++) {
            View view=views.get(i);
            TextView textView= view.findViewById(R.id.titleId);
            if (textView!=null){
                String name=textView.getText().toString();
                // The shown text must equal "key：name" (when keyName is set) or the plain name;
                // the id check keeps same-named items apart.
                if (name!=null&&(name.equals(item.getName())||name.equals(item.getKeyName()+"："+item.getName()))
                        &&items.get(i).getId()==item.getId()){
                    // The view is removed from the layout and from the list, and the item from the
                    // item list, so both lists stay the same length.
                    this.removeView(view);
                    views.remove(view);
                    items.remove(item);
                    requestLayout();
                    return  i;
                }
            }
        }
        return 0;
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }
}
