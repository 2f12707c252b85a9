// Replacement for the MZBannerView fork's page holder under its shrunk name ed.b_2 (not served by any registry): b builds the page view, a binds it.
package ed;

import android.content.Context;
import android.view.View;

public interface b_2<T> {
    View b(Context context);

    void a(Context context, int position, T data);
}
