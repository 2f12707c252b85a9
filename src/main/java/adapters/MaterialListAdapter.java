/*
 * Binds Material entries into list rows showing title, brief, authors, tags, cover and price, with
 * text set through the inherited setHighlightText. Adapter-wide flags from the constructors and
 * setters shape each row: indentation drives dividers and side padding, compact mode drops side
 * padding, and hideTags and maxLines trim content. When the user is logged in and the item counts
 * as owned, the price block gives way to a start-read view. Ownership is read from the local cart
 * table for AppConstants.currentUserId and from the item's show info. Views are cached in a
 * MaterialHolder stored in each row's tag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.ImageLoader;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 教材列表
 */
public class MaterialListAdapter extends BaseHighlightAdapter {

    /**
     * Replaced wholesale by the constructors and setMaterials; a null list gives zero rows.
     */
    public List<Material> materials = new ArrayList<>();
    public String tag = "--ColumnListAdapter--";
    public Activity activity;
    public boolean indented;//内容是否缩进
    public boolean hideCover;
    /**
     * Zero means the default of two brief lines; a value of exactly 2 also hides the author line.
     */
    public int maxLines;
    public boolean hideTags;
    public boolean compactMode;// 紧凑模式，列表项左右不留内边距
    /**
     * Zero keeps the layout's title size; any other value is applied only when a row is inflated.
     */
    public float textSize =0;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public MaterialListAdapter(Context context, List<Material> columns) {
        this.activity = (Activity) context;
        this.materials = columns;
    }

    /**
     * Same Activity requirement; this form also fixes indentation, tag hiding and maxLines at
     * construction.
     */
    public MaterialListAdapter(Context context, List<Material> columns, boolean indented, boolean hideTags, int maxLines) {
        this.activity = (Activity) context;
        this.materials = columns;
        this.indented = indented;
        this.hideTags = hideTags;
        this.maxLines = maxLines;
    }

