// Stand-in for the station API, the news feed and the place search, which can't be reached here:
// a small HTTP server (the JDK's own) that answers from stubs/server/data.json. Each answer is
// worked out from the request: station changes since a time, prices for the asked ids in the
// asked currency and age, the news as RSS, and the places whose name holds every word asked for.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StationServer {
    private final JsonObject mData;
    private final HttpServer mServer;

    /** Starts on the loopback address; port 0 takes a free one. */
    public StationServer(int port) throws IOException {
        try (Reader reader = new FileReader("stubs/server/data.json")) {
            mData = new Gson().fromJson(reader, JsonObject.class);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address the app's "mobileappkit.server" setting takes. */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.matches("/stations/(fuel|service|wash)/updated")) {
                reply(exchange, 200, "application/json", updatedStations(path.split("/")[2], Long.parseLong(query.get("since"))));
            } else if (path.equals("/prices")) {
                reply(exchange, 200, "application/json", prices(query.get("ids"), Integer.parseInt(query.get("priceAge")),
                        query.get("currency"), Boolean.parseBoolean(query.get("average"))));
            } else if (path.equals("/news.rss")) {
                reply(exchange, 200, "application/rss+xml", news());
            } else if (path.equals("/search")) {
                reply(exchange, 200, "application/json", places(query.get("q")));
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private String updatedStations(String type, long since) {
        JsonArray updated = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            if (station.get("type").getAsString().equals(type) && station.get("changed").getAsLong() > since) {
                JsonObject copy = station.deepCopy();
                copy.remove("type");
                copy.remove("changed");
                updated.add(copy);
            }
        }
        JsonArray removed = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("removed")) {
            JsonObject station = element.getAsJsonObject();
            if (station.get("type").getAsString().equals(type) && station.get("changed").getAsLong() > since) {
                removed.add(station.get("stationNumber"));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("updatedTime", System.currentTimeMillis() / 1000);
        result.add("updatedStations", updated);
        result.add("stationNumbersToBeRemoved", removed);
        return result.toString();
    }

    private String prices(String ids, int priceAgeDays, String currency, boolean average) {
        JsonElement rate = mData.getAsJsonObject("currencies").get(currency);
        if (rate == null) {
            throw new IllegalArgumentException("unknown currency " + currency);
        }
        List<String> wanted = Arrays.asList(ids.split(","));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("prices")) {
            JsonObject price = element.getAsJsonObject();
            long ageHours = price.get("ageHours").getAsLong();
            if (!wanted.contains(price.get("sstId").getAsString()) || (priceAgeDays > 0 && ageHours > priceAgeDays * 24L)) {
                continue;
            }
            Date time = new Date(System.currentTimeMillis() - ageHours * 3600000L);
            JsonObject answer = new JsonObject();
            answer.add("sstId", price.get("sstId"));
            answer.add("category", price.get("category"));
            answer.addProperty("currency", currency);
            answer.add("unit", price.get("unit"));
            answer.addProperty("timestamp", format.format(time));
            answer.addProperty("priceGross", round(price.get("priceGross").getAsDouble() * rate.getAsDouble()));
            answer.addProperty("priceNet", round(price.get("priceNet").getAsDouble() * rate.getAsDouble()));
            if (average && price.has("priceGrossAvg")) {
                answer.addProperty("timestampAvg", format.format(time));
                answer.addProperty("priceGrossAvg", round(price.get("priceGrossAvg").getAsDouble() * rate.getAsDouble()));
                answer.addProperty("priceNetAvg", round(price.get("priceNetAvg").getAsDouble() * rate.getAsDouble()));
            }
            if (price.has("priceSource")) {
                answer.add("priceSource", price.get("priceSource"));
            }
            result.add(answer);
        }
        return result.toString();
    }

    private static double round(double price) {
        return Math.round(price * 1000) / 1000.0;
    }

    private String news() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>News</title>");
        for (JsonElement element : mData.getAsJsonArray("news")) {
            JsonObject entry = element.getAsJsonObject();
            xml.append("<item><title>").append(escape(entry.get("title").getAsString()))
                    .append("</title><description>").append(escape(entry.get("description").getAsString()))
                    .append("</description><pubDate>").append(entry.get("pubDate").getAsString()).append("</pubDate></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String places(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("places")) {
            String name = element.getAsJsonObject().get("display_name").getAsString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= name.contains(word);
            }
            if (all) {
                result.add(element);
            }
        }
        return result.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
