/*
 * Stand-in (stubs/) for the in-VM acceptor of the message broker the approval clients' tunnel was
 * written for (HornetQ): the tunnel bean (HornetQTunnelBean, through ServerInVMChannelClient)
 * connects each tunnelled connection to the in-VM (Netty 3 local) address "org.hornetq", which
 * WildFly's broker, Artemis, does not offer. This acceptor answers there and passes every
 * connection's bytes on, both ways, to the broker's plain TCP acceptor at the address the system
 * property stubs.hornetq.broker names (host:port, set by wildfly/configure.cli).
 */
package stubs.hornetq;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.local.DefaultLocalServerChannelFactory;
import org.jboss.netty.channel.local.LocalAddress;

@Singleton
@Startup
public class InVMAcceptor {

    private static final Logger log = Logger.getLogger(InVMAcceptor.class.getName());
    private static final String ADDRESS = "org.hornetq";

    private Channel serverChannel;

    @PostConstruct
    void bind() {
        String[] broker = System.getProperty("stubs.hornetq.broker", "").split(":");
        if (broker.length != 2) {
            log.warning("stubs.hornetq.broker is not set (host:port): the JMS tunnel has no broker");
            return;
        }
        ServerBootstrap bootstrap = new ServerBootstrap(new DefaultLocalServerChannelFactory());
        bootstrap.setPipelineFactory(() -> Channels.pipeline(new Relay(broker[0], Integer.parseInt(broker[1]))));
        serverChannel = bootstrap.bind(new LocalAddress(ADDRESS));
    }

    @PreDestroy
    void unbind() {
        if (serverChannel != null) {
            serverChannel.close().awaitUninterruptibly();
        }
    }

    /** One tunnelled connection: a socket to the broker, fed by the channel and read into it. */
    private static final class Relay extends SimpleChannelHandler {
        private final String host;
        private final int port;
        private Socket socket;

        Relay(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws IOException {
            socket = new Socket(host, port);
            Channel channel = e.getChannel();
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try (InputStream in = socket.getInputStream()) {
                    for (int n; (n = in.read(buffer)) != -1;) {
                        channel.write(ChannelBuffers.copiedBuffer(buffer, 0, n));
                    }
                } catch (IOException ex) {
                    log.log(Level.FINE, "broker connection closed", ex);
                }
                channel.close();
            }, "in-VM acceptor relay");
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws IOException {
            ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
            byte[] data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            socket.getOutputStream().write(data);
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws IOException {
            if (socket != null) {
                socket.close();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            log.log(Level.WARNING, "in-VM acceptor relay failed", e.getCause());
            e.getChannel().close();
        }
    }
}
