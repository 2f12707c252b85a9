/*
 * Holds invoice details: a header type (personal or company), a content type (item detail or
 * category), the header name, tax code, phone and email. The two int codes share one number space,
 * 1 to 4, without overlap, which lets the static getInvoiceTypeStr label either field. toString
 * prints every field.
 */
package zenmemex.phonelawyer.allbean;

public class InvoiceModel extends BaseBean
{
    /**
     * 个人
     */
    public static final int INVOICE_TYPE_PERSONAL = 1;
    /**
     * 单位
     */
    public static final int INVOICE_TYPE_COMPANY = 2;

    /**
     * 商品明细
     */
    public static final int INVOICE_GOODS_TYPE_DETAIL = 3;
    /**
     * 商品类别
     */
    public static final int INVOICE_GOODS_TYPE_CATEGORY = 4;

    //invoiceType  发票抬头  1：个人，2：单位
    private int invoiceType;
    // invoiceGoodsType 开票内容  3：商品明细，4：商品类别
    private int invoiceGoodsType;
    // headName  抬头名称
    private String headName;
    // invoiceCode 发票单位税号
    private String invoiceCode;
    // phone 发票单位电话
    private String phone;
    // email 发票邮箱
    private String email;

    /**
     * Both code sets are mapped in one switch. For example, an invoiceType of 2 gives "单位" and an
     * invoiceGoodsType of 3 gives "商品明细". Either field can be passed because the constants do not
     * overlap; a new constant reusing 1 to 4 would make the labels ambiguous.
     */
    public static String getInvoiceTypeStr(int invoiceType)
    {
        switch (invoiceType)
        {
            case INVOICE_TYPE_PERSONAL:
                return "个人";
            case INVOICE_TYPE_COMPANY:
                return "单位";
            case INVOICE_GOODS_TYPE_DETAIL:
                return "商品明细";
            case INVOICE_GOODS_TYPE_CATEGORY:
                return "商品类别";
            // Covers 0, the int default when a type was never set, and any unknown code; both
            // yield an empty label.
            default:
                return "";
        }
    }

    public String getEmail()
    {
        return email;
    }

    public String getHeadName()
    {
        return headName;
    }

    public String getInvoiceCode()
    {
        return invoiceCode;
    }

    public int getInvoiceGoodsType()
    {
        return invoiceGoodsType;
    }

    public int getInvoiceType()
    {
        return invoiceType;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setHeadName(String headName)
    {
        this.headName = headName;
    }

    public void setInvoiceCode(String invoiceCode)
    {
        this.invoiceCode = invoiceCode;
    }

    public void setInvoiceGoodsType(int invoiceGoodsType)
    {
        this.invoiceGoodsType = invoiceGoodsType;
    }

    /**
     * No validation is done, so a value other than 1 or 2 is stored as is and later labelled "" by
     * getInvoiceTypeStr.
     */
    public void setInvoiceType(int invoiceType)
    {
        this.invoiceType = invoiceType;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    @Override
    public String toString()
    {
        // String fields are shown in single quotes; a null field prints as 'null'.
        return "InvoiceModel{" +
                "invoiceType=" + invoiceType +
                ", invoiceGoodsType=" + invoiceGoodsType +
                ", headName='" + headName + '\'' +
                ", invoiceCode='" + invoiceCode + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
