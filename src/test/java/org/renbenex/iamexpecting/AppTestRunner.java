package org.renbenex.iamexpecting;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import healthserver.HealthServer;

/**
 * Robolectric for the app's tests and the start example:
 * - the server stand-in (package healthserver) stays outside the sandboxes and is running before
 *   each test, so the app's first HTTPS request already finds it (one server on port 443 per JVM);
 * - AppCompat 23's activities hand out resources whose drawable class loader is the JVM's system
 *   loader (the platform's own on a device); on this host that loader holds a second, plain copy
 *   of android-all, so the framework's class-named drawables (the progress spinners) are taken
 *   from the sandbox before anything inflates them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[] CLASS_NAMED_DRAWABLES = {
            "com.android.internal.graphics.drawable.AnimationScaleListDrawable"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The first HTTPS connection of an application fixes the JVM's default TLS context, which
        // needs the stand-in's trust store: on a clean build it is written here, before any
        // application runs (the server itself starts again in the test, inside Robolectric).
        AppScreens.server();
        HealthServer.stop();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("healthserver").build();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The server (and its trust store) before the app's first TLS use; the JDK's TLS classes set up
        // before the sandbox puts Conscrypt first, whose EC parameters they cannot take.
        HealthServer.start(new File("target/stub-server"));
        SSLContext.getDefault().createSSLEngine();
        super.beforeTest(sandbox, method, bootstrappedMethod);
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        Field field = loader.loadClass("android.graphics.drawable.DrawableInflater").getDeclaredField("CONSTRUCTOR_MAP");
        field.setAccessible(true);
        Map<String, Object> constructors = (Map<String, Object>) field.get(null);
        synchronized (constructors) {
            for (String name : CLASS_NAMED_DRAWABLES) {
                constructors.put(name, loader.loadClass(name).getConstructor());
            }
        }
    }
}
