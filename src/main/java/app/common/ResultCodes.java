/*
 * Integer result codes kept as named constants. Each name only restates its value. As static final
 * ints they are inlined into callers at compile time, so changing a value means recompiling every
 * class that uses it.
 */
package app.common;

public class ResultCodes {
	public static final int CODE_1 = 1;
	public static final int CODE_0 = 0;
	public static final int CODE_100 = 100;
	public static final int CODE_201 = 201;
	public static final int CODE_202 = 202;
	public static final int CODE_203 = 203;
	public static final int CODE_204 = 204;
	public static final int CODE_218 = 218;
	public static final int CODE_102 = 102;
	public static final int CODE_403 = 403;
	public static final int CODE_105 = 105;
	public static final int CODE_106 = 106;
	public static final int CODE_905 = 905;
	public static final int CODE_902 = 902;
	public static final int CODE_903 = 903;
	public static final int CODE_906 = 906;
	public static final int CODE_907 = 907;
	public static final int CODE_904 = 904;
	public static final int CODE_908 = 908;
	public static final int CODE_118 = 118;
}