    public MaterialListAdapter(Context context, List<Material> materials, boolean hideTags) {
        this.activity = (Activity) context;
        this.materials = materials;
        this.hideTags = hideTags;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    public void setHideCover(boolean hideCover) {
        this.hideCover = hideCover;
    }

    /**
     * Takes effect on the next bind, since it does not call notifyDataSetChanged.
     */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    @Override
    public int getCount() {
        return materials == null ? 0 : materials.size();
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialHolder holder = null;
        View view;
        // Each view is looked up once at inflation and stored in the holder, which later binds
        // read back from the tag.
        if (convertView == null) {
            holder = new MaterialHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_fgt_special, null);
            holder.setTitle((TextView) view.findViewById(R.id.case_tuijian_titleId));
            holder.setBrief((TextView) view.findViewById(R.id.book_list_book_describId));
            holder.setAuthors((TextView) view.findViewById(R.id.book_list_book_zuozhedingyue));
            holder.setSubscribeCount((TextView) view.findViewById(R.id.subscrible));

            // 加购和购买模块
            holder.setCartMoney((TextView) view.findViewById(R.id.cart_moneyId));
            holder.setPriceParent(view.findViewById(R.id.price_parent));
            holder.setPaperPrice((TextView) view.findViewById(R.id.paper_price));
            holder.setPaperLabel((TextView) view.findViewById(R.id.paper_labelId));
            // The original price and its label are struck through once here, and recycled rows
            // keep that style.
            MyUtil.setStrikeThrough(holder.getPaperPrice());
            MyUtil.setStrikeThrough(holder.getPaperLabel());

            holder.setTagLayout((LinearLayout) view.findViewById(R.id.type_layId));
            holder.setDivider(view.findViewById(R.id.lineId));
            holder.setParentView(view.findViewById(R.id.parentId));
            holder.setCover((ImageView) view.findViewById(R.id.photo_imgId));
            holder.setCartImage((ImageView) view.findViewById(R.id.cart_imageId));// 加购
            holder.setTopLabel(view.findViewById(R.id.recommond_label));
            holder.setStartRead(view.findViewById(R.id.start_read));
            // The custom title size is applied only here, so setTextSize after rows exist affects
            // new rows only.
            if(textSize != 0) {
                holder.getTitle().setTextSize(textSize);
            }
            view.setTag(holder);
        } else {
            holder = (MaterialHolder) convertView.getTag();
            view = convertView;
        }

        // With indentation every row shows its divider except the last: with 5 materials,
        // positions 0 to 3 show it and position 4 hides it. Without indentation the divider keeps
        // whatever the layout or an earlier bind set.
        if (indented) {
            if (holder.getDivider().getVisibility() == View.GONE) {
                holder.getDivider().setVisibility(View.VISIBLE);
            }
            if ((position + 1) == materials.size() && holder.getDivider().getVisibility() == View.VISIBLE) {
                holder.getDivider().setVisibility(View.GONE);
            }
        }

        MyUtil.setVisibilityIfChanged(holder.getTagLayout(), hideTags ? View.GONE : View.VISIBLE);
        // A maxLines of 0 falls back to 2 brief lines.
        holder.getBrief().setMaxLines(maxLines == 0 ? 2 : maxLines);

        // Compact rows get only top and bottom padding of 30 scaled units. Other rows get left and
        // right padding of 40 when indented and 30 when not.
        if (compactMode) {
            holder.getParentView().setPadding(0, MyUtil.widthScaleToPx(activity, 30), 0, MyUtil.widthScaleToPx(activity, 30));
        } else {
            holder.getParentView().setPadding(MyUtil.widthScaleToPx(activity, indented ? 40 : 30), MyUtil.widthScaleToPx(activity, 30), MyUtil.widthScaleToPx(activity, !indented ? 30 : 40), MyUtil.widthScaleToPx(activity, 30));
        }

        MyUtil.applyBoldStroke(holder.getTitle());
        MyUtil.setViewHeightByRatio(activity, holder.getCover(), 168, 0);

        // A null material returns after the layout adjustments above but before any content is
        // bound.
        Material column = materials.get(position);
        if (column == null) return view;

        // 置顶标签
        MyUtil.setVisibilityIfChanged(holder.getTopLabel(), column.isTop() ? View.VISIBLE : View.GONE);

        //简介
        setHighlightText(activity, holder.getBrief(), column.getBrief() + "");

        //名称
        setHighlightText(activity, holder.getTitle(), MyUtil.formatParentheses((column.getTitleCn() + "")));

        //作者
        List<Author> authors = column.getAuthorList();
        // Names are joined by MyUtil.buildAuthorLine and highlighted; a null or empty list clears
        // the text so a recycled row drops old names.
        if (authors != null && authors.size() > 0) {
            String authorStr = MyUtil.buildAuthorLine(authors, true);
            setHighlightText(activity, holder.getAuthors(), authorStr, true);
        } else {
            holder.getAuthors().setText("");
        }

        // Only maxLines of exactly 2 hides the author line; other values leave its visibility
        // untouched.
        if(maxLines == 2){
            MyUtil.setVisibilityIfChanged(holder.getAuthors(),View.GONE);
        }

        // The reader count is always hidden, yet its text is still filled from the subscribe count
        // with the 人在读 suffix.
        MyUtil.setVisibilityIfChanged(holder.getSubscribeCount(), View.GONE);
        holder.getSubscribeCount().setText(MyUtil.formatCount(column.getSubscribeCnt()) + "人在读");

        ImageLoader.with(activity).load(column.getImgUrl()).apply(MyUtil.getImageOptions(3)).into(holder.getCover());

        //显示标签tag
        List<TagEntity> tagEntities = column.getTagList();
        // Tag width is bounded by the result of DensityUtils.getScreenW minus DensityUtils.dip2px(activity,
        // 144f).
        if (!hideTags && tagEntities != null && tagEntities.size() > 0) {
            // For example, on a 1080px screen where 144dp converts to 432px, tags get 648px.
            int screenWidth = DensityUtils.getScreenW(activity);
            int maxWidth = screenWidth - DensityUtils.dip2px(activity, 144f);
            MyUtil.showTags(holder.getTagLayout(), activity, tagEntities, 0, maxWidth, false, false, 3);
        } else {
            // Clearing the layout keeps a recycled row from showing the previous item's tags.
            holder.getTagLayout().removeAllViews();
        }

        // 显示书籍价格
        if (MyUtil.isNotEmpty(column.getPrice())) {
            // An empty price leaves the previous text in place.
            float price = MyUtil.toFloat(column.getPrice());
            holder.getCartMoney().setText(MyUtil.formatFloat(price));
        }

        // 如果显示价格不低于原价，不显示原价
        String originalPriceStr = column.getOriginalPrice();

        // Shown only when the original price is non-empty and the current price is strictly lower.
        // Price 39.9 with original 59 shows it, while equal prices of 59 hide it.
        boolean show = !TextUtils.isEmpty(originalPriceStr) && !(MyUtil.toFloat(column.getPrice()) >= MyUtil.toFloat(originalPriceStr));
        MyUtil.setVisibilityIfChanged(holder.getPaperPrice(), show ? View.VISIBLE : View.GONE);

        // The text is written whenever an original price exists, even if the view was hidden
        // above.
        if (MyUtil.isNotEmpty(originalPriceStr)) {
            float price = MyUtil.toFloat(originalPriceStr);
            holder.getPaperPrice().setText(MyUtil.formatFloat(price));
        }

        // 原价标签的可见性与原价保持一致
        if (holder.getPaperPrice() != null) {
            // Copying the visibility makes the label appear and hide together with the original
            // price.
            MyUtil.setVisibilityIfChanged(holder.getPaperLabel(),holder.getPaperPrice().getVisibility());
        }

        // 开关打开且在读或已订购时显示开始阅读，否则显示价格
        int bookStatus = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId,
                column.getTitleCn(), column.getId() + "", 3);
        // The start-read button replaces the price block only while AppConstants.loggedIn is
        // true and either the local cart status is 2 or the item's show info reports an order.
        boolean startReading = AppConstants.loggedIn && (bookStatus == 2 ||
                column.getShow() != null && column.getShow().isOrder());
        // The cart status is looked up in the local database on every bind. The price block and
        // start-read view are toggled as a pair, so exactly one of them shows.
        if (startReading) {
            MyUtil.setVisibilityIfChanged(holder.getPriceParent(), View.GONE);
            MyUtil.setVisibilityIfChanged(holder.getStartRead(), View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(holder.getPriceParent(), View.VISIBLE);
            MyUtil.setVisibilityIfChanged(holder.getStartRead(), View.GONE);
        }

        return view;
    }

