package zenmemex.phonelawyer.allbean;

public class AuthorList extends BaseBean {
}
