/*
 * Drives a TunnelWrap over a real tunnel manager, with the test standing in for the remote client;
 * the manager is opened before each test and closed after it. The running helper builds a user
 * with the chosen upstream and downstream rights, authenticates with an answer computed from the
 * shared challenge, and inits the session. The exchange helper encodes frames into one data call,
 * then polls with empty calls until the expected number of answer frames has arrived. The tests
 * cover a binding that listens on this side and forwards to the client, one that connects out to a
 * local echo server, and bind refusals by right and by a taken name.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.tunnel.tcp.api.TunnelManger;
import com.dorviza.wcr.tunnel.tcp.impl.Protocol;
import com.dorviza.wcr.tunnel.tcp.impl.TunnelMgrFactory;
import com.dorviza.webcenter.jms.JMSBaseObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A tunnel session as HttpTunnelBean drives it, with the test in the place of the remote client.
 */
class TunnelWrapTest {

    /**
     * The same array is passed to the wrap and to every answer computation, so the computed
     * answers match the challenge the wrap checks.
     */
    private final byte[] challenge = new byte[64];
    private TunnelManger tm;

    @BeforeEach
    void start() throws Exception {
        tm = TunnelMgrFactory.tunnelMananger();
    }

    @AfterEach
    void stop() throws Exception {
        tm.close();
    }

    private TunnelWrap running(boolean upstream, boolean downstream) {
        JMSBaseObject user = new JMSBaseObject();
        user.setUserID("site");
        user.setPassword("secret");
        user.setUpstream(upstream);
        user.setDownstream(downstream);
        TunnelWrap tw = new TunnelWrap(tm, user, "site", challenge, 1 << 16, 4);
        if (!upstream) {
            // a user who may tunnel upstream is blocked after a wrong answer, through the bean
            assertNull(tw.authenticate(S2.computeAnswer("site", "wrong", challenge), null));
        }
        // Authentication must return non-null and init must succeed before any data call is made.
        assertNotNull(tw.authenticate(S2.computeAnswer("site", "secret", challenge), null));
        assertTrue(tw.init());
        return tw;
    }

    /**
     * Exchanges the frames, then polls until the answers hold count frames.
     */
    private static List<Protocol.Frame> exchange(TunnelWrap tw, int count, Protocol.Frame... frames) throws Exception {
        List<Protocol.Frame> answers = new ArrayList<>();
        byte[] up = Protocol.encode(List.of(frames));
        // The loop always runs once, so the frames are sent even when count is 0. It then polls
        // every 20 ms, up to 250 rounds (about 5 seconds), while fewer than count answers have
        // come in.
        for (int i = 0; i == 0 || i < 250 && answers.size() < count; i++) {
            answers.addAll(Protocol.decode(tw.data(new HttpProtocol.Data(up)).payload()));
            // Frames go up only on the first call; later calls send an empty body just to collect
            // answers.
            up = new byte[0];
            Thread.sleep(20);
        }
        // Getting more answers than count also fails, since a single round can bring back several
        // frames.
        assertEquals(count, answers.size(), answers.toString());
        return answers;
    }

