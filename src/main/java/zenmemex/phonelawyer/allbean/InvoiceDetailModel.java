package zenmemex.phonelawyer.allbean;

public class InvoiceDetailModel extends BaseBean {
}
