// Replacement for the app's HTTP API (AppURL.ServerURL), which can't be had: a small working server on the JDK's
// HttpServer, answering under /api with the envelope the app reads. Data: Store. Endpoints: the *Routes classes,
// each adding its own with on(...) in its static add(), called from addRoutes() below.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Endpoint> ENDPOINTS = new ArrayList<>();
    private static String url;

    private ApiServer() {
    }

    /** The areas of the API: each line adds one *Routes class's endpoints. */
    private static void addRoutes() {
        AppRoutes.add();
        GameTimeRoutes.add();
        DeviceRoutes.add();
        ArticleRoutes.add();
        PeopleRoutes.add();
        MyRoutes.add();
        AccountRoutes.add();
        GameRoutes.add();
    }

    /**
     * Adds an endpoint: method "GET", "POST", "PUT" or "DELETE", and a path after /api whose {name} parts match
     * any one segment and reach the route as parameters. Where two paths match, the one with more fixed parts wins.
     */
    public static synchronized void on(String method, String path, Route route) {
        ENDPOINTS.add(new Endpoint(method, path, route));
    }

    /** Starts the server once per JVM on a free loopback port; returns its base URL, ending in /api. */
    public static synchronized String start() {
        if (url == null) {
            url = serve(0);
        }
        return url;
    }

    /** Runs the server alone, on the port given (default 8080). */
    public static void main(String[] args) {
        System.out.println(serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static String serve(int port) {
        try {
            addRoutes();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/api", ApiServer::handle);
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int http = 200;
        Object out;
        try {
            Request req = read(ex);
            Route route = match(req);
            if (route == null) {
                http = 404;
                out = new Reply("404", "no endpoint " + req.method + " " + req.path, null);
            } else {
                synchronized (Store.class) {
                    out = route.handle(req);
                }
            }
        } catch (ApiError e) {
            out = new Reply(String.valueOf(e.status), e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new Reply("500", "服务器错误: " + e, null);
        }
        byte[] bytes;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            boolean page = bytes.length > 0 && bytes[0] == '<';
            ex.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/octet-stream");
        } else {
            bytes = GSON.toJson(out instanceof Reply ? out : new Reply("200", "ok", out)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(http, bytes.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(bytes);
        }
    }

    /** The request with its query and its form or multipart body. */
    private static Request read(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api".length());
        Request req = new Request(ex.getRequestMethod(), path.isEmpty() ? "/" : path);
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(buffer.toByteArray(), StandardCharsets.UTF_8), req.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(buffer.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    /** Fields go to params, file parts to files. Bytes are kept one char each (ISO-8859-1) while splitting. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename != null) {
                req.files.put(name, new Request.Upload(filename, content));
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** The best endpoint for the request, with its {name} parts put into the parameters; null if none. */
    private static synchronized Route match(Request req) {
        String[] parts = req.path.substring(1).split("/");
        Endpoint best = null;
        int bestScore = -1;
        for (Endpoint e : ENDPOINTS) {
            int score = e.score(req.method, parts);
            if (score > bestScore) {
                best = e;
                bestScore = score;
            }
        }
        if (best == null) {
            return null;
        }
        for (int i = 0; i < parts.length; i++) {
            if (best.parts[i].startsWith("{")) {
                req.params.put(best.parts[i].substring(1, best.parts[i].length() - 1), parts[i]);
            }
        }
        return best.route;
    }

    private static class Endpoint {
        final String method;
        final String[] parts;
        final Route route;

        Endpoint(String method, String path, Route route) {
            this.method = method;
            this.parts = path.substring(1).split("/");
            this.route = route;
        }

        /** The number of fixed parts when it matches, else -1. */
        int score(String method, String[] path) {
            if (!this.method.equals(method) || parts.length != path.length) {
                return -1;
            }
            int fixed = 0;
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].startsWith("{")) {
                    if (!parts[i].equals(path[i])) {
                        return -1;
                    }
                    fixed++;
                }
            }
            return fixed;
        }
    }
}
