package updateserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's update server, which can't be reached here. It runs on this machine and
 * answers the check that MainActivity posts (the CheckData JSON) the way UpdateCheckCallback reads
 * it, from what it was started with:
 * <pre>
 *   --apk FILE --version N [--force] [--message TEXT]   upgrade when the client's version is lower
 *   --text TEXT                                         a text message
 *   --html TEXT --url URL                               an html message with its url
 *   --port N                                            0 (the default) takes a free port
 * </pre>
 * It serves the APK at /download/NAME, and answers 400 to a check that is not JSON.
 */
public class UpdateServer {

    private final HttpServer server;
    private final String[] args;

    public UpdateServer(String... args) throws IOException {
        this.args = args;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(option("--port", "0"))), 0);
        server.createContext("/ctrl/message/check", this::check);
        server.createContext("/download/", this::download);
        server.start();
    }

    /** The URL the app's check is to be pointed at. */
    public String checkUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ctrl/message/check";
    }

    public void stop() {
        server.stop(0);
    }

    private String option(String name, String fallback) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(name))
                return name.equals("--force") ? "true" : args[i + 1];
        }
        return fallback;
    }

    private void check(HttpExchange exchange) throws IOException {
        JsonObject client;
        try {
            client = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "the body must be the check's JSON".getBytes("UTF-8"));
            return;
        }
        JsonObject data = new JsonObject();
        String type;
        if (option("--text", null) != null) {
            type = "text";
            data.addProperty("message", option("--text", null));
        } else if (option("--html", null) != null) {
            type = "html";
            data.addProperty("message", option("--html", null));
            data.addProperty("url", option("--url", ""));
        } else if (client.has("version") && client.get("version").getAsInt() < Integer.parseInt(option("--version", "0"))) {
            type = "upgrade";
            data.addProperty("message", option("--message", "新版本 " + option("--version", "0")));
            data.addProperty("force", Boolean.parseBoolean(option("--force", "false")));
            data.addProperty("version", Integer.parseInt(option("--version", "0")));
            String host = exchange.getRequestHeaders().getFirst("Host");
            data.addProperty("downloadurl", "http://" + host + "/download/" + new File(option("--apk", "app.apk")).getName());
        } else {
            type = "latest";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private void download(HttpExchange exchange) throws IOException {
        File apk = new File(option("--apk", ""));
        if (!exchange.getRequestURI().getPath().equals("/download/" + apk.getName()) || !apk.isFile()) {
            send(exchange, 404, "text/plain", "no such file".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(args);
        System.out.println("update server: " + server.checkUrl());
        System.out.println("start the app with -Dflashlight.update.url=" + server.checkUrl());
    }
}
