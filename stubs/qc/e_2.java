// Stand-in for the QQ open SDK globals (Global, imported under its shrunk name qc.e_2): the SDK was never set up here, so there is no context.
package qc;

import android.content.Context;

public class e_2 {
    /** Global.getContext */
    public static Context a() {
        // Always null in this stub, unlike the SDK, which returns the context it was given.
        return null;
    }
}
