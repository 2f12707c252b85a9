/*
 * Adapts BouncyCastle's SimpleTestResult to the TestResult interface by mapping isSuccess and
 * getCause onto the parent's success flag and exception. The static factories prefix every message
 * with the test's name, so a failure reads as "name: message".
 */
package selftest;

import org.bouncycastle.util.test.SimpleTestResult;

/**
 * The results that AbstractSelfTest reports; each is also a BouncyCastle result, so that a
 * TestFailedException can carry it out of performTest.
 */
public class TestResults extends SimpleTestResult implements TestResult
{
    public TestResults(boolean success, String message, Throwable cause)
    {
        super(success, message, cause);
    }

    public boolean isSuccess()
    {
        return isSuccessful();
    }

    public Throwable getCause()
    {
        return getException();
    }

    public static TestResults succeeded(Testable test, String message)
    {
        return new TestResults(true, test.getName() + ": " + message, null);
    }

    public static TestResults failed(Testable test, String message)
    {
        return new TestResults(false, test.getName() + ": " + message, null);
    }

    public static TestResults failedWithValues(Testable test, String message, Object expected, Object found)
    {
        // Folds both values into the text. For example, expected 3 and found 4 gives "name: bad
        // length expected: 3 found: 4".
        return failed(test, message + " expected: " + expected + " found: " + found);
    }

    public static TestResults failedWithException(Testable test, String message, Throwable t)
    {
        // This is the only factory that keeps a cause; the others pass null, so getCause returns
        // null for them.
        return new TestResults(false, test.getName() + ": " + message, t);
    }
}
