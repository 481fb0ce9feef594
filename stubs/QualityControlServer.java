/*
 * Server stand-in: a small working replacement for the factory's REST server that the app's
 * ApiService calls, which can't be had here. It listens on localhost, on the port of the app's
 * base_url setting (src/main/res/values/strings.xml), and serves:
 *   GET  rest/uic/quality-control/get-quality-control-data  the data file quality-control-data.json
 *   POST rest/authentication/authenticate-user               true only for a user of users.json whose
 *                                                            email and password match and who holds
 *                                                            every role sent; otherwise false
 *   POST rest/uic/quality-control/save-quality-control       the mean percentage of each process and of
 *                                                            all items sent, under a new report id
 * Started from the project's root with: mvn -q test-compile exec:java
 */

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualityControlServer {

    private static final Path DIR = Path.of("stubs");
    /** The names QualitySaveResponse reads the percentages of processes 1 to 5 under. */
    private static final String[] PROCESS_NAMES = {"Cutting", "Stiching", "Checking", "Packing", "Sub Store"};
    private static final AtomicInteger lastReportId = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        String strings = Files.readString(Path.of("src/main/res/values/strings.xml"));
        Matcher url = Pattern.compile("name=\"base_url\">http://localhost:(\\d+)/").matcher(strings);
        if (!url.find()) {
            throw new IllegalStateException("base_url names no localhost port");
        }
        int port = Integer.parseInt(url.group(1));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/rest/uic/quality-control/get-quality-control-data", exchange ->
                answer(exchange, 200, Files.readString(DIR.resolve("quality-control-data.json"))));
        server.createContext("/rest/authentication/authenticate-user", handle(QualityControlServer::authenticate));
        server.createContext("/rest/uic/quality-control/save-quality-control", handle(QualityControlServer::save));
        server.start();
        System.out.println("Quality-control server stand-in on http://localhost:" + port + "/");
    }

    interface Answer {
        String to(String body) throws IOException;
    }

    /** A POST handler: a body that the answer can't read gets 400 Bad Request. */
    private static HttpHandler handle(Answer answer) {
        return exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            try {
                reply = answer.to(body);
            } catch (RuntimeException e) {
                answer(exchange, 400, "{\"message\":\"Unreadable request\"}");
                return;
            }
            answer(exchange, 200, reply);
        };
    }

    private static String authenticate(String form) throws IOException {
        Map<String, List<String>> fields = new TreeMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.computeIfAbsent(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        List<String> roles = fields.getOrDefault("roles", List.of());
        JsonObject users = JsonParser.parseString(Files.readString(DIR.resolve("users.json"))).getAsJsonObject();
        for (JsonElement element : users.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            List<String> held = new ArrayList<>();
            user.getAsJsonArray("roles").forEach(role -> held.add(role.getAsString()));
            if (fields.getOrDefault("username", List.of()).contains(user.get("email").getAsString())
                    && fields.getOrDefault("password", List.of()).contains(user.get("password").getAsString())
                    && held.containsAll(roles)) {
                return "true";
            }
        }
        return "false";
    }

    private static String save(String json) {
        double[] sums = new double[PROCESS_NAMES.length];
        int[] counts = new int[PROCESS_NAMES.length];
        double total = 0;
        int items = 0;
        for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            int process = item.get("processId").getAsInt() - 1;
            double percentage = Double.parseDouble(item.get("percentage").getAsString());
            sums[process] += percentage;
            counts[process]++;
            total += percentage;
            items++;
        }
        Map<String, String> reply = new TreeMap<>();
        for (int i = 0; i < PROCESS_NAMES.length; i++) {
            if (counts[i] > 0) {
                reply.put(PROCESS_NAMES[i], format(sums[i] / counts[i]));
            }
        }
        reply.put("overAllPercentage", format(items > 0 ? total / items : 0));
        reply.put("code", String.valueOf(lastReportId.incrementAndGet()));
        reply.put("status", "success");
        reply.put("message", "Quality control report saved");
        return new Gson().toJson(reply);
    }

    private static String format(double percentage) {
        return String.format(Locale.ROOT, "%.2f", percentage);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }
}
