// Stand-in for the Umeng share SDK settings (Config): a flag the app sets and nothing reads.
package com.umeng.socialize;

public class Config {
    public static boolean isUmengSina = false;
}
