/*
 * Infers whether the soft keyboard is open by listening to global layout passes of a view and
 * comparing its root view's height with the height of the window's visible frame. A gap over 100
 * pixels counts as open, and the listener hears only when that state flips, tracked in
 * keyboardVisible, which all views observed by one instance share.
 */
package app.util2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

public class KeyboardObserver {
    public final static int KEYBOARD_MIN_HEIGHT_DIFF = 100;
    public VisibilityListener listener;
    public boolean keyboardVisible = false;
    public void observeActivity(Activity activity){
        View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        observeView(contentView);
    }

    public void observeFragment(Fragment fragment){
        // getView is null before the fragment's view exists or after it is destroyed, and
        // observeView would then throw NullPointerException.
        View view = fragment.getView();
        observeView(view);
    }

    public KeyboardObserver observeView(View view){
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);

                // E.g. a root of 2000 and a visible frame from 50 to 1200 give a gap of 850, so
                // the keyboard counts as shown.
                int screenHeight = view.getRootView().getHeight();
                int visibleHeight = visible.bottom - visible.top;

                int heightDiff = screenHeight - visibleHeight;

                // 键盘显示
                if (heightDiff > KEYBOARD_MIN_HEIGHT_DIFF) {
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        if(null!=listener) listener.onVisibilityChanged(true);
                    }
                } else {
                    // 键盘隐藏
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        if(null!=listener) listener.onVisibilityChanged(false);
                    }
                }
            }
        });
        return this;
    }

    public KeyboardObserver setListener(VisibilityListener listener) {
        this.listener = listener;
        return this;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
