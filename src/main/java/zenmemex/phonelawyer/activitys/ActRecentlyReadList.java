/*
 * Lists the user's recently read books from the local database in a grid, and a tapped book opens
 * in FBReader. loadBooks fills the BookAdapter once from initWidget, and later reloads are
 * deferred. ReadReceiver only sets needReload when the recent-read broadcast arrives. onResume
 * then reloads when both loaded and needReload are true. The receiver is registered in initWidget
 * and unregistered in onDestroy, and the grid shows emptyLayout whenever the adapter reports zero
 * books.
 */
package zenmemex.phonelawyer.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.data.DbManager;
import app.data.LocalDbHelper;

import app.util2.ImageLoader;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.customviews.MyGridView;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.swipbacklay.widget.SecondSwipeBackActivity;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;

import org.geometerplus.android.fbreader.FBReader;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class ActRecentlyReadList extends SecondSwipeBackActivity {

    public String logTag = "--FgtHasBuy--";

    @BindView(click = true,id = 2131297030)
    public ImageView backButton;

    @BindView(click = true,id = R.id.head_title_view_audioId)
    public ImageView audioButton;

    public BookAdapter adapter;

    @BindView(id = R.id.fgt_hasbuy_listviewId)
    public MyGridView bookGridView;

    @BindView(id = R.id.empty_lay_parent)
    public LinearLayout emptyLayout;

    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;

    public ReadReceiver receiver;


    //加载数据时判断
    public boolean needReload;

    public boolean loaded;

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("最近在读");
        // If the grid is not bound, setup stops here, leaving adapter and receiver null.
        if (bookGridView == null) return;
        MyUtil.setVisibilityIfChanged(findViewById(2131297021), View.INVISIBLE);
        backButton.setImageResource(R.mipmap.ic_detail_back_black);
        MyUtil.setVisibilityIfChanged(audioButton, View.GONE);
        MyUtil.setVisibilityIfChanged(findViewById(R.id.head_title_view_shareImgId), View.INVISIBLE);
        MyUtil.setVisibilityIfChanged(findViewById(R.id.head_layId), View.VISIBLE);

        // Applies the same 30-unit margin on all four sides, scaled separately for the screen's
        // width and height.
        bookGridView.setPadding(MyUtil.widthScaleToPx(this,30.0f),MyUtil.heightScaleToPx(this,30.0f),MyUtil.widthScaleToPx(this,30.0f),MyUtil.heightScaleToPx(this,30.0f));

        // 设置等待布局为显示状态
        progressDialog.setVisibility(View.VISIBLE);
        MyUtil.setVisibilityIfChanged(emptyLayout, View.GONE);

        adapter = new BookAdapter();
        // The grid swaps in emptyLayout by itself whenever getCount returns 0, including for a
        // null book list.
        bookGridView.setEmptyView(emptyLayout);//listview没有数据时显示
        bookGridView.setAdapter(adapter);


        IntentFilter filter = new IntentFilter();

        filter.addAction("broadcast_action_get_recently_read_book");//注册广播接收器，当有最近在读的书籍告诉此界面

        receiver = new ReadReceiver();

        // Stays registered until onDestroy, so a broadcast that arrives while another screen is in
        // front still sets needReload for the next onResume.
        registerBroadCast(receiver, filter);

        loadBooks(false);
    }

    //加载最近阅读的书
    public final void loadBooks(boolean current) {
        // Nothing loads while AppConstants.loggedIn is false. loaded stays false then, so
        // onResume never reloads either.
        if (!AppConstants.loggedIn)
            return;
        // loaded records that a load really happened. needReload is cleared here, so broadcasts
        // handled before this point do not cause another reload on resume.
        loaded = true;
        needReload = false;
        MyUtil.setVisibilityIfChanged(emptyLayout, View.GONE);
        //查询最近在读的书籍
        List<Book> books = LocalDbHelper.listRecentBooks(DbManager.getInstance().getWritableDatabase(), 7, 1);

        //调试用，显示已购数量
        List hasBuyList = LocalDbHelper.listHasBuyModels(DbManager.getInstance()
                .getWritableDatabase(), 7);
        // The purchased list is only counted for the log and does not change what the grid shows.
        if (hasBuyList != null) {
            String log = " 已购数量：" + hasBuyList.size();
            KJLoger.log(logTag, log);
        }

        // Recreates the adapter if it is missing, so setBooks never runs on null.
        if (adapter == null) {
            adapter = new BookAdapter();
            bookGridView.setAdapter(adapter);
        }
        // A null result is accepted: getCount treats it as an empty list, and the empty view
        // appears.
        adapter.setBooks(books);
        progressDialog.setEmptyVisible(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.fgt_has_buy);
    }

    
    public class BookAdapter extends BaseAdapter {
        public List<Book> books = new ArrayList<Book>();

        /**
         * Stores the given list reference without copying it. notifyDataSetChanged makes the grid
         * redraw and check the empty view again.
         */
        public void setBooks(List<Book> books) {
            this.books = books;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return books == null ? 0 : books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder vh;
            // Rows are recycled. A new row caches its child views in a BookViewHolder tag, and a
            // reused row reads them back instead of searching again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.recently_listview_item, null);
                vh = new BookViewHolder();
                vh.titleView = (TextView) convertView.findViewById(R.id.main_adapter_titleviewId);
                vh.coverView = (ImageView) convertView.findViewById(R.id.hasbuy_listview_item_imagId);
                vh.bookLayout = convertView.findViewById(R.id.fist_adapter_bookLayId);
                convertView.setTag(vh);
            } else {
                vh = (BookViewHolder) convertView.getTag();
            }
            // Sizes are reapplied on every bind, and the book layout is 2 units larger each way
            // than the cover (212x282 against 210x280).
            MyUtil.setViewSize(ActRecentlyReadList.this, vh.coverView, 210, 280);
            MyUtil.setViewSize(ActRecentlyReadList.this, vh.bookLayout, 212, 282);

            final Book book = books.get(position);
            if (book == null) {
                return convertView;
            }

            ImageLoader.with(ActRecentlyReadList.this)
                    .load(book.getImgUrl())
                    .apply(MyUtil.getImageOptions(7))
                    .into(vh.coverView);

            MyUtil.setTextSafe(vh.titleView, book.getTitleCn());
            // Setting a new listener on each bind ties the row to the book now at this position,
            // because recycled rows move between positions.
            convertView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view4) {
                    openBook(book);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view4);
                }
            });
            return convertView;
        }

        public final void openBook(final Book a) {

            // An account flagged as lost only gets a dialog. When online, the reader opens only if
            // the login check reports true. When offline, it opens directly with no check.
            if (AppConstants.accountLost) {//被踢下线
                MyUtil.showAccountLostDialog(ActRecentlyReadList.this);
            } else {

                if (MyUtil.isNetworkConnected(ActRecentlyReadList.this)) {
                    HttpUtil.checkLoginState(ActRecentlyReadList.this, new HttpCallback() {
                        @Override
                        public void onSuccess(boolean state) {
                            super.onSuccess(state);
                            if (state) {
                                FBReader.oprationToBookReader(ActRecentlyReadList.this, a, a.getType(), false, false, null);
                            }
                        }
                    });
                } else {
                    FBReader.oprationToBookReader(ActRecentlyReadList.this, a, a.getType(), false, false, null);
                }
            }
        }

        public class BookViewHolder {
            public View bookLayout;
            public TextView titleView;
            public ImageView coverView;
        }
    }


    /**
     * 最近在读书籍变化的广播接收器
     */
    public class ReadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only sets the flag; the reload itself happens in onResume.
            if (action.equals("broadcast_action_get_recently_read_book")) {
                //标记界面恢复时需要重新加载
                needReload = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null when initWidget returned early, and then unregistering is skipped.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadBooks clears needReload again, so one broadcast causes at most one reload here.
        if (loaded && needReload)
            loadBooks(false);
    }
}
