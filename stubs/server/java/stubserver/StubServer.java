// Stand-in for the servers the app calls (catalogue lists, minimum keyboard version, URL
// shortener, statistics report, APK and image files), which can't be reached here. It does their
// work on this machine from the data in stubs/server/data; routeHttpsHere() points the app's
// https URLs at it, as /<host><path>, so the app keeps its own URLs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Answers on a loopback HTTP server at a free port the system picks, not on the remote hosts the
 * app names, and serves fixed data from catalogue.json and the files folder under DATA rather than
 * live data. The constructor writes the port to the stub.port system property, so routeHttpsHere()
 * sends https requests to the server constructed last. handle() records each request and then
 * picks a reply by path. Catalogue lists come in pages of PAGE_SIZE with errno and total_page, and
 * minimum versions are looked up per package. Shortened links are numbered and later redirect with
 * 302. Report bodies are stored after gunzip, and files are served with open-ended byte ranges.
 * Any other path gets 404, and a JSON error gets 500 with its message. Only Range headers of the
 * form bytes=N- are honoured; other forms get the whole file.
 */
public class StubServer implements HttpHandler {
    public static final int PAGE_SIZE = 4;
    public static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));

    private final HttpServer server;
    private final JSONObject catalogue;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> shortLinks = Collections.synchronizedMap(new HashMap<String, String>());

    public StubServer() throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(DATA, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("stub.port", String.valueOf(getPort()));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests seen so far, each as "METHOD /host/path?query", then " Range: ..." if asked. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Bodies posted to the report endpoints, unzipped. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    public JSONObject getCatalogue() {
        return catalogue;
    }

    /**
     * Sends every https URL of this JVM to the stub that runs last, keeping its host in the path.
     * The factory can be set once a JVM, whatever class loader asks (Robolectric has one for each
     * sandbox), so that is marked in a system property and the port is read from stub.port.
     */
    public static synchronized void routeHttpsHere() {
        if (System.getProperty("stub.routed") != null) {
            return;
        }
        System.setProperty("stub.routed", "true");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        int port = Integer.parseInt(System.getProperty("stub.port", "1"));
                        return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection();
                    }
                };
            }
        });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + uri + (range != null ? " Range: " + range : ""));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.endsWith("/getApkRec")) {
                sendJson(exchange, page(catalogue.getJSONArray("skins"), query.get("page")));
            } else if (path.endsWith("/getApkStickerList")) {
                sendJson(exchange, page(catalogue.getJSONArray("stickers"), query.get("page")));
            } else if (path.endsWith("/getApkEmojiList")) {
                sendJson(exchange, page(catalogue.getJSONArray("emojis"), query.get("page")));
            } else if (path.matches(".*/get\\w+ByPkg")) {
                sendJson(exchange, minVersion(query.get("package")));
            } else if (path.contains("/urlshortener/")) {
                sendJson(exchange, shorten(new String(body, StandardCharsets.UTF_8)));
            } else if (shortLinks.containsKey(path)) {
                exchange.getResponseHeaders().set("Location", shortLinks.get(path));
                exchange.sendResponseHeaders(302, -1);
            } else if (path.contains("/report/")) {
                boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
                reports.add(new String(gzip ? readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body))) : body, StandardCharsets.UTF_8));
                send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (path.matches("/[^/]+/files/[^/]+")) {
                sendFile(exchange, new File(new File(DATA, "files"), path.substring(path.lastIndexOf('/') + 1)));
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } catch (JSONException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        exchange.close();
    }

    private JSONObject page(JSONArray list, String pageParam) throws JSONException {
        int totalPages = (list.length() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page;
        try {
            page = Integer.parseInt(pageParam);
        } catch (NumberFormatException e) {
            return error(1, "no page");
        }
        if (page < 1 || page > totalPages) {
            return error(2, "page out of range");
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.length(), page * PAGE_SIZE); i++) {
            items.put(list.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("total_page", totalPages);
        data.put("list", items);
        return new JSONObject().put("errno", 0).put("data", data);
    }

    private JSONObject minVersion(String packageName) throws JSONException {
        JSONObject versions = catalogue.getJSONObject("min_versions");
        if (packageName == null || !versions.has(packageName)) {
            return error(3, "unknown package");
        }
        JSONArray data = new JSONArray().put(new JSONObject().put("app_version", versions.getInt(packageName)));
        return new JSONObject().put("errno", 0).put("data", data);
    }

    private JSONObject shorten(String body) throws JSONException {
        String longUrl = new JSONObject(body).getString("longUrl");
        String path = "/short.example/s/" + (shortLinks.size() + 1);
        shortLinks.put(path, longUrl);
        return new JSONObject().put("id", "https:/" + path);
    }

    private static JSONObject error(int errno, String message) throws JSONException {
        return new JSONObject().put("errno", errno).put("msg", message);
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = file.getName().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int start = Integer.parseInt(range.substring(6, range.length() - 1));
            if (start >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, new byte[0], type);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
            byte[] part = new byte[bytes.length - start];
            System.arraycopy(bytes, start, part, 0, part.length);
            send(exchange, 206, part, type);
            return;
        }
        send(exchange, 200, bytes, type);
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
