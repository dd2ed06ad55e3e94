// Stands in for the payment backend's HTTP server (MobileReq, log upload, APK download), written from the app's ApiClient/ApiService callers.
package stub.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in backend on 127.0.0.1: POST /AppController/MobileReq (JSON, answered by {@link Host}),
 * POST /AppController/log/upload (multipart), GET /ApkDownloader/download?apk=MposClient.apk, and
 * two routes of its own: POST /stub/upi/pay (the customer's phone paying a UPI QR: the QR's
 * upi:// text as the body, or ?tr=&am=[&vpa=]) and GET /stub/state.
 * Run alone: java -cp ... stub.backend.StubBackend [port] [data folder]; the data folder (default
 * stubs/data, or the system property stub.data) holds merchant.json and billers.json.
 */
public final class StubBackend {
    public final Host host;
    private HttpServer server;
    private static StubBackend shared;

    public StubBackend(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) System.setProperty("stub.data", args[1]);
        StubBackend backend = new StubBackend(Host.load(Paths.get(dataDir()))).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend listening on " + backend.url() + " (start the app with -Dapi.url=" + backend.url() + ")");
    }

    static String dataDir() {
        return System.getProperty("stub.data", "stubs/data");
    }

    /**
     * The one backend of this class loader, started on a free port at the first call. Every call
     * points the app at it (system property api.url) and makes Retrofit see Android
     * (java.vm.name = Dalvik), so replies come back on the main looper as on a device.
     */
    public static synchronized StubBackend shared() {
        if (shared == null) {
            try {
                shared = new StubBackend(Host.load(Paths.get(dataDir()))).start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("api.url", shared.url());
        System.setProperty("java.vm.name", "Dalvik");
        return shared;
    }

    /** Signs the app in as the missing login would: the merchant's data into the "MySession" preferences. */
    public static void signIn(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MySession", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : shared().host.session().entrySet()) editor.putString(e.getKey(), e.getValue());
        editor.commit();
    }

    public synchronized StubBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/AppController/MobileReq", this::mobileReq);
        server.createContext("/AppController/log/upload", this::logUpload);
        server.createContext("/ApkDownloader/download", this::apk);
        server.createContext("/stub/upi/pay", this::upiPay);
        server.createContext("/stub/state", exchange -> send(exchange, 200, "application/json", host.state().toString().getBytes(StandardCharsets.UTF_8)));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void mobileReq(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            reply = host.handle(new JsonParser().parse(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (RuntimeException e) {
            reply = Host.fail("30", "Invalid request");
        }
        json(exchange, reply);
    }

    private void upiPay(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String body = new String(read(exchange), StandardCharsets.UTF_8).trim();
        // A QR's text (upi://pay?...&am=...&tn=...&tr=...) gives tr, am and tn; the payer's vpa stays the URL's.
        Map<String, String> pay = body.startsWith("upi://") ? query(body.substring(body.indexOf('?') + 1)) : q;
        json(exchange, host.upiPay(pay.get("tr"), pay.get("am"), q.get("vpa"), pay.get("tn")));
    }

    /** Multipart parts "description" (the terminal id) and "files" (the log). */
    private void logUpload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            json(exchange, Host.fail("30", "Expected multipart/form-data"));
            return;
        }
        byte[] body = read(exchange);
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        String tid = "", fileName = "";
        byte[] file = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                if (headers.contains("name=\"description\"")) tid = new String(content, StandardCharsets.UTF_8);
                if (headers.contains("name=\"files\"")) {
                    file = content;
                    int f = headers.indexOf("filename=\"");
                    if (f >= 0) fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
                }
            }
            pos = next;
        }
        json(exchange, host.log(tid, fileName, file));
    }

    /** The update package: a small zip, made once. */
    private void apk(HttpExchange exchange) throws IOException {
        if (!"MposClient.apk".equals(query(exchange.getRequestURI().getRawQuery()).get("apk"))) {
            send(exchange, 404, "text/plain", "No such package".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("update.txt"));
            out.write("Update package served by the stand-in backend.\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        send(exchange, 200, "application/vnd.android.package-archive", zip.toByteArray());
    }

    private static void json(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
