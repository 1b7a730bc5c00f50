/*
 * Helpers shared by the tests. host gives each test fresh app storage while reusing one server per
 * JVM. waitFor pumps the main looper and advances its clock until a condition holds. get, write
 * and loadRegion store a region in Room the way the region download does. cameraAt registers a
 * camera app and a GPS fix.
 */
package obsanex.com.and_rgzv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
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
     * none). Each test has its own storage: the database the app keeps in a static field, and the
     * storage roots FileProvider keeps from the first test that used it, are forgotten.
     */
    static StubServer host() {
        SoLoader.setInTestMode();
        // This must run before any test code calls MyAppDatabase.getInstance, or the previous
        // test's database is returned.
        ReflectionHelpers.setStaticField(MyAppDatabase.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // start() returns the server already running, if there is one. Its reports are static and
        // loaded once per JVM, so uploads made in one test stay visible to later ones.
        return StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds. The clock moves on
     * with the wait, so that delayed messages (also on the other loopers) come due.
     */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, so the loop runs about 1000 rounds at most,
        // each sleeping 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the main looper's clock on by 20 ms and runs what has come due. The
            // real sleep after it lets background threads, such as network calls, make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs messages posted just as the condition became true, so the caller's
        // asserts see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject get(String path) throws Exception {
        // Reads the whole response as UTF-8 and parses it as a single JSON object, so an array or
        // error body fails here.
        return new JSONObject(IOUtils.toString(new URL("https://api.mapportal.example/api/v1/" + path).openStream(), "UTF-8"));
    }

    static String write(String name, JSONArray array) throws Exception {
        // Writes into the app's documents folder, replacing any file of the same name. It returns
        // the absolute path that loadRegion stores in the AddressOffline row.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + name);
        FileWriter writer = new FileWriter(f);
        writer.append(array.toString());
        writer.close();
        return f.getAbsolutePath();
    }

    /** Zvezdara loaded as LoadRegionActivity keeps a region: the four files from the server and the addressOffline row. */
    static void loadRegion(MyDao dao) throws Exception {
        // 703419 is the settlement and 70092 its municipality, the same numbers set on the row
        // below. One getData response supplies both the ulice and the brojevi files.
        JSONObject data = get("getDataNew/703419");
        AddressOffline region = new AddressOffline();
        region.setId(1);
        region.setArrayOpstine(write("opstineArray.txt", get("getOpstineNew").getJSONArray("opstine")));
        region.setArrayNaselja(write("naseljaArray.txt", get("getNaseljaNew/70092").getJSONArray("naselja")));
        region.setArrayUlice(write("uliceArray.txt", data.getJSONArray("ulice")));
        region.setArrayBrojevi(write("brojeviArray.txt", data.getJSONArray("brojevi")));
        region.setIme_opstine("Zvezdara");
        region.setIme_naselja("Zvezdara");
        region.setBroj_opstine(70092);
        region.setBroj_naselja(703419);
        dao.addAddressOffline(region);
    }

    /** A camera that answers ACTION_IMAGE_CAPTURE, and the own position at latitude, longitude. */
    static void cameraAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registering this resolve info lets an ACTION_IMAGE_CAPTURE intent resolve to an activity
        // in the shadow package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The fix carries the current time and is delivered through the shadow LocationManager as
        // a GPS location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }
}
