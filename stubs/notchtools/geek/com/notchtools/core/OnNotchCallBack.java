// Replacement for the NotchTools library's OnNotchCallBack (not served by any registry): receives the notch once the window is laid out.
package notchtools.geek.com.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
