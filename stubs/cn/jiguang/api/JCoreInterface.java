// Stand-in for the JCore SDK (JCoreInterface): there is no push connection to keep awake.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void setWakeEnable(Context context, boolean enable) {
    }
}
