/*
 * Stand-in for the servers the library calls, which cannot be reached from here. One HTTP server
 * on a free loopback port stands in for the registration and deployment-key servers (the licence
 * check: they always refuse), the configuration lookup (serves stubs/configuration.json with the
 * timestamp headers the library checks, and a plain digest in place of a signature, since this
 * stand-in holds no signing key), the export and log upload (stores a zip that arrives whole),
 * the check-IP server and the throughput test server (sized download, upload). A UDP echo on
 * 127.0.0.1:10050 stands in for the server-response test server. Tests and the example start
 * them and point the library at them with the com.pritavex.server system property.
 */
package com.pritavex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class StubServers {

    /** The port the library sends its server-response test datagrams to. */
    public static final int ECHO_PORT = 10050;
    /** The system property the library reads to reach servers on this machine. */
    public static final String SERVER_PROPERTY = "com.pritavex.server";

    private static StubServers running;

    private final HttpServer http;
    private final Path uploadDir;
    private final List<Path> uploads = new CopyOnWriteArrayList<>();
    private volatile DatagramSocket echoSocket;
    private volatile boolean refuseUploads = false;
    private final AtomicLong bytesServed = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();
    private final AtomicInteger uploadsInProgress = new AtomicInteger();

    private StubServers() throws IOException {
        uploadDir = Files.createTempDirectory("stub-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/tokenCheck.php", ex -> respond(ex, 403, "denied"));
        http.createContext("/register.php", ex -> {
            readAll(ex.getRequestBody());
            respond(ex, 403, "denied");
        });
        http.createContext("/config/configlookup", this::configuration);
        http.createContext("/upload.php", this::upload);
        http.createContext("/checkip.php", ex -> respond(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress()));
        http.createContext("/download/", this::download);
        http.createContext("/uploadfile", this::throughputUpload);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        startEcho();
    }

    /** Starts the servers once per JVM, sets the system property and returns them. */
    public static synchronized StubServers start() throws IOException {
        if (running == null) {
            running = new StubServers();
            System.setProperty(SERVER_PROPERTY, running.origin());
        }
        return running;
    }

    /** The scheme, host and port that replace the library's built-in server origin. */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The zips stored so far, oldest first. */
    public List<Path> uploads() {
        return uploads;
    }

    /** While set, every upload is answered 503 and nothing is stored. */
    public void setRefuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    /** Starts the UDP echo if it is not running. */
    public synchronized void startEcho() throws IOException {
        if (echoSocket != null) {
            return;
        }
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), ECHO_PORT));
        echoSocket = socket;
        Thread echo = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-udp-echo");
        echo.setDaemon(true);
        echo.start();
    }

    /** Stops the UDP echo, so datagrams go unanswered. */
    public synchronized void stopEcho() {
        if (echoSocket != null) {
            echoSocket.close();
            echoSocket = null;
        }
    }

    /** Bytes of throughput test files sent so far. */
    public long bytesServed() {
        return bytesServed.get();
    }

    /**
     * Bytes of throughput test uploads received so far, once every upload under way has been
     * read to its end (or 5 s have passed).
     */
    public long bytesReceived() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        long last = -1;
        while (System.currentTimeMillis() < end && (uploadsInProgress.get() > 0 || last != bytesReceived.get())) {
            last = bytesReceived.get();
            Thread.sleep(20);
        }
        return bytesReceived.get();
    }

    private void throughputUpload(HttpExchange ex) throws IOException {
        uploadsInProgress.incrementAndGet();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytesReceived.addAndGet(n);
            }
        } finally {
            uploadsInProgress.decrementAndGet();
        }
        respond(ex, 200, "received");
    }

    private void configuration(HttpExchange ex) throws IOException {
        Path file = Paths.get(System.getProperty("stubs.dir", "stubs"), "configuration.json");
        byte[] body = Files.readAllBytes(file);
        long now = System.currentTimeMillis() / 1000;
        ex.getResponseHeaders().add("uTimeSeconds", String.valueOf(now));
        ex.getResponseHeaders().add("uTimeSecondsSalt",
                Base64.getEncoder().encodeToString(String.valueOf(now + 3600).getBytes(StandardCharsets.UTF_8)));
        String digest = hex(sha256(body));
        for (int i = 0; i < 4; i++) {
            ex.getResponseHeaders().add("Signature" + i, digest.substring(i * 16, i * 16 + 16));
        }
        respond(ex, 200, body);
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (refuseUploads) {
            respond(ex, 503, "unavailable");
            return;
        }
        if (!"POST".equals(ex.getRequestMethod()) || !isWholeZip(body)) {
            respond(ex, 400, "not a whole zip");
            return;
        }
        Path stored = uploadDir.resolve(uploads.size() + ".zip");
        Files.write(stored, body);
        uploads.add(stored);
        respond(ex, 200, "stored");
    }

    /** Serves as many bytes as the size label after "testfile" says, e.g. testfile250KB. */
    private void download(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String label = path.substring(path.lastIndexOf("testfile") + "testfile".length());
        long size;
        try {
            long unit = label.endsWith("GB") ? 1L << 30 : label.endsWith("MB") ? 1L << 20 : label.endsWith("KB") ? 1L << 10 : 0;
            size = Long.parseLong(label.substring(0, label.length() - 2)) * unit;
        } catch (RuntimeException e) {
            size = 0;
        }
        if (size <= 0) {
            respond(ex, 404, "no such file");
            return;
        }
        ex.sendResponseHeaders(200, size);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] chunk = new byte[8192];
            for (long sent = 0; sent < size; sent += chunk.length) {
                int n = (int) Math.min(chunk.length, size - sent);
                bytesServed.addAndGet(n);
                out.write(chunk, 0, n);
            }
        }
    }

    /** True when the bytes are a zip whose every entry reads to its end with a matching CRC. */
    static boolean isWholeZip(byte[] body) {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                while (zip.read(buffer) != -1) {
                    // reading to the end makes ZipInputStream check the entry's size and CRC
                }
                entries++;
            }
        } catch (IOException e) {
            return false;
        }
        return entries > 0;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange ex, int code, String body) throws IOException {
        respond(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