    @Test
    void upstreamBindingCarriesBytesBothWays() throws Exception {
        TunnelWrap tw = running(false, true);
        Protocol.Bound bound = (Protocol.Bound) exchange(tw, 1, new Protocol.Bind(1, "jmf", false, "127.0.0.1:0", "jdf:8080")).get(0);

        // The placeholder for user site and binding jmf resolves to the bound address. An unknown
        // binding name gives null, and text with no placeholder comes back unchanged.
        String url = tm.resolveSubString("http://[tunnel:site:jmf]/jmf");
        assertEquals("http://" + bound.serverAddress() + "/jmf", url);
        assertNull(tm.resolveSubString("http://[tunnel:site:other]/jmf"));
        assertEquals("\\\\server\\share", tm.resolveSubString("\\\\server\\share"));

        // The port is whatever follows the last colon of the bound address, since the greedy
        // pattern strips everything up to it.
        try (Socket app = new Socket("127.0.0.1", Integer.parseInt(bound.serverAddress().replaceAll(".*:", "")))) {
            app.setSoTimeout(5000);
            app.getOutputStream().write("ping".getBytes(StandardCharsets.UTF_8));
            // The app's connection reaches the client as a Connect frame for binding 1, followed
            // by the bytes the app wrote.
            List<Protocol.Frame> down = exchange(tw, 2);
            Protocol.Connect connect = (Protocol.Connect) down.get(0);
            assertEquals(1, connect.binding());
            assertArrayEquals("ping".getBytes(StandardCharsets.UTF_8), ((Protocol.Payload) down.get(1)).bytes());

            // Bytes the client sends on that connection id reach the app's socket, and no answer
            // frames are expected.
            exchange(tw, 0, new Protocol.Payload(connect.connection(), "pong".getBytes(StandardCharsets.UTF_8)));
            InputStream in = app.getInputStream();
            assertArrayEquals("pong".getBytes(StandardCharsets.UTF_8), in.readNBytes(4));

            exchange(tw, 0, new Protocol.Close(connect.connection()));
            // After the client's Close, the app's stream ends.
            assertEquals(-1, in.read());
        }
        tw.close();
    }

    @Test
    void downstreamBindingReachesAServerSideSocket() throws Exception {
        // A loopback server socket on a system-chosen port with a backlog of 1; the thread echoes
        // the bytes of a single connection back until it ends.
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread echoing = new Thread(() -> {
                try (Socket socket = echo.accept()) {
                    socket.getInputStream().transferTo(socket.getOutputStream());
                } catch (IOException e) {
                    // the test fails on the missing answer
                }
            });
            echoing.start();
            TunnelWrap tw = running(true, false);
            String target = "127.0.0.1:" + echo.getLocalPort();
            // A Bind with the flag true needs the upstream right; its Bound answer repeats the
            // target address.
            assertEquals(new Protocol.Bound(1, target), exchange(tw, 1, new Protocol.Bind(1, "db", true, target, "0.0.0.0:5000")).get(0));
            // Connect 7 on binding 1 opens a socket to the echo server, and the three bytes sent
            // on it come back as exactly one Payload.
            List<Protocol.Frame> answers = exchange(tw, 1, new Protocol.Connect(7, 1), new Protocol.Payload(7, new byte[]{1, 2, 3}));
            assertArrayEquals(new byte[]{1, 2, 3}, ((Protocol.Payload) answers.get(0)).bytes());
            // a connection the client did not open is closed at once
            assertEquals(new Protocol.Close(8), exchange(tw, 1, new Protocol.Payload(8, new byte[]{4})).get(0));
            tw.close();
            // Waits at most 5 seconds for the echo thread to finish.
            echoing.join(5000);
        }
    }

    @Test
    void bindingsFollowTheUsersRights() throws Exception {
        // With upstream denied and downstream allowed, the flagged bind is refused and the other
        // is bound, and the answers come in the order the binds were sent.
        TunnelWrap tw = running(false, true);
        List<Protocol.Frame> answers = exchange(tw, 2, new Protocol.Bind(1, "in", true, "127.0.0.1:1", "0.0.0.0:80"),
                new Protocol.Bind(2, "out", false, "127.0.0.1:0", "jdf:8080"));
        assertEquals(1, ((Protocol.Refused) answers.get(0)).binding());
        assertEquals(2, ((Protocol.Bound) answers.get(1)).binding());
        // the name is taken while the first tunnel of that name has it bound
        assertEquals(3, ((Protocol.Refused) exchange(running(true, true), 1,
                new Protocol.Bind(3, "out", false, "127.0.0.1:0", "jdf:8080")).get(0)).binding());
    }
}
