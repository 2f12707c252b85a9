package vipui;

/**
 * One VIP privilege explained: its icon, its title and its description.
 */
public class VipPrivilegeItem {

    private final int iconRes;
    private final String title;
    private final String desc;

    public VipPrivilegeItem(int iconRes, String title, String desc) {
        this.iconRes = iconRes;
        this.title = title;
        this.desc = desc;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
