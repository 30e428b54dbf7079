package stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import live.cnr.cn.constant.EmergencyApiConstant;

/**
 * Stand-in for the station's server, its socket side: the studio chat websocket
 * (/webSocketService/BarrageWebSocket/live/{roomid}: {"message","userName"} in, {"message"} out to
 * the other clients of the room), the flying-word websocket (/flyingword/{roomid}: {"msg","uname"}
 * passed unchanged to the other clients of the room) and the RTMP port, which takes the publishers'
 * connections and reads and drops what they send. Listens on 127.0.0.1 only.
 */
public class StationSockets extends WebSocketServer {

    static final String FLYING_WORD = "/flyingword/";
    private static final String CHAT = URI.create(String.format(EmergencyApiConstant.WEBSOCKETURL, "")).getPath();
    private static final Pattern MESSAGE = Pattern.compile("\"message\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final CountDownLatch started = new CountDownLatch(1);
    private Exception startError;
    private final ServerSocket rtmp;
    private final List<Socket> publishers = new ArrayList<>();

    StationSockets(int wsPort, int rtmpPort) throws IOException {
        super(new InetSocketAddress("127.0.0.1", wsPort));
        setReuseAddr(true);
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (startError != null) {
            throw new IOException(startError);
        }
        rtmp = new ServerSocket();
        rtmp.setReuseAddress(true);
        rtmp.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), rtmpPort));
        Thread accept = new Thread("station-rtmp") {
            @Override
            public void run() {
                acceptPublishers();
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    private void acceptPublishers() {
        while (!rtmp.isClosed()) {
            try {
                final Socket s = rtmp.accept();
                synchronized (publishers) {
                    publishers.add(s);
                }
                Thread read = new Thread("station-rtmp-publisher") {
                    @Override
                    public void run() {
                        byte[] buf = new byte[8192];
                        try {
                            InputStream in = s.getInputStream();
                            // Unlike an RTMP server, which answers a publisher's handshake with
                            // its own S0, S1 and S2 before any stream data flows, this stub never
                            // writes to the socket and only reads until end of stream, so a client
                            // that waits for that reply gets none.
                            while (in.read(buf) != -1) {
                                // 丢弃推流数据
                            }
                            s.close();
                        } catch (IOException e) {
                            // 连接已断开
                        }
                        synchronized (publishers) {
                            publishers.remove(s);
                        }
                    }
                };
                read.setDaemon(true);
                read.start();
            } catch (IOException e) {
                // 端口已关闭
            }
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            rtmp.close();
            synchronized (publishers) {
                for (Socket s : publishers) {
                    s.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    int clients(String room) {
        int n = 0;
        for (WebSocket c : getConnections()) {
            if (room.equals(c.getAttachment()) && c.isOpen()) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String room = handshake.getResourceDescriptor().split("\\?")[0];
        if (room.startsWith(CHAT) || room.startsWith(FLYING_WORD)) {
            conn.setAttachment(room);
        } else {
            conn.close(1008, "unknown path " + room);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String room = conn.getAttachment();
        if (room == null) {
            return;
        }
        String out = message;
        if (room.startsWith(CHAT)) {
            Matcher m = MESSAGE.matcher(message);
            if (!m.find()) {
                return;
            }
            out = "{\"message\":\"" + m.group(1) + "\"}";
        }
        for (WebSocket other : getConnections()) {
            if (other != conn && room.equals(other.getAttachment()) && other.isOpen()) {
                other.send(out);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // 端口未能打开
            startError = ex;
            started.countDown();
        } else {
            ex.printStackTrace();
        }
    }
}
