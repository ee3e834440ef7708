package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP and HTTPS server on this machine.
 * Every host name the app uses is mapped to 127.0.0.1 by the JVM setting -Djdk.net.hosts.file (stubs/backend/hosts),
 * and the server listens on ports 80 and 443 (TLS with the self-signed certificate the build makes with keytool).
 * It answers each request by its path from a data folder: /muc/v6/x/y/ reads DATA/muc/v6/x/y.json (the JSON the
 * app expects, {errcode, errmsg, data}), /common/z.json reads DATA/common/z.json; image paths get a small PNG; PUT (the OSS uploads) is stored and answered
 * 200, with the answer of the upload's callback path when it asks for an OSS callback. Each request is logged (method, path, token header, body) to stdout and kept in {@link #requests()}.
 * The data folder is stubs/backend/data, or the one named by -Dbackend.data.
 */
public final class Backend {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method, host, path, token, body;
        /** Whether it came over TLS. */
        public final boolean secure;

        Request(String method, String host, String path, String token, String body, boolean secure) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.token = token;
            this.body = body;
            this.secure = secure;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " token=" + token + " body=" + body;
        }
    }

    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private static final Set<String> FAILS = ConcurrentHashMap.newKeySet();
    private static HttpServer http;
    private static HttpsServer https;
    private static final String ADDRESS = System.getProperty("backend.address", "127.0.0.1");
    private static Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));

    private Backend() {
    }

    /** Starts the two listeners once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("backend.http.port", 80)), 50);
        http.createContext("/", Backend::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress(ADDRESS, Integer.getInteger("backend.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", Backend::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** Answers the given path with this JSON instead of the data folder's, until {@link #reset()}. */
    public static void answer(String path, String json) {
        ANSWERS.put(path, json);
    }

    /** Answers the given path with HTTP 503, as a server that is down, until {@link #reset()}. */
    public static void fail(String path) {
        FAILS.add(path);
    }

    /** Forgets the logged requests, the uploads and the answers set by {@link #answer} and {@link #fail}. */
    public static void reset() {
        REQUESTS.clear();
        ANSWERS.clear();
        FAILS.clear();
        UPLOADS.clear();
    }

    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The last request whose path ends with the given suffix, or null. */
    public static Request last(String pathSuffix) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.endsWith(pathSuffix)) {
                return all.get(i);
            }
        }
        return null;
    }

    public static byte[] upload(String path) {
        return UPLOADS.get(path);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = readAll(ex.getRequestBody());
        String method = ex.getRequestMethod();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean text = type == null || type.contains("json") || type.contains("text") || type.contains("form");
        Request r = new Request(method, ex.getRequestHeaders().getFirst("Host"), path,
                ex.getRequestHeaders().getFirst("token"),
                text ? new String(in, StandardCharsets.UTF_8) : "(" + in.length + " bytes " + type + ")",
                ex instanceof HttpsExchange);
        REQUESTS.add(r);
        System.out.println("[backend] " + r);
        try {
            if (FAILS.contains(path)) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            String key = path.replaceAll("^/+|/+$", "");
            if ("PUT".equals(method)) {
                UPLOADS.put(path, in);
                ex.getResponseHeaders().add("ETag", "\"" + Long.toHexString(crc(in)) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                // An upload with an OSS callback: OSS calls the app's backend at callbackUrl and hands its answer
                // back as the upload's body, so that answer comes from the data folder as for that path.
                String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
                if (callback == null) {
                    send(ex, 200, "text/plain", new byte[0]);
                    return;
                }
                // Android's org.json, which the SDK writes the spec with, escapes "/" as "\/".
                String spec = new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8).replace("\\/", "/");
                Matcher m = Pattern.compile("\"callbackUrl\"\\s*:\\s*\"[a-z]+://[^/\"]+([^\"]*)\"").matcher(spec);
                key = m.find() ? m.group(1).replaceAll("^/+|/+$", "") : key;
            }
            String json = ANSWERS.get(path);
            Path file = data.resolve(key.endsWith(".json") ? key : key + ".json");
            if (json == null && Files.isRegularFile(file)) {
                json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
            if (json != null) {
                send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (key.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
                send(ex, 200, "image/png", png(crc(key.getBytes(StandardCharsets.UTF_8))));
            } else if (key.matches("(?i).*\\.html?$")) {
                send(ex, 200, "text/html;charset=utf-8", ("<html><body><h3>" + key + "</h3></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json;charset=utf-8",
                        ("{\"errcode\":404,\"errmsg\":\"no sample answer for " + path + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static long crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    /** A 64x48 PNG of one solid colour taken from the path, so that different images look different. */
    private static byte[] png(long seed) throws IOException {
        int w = 64, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (seed >> 16);
                raw[row + 2 + x * 3] = (byte) (seed >> 8);
                raw[row + 3 + x * 3] = (byte) seed;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(body);
        long v = c.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
