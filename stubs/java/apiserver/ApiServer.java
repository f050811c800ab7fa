// Stand-in for the app's backend https://app.sample.example/school/api/, which can't be had here: a small HTTP
// server on 127.0.0.1 (the JDK's com.sun.net.httpserver, JSON through Gson) that answers every operation of the
// app's ApiService from its in-memory state (Store), seeded from catalogue.json beside this file, and serves the
// files (uploads, images, the APK, a video) and the rich-text pages. The app reaches it through its address
// setting, the System property sample.api.base = baseUrl().
package apiserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ApiServer {

    private static final String CONTEXT = "/school/api/";

    /** One file part of a multipart request. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** The parameters of a request (query string and form or multipart fields) and its file parts. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final List<Part> parts = new ArrayList<>();

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** The trimmed value, "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int n(String name, int absent) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return absent;
            }
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;

    private ApiServer(HttpServer server) throws IOException {
        this.server = server;
        this.store = new Store(baseUrl());
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext(CONTEXT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "application/json;charset=UTF-8",
                            json(Store.err("服务器错误：" + e)));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
    }

    /** http://127.0.0.1:&lt;port&gt;/school/api/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** For tests only (the app never calls it): the WeChat payment of this VIP order went through. */
    public void markOrderPaid(String orderId) {
        store.markOrderPaid(orderId);
    }

    /** For tests only: the code texted to the phone for this request type (no text messages here), or null. */
    public String codeSent(String phone, int type) {
        return store.codeSent(phone, type);
    }

    /** For tests only: the id of the VIP order placed last (the app keeps none), or null. */
    public String lastOrderId() {
        return store.lastOrderId();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String rel = decode(uri.getRawPath()).substring(CONTEXT.length());
        String query = uri.getRawQuery();
        String html = store.page(query == null ? rel : rel + "?" + decode(query));
        if (html != null) {
            send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (rel.startsWith("files/")) {
            serveFile(ex, rel);
            return;
        }
        Req req = new Req();
        parseForm(query, req);
        byte[] body = Store.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        }
        Object answer = store.call(rel, req);
        if (answer == null) {
            send(ex, 404, "application/json;charset=UTF-8", json(Store.err("没有这个接口：" + rel)));
        } else {
            send(ex, 200, "application/json;charset=UTF-8", json(answer));
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Store.Upload up = store.upload(rel);
        if (up != null) {
            send(ex, 200, up.contentType, up.bytes);
        } else if (rel.endsWith(".png")) {
            send(ex, 200, "image/png", png(rel));
        } else if (rel.equals("files/app-latest.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (rel.matches("files/video-\\d+\\.mp4")) {
            send(ex, 200, "video/mp4", ("video " + rel).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 64x64 image of one colour taken from the file name, so different pictures look different. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The downloadable update: a zip archive holding one text entry. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write("latest app version".getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private static void parseForm(String text, Req req) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!req.params.containsKey(name)) {
                req.params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    /** multipart/form-data: text parts become parameters, parts with a file name become file parts. */
    private static void parseMultipart(byte[] body, String contentType, Req req) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            return;
        }
        String boundary = b.group(2) != null ? b.group(2) : b.group(1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return; // closing delimiter
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                return;
            }
            int end = indexOf(body, next, headersEnd + 4);
            if (end < 0) {
                return;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[end - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            Matcher name = NAME.matcher(disposition);
            if (name.find()) {
                Matcher file = FILENAME.matcher(disposition);
                if (file.find()) {
                    Part part = new Part();
                    part.name = name.group(1);
                    part.filename = file.group(1);
                    Matcher type = PART_TYPE.matcher(headers);
                    part.contentType = type.find() ? type.group(1) : null;
                    part.data = data;
                    req.parts.add(part);
                } else if (!req.params.containsKey(name.group(1))) {
                    req.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] json(Object answer) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
