/*
 * Runs one local HTTP server, started once in the static block and shared by every test. A URL
 * handler factory sends the app's https addresses to it, keeping their path and query. Tests put
 * bodies into replies by path and read back what was sent from requests. await pumps the paused
 * main looper while background threads work, and feed builds the JSON the app parses.
 */
package me.galtevio.tvindosiar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A server on 127.0.0.1 for the tests. Every https address the app opens is routed to it by its path,
 * so Config's and YouTube's fixed addresses stay as written. A path without a reply answers 404.
 */
class Net {
    /**
     * Keyed by path only, so the query is ignored. It is a concurrent map because server threads
     * read it while tests write.
     */
    static final Map<String, String> replies = new ConcurrentHashMap<>();
    /** Each request as "METHOD path?query", then a newline and its body. */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    static {
        try {
            // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // Each request is recorded before the reply, so a test that sees the reply also
                // finds the request.
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + read(ex.getRequestBody()));
                String reply = replies.get(ex.getRequestURI().getPath());
                byte[] body = reply == null ? new byte[0] : reply.getBytes("UTF-8");
                // A length of -1 sends no body. A path with no entry gets 404, while an empty
                // reply string gets 200 with no body.
                ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            // The chosen port is published as a property so the https handler can read it.
            System.setProperty("test.port", "" + server.getAddress().getPort());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The JVM allows only one URL handler factory and throws on a second call. The property
        // stops a second load of this class from trying again.
        if (System.getProperty("test.routed") == null) {
            System.setProperty("test.routed", "true");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("test.port"), u.getFile()).openConnection();
                }
            });
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until the end of the stream, then decodes the whole as UTF-8.
        for (int b; (b = in.read()) != -1; ) out.write(b);
        return out.toString("UTF-8");
    }

    static void reset() {
        replies.clear();
        requests.clear();
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    static void await(BooleanSupplier done) {
        // The deadline is 5,000,000,000 ns, or five seconds. The condition is checked first, so a
        // condition that already holds returns without idling.
        for (long end = System.nanoTime() + 5_000_000_000L; !done.getAsBoolean(); ) {
            if (System.nanoTime() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The sleep gives background threads real time, and idleFor moves the looper's clock
            // 20 ms forward and runs the tasks then due.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** A feed of snaps "S0".. each with videos "V0".. linking to link + snap/video, no images. */
    static String feed(int snaps, int videos, String link) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < snaps; i++) {
            s.append(i > 0 ? "," : "").append("{\"title\":\"S").append(i).append("\",\"image\":\"\",\"video\":[");
            for (int j = 0; j < videos; j++) {
                s.append(j > 0 ? "," : "").append("{\"title\":\"V").append(j).append("\",\"video\":\"")
                        .append(link).append(i).append('/').append(j).append("\",\"image\":\"\",\"time\":\"1:0").append(j % 10).append("\"}");
            }
            s.append("]}");
        }
        return s.append("]").toString();
    }
}
