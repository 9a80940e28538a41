// Test support for the InstrumentationTestCase stand-in: a Robolectric runner that also runs JUnit 3 style tests
// (public void testXxx() methods without @Test), in the Robolectric sandbox.
package junit3;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.TestClass;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RobolectricJUnit3Runner extends RobolectricTestRunner {

    public RobolectricJUnit3Runner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected List<FrameworkMethod> computeTestMethods() {
        return testMethods(getTestClass(), super.computeTestMethods());
    }

    /** The sandbox runs the test on its own copy of the class; that copy's runner must find the same methods. */
    @Override
    protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
            throws InitializationError {
        return new HelperTestRunner(bootstrappedTestClass) {
            @Override
            protected List<FrameworkMethod> computeTestMethods() {
                return testMethods(getTestClass(), super.computeTestMethods());
            }
        };
    }

    private static List<FrameworkMethod> testMethods(TestClass testClass, List<FrameworkMethod> annotated) {
        List<FrameworkMethod> methods = new ArrayList<>(annotated);
        for (Method method : testClass.getJavaClass().getMethods()) {
            FrameworkMethod candidate = new FrameworkMethod(method);
            if (method.getName().startsWith("test") && method.getParameterCount() == 0
                    && method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())
                    && !methods.contains(candidate)) {
                methods.add(candidate);
            }
        }
        methods.sort(Comparator.comparing(FrameworkMethod::getName));
        return methods;
    }
}
