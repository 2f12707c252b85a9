/*
 * Shows a book's table of contents as an expandable list and handles its lock state and
 * navigation. initData reads the book from the fragment arguments and the TOC tree and current
 * chapter from the reader, then builds a TOCAdapter. Each row shows a lock icon when canRead
 * rejects the entry for this book; opening a locked entry, or one past the last paragraph, opens
 * the try-read dialog instead of jumping. A purchase callback, a returned activity result or a
 * broadcast can each call refrush, which clears the book's try-read flag and redraws the list.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import app.common.ReaderAppStack;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.home.BaseFragment2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import callback.BuySuccessCallback;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.customviews.TryReadDialog;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.android.util.ViewUtil;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.kymjs.kjframe.utils.KJLoger;

public class FgtCatalog extends BaseFragment2 {


    private Activity mContext;

    private static final int READ_BOOK_ITEM_ID = 1;
    private static final int PROCESS_TREE_ITEM_ID = 0;

    private ListView listView;
    private TOCAdapter myAdapter;
    private ZLTree<?> mySelectedItem;
    private TryReadDialog tryReadDialog;

    private MyBook myBook;

    /**
     * The reader instance is taken when the fragment is constructed, and every jump and paragraph
     * count in this class goes through it.
     */
    private FBReaderApp fbreader = ReaderAppStack.current();
    /**
     * The total number of paragraphs in the text model, or 0 when no model is loaded; it bounds
     * valid jump targets and is the divisor for percentages.
     */
    int allParagraphsNumber = 0;

    public FgtCatalog() {
    }

    //计算获得百分比小数位一位
    private String getPercentNum(TOCTree p) {
        // Example: paragraph index 150 of 1000 gives 150 / 1000 * 100 = 15, shown with one
        // decimal. An entry with no reference counts as paragraph 0, and a total of 0 gives 0
        // instead of dividing by zero.
        TOCTree.Reference reference = p.getReference();
        int currenPageNum = 0;
        if (reference != null) {
            currenPageNum = reference.ParagraphIndex;
        }
        float percent = (allParagraphsNumber == 0) ? 0 : (float) (currenPageNum) / (float) allParagraphsNumber * 100;
        return MyUtil.formatOneDecimal(percent) + "%";
    }

    private void initData(Context context) {
        // Without arguments nothing is set up, so myBook and myAdapter stay null.
        Bundle data = getArguments();
        if (data != null) {
            myBook = (MyBook) data.getSerializable("myBook");
            if (fbreader.Model != null && fbreader.Model.getTextModel() != null) {
                allParagraphsNumber = fbreader.Model.getTextModel().getParagraphsNumber();
            }
            KJLoger.log("debug", " 总段落数：" + allParagraphsNumber);
            TOCTree tree = fbreader.Model.TOCTree;
            // The adapter's superclass is given the listView field, so onCreateView has to look up
            // the list view before calling initData.
            myAdapter = new TOCAdapter(tree, myBook);
            final TOCTree currentTOCElement = fbreader.getCurrentTOCElement();
            myAdapter.selectItem(currentTOCElement);

            // Kept so getView can colour the current chapter's row. The comparison there is by
            // object identity with the reader's current TOC element.
            mySelectedItem = currentTOCElement;
        }
    }

    /**
     * Dismisses a showing try-read dialog, clears the book's try-read flag, and redraws the list
     * so that each row runs canRead again against the updated book.
     */
    private void refrush() {
        if (tryReadDialog != null && tryReadDialog.isShowing()) {
            tryReadDialog.dismiss();
        }
        myBook.setTryRead(false);
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns true only when it actually dismissed a showing dialog, so a caller can tell whether
     * anything was closed.
     */
    public boolean hideTry() {
        if (tryReadDialog != null && tryReadDialog.isShowing()) {
            tryReadDialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (getActivity() != null) {
            // The result goes to the share SDK first, and only while the fragment is attached.
            UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log("cc", "目录购买返回码:requestCode" + requestCode + " resultCode" + resultCode);

        switch (requestCode) {
            case 101:
                // Request 101 checks the local cart status of this book for the current user.
                // Status 2 unlocks the list; any other status adds the book to the bought list,
                // updates its access time and broadcasts a reload of recently read books.
                int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, "", myBook.getId() + "", myBook.getType());
                if (status == 2) {
                    refrush();
                } else {
                    HttpUtil.addHasBuy(mContext, FBReader.getBook(myBook));
                    LocalDbHelper.updateHasBuyAccessTime(DbManager.getInstance().getWritableDatabase(), System.currentTimeMillis(), myBook.getId() + "", myBook.getType(), "");
                    KJLoger.log("cc", "登录，未购买，加入最近在读，并置前");
                    Intent localIntent = new Intent("broadcast_action_get_recently_read_book");
                    sendBroadCast(localIntent);
                }
                break;
            case 303:
                // Request 303 always broadcasts "refrush" with the result code, but the list
                // itself is refreshed only when that code is 305.
                refrush(resultCode);
                Intent localIntent = new Intent("refrush");
                localIntent.putExtra("resultCode", resultCode);
                sendBroadCast(localIntent);
                break;
            default:
                break;
        }
    }

    private void refrush(int resultCode) {
        if (resultCode == 305) {
            refrush();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row position comes from the adapter's context-menu info, so this method only serves
        // menus built by TOCAdapter.onCreateContextMenu.
        final int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        final TOCTree tree = (TOCTree) myAdapter.getItem(index);
        switch (item.getItemId()) {
            case READ_BOOK_ITEM_ID:
                myAdapter.openBookText(tree, index);
                return true;
            case PROCESS_TREE_ITEM_ID:
                myAdapter.runTreeItem(tree, index);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout parameters are not applied.
        View fgtCatalogView = inflater.inflate(
                R.layout.fragment_fgt_catalog, null);
        mContext = getActivity();

        listView = fgtCatalogView.findViewById(R.id.reader_catalog_listviewId);
        initData(mContext);

        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens only for the active-page update action and is kept in a field so
        // onDestroy can unregister it.
        intentFilter.addAction("broadcast_action_update_active_page");
        cartChangeReceiver = new CartChangeReceiver();
        registerBroadCast(cartChangeReceiver, intentFilter);

        return fgtCatalogView;
    }

    private CartChangeReceiver cartChangeReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cartChangeReceiver != null) {
            getActivity().unregisterReceiver(cartChangeReceiver);
        }
    }

    /**
     * Reacts to the active-page update the same way as request 101's status check. It refreshes
     * the list only when the cart status is 2 and does nothing otherwise.
     */
    public class CartChangeReceiver extends BroadcastReceiver {
        private CartChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "broadcast_action_update_active_page":
                        int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, "", myBook.getId() + "", myBook.getType());
                        if (status == 2) {
                            refrush();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KJLoger.log("debug", "1111111111111onResume");
        // On return from a WEIXIN or WEIXIN_CIRCLE share, the dialog's share panel is hidden.
        if (tryReadDialog != null && tryReadDialog.getShareMedia() != null && (tryReadDialog.getShareMedia() == SHARE_MEDIA.WEIXIN || tryReadDialog.getShareMedia() == SHARE_MEDIA.WEIXIN_CIRCLE)) {
            tryReadDialog.hideShareDialog();
        }
    }

    public void showReadDialog() {
        // One dialog is created lazily and then reused. Its success callback is replaced on every
        // call, so only the latest one runs.
        if (tryReadDialog == null) {
            tryReadDialog = new TryReadDialog(getActivity(), myBook);
        }
        tryReadDialog.setSuccessCallback(new BuySuccessCallback() {

            @Override
            public void onSuccess() {
                // A purchase can finish after the fragment is detached. In that case neither the
                // broadcast nor the refresh runs.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent("buy_success");
                sendBroadCast(intent);
                refrush();
            }
        });
        tryReadDialog.postShow();
    }

    public final class TOCAdapter extends ZLTreeAdapter {

        public TOCAdapter(TOCTree tree, MyBook myBook) {
            super(listView, tree, myBook);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            final TOCTree tree =
                    (TOCTree) getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            // Only entries with children get a menu. Its first item toggles expand or collapse
            // depending on the current open state, and its second item reads the text; the labels
            // come from the "tocView" resources.
            if (tree.hasChildren()) {
                menu.setHeaderTitle(tree.getText());
                final ZLResource resource = ZLResource.resource("tocView");
                menu.add(0, PROCESS_TREE_ITEM_ID, 0, resource.getResource(isOpen(tree) ? "collapseTree" : "expandTree").getValue());
                menu.add(0, READ_BOOK_ITEM_ID, 0, resource.getResource("readText").getValue());
            }
        }

        public void openBookText(TOCTree tree, int pos) {
            // An entry without a reference is logged as null and is not jumped to further down.
            KJLoger.log("debug   ", "当前段落：" + (tree.getReference() != null ? String.valueOf(tree.getReference().ParagraphIndex) : "null"));

            // Locked entries never navigate and open the purchase or try-read dialog instead.
            if (!tree.canRead(myBook)) {
                showReadDialog();
                return;
            }

            // An index must be below the paragraph total to jump. With a total of 1000, index 999
            // jumps and index 1000 opens the dialog. While no model is loaded the total is 0, so
            // any referenced entry opens the dialog.
            if (tree.getReference() == null || tree.getReference().ParagraphIndex < allParagraphsNumber) {
                final TOCTree.Reference reference = tree.getReference();
                if (reference != null) {
                    // The catalog activity is finished before the reader moves to the paragraph's
                    // start and stores that position.
                    getActivity().finish();
                    fbreader.addInvisibleBookmark();
                    fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
                    fbreader.showBookTextView();
                    fbreader.storePosition();
                }
            } else {
                showReadDialog();
            }
        }


        @Override
        public boolean runTreeItem(ZLTree<?> treeItem, int pos) {
            // The superclass gets the first chance to handle the item. Only when it returns false
            // is the entry opened as text, and the method reports the item as handled either way.
            if (super.runTreeItem(treeItem, pos)) {
                return true;
            }
            TOCTree tree = (TOCTree) treeItem;
            openBookText(tree, pos);
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so both the lock icon and the text colour are set on every
            // call rather than left from a previous row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.reader_catalog_listview_item, parent, false);
            }

            final TOCTree tree = (TOCTree) getItem(position);
            // A missing item returns the row unchanged, which may still show a previous entry's
            // text.
            if (tree == null) {
                return convertView;
            }
            TextView contentName = ViewUtil.findTextView(convertView, R.id.reader_catalog_listview_item_titleId);
            ImageView lockImg = ViewUtil.findImageView(convertView, R.id.lock_id);
            contentName.setText(tree.getText());
            if (tree.canRead(myBook)) {
                // Visibility is changed only when it differs, which avoids redundant view updates
                // while scrolling.
                if (lockImg.getVisibility() != View.GONE) {
                    lockImg.setVisibility(View.GONE);
                }
                MyUtil.setTextColorRes(mContext, contentName, (tree == mySelectedItem) ? R.color.c28 : R.color.title_color);
            } else {
                if (lockImg.getVisibility() != View.VISIBLE) {
                    lockImg.setVisibility(View.VISIBLE);
                }
                MyUtil.setTextColorRes(mContext, contentName, R.color.color_text_normal);
            }

            return convertView;
        }

    }
}
