/*
 * Stand-in for the servers the library calls, which cannot be reached from here. One HTTP server
 * on a free loopback port stands in for the registration and deployment-key servers (the licence
 * check: they always refuse), the configuration lookup (serves stubs/configuration.json with the
 * timestamp headers the library checks, and a plain digest in place of a signature, since this
 * stand-in holds no signing key), the export and log upload (stores a zip that arrives whole),
 * the check-IP server and the throughput test server (sized download, upload). A UDP echo on
 * 127.0.0.1:10050 stands in for the server-response test server. Tests and the example start
 * them and point the library at them with the com.pritavex.server system property.
 *
 * The HTTP server is a small HTTP/1.1 server on a plain socket, one request per connection, so
 * that header names go out exactly as written (the library reads some case-sensitively).
 */
package com.pritavex.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

    private final ServerSocket http;
    private final Path uploadDir;
    private final List<Path> uploads = new CopyOnWriteArrayList<>();
    private volatile DatagramSocket echoSocket;
    private volatile boolean refuseUploads = false;
    private final AtomicLong bytesServed = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();
    private final AtomicInteger uploadsInProgress = new AtomicInteger();

    /** One HTTP request: its method, path, lower-cased header names and the open body stream. */
    private static final class Request {
        String method;
        String path;
        final Map<String, String> headers = new LinkedHashMap<>();
        InputStream body;
        String remoteAddress;

        byte[] readBody() throws IOException {
            long length = Long.parseLong(headers.getOrDefault("content-length", "0"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (long left = length; left > 0; ) {
                int n = body.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
            return out.toByteArray();
        }
    }

    private StubServers() throws IOException {
        uploadDir = Files.createTempDirectory("stub-uploads");
        http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!http.isClosed()) {
                try {
                    Socket client = http.accept();
                    Thread handler = new Thread(() -> serve(client), "stub-http");
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-http-accept");
        acceptor.setDaemon(true);
        acceptor.start();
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
        return "http://127.0.0.1:" + http.getLocalPort();
    }

    /** The zips stored so far, oldest first. */
    public List<Path> uploads() {
        return uploads;
    }

    /** While set, every upload is answered 503 and nothing is stored. */
    public void setRefuseUploads(boolean refuse) {
        refuseUploads = refuse;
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

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Request request = new Request();
            String[] requestLine = readLine(in).split(" ");
            request.method = requestLine[0];
            request.path = requestLine[1].split("\\?")[0];
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            request.body = in;
            request.remoteAddress = socket.getInetAddress().getHostAddress();
            route(request, out);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something that is not HTTP
        }
    }

    private void route(Request request, OutputStream out) throws IOException {
        String path = request.path;
        if (path.equals("/tokenCheck.php")) {
            respond(out, 403, "fail");
        } else if (path.equals("/register.php")) {
            request.readBody();
            respond(out, 403, "denied");
        } else if (path.equals("/config/configlookup")) {
            configuration(out);
        } else if (path.equals("/upload.php")) {
            upload(request, out);
        } else if (path.equals("/checkip.php")) {
            respond(out, 200, request.remoteAddress);
        } else if (path.startsWith("/download/")) {
            download(path, out);
        } else if (path.equals("/uploadfile")) {
            throughputUpload(request, out);
        } else {
            respond(out, 404, "no such resource");
        }
    }

    private void configuration(OutputStream out) throws IOException {
        Path file = Paths.get(System.getProperty("stubs.dir", "stubs"), "configuration.json");
        byte[] body = Files.readAllBytes(file);
        long now = System.currentTimeMillis() / 1000;
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("uTimeSeconds", String.valueOf(now));
        headers.put("uTimeSecondsSalt",
                Base64.getEncoder().encodeToString(String.valueOf(now + 3600).getBytes(StandardCharsets.UTF_8)));
        String digest = hex(sha256(body));
        for (int i = 0; i < 4; i++) {
            headers.put("Signature" + i, digest.substring(i * 16, i * 16 + 16));
        }
        writeHead(out, 200, body.length, headers);
        out.write(body);
    }

    private void upload(Request request, OutputStream out) throws IOException {
        byte[] body = request.readBody();
        if (refuseUploads) {
            respond(out, 503, "unavailable");
            return;
        }
        if (!"POST".equals(request.method) || !isWholeZip(body)) {
            respond(out, 400, "not a whole zip");
            return;
        }
        Path stored = uploadDir.resolve(uploads.size() + ".zip");
        Files.write(stored, body);
        uploads.add(stored);
        respond(out, 200, "stored");
    }

    /** Serves as many bytes as the size label after "testfile" says, e.g. testfile250KB. */
    private void download(String path, OutputStream out) throws IOException {
        String label = path.substring(path.lastIndexOf("testfile") + "testfile".length());
        long size;
        try {
            long unit = label.endsWith("GB") ? 1L << 30 : label.endsWith("MB") ? 1L << 20 : label.endsWith("KB") ? 1L << 10 : 0;
            size = Long.parseLong(label.substring(0, label.length() - 2)) * unit;
        } catch (RuntimeException e) {
            size = 0;
        }
        if (size <= 0) {
            respond(out, 404, "no such file");
            return;
        }
        writeHead(out, 200, size, new LinkedHashMap<>());
        byte[] chunk = new byte[8192];
        for (long sent = 0; sent < size; sent += chunk.length) {
            int n = (int) Math.min(chunk.length, size - sent);
            bytesServed.addAndGet(n);
            out.write(chunk, 0, n);
        }
    }

    private void throughputUpload(Request request, OutputStream out) throws IOException {
        uploadsInProgress.incrementAndGet();
        try {
            long left = Long.parseLong(request.headers.getOrDefault("content-length", "0"));
            byte[] buffer = new byte[8192];
            while (left > 0) {
                int n = request.body.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                bytesReceived.addAndGet(n);
                left -= n;
            }
        } finally {
            uploadsInProgress.decrementAndGet();
        }
        respond(out, 200, "received");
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

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void writeHead(OutputStream out, int code, long length, Map<String, String> headers) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void respond(OutputStream out, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        writeHead(out, code, bytes.length, new LinkedHashMap<>());
        out.write(bytes);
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
