/*
 * Shows authors as rows with a round photo, a name, a brief and an arrow. In collapsed mode the
 * brief is hidden and the arrow shown, and expanded mode does the reverse. getView reuses rows
 * through an AuthorHolder kept in the row's tag, and adjusts RelativeLayout rules on the name and
 * brief views from the collapsed and showNoContentHint flags. It then loads the photo with Glide
 * and attaches click listeners. Tapping the row or the arrow goes through the static getContext
 * and openDetail helpers to openAuthorDetail, which starts ActAuthorDetail for that author.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.widget.RoundImageView;

public class AuthorListAdapter extends BaseAdapter {

    public Context context;
    /**
     * When true, rows show the arrow and hide the brief; it is read on every bind, so a change
     * shows only on rows bound afterwards.
     */
    public boolean collapsed = false;
    // 无内容时是否显示内容的提示文字
    public boolean showNoContentHint = false;

    /**
     * Replaced as a whole by setAuthors or by the list constructor; null is allowed and counts as
     * empty.
     */
    public List<Author> authors = new ArrayList<>();

    /**
     * Starts with an empty list, so no rows appear until setAuthors supplies one.
     */
    public AuthorListAdapter(Context context, boolean collapsed, boolean showNoContentHint) {
        this.context = context;
        this.collapsed = collapsed;
        this.showNoContentHint = showNoContentHint;
    }

    public void setAuthors(List<Author> authors) {
        this.authors = authors;
        notifyDataSetChanged();
    }

    /**
     * Always collapsed, and showNoContentHint keeps its default of false.
     */
    public AuthorListAdapter(Context context, List<Author> authors) {
        this.context = context;
        this.authors = authors;
        this.collapsed = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0, and any exception while sizing is printed and also gives 0.
        try{
            return authors!=null?authors.size()
                    : 0;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return authors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AuthorHolder holder;
        if (convertView == null) {
            // Padding is applied only at inflation, 24 scaled by heightScaleToPx on top and
            // bottom, and a recycled row keeps it.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.detail_author_item,
                    null);
            holder = new AuthorHolder();
            holder.setPhotoImage((RoundImageView) convertView.findViewById(R.id.photo_imgId));
            holder.setArrowImage((ImageView) convertView.findViewById(R.id.author_arrId));
            holder.setNameView((TextView) convertView.findViewById(R.id.author_name_tvId));
            holder.setBriefView((TextView) convertView.findViewById(R.id.contentId));
            convertView.setPadding(0, MyUtil.heightScaleToPx(context, 24.0F), 0, MyUtil.heightScaleToPx(context, 24.0F));

            convertView.setTag(holder);
        } else {
            holder = (AuthorHolder) convertView.getTag();
        }
        // 折叠时隐藏简介并显示箭头
        if (collapsed) {
            // Visibility is only written when it differs, but both views are checked on every
            // bind, so a recycled row always matches the current mode.
            if (holder.getBriefView().getVisibility() == View.VISIBLE) {
                holder.getBriefView().setVisibility(View.GONE);
            }
            if (holder.getArrowImage().getVisibility() == View.GONE) {
                holder.getArrowImage().setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.getBriefView().getVisibility() == View.GONE) {
                holder.getBriefView().setVisibility(View.VISIBLE);
            }
            if (holder.getArrowImage().getVisibility() == View.VISIBLE) {
                holder.getArrowImage().setVisibility(View.GONE);
            }
        }
        // A null author returns the row with only the mode-dependent visibility applied.
        final Author author = authors.get(position);
        if (author == null) return convertView;

        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.getNameView().getLayoutParams();
        // The name is pinned to the photo's top and bottom edges when there is no brief, the hint
        // flag is on or rows are collapsed. Otherwise both rules are removed, so rules added for
        // an earlier item do not carry over to this row.
        if (TextUtils.isEmpty(author.getBrief())
                || showNoContentHint
                || collapsed) {
            nameParams.addRule(RelativeLayout.ALIGN_TOP, R.id.photo_imgId);
            nameParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.photo_imgId);
        } else {
            nameParams.removeRule(RelativeLayout.ALIGN_TOP);
            nameParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        }

        // 依据是否要显示提示信息刷新作者简介的layout params
        if (showNoContentHint) {
            // Places the brief under the name, aligned with the photo's left edge.
            RelativeLayout.LayoutParams briefParams = (RelativeLayout.LayoutParams) holder.getBriefView().getLayoutParams();
            briefParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.photo_imgId);
            briefParams.addRule(RelativeLayout.BELOW, R.id.author_name_tvId);
        }

        if (author.getNameCn() != null)
            holder.getNameView().setText(author.getNameCn());
        // Only expanded rows touch the brief: it is hidden when the brief is empty. Its text is
        // the brief, or the no_content string when the hint flag is on and there is no brief.
        if (!collapsed) {
            MyUtil.setVisibilityIfChanged(
                    holder.getBriefView(),
                    TextUtils.isEmpty(author.getBrief()) ? View.GONE : View.VISIBLE
            );
            if (!TextUtils.isEmpty(author.getBrief()))
                holder.getBriefView().setText(author.getBrief());
            else if (showNoContentHint)
                holder.getBriefView().setText(R.string.no_content);
        }
        // The photo loads only when the author has an image path, using image options 13 from
        // MyUtil.
        if (author.getImagePath() != null)
            com.bumptech.glide.Glide.with(context)
                    .load(author.getImagePath())
                    .apply(MyUtil.getImageOptions(13))
                    .into(holder.getPhotoImage());
        // Listeners are rebuilt on each bind so they capture this position's author, not the one a
        // recycled row showed before. The click is reported to the analytics helper after the
        // detail screen is started.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openDetail(AuthorListAdapter.this, getContext(AuthorListAdapter.this), author);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The arrow opens the same detail screen as a tap on the whole row.
        holder.getArrowImage().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openDetail(AuthorListAdapter.this, getContext(AuthorListAdapter.this), author);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    public static Context getContext(AuthorListAdapter adapter) {
        return adapter.context;
    }

    /**
     * Static bridge the click listeners use to reach openAuthorDetail.
     */
    public static void openDetail(AuthorListAdapter adapter, Context context, Author author) {
        adapter.openAuthorDetail(context, author);
    }

    /**
     * Passes the image path as faceImg and the id as authorId; with a null author the activity
     * still starts, with neither extra.
     */
    public final void openAuthorDetail(Context context, Author author) {
        Intent intent = new Intent(context, ActAuthorDetail.class);
        if (author != null) {
            intent.putExtra("faceImg", author.getImagePath());
            intent.putExtra("authorId", author.getId());
        }
        context.startActivity(intent);
    }

    /**
     * Holds the four views looked up once per inflated row.
     */
    public static class AuthorHolder {
        public RoundImageView photoImage;
        public ImageView arrowImage;
        public TextView nameView;
        public TextView briefView;

        public RoundImageView getPhotoImage() {
            return photoImage;
        }

        public void setPhotoImage(RoundImageView photoImage) {
            this.photoImage = photoImage;
        }

        public ImageView getArrowImage() {
            return arrowImage;
        }

        public void setArrowImage(ImageView arrowImage) {
            this.arrowImage = arrowImage;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public TextView getBriefView() {
            return briefView;
        }

        public void setBriefView(TextView briefView) {
            this.briefView = briefView;
        }
    }
}
