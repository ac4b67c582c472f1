/*
 * A stand-in for the app's server, written for local runs and tests: the plain HTTP API that the app reaches
 * through Utils.ROOT_SERVER_PATH (login, registration, resetPassword, activeEvents, createEvent,
 * eventSecurity, executeContact) and, through StubSocket, the live-text WebSocket at
 * Utils.ROOT_WSSERVER_PATH. Accounts, events, paragraphs and contact messages live in memory.
 */
package es.ua.abilityconnect.stubs;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.java_websocket.WebSocket;

public class StubServer implements Closeable {
    public static final String HOST = "127.0.0.1";
    public static final String ROOT = "/public/";
    public static final String TRUST_STORE_PASSWORD = "changeit";

    static class Account {
        int id;
        String username, password, name;
    }

    static class Event {
        int id, userId;
        String name, dateCreated, password, room;
        boolean questions;
        /** Paragraphs by numorder, each {"content", "numorder"[, "userName"]}. */
        final TreeMap<Double, Map<String, Object>> paragraphs = new TreeMap<>();
        WebSocket host;
        final Set<WebSocket> spectators = new HashSet<>();
    }

    final Gson gson = new Gson();
    final List<Account> accounts = new ArrayList<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final List<Map<String, String>> contactMessages = new ArrayList<>();
    private int lastEventId = 0;

    private final ServerSocket http;
    private final StubSocket socket;
    private final String serverUrl, wsServerUrl;
    private final File trustStore;

    private StubServer(int httpPort, int wssPort, File dir) throws Exception {
        dir.mkdirs();
        File keyStore = new File(dir, "stub-keystore.p12");
        File cert = new File(dir, "stub.cer");
        trustStore = new File(dir, "stub-truststore.p12");
        keyStore.delete();
        cert.delete();
        trustStore.delete();
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", TRUST_STORE_PASSWORD);
        keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.getPath(), "-storepass", TRUST_STORE_PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", TRUST_STORE_PASSWORD);

        http = new ServerSocket(httpPort, 50, InetAddress.getByName(HOST));
        new Thread(this::serveHttp, "stub-http").start();
        serverUrl = "http://" + HOST + ":" + http.getLocalPort() + ROOT;

        int plainPort;
        try (ServerSocket free = new ServerSocket(0)) {
            plainPort = free.getLocalPort();
        }
        socket = new StubSocket(this, wssPort, plainPort, keyStore, TRUST_STORE_PASSWORD);
        socket.start();
        waitForPort(plainPort);
        wsServerUrl = "wss://" + HOST + ":" + socket.getTlsPort() + "/socket";
    }

