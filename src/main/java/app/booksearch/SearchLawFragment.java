/*
 * Searches the text of the book currently open in the reader and lists the hits, paging through
 * them locally without any network request. loadResults finds the reader through
 * ReaderAppStack.current(). On a clearing call it runs searchText, which labels each mark with its
 * table-of-contents text, and getPageMarks then cuts the slice for each page index. The scroll
 * listener loads the second slice once when the first does not fill the screen. Tapping a
 * highlighted keyword jumps the reader to that mark's paragraph and offset and reports the keyword
 * through KeywordCallback.
 */
package app.booksearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import adapters.BaseHighlightAdapter;
import adapters.ReaderSearchAdapter;
import app.common.ReaderAppStack;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Lists in-book search hits from the current reader. The full hit list from the last search is
 * kept in marks and shown in pages of marksPageSize appended to results.
 */
public class SearchLawFragment extends BaseSearchFragment {
    /**
     * Set true at the end of loadResults; the early return for a missing reader leaves it
     * unchanged.
     */
    public boolean loaded = false;
    public boolean showUserHead = true;
    public String searchLawLogTag = "--FgtSearchLaw--";
    public ArrayList<ZLTextMark> results = new ArrayList<>();
    public ReaderSearchAdapter adapter;
    /**
     * Limits the scroll listener's automatic second-page load to once per clearing load;
     * loadResults resets it when clearing.
     */
    public boolean autoLoading = false;
    public final int marksPageSize = 8;
    public @BindView(id = R.id.headLayId)View headLayout;
    public @BindView(id = R.id.select_parentId)View selectParent;

    public FBReaderApp readerApp;
    /**
     * Kept from search() so refreshes and later pages reuse the same choice about showing the
     * loading indicator.
     */
    public boolean silent;
    public KeywordCallback listener;
    public List<ZLTextMark> marks;
    public View footerView;
    public TextView footerCountText;

