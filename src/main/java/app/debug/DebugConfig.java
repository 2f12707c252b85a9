/*
 * Holds one global, writable flag, DEBUG, which starts false.
 */
package app.debug;

/**
 * Debug switch.
 */
public class DebugConfig {

    public static boolean DEBUG = false;
}
