/*
 * Stand-in for the C12 data concentrator (УСПД). The device is hardware and is not rebuilt here: this
 * plain replacement lets the app's own code run. It listens on 127.0.0.1 only and answers
 *  - the HTTP endpoints of ArchiveService (POST, body = a JSON string holding a query string), and
 *  - the C12Plus TCP control port (16-byte request frames, 5- or 250-byte replies, CRC16/MODBUS).
 * Every answer is computed from the request: readings from tag, date and half hour, forms from what
 * save_cfg stored, log-in from md5(certificate + password). Start alone with
 *   java c12.C12Device name user password httpPort tcpPort
 */
package c12;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class C12Device {
    private static final LocalDate EPOCH = LocalDate.of(2020, 1, 1);
    private final String name, user, password;
    private final SecureRandom random = new SecureRandom();
    private final Set<Integer> sessions = new HashSet<>();
    private final Map<String, Integer> pendingReads = new HashMap<>();
    private final Map<String, String> readTimes = new HashMap<>();
    private String certificate = "";
    private JsonArray forms;
    private HttpServer http;
    private ServerSocket control;

    public C12Device(String name, String user, String password, String formsJson) {
        this.name = name;
        this.user = user;
        this.password = password;
        this.forms = formsJson == null ? new JsonArray() : new Gson().fromJson(formsJson, JsonArray.class);
    }

    public static void main(String[] args) throws Exception {
        C12Device device = new C12Device(args[0], args[1], args[2], null)
                .start(Integer.parseInt(args[3]), Integer.parseInt(args[4]));
        System.out.println("C12 device on 127.0.0.1: http " + device.httpPort() + ", control " + device.controlPort());
    }

    /** Ports 0 take free ones. */
    public C12Device start(int httpPort, int controlPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        control = new ServerSocket(controlPort, 10, loopback);
        Thread acceptor = new Thread(() -> {
            while (!control.isClosed()) {
                try {
                    Socket socket = control.accept();
                    Thread session = new Thread(() -> controlSession(socket));
                    session.setDaemon(true);
                    session.start();
                } catch (Exception closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int controlPort() { return control.getLocalPort(); }

    public void stop() throws Exception {
        http.stop(0);
        control.close();
    }

    // ---- readings -------------------------------------------------------------------------
    // Tags below 100 are half-hour slices; tag 100+t is the running meter reading of slice tag t.

    static double slice(int tag, LocalDate date, int halfHour) {
        return tag / 4.0 + (halfHour % 4) / 4.0 + (date.getDayOfMonth() % 4) / 4.0;
    }

    public static double value(int tag, LocalDate date, int halfHour) {
        if (tag < 100) return slice(tag, date, halfHour);
        double reading = 1000;
        // a whole day of slices: 48 * t/4 + 12 * (0+1+2+3)/4 + 48 * (day % 4)/4
        for (LocalDate day = EPOCH; day.isBefore(date); day = day.plusDays(1))
            reading += 12 * (tag - 100) + 18 + 12 * (day.getDayOfMonth() % 4);
        for (int hh = 0; hh <= halfHour; hh++) reading += slice(tag - 100, date, hh);
        return reading;
    }

    static char status(int tag, LocalDate date, int halfHour) {
        int key = tag + date.getDayOfMonth() + halfHour;
        return key % 23 == 0 ? '?' : key % 29 == 0 ? '^' : ' ';
    }

    private static LocalDate date(int year, int month, int day) {
        return LocalDate.of(year < 100 ? 2000 + year : year, month, day);
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private synchronized void serve(HttpExchange exchange) {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> q = query(body.isEmpty() ? "" : new Gson().fromJson(body, String.class));
            String path = exchange.getRequestURI().getPath().replace("/", "");
            JsonObject answer = answer(path, q);
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.has("unknown") ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String path, Map<String, String> q) throws Exception {
        JsonObject a = new JsonObject();
        boolean loggedIn = sessions.contains(parse(q.get("csn"), 0));
        switch (path) {
            case "get_c12name":
                a.addProperty("c12name", name);
                return a;
            case "get_sert":
            case "csn_sert":
                certificate = new BigInteger(64, random).toString(16);
                a.addProperty("sert", certificate);
                return a;
            case "usr_chk":
                boolean ok = user.equals(q.get("user")) && md5(certificate + password).equals(q.get("chk"));
                int csn = ok ? 1 + random.nextInt(1_000_000) : 0;
                if (ok) sessions.add(csn);
                a.addProperty("cod", ok ? "3000" : "3001");
                a.addProperty("csn", csn);
                return a;
            case "read_cfg":
                a.addProperty("read_cfg", loggedIn ? "0" : "13");
                if (loggedIn) a.add("items", forms);
                return a;
            case "save_cfg":
                if (!loggedIn) {
                    a.addProperty("save_cfg", 13);
                } else if (!md5(certificate + password).equals(q.get("chk"))) {
                    a.addProperty("save_cfg", 1);
                } else {
                    forms = new Gson().fromJson("{" + q.get("jtxt") + "}", JsonObject.class).getAsJsonArray("items");
                    a.addProperty("save_cfg", 0);
                }
                return a;
            case "get_arc.2":
            case "get_arc.4":
                a.addProperty("get_arc", loggedIn ? "0" : "13");
                if (loggedIn) archive(a, q, path.endsWith("4"));
                return a;
            case "read_inst_vals_str":
                a.addProperty("read_inst_vals_str", loggedIn ? (meterKnown(q) ? "0" : "10") : "13");
                if (loggedIn && meterKnown(q)) a.addProperty("answer", instantValues(q));
                return a;
            case "get_inst_vals":
                a.addProperty("get_inst_vals", loggedIn ? instantRequest(q) : "13");
                return a;
            default:
                a.addProperty("unknown", path);
                return a;
        }
    }

    private void archive(JsonObject a, Map<String, String> q, boolean withStart) {
        LocalDate date = date(parse(q.get("year"), 0), parse(q.get("mon"), 1), parse(q.get("day"), 1));
        a.addProperty("year", parse(q.get("year"), 0));
        a.addProperty("month", date.getMonthValue());
        a.addProperty("day", date.getDayOfMonth());
        JsonArray tags = new JsonArray();
        JsonArray vls = new JsonArray();
        for (String t : q.get("tag").split(",")) {
            int tag = Integer.parseInt(t.trim());
            tags.add(tag);
            JsonArray list = new JsonArray();
            for (int hh = 0; hh < 48; hh++) list.add(point(tag, date, hh));
            if (withStart) list.add(point(parse(q.get("pktag"), tag), date.minusDays(1), 47));
            vls.add(list);
        }
        a.addProperty("count", tags.size());
        a.add("tag", tags);
        a.add("vls", vls);
    }

    private static JsonObject point(int tag, LocalDate date, int halfHour) {
        JsonObject p = new JsonObject();
        p.addProperty("vl", value(tag, date, halfHour));
        p.addProperty("pr", String.valueOf(status(tag, date, halfHour)));
        return p;
    }

    // meters the device has: obj 0..15, dev 1..255
    private static boolean meterKnown(Map<String, String> q) {
        int obj = parse(q.get("obj"), -1), dev = parse(q.get("dev"), -1);
        return obj >= 0 && obj < 16 && dev > 0 && dev < 256;
    }

    // req=0 asks the device to read the meter (done after one "busy" answer); req=-5 asks whether it is done
    private String instantRequest(Map<String, String> q) {
        String meter = q.get("obj") + "/" + q.get("dev");
        if ("0".equals(q.get("req"))) {
            if (!meterKnown(q)) return "8";
            pendingReads.put(meter, 1);
            return "0";
        }
        Integer busy = pendingReads.get(meter);
        if (busy != null && busy > 0) {
            pendingReads.put(meter, busy - 1);
            return "-5";
        }
        if (busy != null) {
            pendingReads.remove(meter);
            readTimes.put(meter, LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        }
        return "0";
    }

    private String instantValues(Map<String, String> q) {
        String meter = q.get("obj") + "/" + q.get("dev");
        String time = readTimes.get(meter);
        if (time == null) return "code=0&time=" + LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        int obj = parse(q.get("obj"), 0), dev = parse(q.get("dev"), 0);
        double u = 220 + obj + dev / 10.0, i = 5 + dev / 4.0;
        return "code=0&time=" + time + "|U=" + u + "&I=" + i + "&P=" + (u * i / 1000);
    }

    // ---- C12Plus control port ----------------------------------------------------------------

    private void controlSession(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            boolean registered = false;
            byte[] frame = new byte[16];
            while (readFully(in, frame)) {
                int crc = new com.cyravel.c12httpArc.Crc16().checksum(frame, (short) 14) & 0xFFFF;
                boolean crcOk = crc == ((frame[14] & 0xFF) | (frame[15] & 0xFF) << 8);
                if (!crcOk) {
                    out.write(status(frame, 2));
                } else if (frame[1] == 0x55) {
                    byte[] pass = new byte[12];
                    byte[] given = password.getBytes(StandardCharsets.ISO_8859_1);
                    System.arraycopy(given, 0, pass, 0, Math.min(12, given.length));
                    registered = true;
                    for (int k = 0; k < 12; k++) registered &= pass[k] == frame[k + 2];
                    out.write(status(frame, registered ? 0 : 1));
                } else if (frame[1] == 0x56 && registered) {
                    out.write(archiveFrame(frame));
                } else {
                    out.write(status(frame, 3));
                }
                out.flush();
            }
        } catch (Exception e) {
            // the app hung up
        }
    }

    private static byte[] status(byte[] request, int code) {
        byte[] reply = {request[0], request[1], (byte) code, 0, 0};
        int crc = new com.cyravel.c12httpArc.Crc16().checksum(reply, (short) 3);
        reply[3] = (byte) crc;
        reply[4] = (byte) (crc >> 8);
        return reply;
    }

    private static byte[] archiveFrame(byte[] request) {
        byte[] reply = new byte[250];
        System.arraycopy(request, 0, reply, 0, 2);
        int tag = (request[2] & 0xFF) | (request[3] & 0xFF) << 8;
        System.arraycopy(request, 2, reply, 3, 5);
        LocalDate date = date(request[6], request[5], request[4]);
        for (int hh = 0; hh < 48; hh++) {
            int bits = Float.floatToIntBits((float) value(tag, date, hh));
            for (int b = 0; b < 4; b++) reply[8 + hh * 5 + b] = (byte) (bits >> (8 * b));
            char st = status(tag, date, hh);
            reply[12 + hh * 5] = (byte) (st == ' ' ? 0 : st);
        }
        int crc = new com.cyravel.c12httpArc.Crc16().checksum(reply, (short) 248);
        reply[248] = (byte) crc;
        reply[249] = (byte) (crc >> 8);
        return reply;
    }

    // ---- helpers --------------------------------------------------------------------------

    static String md5(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes())));
    }

    private static Map<String, String> query(String text) {
        Map<String, String> q = new HashMap<>();
        int jtxt = text.indexOf("jtxt=");
        if (jtxt >= 0) {
            q.put("jtxt", text.substring(jtxt + 5));
            text = text.substring(0, jtxt);
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static boolean readFully(InputStream in, byte[] frame) throws Exception {
        for (int got = 0; got < frame.length; ) {
            int n = in.read(frame, got, frame.length - got);
            if (n < 0) return false;
            got += n;
        }
        return true;
    }
}
