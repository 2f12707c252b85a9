package privilege;

/**
 * One VIP privilege in the list of the VIP page: its icon, its title, and whether it is selected.
 */
public class PrivilegeItem {

    private final int iconRes;
    private final String title;
    private boolean selected;

    public PrivilegeItem(int iconRes, String title, boolean selected) {
        this.iconRes = iconRes;
        this.title = title;
        this.selected = selected;
    }

    /**
     * Only selected is mutable, so one item can be toggled in place while its icon and title stay
     * fixed.
     */
    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
