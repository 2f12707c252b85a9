package zenmemex.phonelawyer.allbean;

import java.util.List;

public class AuthorList extends BaseBean {
    private List<Author> data;

    public List<Author> getData() {
        return data;
    }
}
