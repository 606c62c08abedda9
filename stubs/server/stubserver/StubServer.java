/*
 * Stand-in for the app's web service, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the same endpoints (POST <base>/admin/api/web_service/<Endpoint>, form-urlencoded
 * or multipart, JSON answers) and does their work for real. Each instance keeps its own state in
 * memory, seeded fresh from seed.json (users, follows, categories, posts and blogs with comments,
 * closet, vision board, notifications, stores, countries/states/cities); uploaded files are kept in
 * a per-instance temp dir and served back as http://127.0.0.1:<port>/uploads/<name>. Each seeded
 * image name gets a small solid-colour PNG when the server starts. Endpoints: WebService; request
 * bodies: Request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class StubServer {

    private static final String API_PATH = "/admin/api/web_service/";
    private static final String UPLOADS_PATH = "/uploads/";
    /** Seed fields that name an image file of the uploads dir. */
    private static final List<String> IMAGE_KEYS =
            Arrays.asList("UserProfileImage", "CategoryImageUrl", "PostImage", "ClosetImage", "Image");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path uploads;
    private final int port;
    private final WebService service;
    private final AtomicInteger uploadCount = new AtomicInteger();

    private StubServer(int port, String seedJson) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = http.getAddress().getPort();
        uploads = Files.createTempDirectory("stubserver-uploads");
        JSONObject seed = new JSONObject(seedJson);
        writeSeedImages(seed);
        service = new WebService(seed, "http://127.0.0.1:" + this.port + UPLOADS_PATH);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server seeded from /seed.json on the classpath (port 0 = a free port). */
    public static StubServer start(int port) {
        return start(port, readSeed(null));
    }

    /** Starts a server seeded from the given JSON text (port 0 = a free port). */
    public static StubServer start(int port, String seedJson) {
        try {
            return new StubServer(port, seedJson);
        } catch (Exception e) {
            throw new IllegalStateException("Stub server could not start: " + e, e);
        }
    }

    /** {@code http://127.0.0.1:<port>/admin/api/web_service/} */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + API_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] files = uploads.toFile().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        uploads.toFile().delete();
    }

    /** Port from args[0] (default 8080); seed from the file named by -Dstub.seed (default stubs/data/seed.json). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, readSeed(System.getProperty("stub.seed", "stubs/data/seed.json")));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    /** The seed from the given file if it exists, else /seed.json on the classpath, else stubs/data/seed.json. */
    static String readSeed(String path) {
        try {
            if (path != null && new File(path).isFile()) {
                return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            }
            try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
                if (in != null) return new String(Request.readAll(in), StandardCharsets.UTF_8);
            }
            return new String(Files.readAllBytes(Paths.get("stubs", "data", "seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("No seed.json (classpath /seed.json, " + path + "): " + e, e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(UPLOADS_PATH)) {
                serveUpload(ex, path.substring(UPLOADS_PATH.length()));
                return;
            }
            String endpoint = path.startsWith(API_PATH) ? WebService.endpoint(path.substring(API_PATH.length())) : null;
            if (endpoint == null) {
                send(ex, 404, new JSONObject().put("success", false).put("message", "Unknown endpoint: " + path));
                return;
            }
            Request request = Request.parse(ex, this);
            JSONObject answer;
            synchronized (service) {
                answer = service.call(endpoint, request);
            }
            send(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, new JSONObject().put("success", false).put("message", "Server error: " + e));
            } catch (Exception ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
        write(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void serveUpload(HttpExchange ex, String name) throws Exception {
        File f = uploads.resolve(name.matches("[A-Za-z0-9._-]+") && !name.contains("..") ? name : "-").toFile();
        if (!f.isFile()) {
            send(ex, 404, new JSONObject().put("success", false).put("message", "No such file"));
            return;
        }
        String ext = extension(name);
        String type = ext.equals("png") || ext.equals("gif") || ext.equals("webp") || ext.equals("bmp") ? "image/" + ext
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        write(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** Stores an uploaded file under a fresh name keeping its extension; returns its URL. */
    String saveUpload(byte[] data, String filename, String partType) throws IOException {
        String ext = extension(filename);
        if (!ext.matches("[a-z0-9]{1,5}")) {
            String t = partType == null ? "" : partType.toLowerCase(Locale.ROOT);
            ext = t.contains("png") ? "png" : t.contains("gif") ? "gif" : t.contains("webp") ? "webp" : "jpg";
        }
        String name = "upload-" + uploadCount.incrementAndGet() + "-" + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
        Files.write(uploads.resolve(name), data);
        return "http://127.0.0.1:" + port + UPLOADS_PATH + name;
    }

    // ---- seeded images ----

    /** A solid-colour picture, each of its own colour, for every image name the seed holds. */
    private void writeSeedImages(JSONObject seed) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        collectImageNames(seed, names);
        int i = 0;
        for (String name : names) {
            if (!name.matches("[A-Za-z0-9._-]+") || name.contains("..")) continue;
            BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((i++ * 0.618034f) % 1f, 0.55f, 0.9f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            String ext = extension(name);
            ImageIO.write(img, ext.equals("jpg") || ext.equals("jpeg") ? "jpg" : "png", uploads.resolve(name).toFile());
        }
    }

    private static void collectImageNames(Object value, TreeSet<String> names) throws Exception {
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                collectImageNames(((JSONArray) value).get(i), names);
            }
        } else if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                Object v = o.get(k);
                if (v instanceof String && IMAGE_KEYS.contains(k) && !((String) v).isEmpty() && !WebService.isUrl((String) v)) {
                    names.add((String) v);
                } else {
                    collectImageNames(v, names);
                }
            }
        }
    }
}
