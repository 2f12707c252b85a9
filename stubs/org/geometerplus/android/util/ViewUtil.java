// Stand-in for the FBReader e-book engine (ViewUtil): typed findViewById.
package org.geometerplus.android.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {
    /**
     * Calls findViewById on every call, unlike FBReader, which caches found views in the
     * container's tag.
     */
    public static View findView(View container, int id) {
        return container.findViewById(id);
    }

    public static TextView findTextView(View container, int id) {
        return (TextView) container.findViewById(id);
    }

    public static ImageView findImageView(View container, int id) {
        return (ImageView) container.findViewById(id);
    }
}
