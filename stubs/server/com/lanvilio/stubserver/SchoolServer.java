/*
 * Stand-in for the school's JSON web service (the "<Name>.ashx?Request=..." endpoints), which cannot be
 * had here. It answers HTTPS on this machine for every "<district>.client.<host>" name the app builds,
 * from one data file (stubs/data/school.json, or the file named by -Dstub.data), and keeps the
 * changes that saving requests make in memory. Each *Requests class registers the requests of one
 * part of the app.
 */
package com.lanvilio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServer {

    /** One request of one .ashx service: the query parameters in, the reply body out. */
    public interface Request {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private static SchoolServer running;

    private final Map<String, Request> requests = new HashMap<>();
    private final Map<String, String> rawReplies = new ConcurrentHashMap<>();
    private final Path dataFile;
    private final Path filesDir;
    private HttpsServer server;
    private JSONObject data;

    private SchoolServer(Path dataFile) {
        this.dataFile = dataFile;
        this.filesDir = dataFile.resolveSibling("files");
        new LoginRequests(this);
        new HomeRequests(this);
        new SchoolRequests(this);
        new StudentRequests(this);
        new LunchRequests(this);
        new FamilyRequests(this);
    }

    /** Starts the server once per JVM; later calls return the running one as it is. */
    public static synchronized SchoolServer start() throws Exception {
        if (running == null) {
            SchoolServer s = new SchoolServer(Paths.get(System.getProperty("stub.data", "stubs/data/school.json")));
            s.reset();
            s.listen(System.getProperty("stub.address", "127.0.0.1"));
            running = s;
        }
        return running;
    }

    /** Reloads the data file, dropping what saving requests changed and any raw replies. */
    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        rawReplies.clear();
    }

    /** Answers a request with the given body as it stands (not JSON, cut off …) until the next reset. */
    public void replyRaw(String service, String request, String body) {
        rawReplies.put(service.toLowerCase() + "/" + request.toLowerCase(), body);
    }

    public void on(String service, String request, Request answer) {
        requests.put(service.toLowerCase() + "/" + request.toLowerCase(), answer);
    }

    private void listen(String address) throws Exception {
        writeHostsFile(address);
        String password = System.getProperty("stub.keystore.password", "changeit");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points "<district>.client.<host>" at this server for every district of the data and host of hostnames.txt. */
    private void writeHostsFile(String address) throws IOException, JSONException {
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile == null) {
            return;
        }
        StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : Files.readAllLines(dataFile.resolveSibling("hostnames.txt"))) {
            if (host.trim().isEmpty()) {
                continue;
            }
            for (JSONObject district : rows("districts")) {
                hosts.append(address).append(' ').append(district.getString("DistrictCode").toLowerCase())
                        .append('.').append(host.trim()).append('\n');
            }
        }
        Files.write(Paths.get(hostsFile), hosts.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json";
        try {
            if (path.contains("/FTP/")) {
                Path file = filesDir.resolve(path.substring(path.indexOf("/FTP/") + 5)).normalize();
                if (!file.startsWith(filesDir) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                body = Files.readAllBytes(file);
                type = "application/octet-stream";
            } else if (path.endsWith(".ashx")) {
                String service = path.substring(path.lastIndexOf('/') + 1, path.length() - ".ashx".length());
                String key = service.toLowerCase() + "/" + params.getOrDefault("Request", "").toLowerCase();
                Request request = requests.get(key);
                String reply = rawReplies.get(key);
                synchronized (this) {
                    if (reply == null) {
                        reply = (request == null ? error("Unknown request") : request.answer(params)).toString();
                    }
                }
                body = reply.getBytes(StandardCharsets.UTF_8);
            } else {
                // Report and payment pages: a plain page that shows what was asked for.
                body = ("<html><body><h3>" + path + "</h3><p>" + params + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            }
        } catch (Exception e) {
            body = error(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return value;
        }
    }

    /** The records of a table of the data file (created empty when absent). */
    public JSONArray table(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    /** The records of a table whose fields equal the given name/value pairs (case-insensitively). */
    public List<JSONObject> rows(String table, String... fieldValues) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            boolean match = true;
            for (int f = 0; f + 1 < fieldValues.length && match; f += 2) {
                match = fieldValues[f + 1] != null && fieldValues[f + 1].equalsIgnoreCase(row.optString(fieldValues[f]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first record that matches, or null. */
    public JSONObject row(String table, String... fieldValues) throws JSONException {
        List<JSONObject> found = rows(table, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** {"Success":"true","Data1":[...],"Data2":[...],...} */
    public static JSONObject success(List<?>... datasets) throws JSONException {
        JSONObject reply = new JSONObject().put("Success", "true");
        for (int i = 0; i < datasets.length; i++) {
            reply.put("Data" + (i + 1), new JSONArray(datasets[i]));
        }
        return reply;
    }

    /** {"Error":"true","Error Message":message} */
    public static JSONObject error(String message) {
        try {
            return new JSONObject().put("Error", "true").put("Error Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
