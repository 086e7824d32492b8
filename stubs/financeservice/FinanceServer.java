/*
 * Stand-in for the finance data service that StocksData and ReadDataDialog call (it cannot be
 * reached here): a small HTTP server on 127.0.0.1 over its own data file, data.csv beside this
 * file (one line a symbol: symbol, name, exch, type, exchDisp, typeDisp, then its monthly closes,
 * oldest first, the last one for the current month).
 *   /lookup               issues a cookie (Set-Cookie) and a crumb ("CrumbStore":{"crumb":"..."}),
 *                         which holds a slash that the page writes as the escape backslash-u002F
 *   /v7/finance/download/ monthly history of a symbol in period1..period2 (epoch seconds) as CSV,
 *                         only for a cookie and crumb that it issued together, else 401
 *   /aq/autoc             symbols whose symbol or name contains the query, as JSON
 */
package financeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FinanceServer {
    private final Map<String, String[]> symbols = new LinkedHashMap<>();
    private final Map<String, String> crumbs = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public FinanceServer(File data, int port) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split(",");
            if (fields.length == 7) symbols.put(fields[0], fields);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/lookup", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                cookie(exchange);
            }
        });
        server.createContext("/v7/finance/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        server.createContext("/aq/autoc", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lookup(exchange);
            }
        });
        server.start();
    }

    /** http://127.0.0.1:PORT, the start of the three addresses. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void cookie(HttpExchange exchange) throws IOException {
        String cookie = "B=" + token(16);
        String crumb = token(5) + "/" + token(5);
        crumbs.put(cookie, crumb);
        exchange.getResponseHeaders().add("Set-Cookie", cookie + "; path=/; domain=127.0.0.1");
        send(exchange, 200, "text/html", "<html><body><script>root.App.main = {\"context\":{\"dispatcher\":{\"stores\":"
                + "{\"CrumbStore\":{\"crumb\":\"" + crumb.replace("/", "\\u002F") + "\"}}}}};</script>symbol lookup</body></html>");
    }

    private void download(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String crumb = cookie == null ? null : crumbs.get(cookie);
        if (crumb == null || !crumb.equals(query.get("crumb"))) {
            send(exchange, 401, "application/json",
                    "{\"finance\":{\"error\":{\"code\":\"Unauthorized\",\"description\":\"Invalid cookie\"}}}");
            return;
        }
        String[] symbol = symbols.get(exchange.getRequestURI().getPath().substring("/v7/finance/download/".length()));
        if (symbol == null) {
            send(exchange, 404, "text/plain", "404 Not Found: No data found, symbol may be delisted");
            return;
        }
        long from = Long.parseLong(query.get("period1")), to = Long.parseLong(query.get("period2"));
        String[] closes = symbol[6].split(" ");
        LocalDate first = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).minusMonths(closes.length - 1);
        StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Adj Close,Volume\n");
        double open = Double.parseDouble(closes[0]);
        for (int i = 0; i < closes.length; i++) {
            LocalDate date = first.plusMonths(i);
            long seconds = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            double close = Double.parseDouble(closes[i]);
            if (seconds >= from && seconds <= to) {
                csv.append(String.format(Locale.US, "%s,%.2f,%.2f,%.2f,%.2f,%.2f,0\n", date, open,
                        Math.max(open, close), Math.min(open, close), close, close));
            }
            open = close;
        }
        send(exchange, 200, "text/csv", csv.toString());
    }

    private void lookup(HttpExchange exchange) throws IOException {
        String text = query(exchange).get("query");
        String q = text == null ? "" : text.toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("{\"ResultSet\":{\"Query\":\"").append(escape(q)).append("\",\"Result\":[");
        String comma = "";
        for (String[] s : symbols.values()) {
            if (s[0].toLowerCase(Locale.ROOT).contains(q) || s[1].toLowerCase(Locale.ROOT).contains(q)) {
                json.append(comma).append(String.format("{\"symbol\":\"%s\",\"name\":\"%s\",\"exch\":\"%s\",\"type\":\"%s\","
                        + "\"exchDisp\":\"%s\",\"typeDisp\":\"%s\"}", escape(s[0]), escape(s[1]), s[2], s[3], s[4], s[5]));
                comma = ",";
            }
        }
        send(exchange, 200, "application/json", json.append("]}}").toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(chars.charAt(random.nextInt(chars.length())));
        return token.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
