// Stand-in for the app's web servers (voice downloads, backup/restore, support and ad config), JDK only.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: java stubs/server/StubServer.java [dir of this file, default stubs/server]
 * Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, stub.p12, password "changeit") and answers
 * by Host header: files from data/HOST/PATH, plus what was uploaded in this run (kept in memory).
 */
public class StubServer {

    static final Set<String> HOSTS = Set.of("dl1.example", "dl2.example", "dl3.example", "dl4.example",
            "app-server.example", "support.example", "ad-config.example", "ad.example");

    static Path data;
    // "host/path" -> bytes uploaded in this run
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    // support.example transfer uuid -> password given with its upload
    static final Map<String, String> passwords = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args.length > 0 ? args[0] : "stubs/server");
        data = base.resolve("data").toAbsolutePath().normalize();

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(base.resolve("stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("StubServer ready on 127.0.0.1:80 and :443, data " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        int code;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!HOSTS.contains(host)) {
                code = send(ex, 404, "unknown host");
            } else if (ex.getRequestMethod().equals("POST")) {
                code = post(ex, host, path, body);
            } else {
                code = get(ex, host, path);
            }
            System.out.println(ex.getRequestMethod() + " " + host + path + " " + code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "error");
        } finally {
            ex.close();
        }
    }

    static int get(HttpExchange ex, String host, String path) throws IOException {
        byte[] up = uploads.get(host + path);
        if (up != null) {
            return send(ex, 200, up);
        }
        Path root = data.resolve(host);
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return send(ex, 404, "not found");
        }
        return send(ex, 200, Files.readAllBytes(file));
    }

    static int post(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        Map<String, Part> f = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        switch (host + path) {
            case "app-server.example/situkareapp/api-upload/": {
                Part file = f.get("upload_file");
                if (file == null || text(f, "user_login").isEmpty() || text(f, "user_token").isEmpty()) {
                    return json(ex, "{\"status\":\"failed\"}");
                }
                uploads.put("app-server.example/wp-content/uploads/user_data/" + text(f, "folder") + "/"
                        + text(f, "user_login") + "_" + text(f, "user_token"), file.data);
                return json(ex, "{\"status\":\"success\"}");
            }
            case "app-server.example/situkareapp/api_restorecomplete/":
                return json(ex, "{\"status\":\"success\"}");
            case "support.example/app/util.php":
                if (text(f, "command").equals("uuid")) {
                    return json(ex, "{\"status\":\"success\",\"uuid\":\"" + UUID.randomUUID() + "\"}");
                }
                return json(ex, "{\"status\":\"failed\"}");
            case "support.example/app/uploader.php": {
                Part file = f.get("upload_file");
                String uuid = text(f, "uuid");
                if (file == null || !safe(uuid) || !safe(file.filename) || text(f, "password").isEmpty()) {
                    return json(ex, "{\"status\":\"failed\"}");
                }
                uploads.put("support.example/app/" + uuid + "/" + file.filename, file.data);
                passwords.put(uuid, text(f, "password"));
                return json(ex, "{\"status\":\"success\",\"download_file\":\"" + uuid + "/" + file.filename + "\"}");
            }
            case "support.example/app/dl_check.php":
            case "support.example/app/dl_comp.php": {
                String uuid = text(f, "uuid");
                String key = "support.example/app/" + uuid + "/" + text(f, "download_file");
                if (!uploads.containsKey(key)) {
                    return json(ex, "{\"status\":\"file_not_found\"}");
                }
                if (!text(f, "password").equals(passwords.get(uuid))) {
                    return json(ex, "{\"status\":\"password_error\"}");
                }
                if (path.endsWith("dl_comp.php")) {
                    uploads.remove(key);
                }
                return json(ex, "{\"status\":\"success\",\"download_file\":\"" + uuid + "/" + text(f, "download_file") + "\"}");
            }
            case "support.example/stub/serve": {
                // Test control (like publishing a campaign): GET <path> answers with this host's data
                // file <file> from now on; no file: back to the data folder.
                Path root = data.resolve(host);
                Path file = root.resolve(text(f, "file")).normalize();
                if (text(f, "file").isEmpty()) {
                    uploads.remove(host + "/" + text(f, "path"));
                } else if (file.startsWith(root) && Files.isRegularFile(file)) {
                    uploads.put(host + "/" + text(f, "path"), Files.readAllBytes(file));
                } else {
                    return send(ex, 404, "not found");
                }
                return json(ex, "{\"status\":\"success\"}");
            }
            default: // a data file answers a POST as it answers a GET (the coin prices)
                return get(ex, host, path);
        }
    }

    static boolean safe(String name) {
        return name != null && name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".");
    }

    record Part(String filename, byte[] data) {}

    static String text(Map<String, Part> f, String name) {
        Part p = f.get(name);
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8);
    }

    // Parses multipart/form-data; anything else gives no fields.
    static Map<String, Part> multipart(String type, byte[] body) {
        Map<String, Part> out = new HashMap<>();
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return out;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, sep, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = attr(head, "name");
                if (name != null) {
                    byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus CRLF
                    out.put(name, new Part(attr(head, "filename"), value));
                }
            }
            pos = next;
        }
        return out;
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static int json(HttpExchange ex, String s) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        return send(ex, 200, s.getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int code, String s) throws IOException {
        return send(ex, code, s.getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int code, byte[] b) throws IOException {
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
        return code;
    }
}
