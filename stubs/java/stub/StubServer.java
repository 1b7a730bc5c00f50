/*
 * StubServer: the stand-in for the app's backend and map servers, for the tests and the start: address register,
 * sync, uploads and photos (kept in memory, one state per JVM) from stubs/register.json, and a plain WMS renderer.
 * HTTPS on 443, HTTP on 80, one handler. stubs/hosts points the app's hosts here. Key material made with:
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" -ext "SAN=dns:crowdsdi.geosrbija.rs,dns:survey-portal.example,dns:reports.example,dns:streets.example,dns:uploads.example,dns:api.mapportal.example,dns:backend.example,dns:ogc4u.geosrbija.rs,dns:ogc.mapportal.example,dns:wms.example,dns:basemap.geosrbija.rs,dns:basemap.mapportal.example" -keystore stubs/stub.p12 -storetype PKCS12 -storepass stubpass
 *   keytool -exportcert -alias stub -keystore stubs/stub.p12 -storepass stubpass -file /tmp/stub.cer
 *   keytool -importcert -noprompt -alias stub -file /tmp/stub.cer -keystore stubs/trust.p12 -storetype PKCS12 -storepass stubpass
 */
package stub;

import static java.nio.charset.StandardCharsets.*;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.osgeo.proj4j.*;

public final class StubServer {
    static final String DIR = System.getProperty("stub.dir", "stubs");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    static final Object LOCK = new Object();
    static StubServer running;
    static JsonObject data;
    static CoordinateTransform toLatLon;
    static final List<Row> rows = new ArrayList<>();
    static final Map<String, String> bbox = new HashMap<>();
    static final Map<Integer, JsonObject> questionnaires = new LinkedHashMap<>();
    static final Map<Integer, Map<String, Object>> questions = new LinkedHashMap<>();
    static final List<Object> subNames = new ArrayList<>();
    static final List<Rep> reports = new ArrayList<>();
    static int nextId = 1; // of answer, photo and address rows

    record Row(long o, String oi, long n, String ni, long u, String ui, String b, double x, double y) { }
    record Photo(int id, String file, double lon, double lat, byte[] jpeg) { }
    static final class Rep {
        int id, questionnaire; String hash, time, user, device; Map<String, Object> address;
        List<Object> answers = new ArrayList<>(); List<Photo> photos = new ArrayList<>();
    }

    HttpsServer https;
    HttpServer http;
    ExecutorService pool = Executors.newCachedThreadPool();

    /** Starts the server if it is not running (data loaded once per JVM) and returns it. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        try {
            synchronized (LOCK) { if (data == null) load(); }
            char[] pass = "stubpass".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(DIR + "/stub.p12")) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            // The JVM's first TLS provider, not a pinned SunJSSE: under Robolectric that is Conscrypt, and SunJSSE
            // cannot start there (its NamedGroup table gets an unchecked exception from Conscrypt's EC parameters).
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            StubServer s = new StubServer();
            s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            for (HttpServer x : List.of(s.https, s.http)) {
                x.createContext("/", StubServer::handle);
                x.setExecutor(s.pool);
                x.start();
            }
            return running = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public synchronized void stop() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
        synchronized (StubServer.class) { if (running == this) running = null; }
    }

    static void load() throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(DIR, "register.json"))).getAsJsonObject();
        CRSFactory crs = new CRSFactory();
        toLatLon = new CoordinateTransformFactory().createTransform(crs.createFromName("EPSG:32634"), crs.createFromName("EPSG:4326"));
        for (JsonObject o : objs(data, "opstine")) for (JsonObject n : objs(o, "naselja")) {
            bbox.put(str(n, "id"), n.get("bbox").toString().replaceAll("[\\[\\]]", ""));
            for (JsonObject u : objs(n, "ulice")) for (JsonElement e : u.getAsJsonArray("brojevi")) {
                JsonArray b = e.getAsJsonArray();
                rows.add(new Row(id(o), str(o, "ime"), id(n), str(n, "ime"), id(u), str(u, "ime"), b.get(0).getAsString(), b.get(1).getAsDouble(), b.get(2).getAsDouble()));
            }
        }
        int subId = 101;
        for (JsonObject q : objs(data, "questionnaires")) {
            int sort = 0;
            for (JsonElement e : q.remove("questions").getAsJsonArray()) { // [id, name, type, required, options...]
                JsonArray a = e.getAsJsonArray();
                int id = a.get(0).getAsInt();
                String type = a.get(2).getAsString();
                questions.put(id, m("id", id, "name", a.get(1).getAsString(), "questionnaire_id", id(q), "sort", ++sort, "type", type,
                        "required", a.get(3).getAsInt(), "decimal", type.equals("decimal") ? 1 : 0));
                for (int i = 4; i < a.size(); i++) subNames.add(m("id", subId++, "sub_name", a.get(i).getAsString(), "quest_id", id, "sort", i - 3));
            }
            questionnaires.put((int) id(q), q);
        }
        for (JsonObject o : objs(data, "reports")) { // seeded as uploads; each photo a JPEG of its own colour
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            o.entrySet().forEach(e -> f.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            for (JsonObject p : objs(o.getAsJsonObject("imagesLocation"), "imageUpdate"))
                files.put(str(p, "image_name"), image(320, 240, "jpg", new Color(Color.HSBtoRGB(files.size() * 0.3f + reports.size() * 0.13f, 0.7f, 0.9f))));
            apply(f, files);
        }
    }

    static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        o.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static String str(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString(); }
    static double dbl(JsonObject o, String k) { return str(o, k) == null ? 0 : o.get(k).getAsDouble(); }
    static long id(JsonObject o) { return o.get("id").getAsLong(); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A register entry: its flat keys, and the same values under attributes."gdb.arpj.<table>.<key>". */
    static Map<String, Object> both(String table, Object... kv) {
        Map<String, Object> e = m(kv), a = new LinkedHashMap<>();
        e.forEach((k, v) -> a.put("gdb.arpj." + table + "." + k.replace("kucni_broj_lat", "kucni_broj"), v));
        e.put("attributes", a);
        return e;
    }