    @Override
    public void onKeywordChanged() {
        super.onKeywordChanged();
        loadResults(keyword, silent, true);
    }
    /**
     * Inflates and attaches the count footer on first use, then reuses it. Both callers reach it
     * only after a short or missing slice, so results.size() then covers every hit loaded.
     */
    public final void showResultCount() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_foot_view, null);
            listView.addFooterView(footerView);
            footerCountText = (TextView) footerView.findViewById(R.id.count);
        }
        MyUtil.setVisibilityIfChanged(footerView, View.VISIBLE);
        MyUtil.setTextSafe(footerCountText, "共找到" + results.size() + "条结果");
    }

    /**
     * clearHast restarts from page 1, empties results and reruns the reader search; otherwise it
     * appends the slice for the current page, which onLoadMore has already advanced.
     */
    public final void loadResults(String keyword, boolean silent, boolean clearHast) {
        if (progressDialog == null && null != rootView) {
            progressDialog = (MyProgressDialog) rootView.findViewById(R.id.fgt_first_pager_progressDialogId);
        }
        if (null != progressDialog && !silent) {
            progressDialog.showLoading();
        }
        // The reader is cached after the first lookup; without one nothing is searched and the
        // list is left as it was.
        if (readerApp == null) {
            readerApp = ReaderAppStack.current();
        }
        if (null == readerApp){
            return;
        }
        if (clearHast) {
            page = 1;
            autoLoading = false;
            results.clear();
            // A search that returns 0 hits shows the empty state straight away.
            if(searchText(keyword)==0) {
                if (null != progressDialog) {
                    progressDialog.setEmptyVisible(true);
                }
            }
        }

        if (null != progressDialog) {
            progressDialog.setVisibility(View.GONE);
        }
        if (null != listView) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }

        List<ZLTextMark> ret = getPageMarks(page);

        // Asking past the last slice on a page above 1 ends paging and shows a toast; an empty
        // page 1 just ends with an empty list.
        if (MyUtil.isEmptyValue(ret) && page > 1) {
            hasMore = true;
            listView.setPullLoadEnable(false);
            MyUtil.showToastOnMain(getActivity(), "已是最后一页");
        } else {
            hasMore = false;
        }

        if (null != ret) {
            results.addAll(ret);
            // A slice shorter than marksPageSize is the last one: with 20 hits, page 3 gets 4
            // marks, so pull-to-load goes off and the footer count appears. A full slice of 8
            // keeps pulling enabled, and the next pull then lands in the null branch below.
            if (ret.size() < marksPageSize) {
                hasMore = true;
                if(null!=listView) {
                    listView.setPullLoadEnable(false);
                    listView.setFooterDividersEnabled(false);
                    showResultCount();
                }
            } else {
                MyUtil.setVisibilityIfChanged(footerView, View.GONE);
                if(null!=listView) {
                    listView.setPullLoadEnable(true);
                    listView.setFooterDividersEnabled(true);
                }
            }

            // The adapter is handed the same results list plus the keyword to highlight.
            if (adapter == null) {
                adapter = new ReaderSearchAdapter(results, getActivity(), true, keyword);
                listView.setAdapter(adapter);
            } else {
                adapter.setMarksWithKeywords(results, keyword);
            }
        }else{
            if(results.size()>0){
                hasMore = true;
                if(null!=listView) {
                    listView.setPullLoadEnable(false);
                    listView.setFooterDividersEnabled(false);
                    showResultCount();
                }
            }else {
                listView.setPullLoadEnable(false);
                listView.setFooterDividersEnabled(false);
            }
        }

        // A fresh search scrolls the list back to the top.
        if (clearHast) {
            listView.smoothScrollToPosition(0);
        }
        if (null != progressDialog) {
            progressDialog.setEmptyVisible(MyUtil.isEmptyValue(results));
        }
        loaded = true;
    }

    /**
     * Returns null when there are no marks or start lies beyond the last mark, and otherwise a
     * subList view of marks. With 20 marks, page 3 gives start 16 and end 24, clamped to 20, so 4
     * marks; page 4 gives start 24, past index 19, so null.
     */
    public final List<ZLTextMark> getPageMarks(int pageIndex) {
        if (MyUtil.isEmptyValue(marks)) {
            return null;
        } else {
            int start = (pageIndex - 1) * marksPageSize;
            if (start > marks.size() - 1) {
                return null;
            }
            int end = pageIndex * marksPageSize;
            if (end > marks.size() - 1) {
                end = marks.size();
            }
            KJLoger.log(searchLawLogTag,"pageIndex："+pageIndex+"start="+start+"end="+end);
            return marks.subList(start,end);
        }
    }

    /**
     * Runs the reader's text search, reads the resulting marks back from the text model and labels
     * each with the TOC text for its paragraph index; it returns the count from the search call
     * itself.
     */
    public final int searchText(String keyword) {
        int ret = readerApp.getTextView().search(keyword, false, false, false, false);
        marks = readerApp.getTextView().getModel().getMarks();
        for (ZLTextMark mark : marks) {
            mark.setToc(readerApp.getTOCElementByIndex(mark.ParagraphIndex).getText());
        }
        KJLoger.log(searchLawLogTag,"搜索到的个数："+ret);
        return ret;
    }

    /**
     * Starts a new search from outside: it empties results, resets offset, points the adapter at
     * the cleared list and turns pull-to-load off until loadResults decides whether more slices
     * exist.
     */
    public void search(String keyword, boolean silent) {
        this.keyword = keyword;
        this.silent = silent;
        results.clear();
        offset = 0;
        if (adapter == null) {
            adapter = new ReaderSearchAdapter(results, getActivity(), showUserHead, keyword);
            if (null != listView)
                listView.setAdapter(adapter);
        } else {
            adapter.setMarks(results);
        }
        if(null!=listView)
        listView.setPullLoadEnable(false);
        loadResults(keyword, silent, true);
    }

    public void setListener(KeywordCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh hides the head layout before reloading.
        if(null!=headLayout&&headLayout.getVisibility()==View.VISIBLE){
            headLayout.setVisibility(View.GONE);
        }
        try {
            page = 1;
            loadResults(keyword, silent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        try {
            // A true hasMore means no slices remain, so page advances only while it is false.
            if (!hasMore) {
                page++;
                KJLoger.log(searchLawLogTag,"刷新 的 pageIndex=="+page);
                loadResults(keyword, silent, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        Bundle args = getArguments();
        if (null != args) {
            // Arguments may preset the keyword and whether rows show the user head; a missing
            // userHead flag counts as true.
            showUserHead = args.getBoolean("userHead", true);
            keyword = args.getString("keyword");
        }
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        MyUtil.setVisibilityIfChanged(parentLayout,View.GONE);
        adapter = new ReaderSearchAdapter(results, getActivity(), showUserHead, keyword);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onXScrollPosition(int firstVisibleItem, int totalItemCount) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > visibleItemCount) {
                    KJLoger.log(searchLawLogTag, "---有更多--");
                } else {
                    KJLoger.log(searchLawLogTag, "---不满一屏--");
                    // the first page does not fill the screen: load the next one once
                    if (page == 1 && !autoLoading && !hasMore && !MyUtil.isEmptyValue(results)) {
                        autoLoading = true;
                        onLoadMore();
                    }
                }
            }
        });
        adapter.setKeywordListener(new BaseHighlightAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(int position, String keyword) {
                // Clicks are ignored until a reader has been found.
                if (null == readerApp) return;
                // The position indexes results directly, with no header offset.
                final ZLTextMark mark = results.get(position);
                readerApp.BookTextView.gotoPosition(mark.ParagraphIndex, mark.Offset, 0);
                readerApp.showBookTextView();
                if (listener != null) {
                    // The callback receives the fragment's search keyword, not the clicked keyword
                    // argument.
                    listener.onKeywordSelected(SearchLawFragment.this.keyword);
                }
            }
        });
        // The first widget setup runs a silent load, without the loading indicator.
        if (!visibleToUser) {
            visibleToUser = true;
            loadResults(keyword, true, true);
        }
    }

    @Override
    public void clearResults() {
        super.clearResults();
        if ( null != adapter && null != results) {
            // The adapter is told of a change only when rows were actually removed.
            if (!results.isEmpty()) {
                results.clear();
                adapter.setMarks(results);
            }
        }
    }

    /**
     * Lets the host learn which keyword led to a jump into the book text.
     */
    public interface KeywordCallback {
        void onKeywordSelected(String keyword);
    }
}
