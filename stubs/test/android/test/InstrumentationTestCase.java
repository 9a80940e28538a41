// Stand-in for Android's android.test.InstrumentationTestCase, the base of the JUnit 3 style tests in
// pl.velvolin.tests: android-all has no android.test, and the served android-test jar only throws "Stub!". Those
// tests use nothing of it but JUnit 3's TestCase; they run under Robolectric (their Parcel needs the sandbox)
// through the inherited @RunWith.
package android.test;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

import junit3.RobolectricJUnit3Runner;

@RunWith(RobolectricJUnit3Runner.class)
public abstract class InstrumentationTestCase extends TestCase {
}
