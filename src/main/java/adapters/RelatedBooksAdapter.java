/*
 * Shows up to four related books as tappable cards with a cover image and a title, and opens
 * ActBookDetail for the tapped book. Rows are recycled through a RelatedBookViewHolder kept in
 * each view's tag, and covers are requested through ImageLoader.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.util2.ImageLoader;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.allbean.RelatedBooks;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.utils.MyUtil;

public class RelatedBooksAdapter extends BaseAdapter {
    public List<RelatedBooks> books;
    public Context context;

    public RelatedBooksAdapter(List<RelatedBooks> books, Context context) {
        this.books = books;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Caps the rows at four, so a list of 10 books shows 4 and a list of 2 shows 2.
        return books.size()<4? books.size():4;
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        RelatedBookViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new RelatedBookViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.main_adapter_lay,null);
            viewHolder.titleView = view.findViewById(R.id.main_adapter_titleviewId);
            viewHolder.coverView = view.findViewById(R.id.main_adapter_imagId);
            viewHolder.bookLayout = view.findViewById(R.id.fist_adapter_bookLayId);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RelatedBookViewHolder) view.getTag();
        }
        // Cover height is set through MyUtil.setViewHeightByRatio with the context cast to
        // Activity, so the adapter must be built with an Activity context or this cast throws
        // ClassCastException.
        MyUtil.setViewHeightByRatio((Activity) context, viewHolder.coverView, 150, 0f);
        viewHolder.titleView.setPadding(0,MyUtil.heightScaleToPx(context,12.0F), 0,0);
        final RelatedBooks book = books.get(i);
        if (book == null) return view;

        // The title is titleCn followed directly by titleEn with no separator; a null titleCn
        // leaves the text null even when titleEn exists, and a null titleEn leaves just titleCn.
        String text = null;
        if(book.getTitleCn()!=null){
            text = book.getTitleCn();
            if (book.getTitleEn()!=null){
                text = text + book.getTitleEn();
            }
        }
        viewHolder.titleView.setText(text);
        // A cover load starts only when an image URL is present, using MyUtil.getImageOptions(7)
        // as request options.
        if(book.getImgUrl() != null) {
            ImageLoader.with(context).load(book.getImgUrl()).apply(MyUtil.getImageOptions(7)).into(viewHolder.coverView);
        }

        // Tapping opens ActBookDetail with the book id, type 7, titleCn as bookName and a fixed
        // preUrl string.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ActBookDetail.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("type", 7);
                        intent.putExtra("bookName",book.getTitleCn());
                        intent.putExtra("preUrl", "图书详情页");
                        context.startActivity(intent);
                    }
                }
        );

        return view;
    }

    public static class RelatedBookViewHolder{
        public TextView titleView;
        public RoundImageView coverView;
        public RelativeLayout bookLayout;
    }
}
