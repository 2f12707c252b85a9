// Stand-in for the FBReader e-book engine (ZLColor): an RGB colour.
package org.geometerplus.zlibrary.core.util;

public class ZLColor {
    public final short Red;
    public final short Green;
    public final short Blue;

    public ZLColor(int rgb) {
        Red = (short) ((rgb >> 16) & 0xFF);
        Green = (short) ((rgb >> 8) & 0xFF);
        Blue = (short) (rgb & 0xFF);
    }

    public int intValue() {
        return (Red << 16) + (Green << 8) + Blue;
    }
}
