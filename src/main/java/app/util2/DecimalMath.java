/*
 * Rounds and combines doubles through BigDecimal with half-up rounding. Addition, multiplication
 * and subtraction keep two decimals, division and scale take the decimal count as a parameter, and
 * roundOneDecimal uses DecimalFormat instead; every result comes back as a double.
 */
package app.util2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**

 小数处理
 */
public class DecimalMath {

    public static double add2(double v1, double v2){
        return new BigDecimal(v1).add(new BigDecimal(v2)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public static double roundOneDecimal(double v1){
        // Keeps at most one decimal, e.g. 3.14 gives 3.1. The text is formatted with a dot in
        // every locale, so that parseDouble reads it back.
        DecimalFormat df = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(df.format(v1));
    }

    /**
     * A zero v2 throws ArithmeticException, as BigDecimal cannot divide by zero; for example
     * divide2(10, 4, 1) gives 2.5.
     */
    public static double divide2(double v1, double v2, int scale){
        BigDecimal bigDecimal1 = new BigDecimal(v1);
        BigDecimal bigDecimal2 = new BigDecimal(v2);
        return bigDecimal1.divide(bigDecimal2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    //乘法
    public static double multiply2(double v1, double v2){
        return new BigDecimal(v1).multiply(new BigDecimal(v2)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * 保留位数, 相除
     */
    public static double scale(double value, int scale) {
        BigDecimal bigDecimal = new BigDecimal(value);
        BigDecimal val = new BigDecimal(1);
        // Dividing by one only applies the scale, e.g. 1.25 with scale 1 rounds half up to 1.3.
        bigDecimal = bigDecimal.divide(val, scale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    public static double subtractNonNegative(double a, double b) {
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        BigDecimal difference = bigDecimalA.subtract(bigDecimalB);
        double result = difference.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // A negative difference is clamped, so subtractNonNegative(1.5, 2) gives 0.0 rather than
        // -0.5.
        return result < 0.0d ? 0.0d : result;
    }
}
