/*
 * Base for self tests. Subclasses put their checks in performTest and use the fail and assert
 * helpers, which throw TestFailedException carrying a result. execute catches that exception and
 * returns its result, and turns any other exception into a failure result. When performTest
 * completes normally, execute returns an "Okay" success.
 */
package selftest;

import java.io.PrintStream;

import org.bouncycastle.util.test.TestFailedException;

import org.bouncycastle.util.Arrays;

public abstract class AbstractSelfTest implements Testable
{
    /**
     * Prints the result's text, then the cause's stack trace when the result carries one.
     */
    public static void printResult(Testable selfTest, PrintStream printStream)
    {
        TestResult execute = selfTest.execute();
        printStream.println(execute.toString());
        if (execute.getCause() != null)
        {
            execute.getCause().printStackTrace(printStream);
        }
    }

    public static void runAndPrint(Testable selfTest)
    {
        printResult(selfTest, System.out);
    }

    @Override
    public TestResult execute()
    {
        try
        {
            performTest();

            return success();
        }
        catch (TestFailedException e)
        {
            return (TestResult) e.getResult();
        }
        catch (Exception e)
        {
            return TestResults.failedWithException(this, "Exception: " + e, e);
        }
    }

    @Override
    abstract public String getName();

    /**
     * Throws to signal failure; returning normally counts as success.
     */
    abstract public void performTest() throws Exception;

    public boolean bytesEqual(byte[] first, byte[] second)
    {
        return Arrays.areEqual(first, second);
    }

    public void fail(String message)
    {
        throw new TestFailedException(TestResults.failed(this, message));
    }

    public void failWithValues(String message, Object expected, Object found)
    {
        throw new TestFailedException(TestResults.failedWithValues(this, message, expected, found));
    }

    public void failWithException(String message, Throwable t)
    {
        throw new TestFailedException(TestResults.failedWithException(this, message, t));
    }

    /**
     * Gives the same failure result as fail(message), raised only when condition is false.
     */
    public void assertTrue(String message, boolean condition)
    {
        if (!condition)
        {
            throw new TestFailedException(TestResults.failed(this, message));
        }
    }

    public final TestResult success()
    {
        return TestResults.succeeded(this, "Okay");
    }
}
