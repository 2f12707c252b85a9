// Stand-in for the Youku player SDK (NativePlayerConfig): the one setting of the native core that the player writes.

package com.youku.nativeplayer;

public class NativePlayerConfig {
    public static boolean skipUPlayerCheck;
}
