package zenmemex.phonelawyer.allbean;

/**
 * Card and coupon type codes are ints, while user coupon states are strings, so compare states
 * with equals, not ==.
 */
public class CouponType
{

    /**
     * 卡类型 正常
     * NORMAL(0, "正常"),
     */
    public static final int CARD_TYPE_NORMAL = 0;
    /**
     * 卡类型 集团
     * MULTIL(1, "集团"),
     */
    public static final int CARD_TYPE_MULTIL = 1;

    /**
     * 券类型 兑换
     * EXCHANGE(1, "兑换券"),
     */
    public static final int TYPE_EXCHANGE = 1;
    /**
     * 券类型 折扣
     * DISCOUNT(2, "折扣券"),
     */
    public static final int TYPE_DISCOUNT = 2;
    /**
     * 券类型 抵扣
     * DEDUCTION(3, "抵扣券"),
     */
    public static final int TYPE_DEDUCTION = 3;

    /**
     * 用户券状态 成功
     */
    public static final String STATE_SUCCESS = "100";
    /**
     * 用户券状态 重复领取
     */
    public static final String STATE_REPEAT = "101";
    /**
     * 用户券状态 超过期限
     */
    public static final String STATE_TIME_OUT = "102";
    /**
     * 用户券状态 使用次数不足
     */
    public static final String STATE_CARD_USE = "103";
    /**
     * 用户券状态 领取不足
     */
    public static final String STATE_SOURCE_LOSE = "104";
}
