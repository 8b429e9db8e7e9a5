// Stand-in for the MainStar site's server, which can't be had here: a small server of its own that answers
// what the app calls, keeping accounts, balances and sessions in memory.
// Start: java stubs/site/SiteServer.java [port] [upi id]   (the app's address is then http://127.0.0.1:PORT/app1/)
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SiteServer {

    static class Account {
        final String mobile;
        final String password;
        BigDecimal balance = BigDecimal.ZERO;

        Account(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final String upiId;

    private SiteServer(String upiId) {
        this.upiId = upiId;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, args.length > 1 ? args[1] : "mainstar@upi");
        System.out.println("Serving on http://127.0.0.1:" + port + "/app1/");
    }

    /** Serves on 127.0.0.1:port; every path is answered by its last part, e.g. /app1/android/login.php. */
    public static SiteServer start(int port, String upiId) throws IOException {
        SiteServer site = new SiteServer(upiId);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", site::handle);
        server.start();
        return site;
    }

    public synchronized boolean addAccount(String username, String mobile, String password) {
        if (username.isEmpty() || mobile.isEmpty() || password.isEmpty() || accounts.containsKey(username)) {
            return false;
        }
        accounts.put(username, new Account(mobile, password));
        return true;
    }

    /** The user's balance, or null for an unknown user. */
    public synchronized BigDecimal balance(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.balance;
    }

    private boolean checks(String username, String password) {
        Account account = accounts.get(username);
        return account != null && account.password.equals(password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(exchange);
        String username = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        boolean known = checks(username, password);
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "newaccount.php":
                if (addAccount(username, form.getOrDefault("mobile", ""), password)) {
                    json(exchange, true, "Account created");
                } else {
                    json(exchange, false, "Fill in every field with a username not yet taken");
                }
                break;
            case "login.php":
                json(exchange, known, known ? "Logged in" : "Wrong username or password");
                break;
            case "get_upi.php":
                send(exchange, 200, "application/json",
                        "{\"success\":true,\"message\":\"UPI id\",\"upi_id\":\"" + upiId + "\"}");
                break;
            case "addblance.php":
                addBalance(exchange, username, form.getOrDefault("amt", ""));
                break;
            case "setLogin.php":
                if (known) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, username);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                }
                json(exchange, known, known ? "Session set" : "Wrong username or password");
                break;
            case "index.php":
            case "":
                String user = sessions.get(cookie(exchange, "session"));
                String body = user == null
                        ? "<p>No one is logged in.</p><script>if (window.Android) Android.setSession();</script>"
                        : "<p>Logged in as " + user + "</p><p>Balance: " + balance(user).toPlainString() + " INR</p>";
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>" + body + "</body></html>");
                break;
            default:
                send(exchange, 404, "text/plain", "Not found");
        }
    }

    private synchronized void addBalance(HttpExchange exchange, String username, String amt) throws IOException {
        Account account = accounts.get(username);
        BigDecimal amount;
        try {
            amount = new BigDecimal(amt);
        } catch (NumberFormatException e) {
            amount = null;
        }
        if (account == null || amount == null || amount.signum() <= 0) {
            json(exchange, false, "Unknown user or amount");
            return;
        }
        account.balance = account.balance.add(amount);
        json(exchange, true, "Balance added");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] keyValue = part.trim().split("=", 2);
                if (keyValue.length == 2 && keyValue[0].equals(name)) {
                    return keyValue[1];
                }
            }
        }
        return "";
    }

    private static void json(HttpExchange exchange, boolean success, String message) throws IOException {
        send(exchange, 200, "application/json", "{\"success\":" + success + ",\"message\":\"" + message + "\"}");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
