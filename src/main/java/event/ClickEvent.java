package event;

/**
 * A button click to be tracked: the tab, the module, the kind of button and its name.
 */
public class ClickEvent {

    /**
     * All four values are fixed at construction and there are no setters, so each click needs a
     * new event.
     */
    private final String tabTitle;
    private final String moduleTitle;
    private final String buttonType;
    private final String buttonName;

    public ClickEvent(String tabTitle, String moduleTitle, String buttonType, String buttonName) {
        this.tabTitle = tabTitle;
        this.moduleTitle = moduleTitle;
        this.buttonType = buttonType;
        this.buttonName = buttonName;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getButtonName() {
        return buttonName;
    }
}
