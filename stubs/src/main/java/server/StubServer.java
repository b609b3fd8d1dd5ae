/*
 * Stand-in for the app's own server (which cannot be had): a small working replacement, JDK HttpServer and
 * org.json only. It keeps users in memory and serves the catalogue in stubs/server-data.json; Api.java does
 * the work of each path; share.jpg beside the catalogue is the picture its share links answer. Tests start it in-process with StubServer.start(0); standalone:
 *   mvn -q compile exec:java [-Dexec.args="8080 stubs/server-data.json"]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String DATA_FILE = "stubs/server-data.json";
    private static final Pattern FIELD_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final HttpServer http;
    private final Api api;

    private StubServer(int port, Api api) throws IOException {
        this.api = api;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given port (0 = a free one) with the catalogue in stubs/server-data.json. */
    public static StubServer start(int port) {
        return start(port, DATA_FILE);
    }

    public static StubServer start(int port, String dataFile) {
        try {
            String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
            byte[] sharePicture = Files.readAllBytes(Paths.get(dataFile).resolveSibling("share.jpg"));
            return new StubServer(port, new Api(new JSONObject(data), sharePicture));
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in cannot start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The one-time code last sent to this mobile number (what an SMS would carry), or null. */
    public String otp(String mobile) {
        return api.otp(mobile);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        Api.Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<>();
            byte[] file = null;
            if (ex.getRequestURI().getRawQuery() != null)
                parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data"))
                file = parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params);
            else
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            reply = api.handle(path, params, file, base);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Api.Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the text fields into params and answers the bytes of the (last) file part, or null. */
    static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        byte[] file = null;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = FIELD_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find())
                continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename="))
                file = bytes;
            else
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
        return file;
    }
}