    /** opstine; naselja of a municipality; ulice of a settlement; brojevi of a street; "data": brojevi of a settlement. */
    static List<Object> list(String what, String id) {
        List<Object> out = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (Row r : rows) {
            if (what.equals("opstine") && seen.add(r.o))
                out.add(both("opstina", "opstina_maticni_broj", r.o, "opstina_imel", r.oi));
            else if (what.equals("naselja") && id.equals("" + r.o) && seen.add(r.n))
                out.add(both("naselje", "naselje_maticni_broj", r.n, "naselje_imel", r.ni, "opstina_maticni_broj", r.o));
            else if (what.equals("ulice") && id.equals("" + r.n) && seen.add(r.u))
                out.add(both("ulica", "ulica_maticni_broj", r.u, "ulica_ime_lat", r.ui, "naselje_maticni_broj", r.n));
            else if (what.equals("brojevi") && id.equals("" + r.u) || what.equals("data") && id.equals("" + r.n)) {
                Map<String, Object> e = both("kucni_broj", "kucni_broj_lat", r.b, "ulica_maticni_broj", r.u, "naselje_maticni_broj", r.n);
                e.put("geometrija", m("type", "Point", "coordinates", List.of(r.x, r.y)));
                e.put("geometry", m("x", r.x, "y", r.y));
                out.add(e);
            }
        }
        return out;
    }

    /** The sync's address row for an uploaded one; without x/y, names and x/y come from the register. */
    static Map<String, Object> address(int report, JsonObject p) {
        double x = dbl(p, "x"), y = dbl(p, "y");
        long ulica = p.get("ulica").getAsLong();
        Map<String, Object> a = m("id", nextId++, "reportsId", report, "opstina", p.get("opstina").getAsInt(), "opstina_ime", str(p, "opstina_ime"),
                "naselje_ime", str(p, "naselje_ime"), "ulica_ime", str(p, "ulica_ime"), "naselje", p.get("naselje").getAsInt(), "ulica", ulica, "broj", str(p, "broj"));
        for (Row r : rows)
            if (x == 0 && r.u == ulica && r.b.equals(a.get("broj"))) {
                a.putAll(m("opstina_ime", r.oi, "naselje_ime", r.ni, "ulica_ime", r.ui));
                x = r.x; y = r.y;
            }
        ProjCoordinate ll = new ProjCoordinate(0, 0);
        if (x != 0) toLatLon.transform(new ProjCoordinate(x, y), ll);
        a.putAll(m("latitude", ll.y, "longitude", ll.x));
        return a;
    }