    /**
     * Call before rows are inflated; existing rows keep their title size.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;

    }


    /**
     * Holder kept as each row's tag; every setter stores the view and returns it.
     */
    public static class MaterialHolder {
        /**
         * 书名
         */
        public TextView title;

        /**
         * 简介
         */
        public TextView brief;

        /**
         * 作者的名字
         */
        public TextView authors;

        /**
         * 订阅数
         */
        public TextView subscribeCount;

        public ImageView cover, cartImage;
        public LinearLayout tagLayout;
        /**
         * The divider is toggled only for indented lists, and parentView receives the row padding.
         */
        public View divider, parentView;
        public View topLabel;// 置顶标签

        /**
         * Shown in place of priceParent when the item counts as owned.
         */
        public View startRead;

        // 加购购买
        public View priceParent;
        public TextView cartMoney;// 购买金额
        public TextView paperPrice;// 购买原价
        /**
         * Struck through at inflation and visible exactly when paperPrice is.
         */
        public TextView paperLabel;

        public TextView getAuthors() {
            return authors;
        }

        public TextView setAuthors(TextView authors) {
            this.authors = authors;
            return authors;
        }

        public TextView getSubscribeCount() {
            return subscribeCount;
        }

        public TextView setSubscribeCount(TextView subscribeCount) {
            this.subscribeCount = subscribeCount;
            return subscribeCount;
        }

        public TextView getCartMoney() {
            return cartMoney;
        }

        public TextView setCartMoney(TextView cartMoney) {
            this.cartMoney = cartMoney;
            return cartMoney;
        }

        public View getPriceParent() {
            return priceParent;
        }

        public View setPriceParent(View priceParent) {
            this.priceParent = priceParent;
            return priceParent;
        }

        public TextView getPaperPrice() {
            return paperPrice;
        }

        public TextView setPaperPrice(TextView paperPrice) {
            this.paperPrice = paperPrice;
            return paperPrice;
        }

        public TextView getPaperLabel() {
            return paperLabel;
        }

        public TextView setPaperLabel(TextView paperLabel) {
            this.paperLabel = paperLabel;
            return paperLabel;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView setTitle(TextView title) {
            this.title = title;
            return title;
        }

        public TextView getBrief() {
            return brief;
        }

        public TextView setBrief(TextView brief) {
            this.brief = brief;
            return brief;
        }

        public ImageView getCover() {
            return cover;
        }

        public ImageView setCover(ImageView cover) {
            this.cover = cover;
            return cover;
        }

        public ImageView getCartImage() {
            return cartImage;
        }

        public ImageView setCartImage(ImageView cartImage) {
            this.cartImage = cartImage;
            return cartImage;
        }

        public View getTopLabel() {
            return topLabel;
        }

        public View setTopLabel(View topLabel) {
            this.topLabel = topLabel;
            return topLabel;
        }

        public View getStartRead() {
            return startRead;
        }

        public View setStartRead(View startRead) {
            this.startRead = startRead;
            return startRead;
        }

        public LinearLayout getTagLayout() {
            return tagLayout;
        }

        public LinearLayout setTagLayout(LinearLayout tagLayout) {
            this.tagLayout = tagLayout;
            return tagLayout;
        }

        public View getDivider() {
            return divider;
        }

        public View setDivider(View divider) {
            this.divider = divider;
            return divider;
        }

        public View getParentView() {
            return parentView;
        }

        public View setParentView(View parentView) {
            this.parentView = parentView;
            return parentView;
        }
    }

}
