/*
 * A stand-in for the X30 proxy server and the web application behind it,
 * for running and testing the MIDlet on this machine. The socket side (port 9999)
 * fetches each url the MIDlet's SocketClient asks for and answers gzipped; the
 * HTTP side (http://localhost:8080) serves /x30/mobile/ from a folder.
 */
package x30stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/** The proxy server and web application stand-in; see {@link #start}. */
public final class X30Server {
    private static final String LOG = "x30-server: ";
    private static final String MOBILE = "/x30/mobile/";

    private final List<String> received = new ArrayList<String>();
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "x30-server");
        t.setDaemon(true);
        return t;
    });
    private final File webRoot;
    private ServerSocket serverSocket;
    private HttpServer http;

    private X30Server(File webRoot) {
        this.webRoot = webRoot;
    }

    /** Starts the socket server and the web application on 127.0.0.1, both on daemon threads. */
    public static X30Server start(int socketPort, int httpPort, File webRoot) throws IOException {
        final X30Server server = new X30Server(webRoot);
        server.serverSocket = new ServerSocket();
        server.serverSocket.setReuseAddress(true);
        server.serverSocket.bind(new InetSocketAddress("127.0.0.1", socketPort));
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            close(server.serverSocket);
            throw e;
        }
        server.http.createContext(MOBILE, server::serveFile);
        server.http.createContext("/x30/servlet/uuid", ex -> send(ex, 200, "text/plain; charset=UTF-8",
                UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
        server.http.setExecutor(server.pool);
        // The dispatcher thread takes its daemon flag from the thread that starts it
        Thread starter = new Thread(server.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.pool.execute(server::acceptLoop);
        return server;
    }

    /** Closes both listeners and every open connection. */
    public void stop() {
        close(serverSocket);
        http.stop(0);
        synchronized (connections) {
            for (Socket s : connections) {
                close(s);
            }
        }
        pool.shutdownNow();
    }

    /** Returns a copy of every request received so far, whole and in order. */
    public List<String> requests() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** Waits until a received request contains the fragment and returns it, or null on timeout. */
    public String waitForRequest(String fragment, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (String r : received) {
                    if (r.contains(fragment)) {
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /** Starts the server on 9999 and 8080 with the web folder and blocks. */
    public static void main(String[] args) throws Exception {
        start(9999, 8080, new File(System.getProperty("x30.web", "stubs/server/web")));
        System.out.println(LOG + "ready on 9999 and http://localhost:8080");
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                connections.add(s);
                pool.execute(() -> handle(s));
            } catch (IOException e) {
                return; // stop() closed the listener
            }
        }
    }

    private void handle(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > (1 << 20)) {
                    return; // not a framed request
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                String request = new String(bytes, StandardCharsets.UTF_8);
                String url = "";
                for (String line : request.split("\r\n")) {
                    System.out.println(LOG + line);
                    if (line.startsWith("url=")) {
                        url = line.substring(4);
                    }
                }
                synchronized (received) {
                    received.add(request);
                    received.notifyAll();
                }
                if (url.equals("STATIC_HEADER") || url.startsWith("PING") || url.startsWith("BYE")) {
                    continue;
                }
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                GZIPOutputStream zip = new GZIPOutputStream(gz);
                zip.write(fetch(url));
                zip.close();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                new DataOutputStream(answer).writeInt(gz.size());
                gz.writeTo(answer);
                out.write(answer.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection, it broke, or stop() closed it
        } finally {
            connections.remove(s);
            close(s);
        }
    }

    private static byte[] fetch(String url) {
        try {
            URLConnection c = new URL(url).openConnection();
            if (!(c instanceof HttpURLConnection)) {
                throw new IOException("not an HTTP URL");
            }
            HttpURLConnection conn = (HttpURLConnection) c;
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            int status = conn.getResponseCode();
            if (status >= 400) {
                String message = conn.getResponseMessage();
                conn.disconnect();
                throw new IOException("HTTP " + status + " " + message);
            }
            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception e) {
            String page = "<html><body><p>Không tải được trang: " + escape(url) + "</p><p>"
                    + escape(String.valueOf(e)) + "</p></body></html>";
            return page.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody()); // a form's POST body is read and ignored
        String path = ex.getRequestURI().getPath(); // decoded, without the query string
        File root = webRoot.getCanonicalFile();
        File file = new File(root, path.substring(MOBILE.length())).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            send(ex, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "html": return "text/html; charset=UTF-8";
            case "png": return "image/png";
            case "mp3": return "audio/mpeg";
            case "txt": return "text/plain; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length); // 0 would mean chunked
        if (!head) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
