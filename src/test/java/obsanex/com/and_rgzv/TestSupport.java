package obsanex.com.and_rgzv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * The host's part that the tests share: the stand-in servers, and waiting for the app's
 * background work while the main looper runs.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stub servers and lets Fresco initialize without native libraries (Robolectric has
     * none). FileProvider keeps the storage roots of the first test that used it, and each test has
     * its own: they are forgotten.
     */
    static StubServer host() {
        SoLoader.setInTestMode();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds. The clock moves on
     * with the wait, so that delayed messages (also on the other loopers) come due.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
