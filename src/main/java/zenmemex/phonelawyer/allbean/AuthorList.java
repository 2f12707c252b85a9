package zenmemex.phonelawyer.allbean;

import java.util.List;

/**
 * Server answer with a page of followed authors.
 */
public class AuthorList extends BaseBean {
    /**
     * The authors sit directly under data, not under a list field as in BaseParent.
     */
    private List<Author> data;

    public List<Author> getData() {
        return data;
    }
}
