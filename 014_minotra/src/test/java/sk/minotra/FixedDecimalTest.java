/*
 * Checks that printing a FixedDecimal twice gives the same four-decimal text, and that divide and
 * multiply leave the receiver's raw value as it was.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedDecimalTest {

    @Test
    public void printingAndArithmeticLeaveTheValueUnchanged() {
        FixedDecimal negative = new FixedDecimal("-2.5");
        assertEquals("-2.5000", negative.toString());
        assertEquals("-2.5000", negative.toString());

        FixedDecimal amount = new FixedDecimal("5000.5");
        long raw = amount.getRaw();
        amount.divide(new FixedDecimal("1.420"));
        assertEquals(raw, amount.getRaw());
        amount.multiply(new FixedDecimal("1.420"));
        assertEquals(raw, amount.getRaw());
    }
}
