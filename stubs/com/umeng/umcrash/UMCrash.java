// Stand-in for the Umeng crash SDK (UMCrash): crash reports are kept nowhere.
package com.umeng.umcrash;

public class UMCrash {
    public static void enableUnexpLog(boolean enable) {
    }
}
