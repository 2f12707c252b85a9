package widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zenmemex.phonelawyer.R;

/**
 * Shows the collect (like) state on a detail screen's button: state 1 is collected (red icon),
 * any other state (2 after a cancel or a lost account, 3 when nothing is collected) is not.
 */
public class CollectViewHelper {

    public static void setCollectState(Activity activity, View view, int state) {
        // A finishing activity's views are left unchanged.
        if (activity == null || activity.isFinishing() || view == null) {
            return;
        }
        int icon = state == 1 ? R.mipmap.ic_detail_collect_red : R.mipmap.ic_detail_collect_white;
        // An ImageView gets the icon itself and a TextView gets it above its text. Other views are
        // left as they are.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(icon);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }

}
