// Backend stand-in: the live side of the property consultation (ChatActivity). The app's SocketManager opens
// ws://<server>/<chat path>websocket?channel=user_{uid}&uid={uid} on the same host and port as every other
// address, and JDK HttpServer can't take a WebSocket upgrade, so the stand-in's port is a small front: it reads
// the first request line of each connection and hands the connection, bytes untouched, either to the
// Java-WebSocket server below (the chat's websocket path) or to the HTTP server (everything else).
// Messages to the app are {action, type, content, kefu, nick}: content "" tells the resident who is on duty
// (kefu id and nick), type 1 is a text line, type 2 an image line.
package backend;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatSocket extends WebSocketServer {

    private final Store store;
    /** resident id → their open connection */
    private final Map<Integer, WebSocket> open = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Front front;

    private ChatSocket(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
        setDaemon(true);
    }

    /**
     * Starts the WebSocket server and the front on 127.0.0.1:port (0 = any free port), which hands the chat's
     * websocket path (wsPath, e.g. "/chat/websocket") here and every other connection to httpPort.
     */
    static ChatSocket start(Store store, int port, int httpPort, String wsPath) throws IOException {
        ChatSocket ws = new ChatSocket(store);
        ws.start();
        try {
            if (!ws.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("the chat's websocket server did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        ws.front = new Front(port, httpPort, ws.getPort(), wsPath);
        return ws;
    }

    /** The port the app reaches the whole stand-in on. */
    int frontPort() {
        return front.server.getLocalPort();
    }

    void shutdown() {
        front.close();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether the resident has the chat open now. */
    public boolean isOpen(int userId) {
        WebSocket c = open.get(userId);
        return c != null && c.isOpen();
    }

    /** Sends a line of the consultation to the resident when their chat is open; false when it is not. */
    boolean push(int userId, Store.ConsultDesk desk, Store.Consult line) {
        JsonObject o = new JsonObject();
        o.addProperty("action", "message");
        o.addProperty("type", line.type);
        o.addProperty("content", line.content);
        o.addProperty("kefu", desk.staffId);
        o.addProperty("nick", desk.nick);
        return send(userId, o);
    }

    private boolean send(int userId, JsonObject o) {
        WebSocket c = open.get(userId);
        if (c == null || !c.isOpen()) {
            return false;
        }
        c.send(Backend.GSON.toJson(o));
        return true;
    }

    // ---- the WebSocket server ----------------------------------------------------------------------------

    @Override
    public void onStart() {
        started.countDown();
    }

    /** The channel is user_{uid}; the desk of the resident's zone tells who is on duty. */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = handshake.getResourceDescriptor();
        int q = query.indexOf('?');
        Map<String, String> params = new ConcurrentHashMap<>();
        if (q >= 0) {
            for (String pair : query.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        int uid;
        try {
            uid = Integer.parseInt(params.getOrDefault("uid", ""));
        } catch (NumberFormatException e) {
            uid = 0;
        }
        Store.Resident r = store.resident(uid);
        if (r == null || !("user_" + uid).equals(params.get("channel"))) {
            conn.close(1008, "no such resident");
            return;
        }
        conn.setAttachment(uid);
        WebSocket before = open.put(uid, conn);
        if (before != null && before != conn) {
            before.close(1000, "opened again");
        }
        Store.ConsultDesk desk = MessageApi.desk(store, store.zoneIdOf(r));
        if (desk != null) {
            JsonObject o = new JsonObject();
            o.addProperty("action", "connect");
            o.addProperty("content", "");
            o.addProperty("kefu", desk.staffId);
            o.addProperty("nick", desk.nick);
            conn.send(Backend.GSON.toJson(o));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Object uid = conn.getAttachment();
        if (uid != null) {
            open.remove((Integer) uid, conn);
        }
    }

    /** The app sends nothing on the socket (questions go through consulting/question.do). */
    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- the front -----------------------------------------------------------------------------------------

    /** One port for both servers: each connection goes, as it is, to the server its first request names. */
    private static final class Front {
        final ServerSocket server;
        final int httpPort;
        final int wsPort;
        final String wsPath;
        final ExecutorService pumps = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in front");
            t.setDaemon(true);
            return t;
        });

        Front(int port, int httpPort, int wsPort, String wsPath) throws IOException {
            this.httpPort = httpPort;
            this.wsPort = wsPort;
            this.wsPath = wsPath;
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            pumps.execute(this::accept);
        }

        private void accept() {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    pumps.execute(() -> route(client));
                } catch (IOException e) {
                    // closed
                }
            }
        }

        /** Reads the request line, opens the server it names, sends the line on, then copies both ways. */
        private void route(Socket client) {
            try {
                client.setTcpNoDelay(true);
                InputStream in = client.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) >= 0) {
                    line.write(c);
                    if (c == '\n' || line.size() > 8192) {
                        break;
                    }
                }
                if (line.size() == 0) {
                    client.close();
                    return;
                }
                String[] parts = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).split(" ");
                String path = parts.length > 1 ? parts[1].replaceAll("/{2,}", "/") : "";
                Socket target = new Socket();
                target.setTcpNoDelay(true);
                target.connect(new InetSocketAddress("127.0.0.1", path.startsWith(wsPath) ? wsPort : httpPort));
                target.getOutputStream().write(line.toByteArray());
                AtomicInteger ended = new AtomicInteger();
                pumps.execute(() -> copy(client, target, ended));
                copy(target, client, ended);
            } catch (IOException e) {
                closeQuietly(client);
            }
        }

        /** Copies until the sender ends, then ends the receiver's side; when both directions ended, closes both. */
        private static void copy(Socket from, Socket to, AtomicInteger ended) {
            byte[] buf = new byte[16384];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                int n;
                while ((n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                    out.flush();
                }
                to.shutdownOutput();
                if (ended.incrementAndGet() == 2) {
                    closeQuietly(from);
                    closeQuietly(to);
                }
            } catch (IOException e) {
                closeQuietly(from);
                closeQuietly(to);
            }
        }

        private static void closeQuietly(java.io.Closeable s) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }

        void close() {
            closeQuietly(server);
            pumps.shutdownNow();
        }
    }
}
