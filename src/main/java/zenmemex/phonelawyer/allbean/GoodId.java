package zenmemex.phonelawyer.allbean;

public class GoodId extends BaseBean {
}
