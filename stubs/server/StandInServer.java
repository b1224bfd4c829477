// Stand-in for the app's own server, which is not in this repository, and for the two outside
// services the app asks (the exchange-rate CSV and the app store's download address). It serves
// every endpoint the request classes call, on 127.0.0.1, keeping what it is sent in memory: users
// (the verify code it makes is printed instead of mailed), profiles, help questions, images,
// account books and their chunks, one newer app version and the file of that version. Replies of
// the app's server are Bravevex text, as BravevexRequest reads them. The app is pointed here by
// the system property lonicerabook.server (see HttpUrlService).
// Run: mvn -q compile exec:exec@server (port 14909), or java -cp ... server.StandInServer PORT.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bravevex.lonicerabook.bean.Bravevex;

public class StandInServer {
    private static final int NOT_FOUND = -404;
    private static final long VERIFY_CODE_LIFETIME = 30 * 60 * 1000L;
    /** The units of each currency that one US dollar buys. */
    private static final Map<String, Double> USD_RATES = new HashMap<>();
    static {
        // Fixed rates: every request gets the same figure for a pair, whereas the exchange-rate
        // CSV being imitated quoted current market rates.
        String[] table = {"USD", "1", "EUR", "0.92", "GBP", "0.79", "JPY", "151.6", "CNY", "7.24", "HKD", "7.82",
                "TWD", "32.1", "KRW", "1375", "SGD", "1.35", "AUD", "1.52", "CAD", "1.37", "CHF", "0.90", "RUB", "92.5",
                "INR", "83.4", "THB", "36.6", "MOP", "8.05", "NZD", "1.66", "MYR", "4.73", "PHP", "56.5", "SEK", "10.6",
                "NOK", "10.7", "DKK", "6.87", "IDR", "15900", "VND", "24800", "BRL", "5.05", "MXN", "16.6", "ZAR", "18.6",
                "AED", "3.67", "SAR", "3.75", "TRY", "32.3"};
        for (int i = 0; i < table.length; i += 2) {
            USD_RATES.put(table[i], Double.parseDouble(table[i + 1]));
        }
    }
    private static final String APK_PATH = "/files/lonicerabook.apk";

    private final HttpServer httpServer;
    private final SecureRandom random = new SecureRandom();
    private final long startTime = System.currentTimeMillis();
    /** The file of the newer version: bytes that only need to be the same every time. */
    private final byte[] apk = new byte[256 * 1024];
    private final Map<String, JSONObject> usersByEmail = new HashMap<>();
    private final Map<String, JSONObject> usersById = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> verifyCodes = new HashMap<>();
    private final Map<Long, JSONObject> profiles = new HashMap<>();
    private final Map<Long, JSONObject> questions = new LinkedHashMap<>();
    private final Map<String, JSONObject> documents = new HashMap<>();
    private final Map<String, JSONObject> books = new LinkedHashMap<>();
    private final Map<String, Long> bookOwners = new HashMap<>();
    private final Map<String, List<JSONObject>> chunks = new HashMap<>();
    private long nextUserId = 10001;
    private long nextQuestionId = 1;

