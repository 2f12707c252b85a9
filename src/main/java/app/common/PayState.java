package app.common;

/**
 * Payment in progress, kept between the pay screens and the payment result: the front type of the
 * reader's menu, and the code of the pending payment (436 a recharge, 437 a VIP purchase, 0 none).
 */
public class PayState {

    /**
     * These fields are static and shared by every screen. A new process starts them at 0, which
     * for pendingCode means no pending payment.
     */
    public static int FRONT_TYPE;
    public static int currentPayType;
    public static int pendingCode;
    public static int state;

    /** The text of a sex code, the reverse of MyUtil.genderToCode. */
    public static String getSexText(int sex) {
        // Codes outside 1 to 3, including 0, read as not set.
        switch (sex) {
            case 1:
                return "男";
            case 2:
                return "女";
            case 3:
                return "保密";
            default:
                return "未设置";
        }
    }
}
