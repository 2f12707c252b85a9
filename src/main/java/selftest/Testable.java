/*
 * A named test that runs itself and reports its own TestResult.
 */
package selftest;

public interface Testable
{
    String getName();

    TestResult execute();
}