    static Map<String, Object> sync() {
        List<Object> qa = new ArrayList<>(), answers = new ArrayList<>(), images = new ArrayList<>(), address = new ArrayList<>();
        for (Rep r : reports) {
            JsonObject q = questionnaires.get(r.questionnaire);
            qa.add(m("id", r.id, "name", str(q, "name"), "time", r.time, "filename", r.photos.isEmpty() ? "" : r.photos.get(0).file,
                    "questionnaire_id", r.questionnaire, "address_data", q.get("address_data").getAsInt(), "hash", r.hash));
            answers.addAll(r.answers);
            for (Photo p : r.photos) images.add(m("id", p.id, "reportsId", r.id, "filename", p.file, "longitude", p.lon, "latitude", p.lat));
            if (r.address != null) address.add(r.address);
        }
        return m("user", data.get("user"), "rolesName", data.get("rolesName"), "questionnaires", questionnaires.values(),
                "questions", questions.values(), "sub_names", subNames, "questionnaireAnswers", qa, "answers", answers, "images", images, "address", address);
    }

    static void edit(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("^multipart/form-data;.*boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!bm.find()) throw new IllegalArgumentException("not multipart/form-data: " + contentType);
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || part.startsWith("--")) continue;
            Matcher name = NAME.matcher(part.substring(0, h)), file = FILE.matcher(part.substring(0, h));
            if (!name.find()) throw new IllegalArgumentException("part without a name");
            byte[] v = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
            if (file.find()) files.put(file.group(1).replaceAll(".*/", ""), v);
            else f.put(name.group(1), new String(v, UTF_8));
        }
        apply(f, files);
    }

    /** An upload: report_id 0 makes a report, else that one is rebuilt, then swapped in. IllegalArgumentException if malformed. */
    static void apply(Map<String, String> f, Map<String, byte[]> files) {
        try {
            int id = Integer.parseInt(f.get("report_id").trim()), qid = Integer.parseInt(f.get("questionnaire_id").trim());
            Rep old = reports.stream().filter(x -> x.id == id).findFirst().orElse(null), r = new Rep();
            if (!questionnaires.containsKey(qid) || old == null && id != 0) throw new IllegalArgumentException("unknown report or questionnaire");
            r.id = old != null ? id : reports.stream().mapToInt(x -> x.id).max().orElse(100) + 1;
            r.hash = old != null ? old.hash : f.getOrDefault("hash", UUID.randomUUID().toString().substring(0, 8));
            r.address = old != null ? old.address : null;
            r.questionnaire = qid; r.time = f.get("time"); r.user = f.get("user_id"); r.device = f.get("device");
            for (JsonElement e : JsonParser.parseString(f.get("answers")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                Map<String, Object> q = questions.getOrDefault(a.get("id_question").getAsInt(), Map.of("name", "", "type", ""));
                r.answers.add(m("id", nextId++, "idQuestionnaire", qid, "idQuestion", a.get("id_question").getAsInt(), "reportsId", r.id,
                        "answer", a.get("answer").getAsString(), "name", q.get("name"), "type", a.has("type") ? str(a, "type") : q.get("type")));
            }
            for (JsonElement e : json(f.get("address"), "[]").getAsJsonArray()) // the last picked house number; opstina 0: none sent
                if (e.getAsJsonObject().get("opstina").getAsInt() > 0) r.address = address(r.id, e.getAsJsonObject());
            JsonObject loc = json(f.get("imagesLocation"), "{}").getAsJsonObject();
            JsonArray delete = json(f.get("images_delete"), "[]").getAsJsonArray();
            if (loc.has("imageDelete")) delete.addAll(loc.getAsJsonArray("imageDelete"));
            Set<Integer> gone = new HashSet<>();
            for (JsonElement e : delete) gone.add(e.getAsJsonObject().get("id").getAsInt());
            if (old != null) for (Photo p : old.photos) if (!gone.contains(p.id) && !files.containsKey(p.file)) r.photos.add(p);
            Map<String, JsonObject> where = new HashMap<>();
            if (loc.has("imageUpdate")) for (JsonObject p : objs(loc, "imageUpdate")) where.put(str(p, "image_name").replaceAll(".*/", ""), p);
            files.forEach((name, jpeg) -> r.photos.add(new Photo(nextId++, name, dbl(where.get(name), "longitude"), dbl(where.get(name), "latitude"), jpeg)));
            if (old != null) reports.set(reports.indexOf(old), r); else reports.add(r);
        } catch (RuntimeException e) {
            throw e instanceof IllegalArgumentException ? e : new IllegalArgumentException(e);
        }
    }

    static JsonElement json(String text, String absent) { return JsonParser.parseString(text == null || text.isBlank() ? absent : text); }

    static byte[] image(int w, int h, String format, Color... colours) throws IOException {
        BufferedImage img = new BufferedImage(w, h, format.equals("jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (Color c : colours) {
            g.setColor(c);
            g.fillRect(0, 0, w, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** WMS GetMap / basemap tile: a PNG of the asked size, a colour per service and layer, overlays half transparent. */
    static byte[] render(String path, String query) throws IOException {
        Map<String, String> q = new HashMap<>(Map.of("WIDTH", "256", "HEIGHT", "256", "LAYERS", ""));
        for (String kv : String.valueOf(query).split("&"))
            if (kv.indexOf('=') > 0) q.put(kv.substring(0, kv.indexOf('=')).toUpperCase(Locale.ROOT), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        boolean base = path.startsWith("/basemap");
        List<Color> layers = new ArrayList<>();
        for (String layer : q.get("LAYERS").split(","))
            if (base || !layer.isBlank())
                layers.add(new Color(Color.HSBtoRGB(Math.floorMod((path + layer).hashCode(), 360) / 360f, base ? 0.15f : 0.8f, 0.9f) & 0xFFFFFF | (base ? 255 : 110) << 24, true));
        // Unlike a WMS GetMap server, which draws the data inside BBOX in the requested CRS and
        // answers in the requested FORMAT, this stub ignores BBOX, CRS/SRS, STYLES and FORMAT: it
        // always returns a PNG of flat colours, one per layer, each fixed by the path and layer
        // name. WMS makes LAYERS, WIDTH and HEIGHT mandatory and reports a service exception when
        // they are missing; here WIDTH and HEIGHT default to 256, and an empty LAYERS on a WMS
        // path gives a fully transparent image.
        return image(Math.min(4096, Integer.parseInt(q.get("WIDTH"))), Math.min(4096, Integer.parseInt(q.get("HEIGHT"))), "png", layers.toArray(new Color[0]));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), s[] = path.split("/"), id = s.length > 4 ? s[4] : "";
            if (path.matches("/(ar|rpj)/wms|/basemap_cache/mapcache\\.ashx")) {
                send(ex, 200, "image/png", render(path, ex.getRequestURI().getRawQuery()));
            } else if (path.equals("/api/v1/editReports")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                try {
                    synchronized (LOCK) { edit(ex.getRequestHeaders().getFirst("Content-Type"), body); }
                    json(ex, 200, m("success", "success"));
                } catch (IllegalArgumentException e) {
                    System.err.println("stub: editReports refused: " + e);
                    json(ex, 400, m("success", "error"));
                }
            } else synchronized (LOCK) {
                if (path.matches("/assets/img/uploads/Questionnaire(Naslovne)?/[^/]+/[^/]+"))
                    for (Rep r : reports)
                        for (Photo p : r.photos)
                            if ((r.hash.equals(s[5]) || s[5].equals("" + r.id)) && p.file.equals(s[6])) { send(ex, 200, "image/jpeg", p.jpeg); return; }
                Object out = s.length < 4 || !path.startsWith("/api/v1/") ? null : switch (s[3].replaceFirst("New$", "")) { // getX as getXNew
                    case "getOpstine" -> m("opstine", list("opstine", id));
                    case "getNaselja" -> m("naselja", list("naselja", id));
                    case "getUlice" -> m("ulice", list("ulice", id));
                    case "getBrojeve" -> m("brojevi", list("brojevi", id));
                    case "getData" -> m("ulice", list("ulice", id), "brojevi", list("data", id));
                    case "getLatLong" -> bbox.containsKey(id) ? m("newBBox", bbox.get(id)) : null;
                    case "sync" -> sync();
                    default -> null;
                };
                if (out != null) json(ex, 200, out);
                else json(ex, 404, m("error", "not found: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { json(ex, 500, m("error", e.toString())); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }
}
