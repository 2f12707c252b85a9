/*
 * Wraps a list of CollectionModel under data; getData returns the stored reference or null, so
 * callers check for both null and empty.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CollectionResponse extends BaseBean {

    private List<CollectionModel> data;

    public List<CollectionModel> getData() {
        return data;
    }

    public void setData(List<CollectionModel> data) {
        this.data = data;
    }
}
