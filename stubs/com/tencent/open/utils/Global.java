// Stand-in for the QQ open SDK globals (Global): the SDK was never set up here, so there is no context.
package com.tencent.open.utils;

import android.content.Context;

public class Global {
    public static Context getContext() {
        // Always null in this stub, unlike the SDK, which returns the context set on it.
        return null;
    }
}
