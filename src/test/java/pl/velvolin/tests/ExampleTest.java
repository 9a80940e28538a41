/*
 * A placeholder instrumentation test that always passes, since its body is empty.
 */
package pl.velvolin.tests;

import android.test.InstrumentationTestCase;

public class ExampleTest extends InstrumentationTestCase {
    public void test() throws Exception {
    }
}
