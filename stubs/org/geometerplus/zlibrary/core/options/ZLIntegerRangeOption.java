// Stand-in for the FBReader e-book engine (ZLIntegerRangeOption): a named number setting kept between a least and a greatest value while the app runs.
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerRangeOption {
    private final int MinValue;
    private final int MaxValue;
    private final ZLStringOption option;

    public ZLIntegerRangeOption(String name, int min, int max, int defaultValue) {
        MinValue = min;
        MaxValue = max;
        option = new ZLStringOption(name, String.valueOf(defaultValue));
    }

    public int getValue() {
        return Integer.parseInt(option.getValue());
    }

    public void setValue(int value) {
        option.setValue(String.valueOf(Math.max(MinValue, Math.min(MaxValue, value))));
    }
}
