/*
 * Pins three DecimalMath helpers: add2 keeps sums at two places, subtractNonNegative stops at
 * zero, and roundOneDecimal still keeps one decimal under a locale that writes the decimal mark as
 * a comma.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** The money sums that the cart, book list and invoice totals rest on. */
public class DecimalMathTest {

    @Test
    public void pricesAddToTwoPlacesWithoutBinaryDrift() {
        double total = 0;
        for (double price : new double[] {0.1, 0.2, 19.9}) {
            total = DecimalMath.add2(total, price);
        }
        // A tolerance of 0 demands the exact double for 20.2.
        assertEquals(20.2, total, 0);
        // A half at the third place rounds up: 0.125 gives 0.13.
        assertEquals(0.13, DecimalMath.add2(0.125, 0), 0);
    }

    @Test
    public void balanceLeftAfterPayingNeverGoesBelowZero() {
        assertEquals(0.0, DecimalMath.subtractNonNegative(1.5, 2), 0);
        assertEquals(0.5, DecimalMath.subtractNonNegative(2, 1.5), 0);
    }

    @Test
    public void oneDecimalIsKeptWhereTheDecimalMarkIsAComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(3.1, DecimalMath.roundOneDecimal(3.14), 0);
        } finally {
            // Restored in finally so that later tests run under the JVM's previous default locale.
            Locale.setDefault(before);
        }
    }
}
