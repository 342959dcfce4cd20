/*
 * Stand-in for the app's own server (which can't be had here): a small working HTTP server on this
 * machine, using only the JDK. The app reaches it when the system property flipcarddraw.server points
 * at it (see app.util.ServerUrls).
 *
 *   GET  /flipcarddraw/app/config/getConfig        ApiResult {errCode "200", data: <data dir>/config.json}
 *   GET  /flipcarddraw/app/download/<file>         a file of <data dir>/download/ (the APK the config names)
 *   POST /flipcarddraw/app/crash/insert            androidId, crashMessage   -> <received>/crash-<n>.txt
 *   POST /flipcarddraw/app/feedback/insert         androidId, content, images (Base64, repeated)
 *                                                  -> <received>/feedback-<n>.txt and feedback-<n>-<i>.jpg
 *   POST /flipcarddraw/app/alipay/getOrderInfo     body, subject, outTradeNo, totalAmount
 *                                                  -> <received>/order-<outTradeNo>.txt; ApiResult with an order string
 *   POST /flipcarddraw/app/alipay/checkAlipay      outTradeNo -> the order's status as a bare number:
 *                                                  1 waiting for payment (orders made here are never paid), 0 unknown
 *
 * Run: java stubs/server/java/server/AppServer.java [port=8931] [data dir=stubs/server] [received dir=target/server]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {

    private static final String BASE = "/flipcarddraw/app";

    private final HttpServer http;
    private final Path dataDir;
    private final Path receivedDir;
    private final AtomicInteger counter = new AtomicInteger();

    public AppServer(int port, Path dataDir, Path receivedDir) throws IOException {
        this.dataDir = dataDir;
        this.receivedDir = receivedDir;
        Files.createDirectories(receivedDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE + "/config/getConfig", ex -> reply(ex, 200,
                "{\"errCode\":\"200\",\"data\":" + read(dataDir.resolve("config.json")) + "}"));
        http.createContext(BASE + "/download/", this::download);
        http.createContext(BASE + "/crash/insert", ex -> {
            Map<String, List<String>> form = form(ex);
            save("crash", "androidId: " + first(form, "androidId") + "\n\n" + first(form, "crashMessage"));
            reply(ex, 200, "{\"errCode\":\"200\"}");
        });
        http.createContext(BASE + "/feedback/insert", this::feedback);
        http.createContext(BASE + "/alipay/getOrderInfo", this::orderInfo);
        http.createContext(BASE + "/alipay/checkAlipay", ex -> {
            String outTradeNo = first(form(ex), "outTradeNo");
            boolean known = Files.exists(receivedDir.resolve("order-" + outTradeNo + ".txt"));
            reply(ex, 200, known ? "1" : "0");
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring((BASE + "/download/").length());
        Path file = dataDir.resolve("download").resolve(name).normalize();
        if (name.contains("/") || !Files.isRegularFile(file)) {
            reply(ex, 404, "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void feedback(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = form(ex);
        String name = save("feedback", "androidId: " + first(form, "androidId") + "\n\n" + first(form, "content"));
        List<String> images = form.getOrDefault("images", new ArrayList<>());
        for (int i = 0; i < images.size(); i++) {
            Files.write(receivedDir.resolve(name + "-" + (i + 1) + ".jpg"), Base64.getDecoder().decode(images.get(i)));
        }
        reply(ex, 200, "{\"errCode\":\"200\"}");
    }

    private void orderInfo(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = form(ex);
        String outTradeNo = first(form, "outTradeNo");
        if (outTradeNo.isEmpty() || outTradeNo.contains("/")) {
            reply(ex, 200, "{\"errCode\":\"400\"}");
            return;
        }
        StringBuilder order = new StringBuilder();
        for (String key : new String[]{"body", "subject", "outTradeNo", "totalAmount"}) {
            order.append(key).append(": ").append(first(form, key)).append('\n');
        }
        Files.write(receivedDir.resolve("order-" + outTradeNo + ".txt"), order.toString().getBytes(StandardCharsets.UTF_8));
        String orderString = "app_id=stand-in&out_trade_no=" + outTradeNo + "&total_amount=" + first(form, "totalAmount");
        reply(ex, 200, "{\"errCode\":\"200\",\"data\":\"" + orderString + "\"}");
    }

    private String save(String kind, String text) throws IOException {
        String name = kind + "-" + counter.incrementAndGet();
        Files.write(receivedDir.resolve(name + ".txt"), text.getBytes(StandardCharsets.UTF_8));
        return name;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                form.computeIfAbsent(key, k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8931;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        Path received = Paths.get(args.length > 2 ? args[2] : "target/server");
        AppServer server = new AppServer(port, data, received);
        System.out.println("App server stand-in on http://127.0.0.1:" + server.port()
                + " (data " + data.toAbsolutePath() + ", received " + received.toAbsolutePath() + ")");
    }
}
