/*
 * Stand-in for the app's backend server, which cannot be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that does the work on what the app sends it: it stores
 * registrations, profiles and messaging tokens, records feedback, error reports and notice form
 * replies, ranks posted challenge scores for the scoreboard and the leaderboard, serves content
 * files from a folder, looks sales outlets up in that folder's outlets.json, prices activation
 * keys, keeps AI tutor token accounts, and answers the tutor chat from the conversation it is sent.
 * It refuses every PIN activation (it is no licence server) and takes no payment: a checkout it
 * opens stays unpaid. Requests are POSTs of a JSON object to /<name>; replies are JSON objects with
 * "success", "message" and, where there is one, "data".
 *
 * Start: java -cp <classes and gson> stubserver.StubServer [port] [data folder]
 * (defaults 8080 and stubs/server-data); tests use start(0, folder) and getBaseUrl().
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    /** Price of one activation key, in naira. */
    public static final int KEY_PRICE = 2000;
    /** Free AI tutor tokens a newly verified account starts with. */
    public static final int FREE_TOKENS = 10000;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final File folder;
    private final File contentDir;
    private final File uploadDir;

    private final Map<String, Map> users = new LinkedHashMap<>();
    private final Map<String, List<Map>> records = new LinkedHashMap<>();
    private final Map<String, Map> scores = new LinkedHashMap<>();
    private final Map<String, Map> accounts = new LinkedHashMap<>();
    private final Map<String, Map> checkouts = new LinkedHashMap<>();

    private StubServer(int port, File folder) throws IOException {
        this.folder = folder;
        this.contentDir = new File(folder, "content");
        this.uploadDir = Files.createTempDirectory("stub-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port. folder holds content/ (the files
     * served) and outlets.json.
     */
    public static StubServer start(int port, File folder) throws IOException {
        StubServer stub = new StubServer(port, folder);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server-data");
        StubServer stub = start(port, folder);
        System.out.println("Backend stand-in listening on " + stub.getBaseUrl() + " (data: " + folder.getAbsolutePath() + ")");
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * What arrived under a request name (sync, profile, register, feedback, error-report,
     * activate, payment, tokens, action, ...), oldest first.
     */
    public synchronized List<Map> records(String name) {
        List<Map> list = records.get(name);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * A stored user by user id, username, email or name.
     */
    public synchronized Map user(String key) {
        return users.get(key);
    }

    //------------------------- HTTP ------------------------//

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (exchange.getRequestMethod().equals("GET")) {
                if (path.startsWith("files/")) serveFile(exchange, path.substring("files/".length()));
                else if (path.startsWith("checkout/")) serveCheckout(exchange, path.substring("checkout/".length()));
                else send(exchange, 404, "text/plain", "Not found");
                return;
            }
            Map body;
            try (Reader reader = new java.io.InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = gson.fromJson(reader, LinkedHashMap.class);
            }
            if (body == null) body = new LinkedHashMap();
            Map reply = answer(path, body);
            if (reply == null) {
                send(exchange, 404, "application/json", gson.toJson(reply(false, "Unknown request " + path)));
                return;
            }
            send(exchange, 200, "application/json", gson.toJson(reply));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", gson.toJson(reply(false, "Bad request: " + e.getMessage())));
        }
    }

    private void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File file = new File(contentDir, relative).getCanonicalFile();
        if (!file.getPath().startsWith(contentDir.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "No such file: " + relative);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private synchronized void serveCheckout(HttpExchange exchange, String ref) throws IOException {
        Map checkout = checkouts.get(ref);
        if (checkout == null) {
            send(exchange, 404, "text/html", "<p>No checkout " + escape(ref) + ".</p>");
            return;
        }
        send(exchange, 200, "text/html", "<h3>Checkout " + escape(ref) + "</h3><p>" + escape(checkout.get("item").toString())
                + ": " + escape(checkout.get("amount").toString()) + ".</p><p>Status: " + checkout.get("status")
                + ". This stand-in takes no payment.</p>");
    }

    //------------------------- Requests ------------------------//

    private synchronized Map answer(String path, Map body) {
        switch (path) {
            case "sync":
            case "profile":
                record(path, body);
                storeUser(body);
                return reply(true, "Your details have been saved.");
            case "register":
                record(path, body);
                storeUser(body);
                return reply(true, "Your device has been registered.");
            case "feedback":
                if (text(body, "message").trim().length() == 0) return reply(false, "Please write a comment.");
                record(path, body);
                return reply(true, "Thank you for your feedback on \"" + text(body, "category") + "\". We have received it.");
            case "error-report":
                if (text(body, "message").trim().length() == 0) return reply(false, "Please describe the error.");
                record(path, body);
                return reply(true, "Thank you. Your report on " + text(body, "subject") + " question "
                        + text(body, "question") + " has been received.");
            case "price":
                return price(body);
            case "outlets":
                return outlets(body);
            case "activate":
                record(path, body);
                return reply(false, "The PIN " + text(body, "pin") + " could not be activated: it is not a valid PIN for this product.");
            case "payment":
                return checkout(path, body, "Activation key for " + text(body, "email"), KEY_PRICE,
                        "Your payment of " + naira(KEY_PRICE) + " has been started.");
            case "tokens":
                return tokens(body);
            case "content":
                return content(body);
            case "upload":
                return upload(body);
            case "chat":
                return chat(body);
            case "verify-code":
                return verifyCode(body);
            case "reset":
                return reset(body);
            case "balance":
                return balance(body);
            case "scores":
                return postScore(body);
            case "scoreboard":
                return scoreboard(body);
            case "leaderboard":
                return leaderboard(body);
            case "action":
                return action(body);
            default:
                return null;
        }
    }

    private Map price(Map body) {
        int quantity = number(body, "quantity").intValue();
        if (quantity < 1) return reply(false, "You provided an invalid quantity.");
        return reply(true, "The price of " + quantity + " activation key" + (quantity == 1 ? "" : "s") + " is "
                + naira(quantity * KEY_PRICE) + ".");
    }

    private Map outlets(Map body) {
        String state = text(body, "state").trim();
        String city = text(body, "city").trim();
        List<String> found = new ArrayList<>();
        for (Map outlet : readOutlets()) {
            if (!text(outlet, "state").equalsIgnoreCase(state)) continue;
            if (city.length() > 0 && !text(outlet, "city").equalsIgnoreCase(city)) continue;
            found.add(text(outlet, "name") + ", " + text(outlet, "address") + ", " + text(outlet, "city")
                    + " (" + text(outlet, "phone") + ")");
        }
        String where = city.length() > 0 ? city + ", " + state : state;
        if (found.isEmpty()) return reply(false, "No sales outlet was found in " + where + ".");
        return reply(true, "Sales outlets in " + where + ":\n" + String.join("\n", found));
    }

    private List<Map> readOutlets() {
        File file = new File(folder, "outlets.json");
        if (!file.isFile()) return new ArrayList<>();
        try {
            List list = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), ArrayList.class);
            return list == null ? new ArrayList<>() : list;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private Map checkout(String kind, Map body, String item, int amount, String message) {
        String ref = "REF" + Math.abs(random.nextLong() % 1_000_000_000L);
        Map checkout = new LinkedHashMap(body);
        checkout.put("ref", ref);
        checkout.put("item", item);
        checkout.put("amount", naira(amount));
        checkout.put("status", "unpaid");
        checkouts.put(ref, checkout);
        record(kind, checkout);
        String url = getBaseUrl() + "checkout/" + ref;
        Map reply = reply(true, message + " Your reference is " + ref + ".");
        reply.put("url", url);
        reply.put("ref", ref);
        Map data = new LinkedHashMap();
        data.put("url", url);
        data.put("ref", ref);
        reply.put("data", data);
        return reply;
    }

    private Map tokens(Map body) {
        Map account = accounts.get(text(body, "auth_key"));
        if (account == null) return reply(false, "Verify your email address before you buy tokens.");
        int quantity = number(body, "quantity").intValue();
        if (quantity < 1) return reply(false, "You provided an invalid quantity.");
        // One naira buys 100 tokens; the tokens are added only once the checkout is paid.
        return checkout("tokens", body, quantity + " AI tokens for " + account.get("email"), quantity / 100,
                "Proceed to pay " + naira(quantity / 100) + " for " + quantity + " tokens.");
    }

    private Map content(Map body) {
        List paths = body.get("paths") instanceof List ? (List) body.get("paths") : new ArrayList();
        for (Object path : paths) {
            if (!new File(contentDir, path.toString()).isFile()) {
                return reply(false, "The content " + path + " is not available.");
            }
        }
        Map data = new LinkedHashMap();
        data.put("content_path", getBaseUrl() + "files/");
        return reply(true, "Content found.", data);
    }

    private Map upload(Map body) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text(body, "content"));
        } catch (IllegalArgumentException e) {
            return reply(false, "The file could not be read.");
        }
        if (bytes.length == 0) return reply(false, "The file is empty.");
        String name = UUID.randomUUID() + text(body, "extension");
        try {
            Files.write(new File(uploadDir, name).toPath(), bytes);
        } catch (IOException e) {
            return reply(false, "The file could not be stored.");
        }
        Map data = new LinkedHashMap();
        data.put("filename", name);
        return reply(true, "The file has been uploaded.", data);
    }

    /**
     * The reply is made from the conversation: it takes up the user's last message. Each reply
     * costs one token per word of that message, from the free tokens first.
     */
    private Map chat(Map body) {
        List messages = body.get("messages") instanceof List ? (List) body.get("messages") : new ArrayList();
        String question = "";
        int asked = 0;
        for (Object item : messages) {
            Map message = (Map) item;
            if ("user".equals(message.get("role"))) {
                question = text(message, "content");
                asked++;
            }
        }
        if (question.trim().length() == 0) return reply(false, "There is no question to answer.");
        Map data = new LinkedHashMap();
        Map account = accounts.get(text(body, "auth_key"));
        if (account != null) {
            int cost = question.trim().split("\\s+").length;
            int free = number(account, "free_token").intValue();
            int paid = number(account, "paid_token").intValue();
            if (free + paid < cost) return reply(false, "You do not have enough AI tokens left.");
            int fromFree = Math.min(free, cost);
            account.put("free_token", free - fromFree);
            account.put("paid_token", paid - (cost - fromFree));
            data.put("free_token", account.get("free_token"));
            data.put("paid_token", account.get("paid_token"));
        }
        data.put("content", "You asked (question " + asked + " of this conversation): " + question);
        return reply(true, "", data);
    }

    private Map verifyCode(Map body) {
        String email = text(body, "email").trim().toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(false, "Invalid email address.");
        Map account = null;
        for (Map item : accounts.values()) if (email.equals(item.get("email"))) account = item;
        if (account == null) {
            account = new LinkedHashMap();
            account.put("email", email);
            account.put("free_token", FREE_TOKENS);
            account.put("paid_token", 0);
            account.put("auth_key", UUID.randomUUID().toString());
            accounts.put(account.get("auth_key").toString(), account);
        }
        // The real service mails the code; the stand-in hands it back to the app that checks it.
        String code = String.format("%06d", random.nextInt(1_000_000));
        record("verify-code", body);
        Map data = accountData(account);
        data.put("verify_code", code);
        return reply(true, "A verification code has been sent to " + email + ".", data);
    }

    private Map reset(Map body) {
        Map account = accounts.remove(text(body, "auth_key"));
        if (account == null) return reply(false, "This account is not known. Verify your email address.");
        account.put("auth_key", UUID.randomUUID().toString());
        accounts.put(account.get("auth_key").toString(), account);
        return reply(true, "The code of " + account.get("email") + " has been reset.", accountData(account));
    }

    private Map balance(Map body) {
        Map account = accounts.get(text(body, "auth_key"));
        if (account == null) return reply(false, "This account is not known. Verify your email address.");
        return reply(true, "Free tokens: " + account.get("free_token") + ", paid tokens: " + account.get("paid_token") + ".",
                accountData(account));
    }

    private Map accountData(Map account) {
        Map data = new LinkedHashMap();
        data.put("auth_key", account.get("auth_key"));
        data.put("free_token", account.get("free_token"));
        data.put("paid_token", account.get("paid_token"));
        return data;
    }

    private Map postScore(Map body) {
        if (text(body, "username").length() == 0) return reply(false, "A score needs the user's name.");
        int round = number(body, "round").intValue();
        // One result per user and round: a later post replaces the earlier one.
        scores.put(round + "-" + text(body, "username"), body);
        record("scores", body);
        return reply(true, "Your score of " + number(body, "total_score") + " has been posted.");
    }

    /**
     * A round's results, best score first and, for equal scores, the shorter time first.
     */
    private Map scoreboard(Map body) {
        int round = number(body, "round").intValue();
        String group = text(body, "group");
        List<Map> results = new ArrayList<>();
        for (Map result : scores.values()) {
            if (number(result, "round").intValue() == round && inGroup(result, group)) results.add(result);
        }
        sortByScore(results);
        Map data = new LinkedHashMap();
        data.put("results", results);
        data.put("rank", rankOf(results, text(body, "username")));
        return reply(true, results.size() + " results in round " + round + ".", data);
    }

    /**
     * Every user's best posted result, ranked; detail keeps the results that name it.
     */
    private Map leaderboard(Map body) {
        String group = text(body, "group");
        String detail = text(body, "detail");
        Map<String, Map> best = new LinkedHashMap<>();
        for (Map result : scores.values()) {
            if (!inGroup(result, group)) continue;
            if (detail.length() > 0 && !text(result, "results").contains(detail)) continue;
            Map known = best.get(text(result, "username"));
            if (known == null || number(result, "total_score").doubleValue() > number(known, "total_score").doubleValue()) {
                best.put(text(result, "username"), result);
            }
        }
        List<Map> results = new ArrayList<>(best.values());
        sortByScore(results);
        List<Map> standings = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            Map result = results.get(i);
            Map standing = new LinkedHashMap();
            standing.put("rank", i + 1);
            for (String key : new String[]{"username", "name", "state", "country", "school", "platform"}) {
                standing.put(key, text(result, key));
            }
            standing.put("score", number(result, "total_score"));
            standing.put("time", number(result, "total_time"));
            standings.add(standing);
        }
        Map data = new LinkedHashMap();
        data.put("standings", standings);
        data.put("rank", rankOf(results, text(body, "username")));
        return reply(true, standings.size() + " standings.", data);
    }

    private boolean inGroup(Map result, String group) {
        if (group.length() == 0 || group.equalsIgnoreCase("all")) return true;
        for (String key : new String[]{"group", "school", "state", "country"}) {
            if (text(result, key).equalsIgnoreCase(group)) return true;
        }
        return false;
    }

    private void sortByScore(List<Map> results) {
        Collections.sort(results, (a, b) -> {
            int byScore = Double.compare(number(b, "total_score").doubleValue(), number(a, "total_score").doubleValue());
            return byScore != 0 ? byScore : Double.compare(number(a, "total_time").doubleValue(), number(b, "total_time").doubleValue());
        });
    }

    private int rankOf(List<Map> ranked, String username) {
        for (int i = 0; i < ranked.size(); i++) {
            if (username.length() > 0 && username.equals(text(ranked.get(i), "username"))) return i + 1;
        }
        return 0;
    }

    /**
     * A notice's form: the values are recorded and shown back as the reply.
     */
    private Map action(Map body) {
        record("action", body);
        Map values = gson.fromJson(text(body, "values"), LinkedHashMap.class);
        StringBuilder html = new StringBuilder("<p>We received your answers:</p><table>");
        if (values != null) {
            for (Object key : values.keySet()) {
                html.append("<tr><td>").append(escape(key.toString())).append("</td><td>")
                        .append(escape(String.valueOf(values.get(key)))).append("</td></tr>");
            }
        }
        html.append("</table>");
        Map data = new LinkedHashMap();
        data.put("response", html.toString());
        data.put("response_type", "html");
        return reply(true, "Your answers have been received.", data);
    }

    //------------------------- Helpers ------------------------//

    private void storeUser(Map body) {
        String key = userKey(body);
        if (key.length() == 0) return;
        Map user = users.get(key);
        if (user == null) {
            user = new LinkedHashMap();
            users.put(key, user);
        }
        user.putAll(body);
        for (String name : new String[]{"username", "email", "name", "userId"}) {
            if (idOf(body, name).length() > 0) users.put(idOf(body, name), user);
        }
    }

    private static String userKey(Map body) {
        for (String name : new String[]{"username", "email", "name", "userId"}) {
            if (idOf(body, name).length() > 0) return idOf(body, name);
        }
        return "";
    }

    /**
     * A user's identifying value; a user id of 0 is one the app has not been given yet.
     */
    private static String idOf(Map body, String key) {
        if (key.equals("userId")) {
            int id = number(body, key).intValue();
            return id == 0 ? "" : String.valueOf(id);
        }
        return text(body, key);
    }

    private void record(String name, Map body) {
        if (!records.containsKey(name)) records.put(name, new ArrayList<>());
        records.get(name).add(body);
    }

    private static Map reply(boolean success, String message) {
        Map reply = new LinkedHashMap();
        reply.put("success", success);
        reply.put("message", message);
        return reply;
    }

    private static Map reply(boolean success, String message, Map data) {
        Map reply = reply(success, message);
        reply.put("data", data);
        return reply;
    }

    private static String text(Map map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    private static Number number(Map map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) return (Number) value;
        try {
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String naira(int amount) {
        return "\u20a6" + NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
