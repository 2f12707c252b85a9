/*
 * Holds integer error codes and two string keys for an error message and code; it has no methods
 * and only supplies shared values.
 */
package app.common;

public class ErrorConstants {

	public static final int CODE_9000 = 9000;
	public static final int CODE_2000 = 2000;
	public static final int CODE_6000 = 6000;
	public static final int CODE_6001 = 6001;
	public static final int CODE_6002 = 6002;
	public static final int CODE_FLAG = 1;
	public static final String KEY_ERROR_MSG = "error_msg";
	public static final String KEY_ERROR_CODE = "error_code";
}
