/*
 * Outcome of a self test: a success flag, an optional cause and printable text.
 */
package selftest;

public interface TestResult
{
    String toString();

    boolean isSuccess();

    Throwable getCause();
}
