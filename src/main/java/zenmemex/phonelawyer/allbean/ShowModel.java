/*
 * Holds display and purchase settings for one item as plain fields filled through setters and read
 * through getters. The only logic is canBuy, which reads limitFlag. The public constants give the
 * numbers that the activity, iconFlag, userLevel and userRank fields and a need level can take.
 * None of the setters checks its value against these constants. toString prints order, read,
 * rebate and the int fields, but not cart, house or basePackage.
 */
package zenmemex.phonelawyer.allbean;

public class ShowModel extends BaseBean {
    
    /**
     * CAN_BUY is the only non-zero limitFlag value that canBuy accepts.
     */
    public static final int CAN_BUY = 4;
    
    //是否显示购物车
    private boolean cart;
    //书架
    private boolean house;
    //购买情况
    private boolean order;
    //阅读使用
    private boolean read;
    /**
     * The rebate is stored as a float with no range check, so any value set here is returned
     * unchanged.
     */
    private float rebate;
    
    /**
     * limitFlag is 0 until setLimitFlag is called, and canBuy treats 0 as purchasable, so a model
     * with no limit flag counts as buyable.
     */
    private int limitFlag;
    /***
     * 图标类型，见 ICON_*
     */
    private int iconFlag;
    /**
     * userLevel and userRank are separate fields. The LEVEL_* and RANK_* constants below use the
     * same numbers, 1 to 3, so the field that holds a value is what tells them apart.
     */
    private int userLevel;
    private int userRank;
    
    private boolean basePackage;
    
    /***
     * 活动类型
     * 1、所有用户限免
     * 2、一个用户包限免
     * 3、限时折扣
     * 4、基础零售
     * 5、新书首单
     */
    private int activity;
    /**
     * The ACTIVITY_* values follow the numbering in the activity comment above; setActivity stores
     * any int, including ones outside 1 to 5.
     */
    public static final int ACTIVITY_ALL_FREE = 1;
    public static final int ACTIVITY_PAKEGE_FREE = 2;
    public static final int ACTIVITY_LIMIT_BUY = 3;
    public static final int ACTIVITY_BASE_PAKEGE = 4;
    public static final int ACTIVITY_NEW_BOOK = 5;
    
    
    /***
     * 组合标签
     * 1.新书
     * 2、VIP
     * 3、SVIP
     */
    public static final int ICON_NEW_BOOK = 1;
    public static final int ICON_VIP = 2;
    public static final int ICON_SVIP = 3;
    
    // 权限等级：1-普通会员，2-VIP会员，3-SVIP会员
    public static final int LEVEL_NORMAL = 1;
    public static final int LEVEL_VIP = 2;
    public static final int LEVEL_SVIP = 3;
    
    // 会员等级：1-普通会员，2-VIP会员，3-SVIP会员
    public static final int RANK_NORMAL = 1;
    public static final int RANK_VIP = 2;
    public static final int RANK_SVIP = 3;
    
    /**
     * The NEED_* values 1 to 3 overlap numerically with the ICON_*, LEVEL_* and RANK_* values, so
     * only the context where one is stored tells them apart.
     */
    public static final int NEED_VIP = 1;
    public static final int NEED_SVIP = 2;
    public static final int NEED_UP_SVIP = 3;
    
    /***
     * 是否可购买
     */
    public boolean canBuy() {
        // For example, limitFlag 0 gives true, 4 gives true, and 1 or 3 gives false.
        return limitFlag == 0 || limitFlag == CAN_BUY;
    }
    
    public int getActivity() {
        return activity;
    }
    
    public int getIconFlag() {
        return iconFlag;
    }
    
    public int getLimitFlag() {
        return limitFlag;
    }
    
    public float getRebate() {
        return rebate;
    }
    
    public int getUserLevel() {
        return userLevel;
    }
    
    public int getUserRank() {
        return userRank;
    }
    
    public boolean isBasePackage() {
        return basePackage;
    }
    
    public boolean isCart() {
        return cart;
    }
    
    public boolean isHouse() {
        return house;
    }
    
    public boolean isOrder() {
        return order;
    }
    
    public boolean isRead() {
        return read;
    }
    
    public void setActivity(int activity) {
        this.activity = activity;
    }
    
    public void setBasePackage(boolean basePackage) {
        this.basePackage = basePackage;
    }
    
    public void setCart(boolean cart) {
        this.cart = cart;
    }
    
    public void setHouse(boolean house) {
        this.house = house;
    }
    
    public void setIconFlag(int iconFlag) {
        this.iconFlag = iconFlag;
    }
    
    public void setLimitFlag(int limitFlag) {
        this.limitFlag = limitFlag;
    }
    
    public void setOrder(boolean order) {
        this.order = order;
    }
    
    public void setRead(boolean read) {
        this.read = read;
    }
    
    public void setRebate(float rebate) {
        this.rebate = rebate;
    }
    
    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }
    
    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }
    
    @Override
    public String toString() {
        return "ShowModel{" +
                "order=" + order +
                ", read=" + read +
                ", rebate=" + rebate +
                ", iconFlag=" + iconFlag +
                ", limitFlag=" + limitFlag +
                ", activity=" + activity +
                ", userLevel=" + userLevel +
                ", userRank=" + userRank +
                '}';
    }
}
