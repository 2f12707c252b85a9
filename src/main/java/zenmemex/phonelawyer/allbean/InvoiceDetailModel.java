package zenmemex.phonelawyer.allbean;

/**
 * Server answer with an invoice's details.
 */
public class InvoiceDetailModel extends BaseBean {
}
