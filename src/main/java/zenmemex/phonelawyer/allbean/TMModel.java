/*
 * Carries a book id, a shop id and a url. The two id getters turn an empty value or the literal
 * text "null" into a real null, so callers only need a null test.
 */
package zenmemex.phonelawyer.allbean;

import android.text.TextUtils;

public class TMModel extends BaseBean {
    private String bookId, shopId, url;
    
    public String getBookId() {
        // For example, "" gives null, "null" gives null and "123" gives "123". The url getter has
        // no such step.
        if (TextUtils.isEmpty(bookId) || bookId.equals("null")) {
            return null;
        }
        return bookId;
    }
    
    public String getShopId() {
        if (TextUtils.isEmpty(shopId) || shopId.equals("null")) {
            return null;
        }
        return shopId;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
    
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
}