    /** Starts the stub; a port of 0 takes a free one. Keystore and trust store are made in dir. */
    public static StubServer start(int httpPort, int wssPort, File dir) throws Exception {
        return new StubServer(httpPort, wssPort, dir);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8443,
                new File(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir") + "/abilityconnect-stub"));
        System.out.println("Server:    " + stub.getServerUrl());
        System.out.println("WebSocket: " + stub.getWsServerUrl());
        System.out.println("Run the app's JVM with:");
        for (Map.Entry<String, String> e : stub.systemProperties().entrySet())
            System.out.println("  -D" + e.getKey() + "=" + e.getValue());
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getWsServerUrl() {
        return wsServerUrl;
    }

    public File getTrustStore() {
        return trustStore;
    }

    /** The system properties that point the app (Utils) at this stub and make its JVM trust the certificate. */
    public Map<String, String> systemProperties() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("abilityconnect.server", serverUrl);
        p.put("abilityconnect.wsserver", wsServerUrl);
        p.put("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        p.put("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        return p;
    }

    @Override
    public void close() {
        try {
            http.close();
            socket.stop(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////HTTP////

    /**
     * Answers GET requests one at a time. The app leaves some query values unencoded (spaces too), so
     * the address is everything between the method and the protocol on the request line.
     */
    private void serveHttp() {
        while (!http.isClosed())
            try (Socket s = http.accept()) {
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                for (String header = line; header != null && !header.isEmpty(); )
                    header = in.readLine();
                if (line == null)
                    continue;
                String body = answer(line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')));
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
            } catch (IOException | RuntimeException e) {
                if (!http.isClosed())
                    e.printStackTrace();
            }
    }

    /** The body that answers the address, or null for an unknown one. */
    private synchronized String answer(String target) {
        if (!target.startsWith(ROOT))
            return null;
        String action = target.substring(ROOT.length()).split("\\?", 2)[0];
        Map<String, String> query = new HashMap<>();
        if (target.contains("?"))
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
            }
        Map<String, Object> data = new HashMap<>();
        if (query.containsKey("sendData"))
            try {
                data = readJson(new String(Base64.getDecoder().decode(query.get("sendData")), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                data = new HashMap<>();
            }
        switch (action) {
            case "login": return login(data);
            case "registration": return registration(data);
            case "resetPassword": return result(account(data.get("username")) != null ? "1" : "-2");
            case "activeEvents": return activeEvents();
            case "createEvent": return createEvent(data);
            case "eventSecurity": return eventSecurity(query.get("id"), query.get("password"));
            case "executeContact": return contact(query);
            default: return null;
        }
    }

    private String login(Map<String, Object> data) {
        Account account = account(data.get("username"));
        // The app has one message for an unknown email and a wrong password alike.
        if (account == null || !account.password.equals(data.get("password")))
            return result("-2");
        return user(account);
    }

    private String registration(Map<String, Object> data) {
        if (account(data.get("username")) != null)
            return result("-1");
        String username = text(data.get("username")), password = text(data.get("password")), name = text(data.get("name"));
        if (username.isEmpty() || password.isEmpty() || name.isEmpty() || !password.equals(data.get("password2")))
            return result("0");
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.username = username;
        account.password = password;
        account.name = name;
        accounts.add(account);
        return user(account);
    }

    private String activeEvents() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Event event : events.values()) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", event.id);
            e.put("name", event.name);
            e.put("user", Map.of("id", event.userId));
            e.put("dateCreated", event.dateCreated);
            e.put("havePassword", event.password != null);
            e.put("questions", event.questions);
            list.add(e);
        }
        return gson.toJson(Map.of("activeEvents", list));
    }

    private String createEvent(Map<String, Object> data) {
        Account account = accountById(text(data.get("userId")));
        String name = text(data.get("eventName"));
        if (account == null || name.isEmpty())
            return gson.toJson(Map.of("result", 0));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Event event = new Event();
        event.id = ++lastEventId;
        event.userId = account.id;
        event.name = name;
        event.dateCreated = format.format(new Date());
        event.password = data.get("password") == null ? null : data.get("password").toString();
        event.questions = Boolean.TRUE.equals(data.get("questions"));
        event.room = data.get("verticeRoom") == null ? null : data.get("verticeRoom").toString();
        events.put(event.id, event);
        return gson.toJson(Map.of("result", event.id));
    }

    private String eventSecurity(String id, String password) {
        Event event = events.get(toInt(id));
        boolean right = event != null && (event.password == null || event.password.equals(password));
        return gson.toJson(Map.of("result", right ? 1 : 0));
    }

    private String contact(Map<String, String> query) {
        for (String key : Arrays.asList("nombre", "email", "mensaje"))
            if (text(query.get(key)).trim().isEmpty())
                return "NO";
        contactMessages.add(query);
        return "OK";
    }

    ////STATE SHARED WITH StubSocket////

    Account account(Object username) {
        for (Account a : accounts)
            if (a.username.equals(username))
                return a;
        return null;
    }

    Account accountById(String id) {
        for (Account a : accounts)
            if (String.valueOf(a.id).equals(id))
                return a;
        return null;
    }

    Map<String, Object> readJson(String json) {
        Map<String, Object> map = gson.fromJson(json, Map.class);
        return map == null ? new HashMap<>() : map;
    }

    static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    static int toInt(String value) {
        try {
            return (int) Double.parseDouble(value);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String user(Account account) {
        return gson.toJson(Map.of("result", account.id, "roles", List.of(2)));
    }

    private String result(String code) {
        return gson.toJson(Map.of("result", code));
    }

    /** Percent-escapes are decoded when there are any; a '+' stays a '+' (Base64 uses it). */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0)
            throw new IOException("keytool failed: " + output);
    }

    /** WebSocketServer binds in its own thread: wait until the port answers. */
    private static void waitForPort(int port) throws Exception {
        for (int i = 0; ; i++)
            try (Socket s = new Socket(HOST, port)) {
                return;
            } catch (IOException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(50);
            }
    }
}
