/*
 * Runs the cart screen. loadCart fetches the cart, keeps its valid goods in books and marks some
 * as checked by cart id in checkedIds; updateViews redraws the list, total and counts from these
 * two. Row taps and the select-all box edit checkedIds. Delete sends the checked ids to CartUtil
 * and then reloads. Settle asks the server for the balance of the checked goods, then opens
 * ActPayInfo with request code 400. resultCode records what changed and is handed back in finish.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.util2.CartUtil;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CartListBeanResponse;
import zenmemex.phonelawyer.allbean.CheckBalance;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 购物车: lists the valid goods of the cart, removes the checked ones and checks them out through
 * the balance check and ActPayInfo. Callers open it with request code 400; it answers 401 when the
 * cart changed and 404 after a purchase.
 */
public class ActCartList extends SecondBaseSwipBackActivity {

    public static final String logTag = "--ActCartList--";

    @BindView(id = R.id.listviewId)
    public ListView listView;
    @BindView(id = R.id.emptyLayId)
    public TextView emptyView;
    /**
     * click = true sends taps on this box, and on the two buttons below, to widgetClick.
     */
    @BindView(id = R.id.cart_select_all, click = true)
    public CheckBox selectAllBox;
    @BindView(id = R.id.cart_total)
    public TextView totalView;
    @BindView(id = R.id.cart_delete, click = true)
    public TextView deleteButton;
    @BindView(id = R.id.cart_settle, click = true)
    public TextView settleButton;

