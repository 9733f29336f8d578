package org.renbenex.iamexpecting;

import java.io.File;
import java.lang.reflect.Method;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

import healthserver.HealthServer;

/**
 * Robolectric for the app's tests and the start example:
 * - the server stand-in (package healthserver) stays outside the sandboxes and is running before
 *   each test, so the app's first HTTPS request already finds it (one server on port 443 per JVM);
 * - each test's application starts with no app-open listeners, as a new process on a device does
 *   (the manager is a static of the sandbox, which the tests of a class share).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The first HTTPS connection of an application fixes the JVM's default TLS context, which
        // needs the stand-in's trust store: on a clean build it is written here, before any
        // application runs (the server itself starts again in the test, inside Robolectric).
        AppScreens.server();
        // Stopped again right away, since only the files it writes are needed now.
        HealthServer.stop();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The healthserver package is loaded by the ordinary class loader, so every sandbox sees
        // the same server classes and their static state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("healthserver").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The server (and its trust store) before the app's first TLS use; the JDK's TLS classes set up
        // before the sandbox puts Conscrypt first, whose EC parameters they cannot take.
        HealthServer.start(new File("target/stub-server"));
        // Building an engine forces the JDK's default TLS context to initialise now, before the
        // sandbox changes the security providers.
        SSLContext.getDefault().createSSLEngine();
        // Cleared in the sandbox's own copy of the class, the one the app uses, so the app's code
        // finds no manager left from an earlier test.
        ReflectionHelpers.setStaticField(sandbox.getRobolectricClassLoader()
                .loadClass("org.renbenex.medtracker.MTAppOpenManager"), "instance", null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
