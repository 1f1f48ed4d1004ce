/*
 * Stub server: stands in for the servers the font manager names by the fixed address
 * 203.0.113.10, so that no run and no test sends anything off this machine.
 *
 *   - the font server   /fontsHousekeeper/mobile_getFontsByJson.action  (a small working
 *     replacement: its fonts are listed in catalog.json beside this file, each backed by a copy
 *     of a DejaVu font of this machine, /usr/share/fonts/truetype/dejavu/);
 *   - the ad and push server  /wallpaperMarket/...  (a plain stand-in answering from push.json).
 *
 * It listens on 127.0.0.1 as a SOCKS5 proxy (no authentication, CONNECT only). The JVM that runs
 * the app is started with -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=<port>, so every plain socket
 * it opens comes here first. After the CONNECT reply the HTTP request is read on the same socket.
 * Only 203.0.113.10:80 is served; any other destination is refused, as the real network would.
 * The server itself never opens a connection to anywhere.
 *
 * Run (JDK 17, single-file launch, no dependencies):  java stubs/server/StubServer.java [port]
 * The port defaults to 41080. Data files are looked up in stubs/server/ under the working
 * directory, or in the directory given by -Dstubserver.dir=...
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class StubServer {

    static final String SERVED_HOST = "203.0.113.10";
    static final int SERVED_PORT = 80;
    static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
    static final String PIC_PATH = "/wallpaperMarket/pic/";
    /** Fixed entry time of every zip entry, so a package has the same bytes on every request. */
    static final LocalDateTime ZIP_TIME = LocalDateTime.of(2015, 1, 1, 0, 0);

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 41080;
        Path dir = dataDir();
        StubServer server = new StubServer(dir);
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        log("listening on 127.0.0.1:" + port + " (SOCKS5), data from " + dir);
        while (true) {
            Socket socket = listener.accept();
            Thread t = new Thread(() -> server.serve(socket), "stub-" + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    static Path dataDir() {
        String given = System.getProperty("stubserver.dir");
        if (given != null) {
            return Path.of(given);
        }
        Path p = Path.of("stubs", "server");
        return Files.isDirectory(p) ? p : Path.of(".");
    }

    static void log(String line) {
        System.err.println("[stub] " + line);
    }

    // ---------------------------------------------------------------------------------------
    // Data

    /** One font of the catalog (server fonts have ids > 0, factory fonts ids < 0). */
    static final class CatFont {
        int id;
        String name;
        String fontName;
        String file;
        String en;
        int state;
        int count;
        String uploader;
        int rec;
        int languageId;
        boolean factory;
        byte[] zip;

        String preview() {
            return name + (factory ? "_pre.png" : "_preview.png");
        }

        String thum() {
            return name + "_thum.png";
        }

        String recPic() {
            return factory ? null : name + "_rec.png";
        }
    }

    static final class CatLanguage {
        int id;
        String languageName;
        List<CatFont> fonts = new ArrayList<>();
    }

    private final List<CatLanguage> languages = new ArrayList<>();
    private CatLanguage factory;
    private final Map<Integer, CatFont> fontsById = new HashMap<>();
    private final Map<String, CatFont> fontsByPicture = new HashMap<>();
    private final Map<String, CatFont> fontsByPackage = new HashMap<>();
    private final Map<String, Font> awtFonts = new HashMap<>();
    private final List<Object> pushList;
    /** Picture file name (icon or banner of a push entry) -> true for a banner. */
    private final Map<String, Boolean> pushPictures = new HashMap<>();

    @SuppressWarnings("unchecked")
    StubServer(Path dir) throws IOException {
        Map<String, Object> catalog = (Map<String, Object>) Json.parse(
                Files.readString(dir.resolve("catalog.json"), StandardCharsets.UTF_8));
        for (Object o : (List<Object>) catalog.get("languages")) {
            languages.add(readLanguage((Map<String, Object>) o, false));
        }
        factory = readLanguage((Map<String, Object>) catalog.get("factory"), true);
        pushList = (List<Object>) Json.parse(
                Files.readString(dir.resolve("push.json"), StandardCharsets.UTF_8));
        for (Object o : pushList) {
            Map<String, Object> entry = (Map<String, Object>) o;
            addPushPicture((String) entry.get("wallpaperIconURL"), false);
            addPushPicture((String) entry.get("wallpaperBannerPic"), true);
        }
        log(fontsById.size() + " fonts in " + languages.size()
                + " languages and the factory entry, " + pushList.size() + " push entries");
    }

    @SuppressWarnings("unchecked")
    private CatLanguage readLanguage(Map<String, Object> m, boolean isFactory) throws IOException {
        CatLanguage lang = new CatLanguage();
        lang.id = ((Number) m.get("id")).intValue();
        lang.languageName = (String) m.get("languageName");
        for (Object o : (List<Object>) m.get("fonts")) {
            Map<String, Object> f = (Map<String, Object>) o;
            CatFont font = new CatFont();
            font.id = ((Number) f.get("id")).intValue();
            font.name = (String) f.get("name");
            font.fontName = (String) f.get("fontName");
            font.file = (String) f.get("file");
            font.en = (String) f.get("en");
            font.state = intOr(f.get("fontState"), 0);
            font.count = intOr(f.get("count"), 0);
            font.uploader = (String) f.get("uploadUsername");
            font.rec = intOr(f.get("rec"), 0);
            font.languageId = lang.id;
            font.factory = isFactory;
            for (String file : new String[] {font.file, font.en}) {
                if (file != null && !new File(FONT_DIR + file).isFile()) {
                    throw new IOException("font " + font.id + ": missing " + FONT_DIR + file);
                }
            }
            lang.fonts.add(font);
            fontsById.put(font.id, font);
            fontsByPackage.put(font.name + ".apk", font);
            fontsByPicture.put(font.preview(), font);
            fontsByPicture.put(font.thum(), font);
            if (font.recPic() != null) {
                fontsByPicture.put(font.recPic(), font);
            }
        }
        return lang;
    }

    private void addPushPicture(String url, boolean banner) {
        if (url != null && url.contains(PIC_PATH)) {
            pushPictures.put(url.substring(url.lastIndexOf('/') + 1), banner);
        }
    }

    static int intOr(Object o, int dflt) {
        return o instanceof Number ? ((Number) o).intValue() : dflt;
    }

    /** A font as the app's Font class reads it; isHeadOrGrid is set only in the recommend list. */
    private Map<String, Object> fontJson(CatFont f, boolean recommend) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("fontName", f.fontName);
        m.put("fontState", f.state);
        m.put("isHeadOrGrid", recommend ? f.rec : 0);
        m.put("fontIsRecommend", f.rec > 0 ? 1 : 0);
        if (f.recPic() != null) {
            m.put("fontRecommendPic", f.recPic());
        }
        m.put("fontDownloadPreview", f.preview());
        m.put("fontDownloadThum", f.thum());
        m.put("uploadUsername", f.uploader);
        m.put("fontFile", f.name + ".apk");
        m.put("fontSize", fontSize(f));
        synchronized (this) {
            m.put("fontDownloadCount", String.valueOf(f.count));
        }
        m.put("languageId", f.languageId);
        return m;
    }

    /** Size of the package in KB, from the sizes of the files it holds. */
    static String fontSize(CatFont f) {
        long bytes = new File(FONT_DIR + f.file).length();
        if (f.en != null) {
            bytes += new File(FONT_DIR + f.en).length();
        }
        return ((bytes + 1023) / 1024) + "KB";
    }

    private Map<String, Object> languageJson(CatLanguage lang) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", lang.id);
        m.put("languageName", lang.languageName);
        m.put("languageChildCount", lang.fonts.size());
        List<Object> list = new ArrayList<>();
        for (CatFont f : lang.fonts) {
            list.add(fontJson(f, false));
        }
        m.put("languageChildList", list);
        return m;
    }

    /** Command 1: one Language holding the head fonts (isHeadOrGrid 1), then the grid fonts (2). */
    private List<Object> recommendJson() {
        List<Object> fonts = new ArrayList<>();
        for (int flag = 1; flag <= 2; flag++) {
            for (CatLanguage lang : languages) {
                for (CatFont f : lang.fonts) {
                    if (f.rec == flag) {
                        fonts.add(fontJson(f, true));
                    }
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", 0);
        m.put("languageName", "推荐");
        m.put("languageChildCount", fonts.size());
        m.put("languageChildList", fonts);
        List<Object> list = new ArrayList<>();
        list.add(m);
        return list;
    }

    /** The font package: assets/fonts/<name>.ttf, and assets/font-en/<name>.ttf if it has one. */
    private synchronized byte[] fontPackage(CatFont f) throws IOException {
        if (f.zip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                addStored(zip, "assets/fonts/" + f.name + ".ttf", f.file);
                if (f.en != null) {
                    addStored(zip, "assets/font-en/" + f.name + ".ttf", f.en);
                }
            }
            f.zip = bytes.toByteArray();
        }
        return f.zip;
    }

    private static void addStored(ZipOutputStream zip, String entryName, String fontFile)
            throws IOException {
        byte[] data = Files.readAllBytes(Path.of(FONT_DIR + fontFile));
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry(entryName);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCompressedSize(data.length);
        entry.setCrc(crc.getValue());
        entry.setTimeLocal(ZIP_TIME);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    // ---------------------------------------------------------------------------------------
    // Connections: SOCKS5, then one HTTP request

    void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String destination = socksConnect(in, out);
            if (destination == null) {
                return;
            }
            // Only one request is read per connection, although HTTP/1.1 keeps connections open by
            // default; the response's "Connection: close" tells the client not to send another.
            Request req = Request.read(in);
            if (req == null) {
                return;
            }
            Response resp;
            try {
                resp = route(req);
            } catch (Exception e) {
                log("error on " + req.path + ": " + e);
                resp = Response.text(500, "server error");
            }
            log(req.method + " " + req.target + (req.note != null ? " " + req.note : "")
                    + " -> " + resp.code + " (" + resp.length() + " bytes)");
            resp.write(out);
        } catch (IOException e) {
            // the client went away (for example a paused download): nothing to do
        }
    }

    /**
     * Reads the SOCKS5 greeting and CONNECT request. Returns "host:port" when the destination is
     * the one served here (after replying success); otherwise replies with a failure and returns
     * null.
     */
    static String socksConnect(InputStream in, OutputStream out) throws IOException {
        if (in.read() != 5) {
            return null;
        }
        int methods = in.read();
        boolean noAuth = false;
        for (int i = 0; i < methods; i++) {
            noAuth |= in.read() == 0;
        }
        // RFC 1928 also defines username/password and GSSAPI; a client that offers only those gets
        // 0xFF, meaning "no acceptable methods", and the connection closes.
        if (!noAuth) {
            out.write(new byte[] {5, (byte) 0xFF});
            return null;
        }
        out.write(new byte[] {5, 0});
        out.flush();
        byte[] head = in.readNBytes(4);
        if (head.length < 4 || head[0] != 5) {
            return null;
        }
        String host;
        switch (head[3]) {
            case 1:
                byte[] a = in.readNBytes(4);
                host = (a[0] & 255) + "." + (a[1] & 255) + "." + (a[2] & 255) + "." + (a[3] & 255);
                break;
            case 3:
                host = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
                break;
            // An IPv6 destination is read to keep the stream aligned, but it never matches
            // SERVED_HOST, so it always gets reply 5.
            case 4:
                in.readNBytes(16);
                host = "ipv6";
                break;
            default:
                return null;
        }
        byte[] p = in.readNBytes(2);
        int port = ((p[0] & 255) << 8) | (p[1] & 255);
        String destination = host + ":" + port;
        // BIND (2) and UDP ASSOCIATE (3), which SOCKS5 defines, get reply 7, "command not
        // supported".
        if (head[1] != 1) {
            socksReply(out, 7);
            log("refused SOCKS command " + head[1] + " to " + destination);
            return null;
        }
        // A domain-name destination is compared as text and never resolved, unlike a SOCKS5 proxy
        // that looks the name up, so only a name spelled exactly as SERVED_HOST is accepted.
        if (!SERVED_HOST.equals(host) || port != SERVED_PORT) {
            socksReply(out, 5);
            log("refused CONNECT to " + destination);
            return null;
        }
        // Nothing is relayed after this success reply; a SOCKS5 proxy would connect to the
        // destination and copy bytes both ways.
        socksReply(out, 0);
        return destination;
    }

    static void socksReply(OutputStream out, int code) throws IOException {
        out.write(new byte[] {5, (byte) code, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    /** An HTTP/1.1 request: request line, headers, and a body by Content-Length or chunks. */
    static final class Request {
        String method;
        String target;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        String note;

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            // The HTTP version in the request line is not read, so every request gets an HTTP/1.1
            // reply.
            String[] parts = line.split(" ");
            if (parts.length < 2) {
                return null;
            }
            Request r = new Request();
            // The method is kept but never checked, and routing uses the path alone, so a HEAD
            // request gets a body, which HTTP forbids for HEAD responses.
            r.method = parts[0];
            r.target = parts[1];
            if (r.target.startsWith("http://")) {
                int slash = r.target.indexOf('/', 7);
                r.target = slash < 0 ? "/" : r.target.substring(slash);
            }
            int q = r.target.indexOf('?');
            r.path = q < 0 ? r.target : r.target.substring(0, q);
            if (q >= 0) {
                for (String pair : r.target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    r.query.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                            URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    r.headers.put(line.substring(0, colon).trim().toLowerCase(),
                            line.substring(colon + 1).trim());
                }
            }
            String length = r.headers.get("content-length");
            if (length != null) {
                r.body = in.readNBytes(Integer.parseInt(length));
            } else if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int size;
                while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    // trailer lines
                }
                r.body = body.toByteArray();
            }
            return r;
        }

        static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c == -1 && line.size() == 0) {
                return null;
            }
            return line.toString(StandardCharsets.ISO_8859_1);
        }
    }

    static final class Response {
        int code;
        String type;
        byte[] body;
        int offset;

        static Response of(int code, String type, byte[] body, int offset) {
            Response r = new Response();
            r.code = code;
            r.type = type;
            r.body = body;
            r.offset = Math.min(Math.max(offset, 0), body.length);
            return r;
        }

        static Response json(Object value) {
            return of(200, "application/json;charset=UTF-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8), 0);
        }

        static Response text(int code, String text) {
            return of(code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), 0);
        }

        static Response png(byte[] png) {
            return of(200, "image/png", png, 0);
        }

        int length() {
            return body.length - offset;
        }

        void write(OutputStream out) throws IOException {
            String reason = code == 200 ? "OK" : code == 404 ? "Not Found"
                    : code == 400 ? "Bad Request" : "Error";
            String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                    + "Content-Type: " + type + "\r\n"
                    + "Content-Length: " + length() + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body, offset, length());
            out.flush();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    Response route(Request req) throws IOException {
        String path = req.path;
        if (path.equals("/fontsHousekeeper/mobile_getFontsByJson.action")) {
            return fontServer(req);
        }
        if (path.equals("/wallpaperMarket/PushServlet")
                && "getPush".equals(req.query.get("action"))) {
            return Response.json(pushList);
        }
        if (path.equals("/wallpaperMarket/AdServlet")
                && "fontManagerSearch".equals(req.query.get("action"))) {
            return Response.json(adList());
        }
        if (path.equals("/wallpaperMarket/mobileServlet") && "zuma".equals(req.query.get("sign"))) {
            return Response.text(200, "1");
        }
        if (path.startsWith(PIC_PATH)) {
            Boolean banner = pushPictures.get(path.substring(PIC_PATH.length()));
            if (banner != null) {
                return Response.png(appPicture(path.substring(PIC_PATH.length()), banner));
            }
        }
        return Response.text(404, "not found");
    }

    /** The push entries as the app's Ad objects: the same fields without "top". */
    @SuppressWarnings("unchecked")
    private List<Object> adList() {
        List<Object> ads = new ArrayList<>();
        for (Object o : pushList) {
            Map<String, Object> ad = new LinkedHashMap<>((Map<String, Object>) o);
            ad.remove("top");
            ads.add(ad);
        }
        return ads;
    }

    @SuppressWarnings("unchecked")
    private Response fontServer(Request req) throws IOException {
        Map<String, Object> body;
        try {
            body = (Map<String, Object>) Json.parse(new String(req.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return Response.text(400, "request body is not a JSON object");
        }
        int command = intOr(body.get("CommandID"), -100);
        req.note = "cmd=" + command;
        switch (command) {
            case 1:
                return Response.json(recommendJson());
            case 2: {
                int id = intOr(body.get("languageID"), -1);
                req.note += " languageID=" + id;
                if (id == -1) {
                    List<Object> list = new ArrayList<>();
                    for (CatLanguage lang : languages) {
                        list.add(languageJson(lang));
                    }
                    list.add(languageJson(factory));
                    return Response.json(list);
                }
                for (CatLanguage lang : languages) {
                    if (lang.id == id) {
                        return Response.json(languageJson(lang));
                    }
                }
                return factory.id == id ? Response.json(languageJson(factory))
                        : Response.text(404, "no language " + id);
            }
            case 3:
            case 4:
            case 8: {
                String picName = (String) body.get("picName");
                req.note += " picName=" + picName;
                CatFont f = fontsByPicture.get(picName);
                if (f == null) {
                    return Response.text(404, "no picture " + picName);
                }
                int flag = intOr(body.get("pic_flag"), 0);
                String kind = command == 8 && flag == 1 ? "head"
                        : command == 8 && flag == 2 ? "grid" : kindOf(f, picName);
                return Response.png(fontPicture(f, kind));
            }
            case 5: {
                int id = intOr(body.get("fontID"), 0);
                long from = body.get("recevieFileLength") instanceof Number
                        ? ((Number) body.get("recevieFileLength")).longValue() : 0;
                req.note += " fontID=" + id + " from=" + from;
                CatFont f = fontsById.get(id);
                if (f == null || f.factory) {
                    return Response.of(200, "application/octet-stream", new byte[0], 0);
                }
                return packageFrom(f, from);
            }
            case 9: {
                int id = intOr(body.get("fontID"), 0);
                req.note += " fontID=" + id;
                CatFont f = fontsById.get(id);
                if (f == null) {
                    return Response.text(404, "no font " + id);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                synchronized (this) {
                    f.count++;
                    m.put("fontID", f.id);
                    m.put("fontDownloadCount", String.valueOf(f.count));
                }
                return Response.json(m);
            }
            case 10: {
                String fileName = (String) body.get("defaultMobilePhoneFileName");
                long from = body.get("recevieFileLength") instanceof Number
                        ? ((Number) body.get("recevieFileLength")).longValue() : 0;
                req.note += " file=" + fileName + " from=" + from;
                CatFont f = fontsByPicture.get(fileName);
                if (f != null && f.factory) {
                    return Response.png(fontPicture(f, kindOf(f, fileName)));
                }
                f = fontsByPackage.get(fileName);
                if (f != null && f.factory) {
                    return packageFrom(f, from);
                }
                return fileName != null && fileName.endsWith(".png")
                        ? Response.text(404, "no picture " + fileName)
                        : Response.of(200, "application/octet-stream", new byte[0], 0);
            }
            default:
                return Response.text(404, "unknown command " + command);
        }
    }

    private Response packageFrom(CatFont f, long from) throws IOException {
        byte[] zip = fontPackage(f);
        return Response.of(200, "application/octet-stream", zip, (int) Math.min(from, zip.length));
    }

    static String kindOf(CatFont f, String picName) {
        if (picName.equals(f.thum())) {
            return "thum";
        }
        return picName.equals(f.recPic()) ? "grid" : "preview";
    }

    // ---------------------------------------------------------------------------------------
    // Pictures (java.awt, headless)

    private synchronized Font awtFont(String file) throws IOException {
        Font font = awtFonts.get(file);
        if (font == null) {
            try {
                font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + file));
            } catch (java.awt.FontFormatException e) {
                throw new IOException(e);
            }
            awtFonts.put(file, font);
        }
        return font;
    }

    /**
     * A picture drawn with the font itself: the font's name (or its file name where the font has
     * no glyphs for it) and a sample.
     */
    private byte[] fontPicture(CatFont f, String kind) throws IOException {
        Font base = awtFont(f.file);
        String title = base.canDisplayUpTo(f.fontName) == -1 ? f.fontName : f.name;
        String sample = "AaBbCc 0123";
        int w;
        int h;
        switch (kind) {
            case "head": w = 480; h = 200; break;
            case "grid": w = 200; h = 200; break;
            case "thum": w = 240; h = 400; break;
            default: w = 480; h = 160; break;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        boolean dark = kind.equals("head") || kind.equals("grid");
        g.setColor(dark ? colorOf(f.name) : Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(dark ? Color.WHITE : Color.BLACK);
        if (kind.equals("thum")) {
            g.setFont(base.deriveFont(28f));
            g.drawString(title, 12, 44);
            g.setFont(base.deriveFont(18f));
            String[] lines = {sample, "The quick brown fox", "jumps over the lazy", "dog. 4567 89",
                f.name};
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 12, 100 + i * 56);
            }
        } else {
            int big = kind.equals("grid") ? 30 : 44;
            g.setFont(base.deriveFont((float) big));
            g.drawString(title, 14, h / 2 - 4);
            g.setFont(base.deriveFont(kind.equals("grid") ? 22f : 28f));
            g.drawString(sample, 14, h / 2 + big);
        }
        g.dispose();
        return png(image);
    }

    /** Icon (96x96) or banner (480x120) of a promoted app: a coloured plate with its name. */
    private byte[] appPicture(String fileName, boolean banner) throws IOException {
        String key = fileName.replaceAll("_(icon|banner)\\.png$", "");
        int w = banner ? 480 : 96;
        int h = banner ? 120 : 96;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(colorOf(key));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        Font font = awtFont("DejaVuSans-Bold.ttf");
        if (banner) {
            g.setFont(font.deriveFont(36f));
            g.drawString(key, 20, 74);
        } else {
            g.setFont(font.deriveFont(48f));
            g.drawString(key.substring(0, 1).toUpperCase(), 30, 64);
        }
        g.dispose();
        return png(image);
    }

    static Color colorOf(String key) {
        int hash = key.hashCode();
        return Color.getHSBColor((hash & 0xFFFF) / 65536f, 0.55f, 0.7f);
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // A small JSON reader and writer (objects as LinkedHashMap, arrays as ArrayList, numbers as
    // Long or Double)

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.space();
            if (p.i != p.s.length()) {
                throw p.error("trailing text");
            }
            return value;
        }

        private RuntimeException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            if (number.matches("-?\\d+")) {
                return Long.parseLong(number);
            }
            return Double.parseDouble(number);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e); break;
                }
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object value, StringBuilder sb) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof String) {
                quote((String) value, sb);
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(e.getKey(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<Object>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else {
                sb.append(value);
            }
        }

        private static void quote(String str, StringBuilder sb) {
            sb.append('"');
            for (char c : str.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
