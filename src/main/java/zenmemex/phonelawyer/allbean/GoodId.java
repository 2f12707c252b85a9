package zenmemex.phonelawyer.allbean;

/**
 * Server answer to the filter of goods before an order.
 */
public class GoodId extends BaseBean {
}
