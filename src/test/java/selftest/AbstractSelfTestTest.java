/*
 * Runs an anonymous self-test whose outcome argument picks a passing run (0), a failed check (1)
 * or a thrown exception (2), then checks the TestResult that execute returns. Separate checks
 * cover how RandomSourceProvider sizes entropy.
 */
package selftest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Self-tests report "Okay", the message of a failed check, or the exception that ended them; entropy comes in whole bytes.
 */
public class AbstractSelfTestTest {

    private static TestResult run(final int outcome) {
        return new AbstractSelfTest() {
            public String getName() {
                return "digest";
            }

            public void performTest() throws Exception {
                assertTrue("first check", true);
                // failWithValues builds the message from the label and both values: "length
                // expected: 16 found: 15". This failure has no cause.
                if (outcome == 1) failWithValues("length", 16, 15);
                if (outcome == 2) throw new IllegalStateException("broken");
                assertTrue("bytes", bytesEqual(new byte[]{1}, new byte[]{1}));
            }
        }.execute();
    }

    @Test
    public void reportsSuccessFailureAndException() {
        TestResult ok = run(0), failed = run(1), broken = run(2);
        assertTrue(ok.isSuccess());
        assertEquals("digest: Okay", ok.toString());
        assertFalse(failed.isSuccess());
        assertEquals("digest: length expected: 16 found: 15", failed.toString());
        assertNull(failed.getCause());
        assertFalse(broken.isSuccess());
        assertTrue(broken.getCause() instanceof IllegalStateException);
    }

    @Test
    public void entropyIsRoundedUpToWholeBytes() {
        // Asking for 33 bits gives 5 bytes, because 33 divided by 8 is rounded up.
        assertEquals(5, new RandomSourceProvider(true).get(33).getEntropy().length);
        assertTrue(new RandomSourceProvider(true).get(8).isPredictionResistant());
        assertFalse(new RandomSourceProvider(false).get(8).isPredictionResistant());
    }
}
