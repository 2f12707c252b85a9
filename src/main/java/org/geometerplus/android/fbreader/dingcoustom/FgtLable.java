/*
 * Lists the current book's bookmarks from the local database, grouped by chapter, with a chapter
 * header and divider only at group boundaries. Tapping a row moves the reader to that bookmark and
 * finishes the host activity. A long press asks for confirmation, then deletes the bookmark from
 * the database and the list, repaints the reader view and requests remote deletion. The fragment
 * and its adapter share one list object, so removals in opreationDelete show up in the adapter
 * directly.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import app.common.ReaderAppStack;
import app.data.DbManager;
import app.data.LocalDbHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.dingcoustom.entity.MyLable;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.ViewUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.kymjs.kjframe.utils.KJLoger;

public class FgtLable extends Fragment {
    private Activity mContext;

    private List<MyLable> bookLableList;

    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private final FBReaderApp myFBReader = ReaderAppStack.current();
    private ListView labelListView;
    private BookmarksAdapter bookmarksAdapter;
    private LinearLayout linearLayout;
    private String TAG = "--FgtLable--";

    public FgtLable() {
    }

    /**
     * A bookmark on page 1 always jumps to the very start of the text. Any other bookmark goes to
     * its stored paragraph and element index.
     */
    private void gotoBookLable(MyLable lable) {
        if (lable.getPageNum() == 1) {
            myFBReader.BookTextView.gotoPosition(0, 0, 0);
        } else {
            myFBReader.BookTextView.gotoPosition(lable.getParagraghIndex(), lable.getElementIndex(), 0);
        }
        myFBReader.showBookTextView();
        getActivity().finish();
    }

    private void initView(View view) {
        // One dialog is created per view and shared by every long press.
        final MyAlertDialog dialog = new MyAlertDialog(getActivity(), R.style.my_dialog);

        labelListView = view.findViewById(R.id.fragment_label_listViewId);
        linearLayout = view.findViewById(R.id.emptyLayId);
        // The adapter starts with an empty list, so the empty layout shows until setDate supplies
        // rows.
        labelListView.setEmptyView(linearLayout);
        bookmarksAdapter = new BookmarksAdapter();
        labelListView.setAdapter(bookmarksAdapter);

        bookLableList = LocalDbHelper.listBookLabels(DbManager.getInstance().getWritableDatabase(), myFBReader.getCurrentBook());
        if (bookLableList != null && bookLableList.size() != 0) {

            //按章节分组，保持章节首次出现的顺序
            Map<String, ArrayList<MyLable>> map = new LinkedHashMap<>();
            for (MyLable lable : bookLableList) {
                if (map.containsKey(lable.getChapterName())) {
                    ArrayList<MyLable> listTmp = map.get(lable.getChapterName());
                    listTmp.add(lable);
                } else {
                    ArrayList<MyLable> arrayList = new ArrayList<>();
                    arrayList.add(lable);
                    map.put(lable.getChapterName(), arrayList);
                }
            }
            // The same list object is cleared and refilled, so the click handlers and the adapter
            // both index into the grouped order.
            bookLableList.clear();
            for (Map.Entry<String, ArrayList<MyLable>> entry : map.entrySet()) {

                ArrayList<MyLable> value = entry.getValue();
                for (MyLable lable : value) {
                    KJLoger.log(TAG, "label = " + lable.toString());
                    bookLableList.add(lable);
                }
            }

            if (bookLableList != null && bookLableList.size() > 0) {
                bookmarksAdapter.setDate(bookLableList);
            }

            KJLoger.log(TAG, "lable.size = " + bookLableList.size());

            // Click and long-click listeners are attached only when bookmarks were found.
            labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    MyLable lable = bookLableList.get(position);
                    gotoBookLable(lable);
                }
            });

            labelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is set again on each long press, so the captured position is
                    // the row that was last pressed.
                    dialog.showTextDialog("提示", "删除该书签", false, true);

                    dialog.setClickListener(new MyAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(int button) {
                            switch (button) {
                                case 0:
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    opreationDelete(position);
                                    break;
                            }
                        }
                    });

                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });


        } else {
            KJLoger.log(TAG, "lable.size11 = " + (bookLableList == null ? 0 : bookLableList.size()));
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void opreationDelete(int position) {
        MyLable tempLable = bookLableList.get(position);
        // The database call returns the stored label or null. Nothing else changes when it returns
        // null.
        MyLable existLable = LocalDbHelper.deleteBookLabel(DbManager.getInstance().getWritableDatabase(), tempLable);
        if (existLable != null) {
            KJLoger.log(TAG, "---------书签存在");
            // Removing from bookLableList also removes the row from the adapter, because setDate
            // stored this same list.
            bookLableList.remove(position);
            bookmarksAdapter.notifyDataSetChanged();

            if (bookLableList == null || bookLableList.size() == 0) {
                linearLayout.setVisibility(View.VISIBLE);
            }
            // The reader view is reset and repainted so that the page no longer draws the deleted
            // bookmark.
            myFBReader.getViewWidget().reset();
            myFBReader.getViewWidget().repaint();
            // The remote delete uses the id of the label returned by the database, not the row
            // object, and passes no callback.
            HttpUtil.deleteBookmark(existLable.getId(), null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View FgtLableView = inflater.inflate(
                R.layout.fragment_fgt_lable, null);
        mContext = getActivity();

        initView(FgtLableView);

        return FgtLableView;
    }


    @Override
    public void onDestroy() {
        myCollection.unbind();
        super.onDestroy();
    }

    public final class BookmarksAdapter extends BaseAdapter {

        private List<MyLable> lableList = new ArrayList<>();

        private BookmarksAdapter() {
        }

        /**
         * Stores the given list by reference rather than copying it, so later changes made by the
         * fragment show up after notifyDataSetChanged.
         */
        private void setDate(List<MyLable> lableList) {
            this.lableList = lableList;
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return lableList.size();
        }

        @Override
        public final Object getItem(int position) {
            return lableList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, so ids shift after a deletion.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The looked-up child views are cached in a ViewHolder tag, so recycled rows skip the
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.boo_lable_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.lableContentTv = ViewUtil.findTextView(convertView, R.id.fragment_label_listView_item_label_contentId);
                viewHolder.chapterNameTv = ViewUtil.findTextView(convertView, R.id.fragment_label_listView_item_page_titleId);
                viewHolder.pageNumTv = ViewUtil.findTextView(convertView, R.id.fragment_label_listView_item_pageNumId);
                viewHolder.timeTv = ViewUtil.findTextView(convertView, R.id.fragment_label_listView_item_lableTimeId);
                viewHolder.line = ViewUtil.findView(convertView, R.id.fragment_label_listView_item_lineId);

                viewHolder.lableImg = convertView.findViewById(R.id.fgt_lable_lableImgId);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyLable label = lableList.get(position);

            if (label == null) {
                return convertView;
            }
            viewHolder.timeTv.setText("" + label.getCreateTime());
            viewHolder.lableContentTv.setText("" + label.getContent());
            viewHolder.pageNumTv.setText("第" + label.getPageNum() + "页");

            // Example with chapters A, A, B: row 0 shows its header and hides its line because the
            // next row is also A. Row 1 hides its header and shows its line because the next row
            // is B. Row 2 shows its header and hides its line because it is last.
            String chapterName = label.getChapterName();
            String previousChapterName = "";
            String nextChapterName = "";
            if (position > 0) {
                previousChapterName = lableList.get(position - 1).getChapterName();
            }
            if (position < lableList.size() - 1) {
                nextChapterName = lableList.get(position + 1).getChapterName();
            }

            //隐藏标题
            if (previousChapterName.equals(chapterName)) {
                MyUtil.setVisibilityIfChanged(viewHolder.chapterNameTv, View.GONE);
            } else {
                MyUtil.setVisibilityIfChanged(viewHolder.chapterNameTv, View.VISIBLE);
            }

            //隐藏线
            if (nextChapterName.equals(chapterName)) {
                MyUtil.setVisibilityIfChanged(viewHolder.line, View.GONE);
            } else {
                MyUtil.setVisibilityIfChanged(viewHolder.line, View.VISIBLE);
            }

            // The first row always shows its header and the last row never shows a divider,
            // whatever the neighbour comparisons above decided.
            if (position == 0) {
                MyUtil.setVisibilityIfChanged(viewHolder.chapterNameTv, View.VISIBLE);
            }
            if (position == lableList.size() - 1) {
                MyUtil.setVisibilityIfChanged(viewHolder.line, View.GONE);
            }

            viewHolder.chapterNameTv.setText(chapterName);
            return convertView;
        }

        public class ViewHolder {
            ImageView lableImg;
            TextView lableContentTv;
            TextView chapterNameTv;
            TextView pageNumTv;
            TextView timeTv;
            View line;

            private ViewHolder() {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
