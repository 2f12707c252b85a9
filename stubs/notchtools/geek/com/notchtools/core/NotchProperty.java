// Replacement for the NotchTools library's NotchProperty (not served by any registry): the notch found on the screen.
package notchtools.geek.com.notchtools.core;

public class NotchProperty {
    private final int topMargin;

    public NotchProperty(int topMargin) {
        this.topMargin = topMargin;
    }

    /** Height in px that content must keep free at the top; 0 without a notch. */
    public int getTopMargin() {
        return topMargin;
    }
}
