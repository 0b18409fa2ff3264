// Stands in for the app's server (GlobalUtilitiesVars.onlineApiServer and onlineFileServer): a
// local HTTP server answering the API's POST /methods/?method=NAME calls and serving files, from
// the data in stubs/standin/data (read relative to the working directory, the project root).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds an HTTP server to a free loopback port, records every request, and answers from files:
 * /methods/?method=NAME calls go through call, which filters the lines of a data file with select
 * and field (a regex read of one field, not a JSON parser), while any other path is read from the
 * files folder; unknown methods and missing files get 404. isSubscribed and validateSingle give
 * fixed answers whatever is sent, and subscription calls are only kept in subscriptions. url works
 * only after start has set server.
 */
public class AppServer {
    private static final Path DATA = Paths.get("stubs/standin/data");
    /** Every request as "METHOD path?query body" (the body as sent, omitted when empty). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The form fields of each addSubscription and updateSubscription, plus "method". */
    public final List<Map<String, String>> subscriptions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;

    public static AppServer start() {
        AppServer s = new AppServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        byte[] answer = null;
        if (path.equals("/methods/") && query != null && query.startsWith("method=")) {
            String text = call(query.substring(7), form(body));
            if (text != null) answer = text.getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = DATA.resolve("files" + path);
            if (Files.isRegularFile(file)) answer = Files.readAllBytes(file);
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer);
        }
    }

    private String call(String method, Map<String, String> form) throws IOException {
        switch (method) {
            case "getNextAd":
                List<String> ads = select("ads.json", "appType", form.get("appType"), "lang", form.get("lang"));
                // hiddenIds is "" or ",7,12,": every id between commas, as MainActivity keeps it.
                ads.removeIf(ad -> form.get("hiddenIds").contains("," + field(ad, "idAd") + ","));
                return "[" + (ads.isEmpty() ? "" : ads.get(0)) + "]";
            case "getBannerAds":
                return "[" + String.join(",", select("banners.json", "lang", form.get("lang"))) + "]";
            case "getAvailableFondos":
                // fondosStored is "a.png~b.png~": the nameToSave of each background already stored.
                List<String> fondos = select("fondos.json", "fondoType", form.get("fondoType"));
                fondos.removeIf(f -> ("~" + form.get("fondosStored")).contains("~" + field(f, "nameToSave") + "~"));
                return "[" + String.join(",", fondos).replace("{server}", url()) + "]";
            case "addSubscription":
            case "updateSubscription":
                form.put("method", method);
                subscriptions.add(form);
                return method.equals("addSubscription") ? "added" : "updated";
            case "isSubscribed":
                return "false";
            case "validateSingle":
                return "invalid";
            default:
                return null;
        }
    }

    /** The objects of a data file (a JSON array, one object a line) whose fields have the given values. */
    private static List<String> select(String file, String... keyValues) throws IOException {
        List<String> found = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.startsWith("{")) continue;
            if (line.endsWith(",")) line = line.substring(0, line.length() - 1);
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                match &= field(line, keyValues[i]).equals(keyValues[i + 1]);
            }
            if (match) found.add(line);
        }
        return found;
    }

    private static String field(String object, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(object);
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }
}
