/*
 * Lets Robolectric run JUnit 3 style tests. Methods are chosen by name both in the outer runner,
 * which lists the tests, and in the helper runner, which runs inside the sandbox. Each test is
 * started by reflection through TestCase.setName and runBare, because the instance belongs to the
 * sandbox's class loader and cannot be cast to the runner's TestCase.
 */
package android.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;

/**
 * Runs each public testXxx() of a JUnit 3 TestCase inside Robolectric, with its setUp and tearDown.
 */
public class RobolectricJUnit3Runner extends RobolectricTestRunner {

    public RobolectricJUnit3Runner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * getMethods returns only public methods, inherited ones included. A test is one whose name
     * starts with "test", that takes no arguments, returns void and is not static.
     */
    static List<FrameworkMethod> testMethods(TestClass testClass) {
        List<FrameworkMethod> methods = new ArrayList<>();
        for (Method method : testClass.getJavaClass().getMethods()) {
            if (method.getName().startsWith("test") && method.getParameterCount() == 0
                    && method.getReturnType() == void.class && !Modifier.isStatic(method.getModifiers())) {
                methods.add(new FrameworkMethod(method));
            }
        }
        // getMethods gives no fixed order, so sorting by name keeps the run order the same every
        // time.
        methods.sort((a, b) -> a.getName().compareTo(b.getName()));
        return methods;
    }

    @Override
    protected List<FrameworkMethod> computeTestMethods() {
        // The outer runner's list, used to describe the tests before anything is run.
        return testMethods(getTestClass());
    }

    @Override
    protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
            throws InitializationError {
        // Runs inside the sandbox against the bootstrapped class, so the methods must be found
        // again on that class, not taken from the outer list.
        return new HelperTestRunner(bootstrappedTestClass) {
            @Override
            protected List<FrameworkMethod> computeTestMethods() {
                return testMethods(getTestClass());
            }

            @Override
            protected Statement methodInvoker(FrameworkMethod method, Object test) {
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        // the test class and its TestCase live in the sandbox's class loader
                        test.getClass().getMethod("setName", String.class).invoke(test, method.getName());
                        try {
                            // setName has to come first: runBare runs setUp, then the method named
                            // by the test's name, then tearDown.
                            test.getClass().getMethod("runBare").invoke(test);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper so JUnit reports the test's own
                            // failure, such as an AssertionFailedError.
                            throw e.getCause();
                        }
                    }
                };
            }
        };
    }
}
