/*
 * Robolectric runner changed in two ways. Its class-loader configuration leaves the "stub" package
 * out of instrumentation, and its test lifecycle is DatabaseClosingLifecycle. Tests use it through
 * @RunWith(AppTestRunner.class).
 */
package obsanex.com.and_rgzv;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric, with the stub server's classes left to the plain class loader, so that every
 * sandbox shares the one stub that holds the ports.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage("stub") makes classes in that package load from the parent class
        // loader instead of each test's sandbox loader, so their static fields exist once for all
        // tests.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub").build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return DatabaseClosingLifecycle.class;
    }

    /**
     * Closes the app's database when a test ends, before Robolectric deletes the test's files, so
     * that no native connection is left on them for the garbage collector to close in a later test.
     */
    public static class DatabaseClosingLifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            // Reads MyAppDatabase's static "instance" field by reflection; it is null when the
            // test never opened the database.
            MyAppDatabase database = ReflectionHelpers.getStaticField(MyAppDatabase.class, "instance");
            if (database != null) {
                database.close();
            }
            // super.afterTest runs only after the close, which gives the order the class comment
            // needs.
            super.afterTest(method);
        }
    }
}
