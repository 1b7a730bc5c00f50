package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import stub.StubServer;

/** The app's TLS set-up against the stand-in server, under Robolectric (which installs Conscrypt). */
@RunWith(AppTestRunner.class)
public class SSLFactoryTest {

    @Before
    public void startStub() {
        StubServer.start();
    }

    @Test
    public void municipalitiesComeBackOverTheAppsSocketFactory() throws Exception {
        // Robolectric's first TLS provider is Conscrypt, so this is the handshake the screens make under test
        assertEquals("Conscrypt", SSLContext.getInstance("TLS").getProvider().getName());
        // as LoadRegionActivity.fillOpstine does it
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.mapportal.example/api/v1/getOpstineNew").openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        connection.setSSLSocketFactory(new SSLFactory().createSSLFactory(RuntimeEnvironment.getApplication()));
        String body = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);

        JSONArray opstine = new JSONObject(body).getJSONArray("opstine");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < opstine.length(); i++) {
            names.add(opstine.getJSONObject(i).getInt("opstina_maticni_broj") + " " + opstine.getJSONObject(i).getString("opstina_imel"));
        }
        assertEquals(List.of("70106 Novi Beograd", "70092 Zvezdara"), names);
    }

    @Test
    public void wmsOverlayIsAPngOfTheAskedSize() throws Exception {
        // EditReportsActivity's street overlay (zoom 18), opened as the app opens it: default socket factory
        String url = "https://ogc4u.geosrbija.rs/ar/wms?" + "&SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&CRS=EPSG:3857&WIDTH=300&HEIGHT=200"
                + "&LAYERS=Ulica,Kucni_broj&STYLES=&FORMAT=image/png&tiled=true&QUERYABLE=false&DPI=100"
                + "&TRANSITIONEFFECT=resize&tile=true&TRANSPARENT=TRUE&BBOX=2270000.0,5590000.0,2271000.0,5590700.0";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertNotNull(bitmap);
            assertEquals(300, bitmap.getWidth());
            assertEquals(200, bitmap.getHeight());
        }
    }
}