    public List<Book> books = new ArrayList<Book>();
    /**
     * Holds cart ids, not goods ids, as chosen by cartIdOf; as a set, a tap toggles membership and
     * an id is counted once.
     */
    public Set<String> checkedIds = new HashSet<String>();
    public CartAdapter adapter;
    /** 401: the cart changed; 404: goods were bought. */
    public int resultCode;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_cart_list);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("购物车");
        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggle: remove returns false when the id was absent, and only then is it added.
                String cartId = cartIdOf(books.get(position));
                if (!checkedIds.remove(cartId)) {
                    checkedIds.add(cartId);
                }
                updateViews();
            }
        });
        // The cart is loaded once when the widgets are set up; deleting and buying reload it
        // through the same method.
        loadCart();
    }

    public String cartIdOf(Book book) {
        // Falls back to the goods id when an item has no cart id, so every reader and writer of
        // checkedIds uses the same key.
        return book.getCartId() != null ? book.getCartId() : book.getId();
    }

    /**
     * The goods handed in by "id" (CartUtil's already-in-cart tap) start checked alone; otherwise
     * all goods start checked.
     */
    public void loadCart() {
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("userId", AppConstants.currentUserId);
        // The progress dialog opened here is closed in onFinish.
        showDialog();
        baseHttp.requestWithDefaultParams(ApiUrls.CART_LIST_URL, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                KJLoger.log(logTag, "购物车列表=" + data);
                CartListBeanResponse res = new Gson().fromJson(data, CartListBeanResponse.class);
                // Gson returns null for an empty body, and then nothing on screen changes.
                if (res == null) return;
                // State 100 is success, 403 shows the lost-account dialog, and any other state is
                // reported as a failed request.
                if (res.getState() == 100 && res.getData() != null) {
                    // Both are cleared before refilling, so ids of goods that have left the cart
                    // do not stay checked.
                    books.clear();
                    checkedIds.clear();
                    if (res.getData().getValidList() != null) {
                        books.addAll(res.getData().getValidList());
                    }
                    String id = getIntent().getStringExtra("id");
                    for (Book book : books) {
                        // With no "id" extra, every item is checked. With one, only items whose
                        // goods id equals it are checked: "B7" checks just that item, or nothing
                        // if it is not among the valid goods.
                        if (id == null || id.equals(book.getId())) {
                            checkedIds.add(cartIdOf(book));
                        }
                    }
                    updateViews();
                } else if (res.getState() == 403) {
                    MyUtil.showAccountLostDialog(getActivity());
                } else {
                    MyUtil.showToastOnMain(getActivity(), "请求失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                MyUtil.showToastOnMain(getActivity(), "请求失败");
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Walks books in order, so the result keeps list order and not set order; ids that match no
     * current book are skipped.
     */
    public List<Book> getCheckedBooks() {
        List<Book> list = new ArrayList<Book>();
        for (Book book : books) {
            if (checkedIds.contains(cartIdOf(book))) {
                list.add(book);
            }
        }
        return list;
    }

    public double getCheckedSum() {
        double sum = 0;
        for (Book book : getCheckedBooks()) {
            // Each price is a string, converted with toFloat and added up as a double.
            sum += MyUtil.toFloat(book.getPrice());
        }
        return sum;
    }

    public void updateViews() {
        adapter.notifyDataSetChanged();
        MyUtil.setVisibilityIfChanged(emptyView, books.isEmpty() ? View.VISIBLE : View.GONE);
        // Select-all is ticked only when the list is not empty and every item is checked.
        // Comparing sizes works because checkedIds is filled only with ids taken from the current
        // books.
        selectAllBox.setChecked(!books.isEmpty() && checkedIds.size() == books.size());
        totalView.setText("合计：" + MyUtil.formatDouble(getCheckedSum()) + "有米");
        // The settle label shows how many items are checked, for example "结算(3)".
        settleButton.setText("结算(" + checkedIds.size() + ")");
    }

    public void deleteChecked() {
        if (checkedIds.isEmpty()) {
            MyUtil.showToastOnMain(getActivity(), "请选择商品");
            return;
        }
        // A new list is built from the set, so later taps do not alter the ids handed to the
        // delete request.
        CartUtil.getInstance().deleteCartItems(this, new ArrayList<String>(checkedIds), 0, 0, new CartUtil.CartListener() {
            @Override
            public void onResult(boolean success, int position) {
                // A 404 already set by a purchase is kept; only a code still at 0 becomes 401.
                if (resultCode == 0) resultCode = 401;
                // Reloads from the server instead of removing rows locally, so the list matches
                // what the server kept.
                loadCart();
            }

            @Override
            public void onError(int state, String message) {
            }
        });
    }

    /** Checks the balance of the checked goods and opens the pay page with it, as ActBaseBuy does. */
    public void settle() {
        // Taken once, so the pay info below uses exactly the items checked at this moment.
        final List<Book> checked = getCheckedBooks();
        if (checked.isEmpty()) {
            MyUtil.showToastOnMain(getActivity(), "请选择商品");
            return;
        }
        final PayInfo payInfo = new PayInfo();
        payInfo.setBookList(checked);
        payInfo.setValidList(checked);
        // This local sum is only a first price; the server's sum replaces it when the balance
        // check succeeds.
        payInfo.setPrice(MyUtil.formatDouble(getCheckedSum()));
        payInfo.setNumber(checked.size() + "");
        payInfo.setUnit("件");
        payInfo.setTypeName("购物车");
        // The name, type and image of the first checked item stand for the whole order on the pay
        // page.
        payInfo.setBookName(checked.get(0).getTitleCn());
        payInfo.setResType(checked.get(0).getType());
        payInfo.setUrl(checked.get(0).getImgUrl());
        HttpUtil.checkBalance(getActivity(), HttpUtil.bookListToJson(checked), null, new HttpCallback() {
            @Override
            public void onPreStart() {
                // This dialog is opened before the request and closed in onFinish.
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                MyUtil.showToastOnMain(getActivity(), "请求失败");
            }

            @Override
            public void onSuccess(BaseBean bean) {
                CheckBalance data = ((CheckBalance) bean).getData();
                if (data == null) return;
                // Both balances from the response are saved, and the first is also passed on as
                // the pay page's balance.
                HttpUtil.saveBalance(getActivity(), data.getYM(), data.getMQ());
                payInfo.setPrice(data.getSum());
                payInfo.setBalance(data.getYM());
                // The response's flag becomes whether the balance is enough to pay.
                payInfo.setEnough(data.isFlag());
                // The server's valid list replaces the checked list only when the server sends
                // one.
                if (data.getValidList() != null) payInfo.setValidList(data.getValidList());
                payInfo.setCouponList(data.getCouponList());
                payInfo.setCoupon(data.getCoupon());
                // Request code 400 is the one onActivityResult checks when the pay page answers.
                startActivityForResult(new Intent(getActivity(), ActPayInfo.class).putExtra("info", payInfo), 400);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.cart_select_all:
                // Cleared first, then refilled only if the box is now ticked, so the box's state
                // after the click chooses between all and none.
                checkedIds.clear();
                if (selectAllBox.isChecked()) {
                    for (Book book : books) checkedIds.add(cartIdOf(book));
                }
                updateViews();
                break;
            case R.id.cart_delete:
                deleteChecked();
                break;
            case R.id.cart_settle:
                settle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActPayInfo answers 401 after the goods were bought.
        if (requestCode == 400 && resultCode == 401) {
            // Sets the activity's field, not the parameter of the same name, so finish returns 404
            // to the caller.
            this.resultCode = 404;
            loadCart();
        }
    }

    @Override
    public void finish() {
        // With the code left at 0, no result is set and the caller gets RESULT_CANCELED.
        if (resultCode != 0) {
            setResult(resultCode);
        }
        super.finish();
        // When opened with "isFromList", the screen leaves with a slide-out-bottom animation,
        // which must be set after super.finish to apply.
        if (getIntent().getBooleanExtra("isFromList", false)) {
            overridePendingTransition(0, R.anim.timepicker_anim_out_bottom);
        }
    }

    @Override
    public String getPageName() {
        return "购物车";
    }

    /**
     * Reads the activity's books and checkedIds directly, so the notifyDataSetChanged call in
     * updateViews is what makes a check change appear.
     */
    public class CartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return books.size();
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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_cart_list_item, parent, false);
            }
            // Every bind sets the checkbox from checkedIds, so a recycled row never keeps another
            // item's checked state.
            Book book = books.get(position);
            ((CheckBox) convertView.findViewById(R.id.cart_item_check)).setChecked(checkedIds.contains(cartIdOf(book)));
            ((TextView) convertView.findViewById(R.id.cart_item_title)).setText(book.getTitleCn());
            ((TextView) convertView.findViewById(R.id.cart_item_price)).setText(MyUtil.formatFloat(MyUtil.toFloat(book.getPrice())) + "有米");
            // Glide is tied to the activity and loads each cover into the recycled row's image
            // view.
            Glide.with(ActCartList.this).load(book.getImgUrl()).into((ImageView) convertView.findViewById(R.id.cart_item_cover));
            return convertView;
        }
    }
}
