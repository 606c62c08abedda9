/*
 * Part of the stand-in for the app's web service (see StubServer): reads one request, form-urlencoded or multipart, keeping uploaded files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the stand-in web service: the fields of its form-urlencoded or multipart body
 * (and query string), the names of the fields that came as file parts (their value is the URL of
 * the stored upload) and the Auth HTTP header.
 */
final class Request {

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");

    /** Field names are matched without regard to case. */
    final Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final List<String> fileFields = new ArrayList<>();
    private String headerAuth = "";

    /** The field's value, "" when absent. */
    String get(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    boolean has(String key) {
        return fields.containsKey(key);
    }

    /** The token from the form field Auth, or else from the Auth header. */
    String auth() {
        String a = get("Auth").trim();
        return a.isEmpty() || "null".equals(a) ? headerAuth.trim() : a;
    }

    static Request parse(HttpExchange ex, StubServer server) throws IOException {
        Request r = new Request();
        String h = ex.getRequestHeaders().getFirst("Auth");
        r.headerAuth = h == null ? "" : h;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) r.parseForm(query, null);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            r.parseMultipart(body, headerParam(type, "boundary"), server);
        } else if (body.length > 0) {
            r.parseForm(new String(body, StandardCharsets.ISO_8859_1), headerParam(type, "charset"));
        }
        return r;
    }

    /**
     * application/x-www-form-urlencoded. The app's HTTP client encodes in ISO-8859-1 without saying
     * so: without a declared charset, UTF-8 is used only when the bytes are valid UTF-8.
     */
    private void parseForm(String text, String charset) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq), charset), decode(eq < 0 ? "" : pair.substring(eq + 1), charset));
        }
    }

    private static String decode(String s, String charset) throws IOException {
        byte[] bytes = URLDecoder.decode(s, "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
        try {
            if (charset != null) return new String(bytes, Charset.forName(charset));
        } catch (RuntimeException e) {
            // unknown charset: guess below
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** multipart/form-data: text parts as UTF-8 strings, file parts stored by the server. */
    private void parseMultipart(byte[] body, String boundary, StubServer server) throws IOException {
        if (boundary == null || boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 1 >= start && body[end - 1] == '\n') end--;
            if (end - 1 >= start && body[end - 1] == '\r') end--;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) {
                sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (sep >= 0 && sep <= end) {
                int from = Math.min(sep + sepLen, end);
                byte[] content = new byte[end - from];
                System.arraycopy(body, from, content, 0, content.length);
                addPart(new String(body, start, sep - start, StandardCharsets.UTF_8), content, server);
            }
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content, StubServer server) throws IOException {
        String disposition = null, partType = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String hName = line.substring(0, colon).trim();
            if (hName.equalsIgnoreCase("Content-Disposition")) disposition = line.substring(colon + 1).trim();
            if (hName.equalsIgnoreCase("Content-Type")) partType = line.substring(colon + 1).trim();
        }
        String name = disposition == null ? null : group(NAME.matcher(disposition));
        if (name == null) return;
        if (group(FILENAME.matcher(disposition)) != null) {
            if (content.length == 0) return; // an empty file input
            fields.put(name, server.saveUpload(content, group(FILENAME.matcher(disposition)), partType));
            fileFields.add(name);
        } else {
            fields.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String group(Matcher m) {
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2).trim();
    }

    /** A parameter of a header value such as {@code multipart/form-data; boundary=xyz}, or null. */
    private static String headerParam(String header, String param) {
        for (String piece : header == null ? new String[0] : header.split(";")) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String v = piece.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
