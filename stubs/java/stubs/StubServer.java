// Stand-in for the outside servers, which cannot be reached here (see README): one local HTTP server
// on 127.0.0.1 and a free port, serving LabelUtil's label server (/label/config.json, /label/<labelName>.json)
// and the location service (/cityjson) from the data files in stubs/data, and vivo's order server
// (/vcoin/trade), which gives an order number to a complete order and marks nothing paid.
// start() points the app's addresses (system properties) at it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    private static final String[] ORDER_FIELDS = {"appId", "cpId", "cpOrderNumber", "orderAmount", "signature"};
    private static StubServer running;

    /** The orders received, each as its form fields. */
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final File data = new File("stubs/data");
    private final HttpServer server;

    public static synchronized StubServer start() throws IOException {
        if (running == null)
            running = new StubServer();
        return running;
    }

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/label/", exchange -> serveFile(exchange, exchange.getRequestURI().getPath().substring("/label/".length())));
        server.createContext("/cityjson", exchange -> serveFile(exchange, "cityjson.js"));
        server.createContext("/vcoin/trade", this::order);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("labelutil.serverBaseUrl", base + "/label");
        System.setProperty("labelutil.locationUrl", base + "/cityjson?ie=utf-8");
        System.setProperty("vivopay.orderUrl", base + "/vcoin/trade");
    }

    /** A test's own call: serve this body in place of the data file of that name (null: the file again). */
    public void answer(String file, String body) {
        if (body == null) answers.remove(file);
        else answers.put(file, body);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(data, new File(name).getName());
        String body = answers.get(file.getName());
        if (body != null) reply(exchange, 200, body);
        else if (file.isFile()) reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        else reply(exchange, 404, "not found");
    }

    private void order(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2)
                fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        orders.add(fields);
        for (String field : ORDER_FIELDS) {
            if (fields.getOrDefault(field, "").isEmpty()) {
                reply(exchange, 200, "{\"respCode\":\"400\",\"respMsg\":\"缺少参数" + field + "\"}");
                return;
            }
        }
        String orderNumber = UUID.randomUUID().toString().replace("-", "");
        reply(exchange, 200, "{\"respCode\":\"200\",\"respMsg\":\"成功\",\"orderNumber\":\"" + orderNumber
                + "\",\"cpOrderNumber\":\"" + fields.get("cpOrderNumber") + "\",\"orderAmount\":\"" + fields.get("orderAmount") + "\"}");
    }

    private void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
