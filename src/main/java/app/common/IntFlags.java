/*
 * Holds two integer constants, 1 and 2, shared by name.
 */
package app.common;

public class IntFlags {
	public static final int VALUE_ONE = 1;
	public static final int VALUE_TWO = 2;
}