    private StandInServer(int port) throws IOException {
        // This pattern has no zip header, so the download cannot be installed the way a real
        // Android package could.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + i / 7);
        }
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        httpServer.start();
    }

    /** Starts on 127.0.0.1 at the port, or at a free one for port 0. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 14909);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort()
                + "; start the app with -Dlonicerabook.server=http://127.0.0.1:" + server.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals(APK_PATH)) {
            sendFile(exchange);
        } else if (path.equals("/d/quotes.csv")) {
            send(exchange, 200, "text/csv", quotes(params.get("s")).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/apps/public/download.json")) {
            JSONObject value = new JSONObject().put("downloadUrl", base + APK_PATH);
            send(exchange, 200, "application/json",
                    new JSONObject().put("code", 200).put("value", value).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/youbohe/") || path.startsWith("/version/")) {
            JSONObject content = new JSONObject();
            int resultCode = path.equals("/version/version/checkout") ? checkVersion(params, base, content)
                    : answer(path.substring("/youbohe".length()), params, content);
            if (resultCode == NOT_FOUND) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String json = new JSONObject().put("resultCode", resultCode).put("content", content).toString();
            byte[] body = new Bravevex().bravevex(json).getBytes(StandardCharsets.UTF_8);
            String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
                ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
                try (GZIPOutputStream os = new GZIPOutputStream(gzipped)) {
                    os.write(body);
                }
                body = gzipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            send(exchange, 200, "text/plain; charset=utf-8", body);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The query's parameters and, for a POST, the form body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** The whole file, or from the first byte a "Range: bytes=N-" asks for; 416 past its end. */
    private void sendFile(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only an open-ended "bytes=N-" range is honoured; any other Range header, such as
        // bytes=0-99 or a suffix range, gets the whole file with 200, which HTTP allows a server
        // to do.
        boolean partial = range != null && range.matches("bytes=\\d+-");
        int from = 0;
        if (partial) {
            long asked = Long.parseLong(range.substring(6, range.length() - 1));
            if (asked >= apk.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            from = (int) asked;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(partial ? 206 : 200, apk.length - from);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(apk, from, apk.length - from);
        }
    }

    /** One line a pair of the table's currencies, in the "sl1d1t1" format; other pairs are left out. */
    private static String quotes(String symbols) {
        StringBuilder csv = new StringBuilder();
        Date now = new Date();
        String date = new SimpleDateFormat("M/d/yyyy", Locale.US).format(now);
        String time = new SimpleDateFormat("h:mma", Locale.US).format(now).toLowerCase(Locale.US);
        Matcher m = Pattern.compile("([A-Z]{3})([A-Z]{3})=X").matcher(symbols == null ? "" : symbols);
        while (m.find()) {
            Double from = USD_RATES.get(m.group(1));
            Double to = USD_RATES.get(m.group(2));
            if (from != null && to != null) {
                // Six significant digits, so that a rate far below 1 (USD for IDR) keeps its figures.
                String rate = new BigDecimal(to / from).round(new MathContext(6)).toPlainString();
                csv.append(String.format(Locale.US, "\"%s\",%s,\"%s\",\"%s\"\n", m.group(), rate, date, time));
            }
        }
        return csv.toString();
    }

    private int checkVersion(Map<String, String> params, String base, JSONObject content) throws JSONException {
        long versionCode = Long.parseLong(params.getOrDefault("versionCode", "0"));
        if (versionCode >= 2) {
            return 402;
        }
        content.put("appVersion", new JSONObject().put("versionCode", 2).put("versionName", "1.1")
                .put("url", base + APK_PATH).put("forcedUpdate", false)
                .put("changeLog", "<p>Sync is faster.</p>").put("createTime", startTime));
        return 200;
    }

    /** The resultCode of a request of the app's server, with what it answers put into content. */
    private int answer(String path, Map<String, String> p, JSONObject content) throws JSONException {
        String email = p.get("email");
        JSONObject user = email == null ? null : usersByEmail.get(email);
        switch (path) {
            case "/user/register":
                if (user != null) {
                    return 1004;
                }
                if (email == null || p.get("password") == null) {
                    return 400;
                }
                user = new JSONObject().put("id", nextUserId++).put("email", email)
                        .put("token", UUID.randomUUID().toString());
                usersByEmail.put(email, user);
                usersById.put(String.valueOf(user.getLong("id")), user);
                passwords.put(email, p.get("password"));
                content.put("user", user);
                return 200;
            case "/user/login":
                if (user == null) {
                    return 1000;
                }
                if (!passwords.get(email).equals(p.get("password"))) {
                    return 1001;
                }
                content.put("user", user);
                return 200;
            case "/user/sendVerifyCode":
                if (user == null) {
                    return 1000;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                verifyCodes.put(email, new String[]{code, String.valueOf(System.currentTimeMillis() + VERIFY_CODE_LIFETIME)});
                System.out.println("Verify code for " + email + ": " + code);
                return 200;
            case "/user/updatePassword":
                if (user == null) {
                    return 1000;
                }
                String[] sent = verifyCodes.get(email);
                if (sent == null || !sent[0].equals(p.get("verifyCode"))) {
                    return 1007;
                }
                if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
                    return 1008;
                }
                if (p.get("newPassword") == null) {
                    return 400;
                }
                passwords.put(email, p.get("newPassword"));
                verifyCodes.remove(email);
                return 200;
            case "/question/getQuestions":
                content.put("questions", new JSONArray(questions.values()));
                return 200;
            case "/question/add":
                long id = nextQuestionId++;
                questions.put(id, question(id, p));
                return 200;
            case "/question/update":
            case "/question/delete":
                id = Long.parseLong(p.getOrDefault("id", "0"));
                if (!questions.containsKey(id)) {
                    return 402;
                }
                if (path.endsWith("update")) {
                    questions.put(id, question(id, p));
                } else {
                    questions.remove(id);
                }
                return 200;
            case "/document/add":
                JSONObject document = new JSONObject(p.get("document"));
                document.put("_id", UUID.randomUUID().toString().replace("-", ""));
                documents.put(document.getString("_id"), document);
                content.put("_id", document.getString("_id"));
                return 200;
            case "/document/find":
                document = p.get("id") == null ? null : documents.get(p.get("id"));
                if (document == null) {
                    return 402;
                }
                content.put("document", document);
                return 200;
            case "/document/update":
                document = new JSONObject(p.get("document"));
                if (!documents.containsKey(document.optString("_id"))) {
                    return 402;
                }
                documents.put(document.getString("_id"), document);
                return 200;
            case "/document/delete":
                return p.get("id") != null && documents.remove(p.get("id")) != null ? 200 : 402;
            default:
                return answerAuthorized(path, p, content);
        }
    }

    private static JSONObject question(long id, Map<String, String> p) throws JSONException {
        return new JSONObject().put("id", id).put("title", p.getOrDefault("title", ""))
                .put("tags", p.getOrDefault("tags", "")).put("content", p.getOrDefault("content", ""));
    }

    /** The requests that must carry a known userId and its token; 401 otherwise. */
    private int answerAuthorized(String path, Map<String, String> p, JSONObject content) throws JSONException {
        JSONObject user = p.get("userId") == null ? null : usersById.get(p.get("userId"));
        if (user == null || !user.getString("token").equals(p.get("token"))) {
            return 401;
        }
        long userId = user.getLong("id");
        JSONObject profile = profiles.computeIfAbsent(userId, k -> new JSONObject());
        if (path.startsWith("/userprofile/update")) {
            // updateAvatarId sets "avatarId", updateCity "city", and so on.
            String key = Character.toLowerCase(path.charAt(19)) + path.substring(20);
            String value = p.get(key);
            if (value == null) {
                return 400;
            }
            if (key.equals("nickname")) {
                for (Map.Entry<Long, JSONObject> other : profiles.entrySet()) {
                    if (other.getKey() != userId && value.equals(other.getValue().optString("nickname"))) {
                        return 450;
                    }
                }
            }
            profile.put(key, value);
            return 200;
        }
        String bookId = path.startsWith("/account_book/") ? p.get("id") : p.get("bookId");
        boolean ownBook = bookId != null && Long.valueOf(userId).equals(bookOwners.get(bookId));
        switch (path) {
            case "/user/userData":
                // Data of the app's old format, which this server never held.
                return 201;
            case "/account_book_chunk/hasLegacy":
                content.put("hasLegacy", false);
                return 200;
            case "/userprofile/getUserProfile":
                content.put("userProfile", profile);
                return 200;
            case "/account_book/add":
            case "/account_book/update":
                JSONObject book = new JSONObject(p.get("book"));
                bookId = book.getString("id");
                if (path.endsWith("add") && books.containsKey(bookId)) {
                    return 451;
                }
                if (path.endsWith("update") && !Long.valueOf(userId).equals(bookOwners.get(bookId))) {
                    return 402;
                }
                books.put(bookId, book);
                bookOwners.put(bookId, userId);
                return 200;
            case "/account_book/delete":
                if (!ownBook) {
                    return 402;
                }
                books.remove(bookId);
                bookOwners.remove(bookId);
                chunks.remove(bookId);
                return 200;
            case "/account_book/get_account_books":
                JSONArray array = new JSONArray();
                for (Map.Entry<String, JSONObject> entry : books.entrySet()) {
                    if (bookOwners.get(entry.getKey()) == userId) {
                        array.put(entry.getValue());
                    }
                }
                content.put("accountBooks", array);
                return 200;
            case "/account_book_chunk/commit":
                if (!ownBook) {
                    return 402;
                }
                List<JSONObject> bookChunks = chunks.computeIfAbsent(bookId, k -> new ArrayList<>());
                for (JSONObject chunk : bookChunks) {
                    if (chunk.getString("id").equals(p.get("id"))) {
                        return 451;
                    }
                }
                JSONObject chunk = new JSONObject().put("id", p.get("id")).put("bookId", bookId)
                        .put("version", Long.parseLong(p.get("version")))
                        .put("contentType", Integer.parseInt(p.get("contentType")))
                        .put("data", p.getOrDefault("data", "")).put("description", p.getOrDefault("description", ""))
                        .put("createTime", System.currentTimeMillis());
                bookChunks.add(chunk);
                content.put("accountBookChunk", chunk);
                return 200;
            case "/account_book_chunk/checkout":
                if (!ownBook) {
                    return 402;
                }
                long after = Long.parseLong(p.getOrDefault("startTime", "0"));
                array = new JSONArray();
                for (JSONObject c : chunks.getOrDefault(bookId, new ArrayList<>())) {
                    if (c.getLong("createTime") > after) {
                        array.put(c);
                    }
                }
                content.put("accountBookChunks", array);
                return 200;
            case "/account_book_chunk/clear":
                if (!ownBook) {
                    return 402;
                }
                chunks.remove(bookId);
                return 200;
            default:
                return NOT_FOUND;
        }
    }
}
