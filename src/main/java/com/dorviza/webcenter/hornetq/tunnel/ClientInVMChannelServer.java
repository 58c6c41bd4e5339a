package com.dorviza.webcenter.hornetq.tunnel;

import com.dorviza.webcenter.hornetq.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.activemq.artemis.api.core.TransportConfiguration;
import org.apache.activemq.artemis.core.remoting.impl.netty.NettyConnectorFactory;
import org.apache.activemq.artemis.core.remoting.impl.netty.TransportConstants;

/**
 * The client's end of a tunnel to a WebCenter server: a server socket on this machine's loopback
 * address, where the client's JMS connection factory connects (see getTransportConfiguration).
 * Each connection made there is carried over the server's tunnel servlet to its message broker:
 * the bytes the JMS client writes go up in the next tunnel request and what the broker sent comes
 * down in its answer; the connection polls while neither side has anything to send.
 */
class ClientInVMChannelServer {

	private static final Logger log = LogFactory.getLogger(ClientInVMChannelServer.class);

	/** The pause between two tunnel requests while no bytes travel either way. */
	private static final long IDLE_POLL_MS = 50L;

	final String wcrLocation;
	final String key;
	final String clientID;
	private ServerSocket serverSocket;
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

	ClientInVMChannelServer(String wcrLocation, String key, String clientID) {
		this.wcrLocation = wcrLocation;
		this.key = key;
		this.clientID = clientID;
	}

	void start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon("accept " + key, () -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					connections.add(socket);
					daemon("tunnel " + key, () -> tunnel(socket));
				} catch (IOException e) {
					log.log(Level.FINE, "tunnel server of " + key + " stopped", e);
				}
			}
		});
		log.info("tunnel server of " + key + " at " + serverSocket.getLocalSocketAddress());
	}

	TransportConfiguration getTransportConfiguration() {
		return new TransportConfiguration(NettyConnectorFactory.class.getName(), Map.of(
				TransportConstants.HOST_PROP_NAME, serverSocket.getInetAddress().getHostAddress(),
				TransportConstants.PORT_PROP_NAME, serverSocket.getLocalPort()));
	}

	void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			log.log(Level.FINE, "closing the tunnel server of " + key, e);
		}
		connections.forEach(ClientInVMChannelServer::closeQuietly);
	}

	/** Carries one JMS connection over the tunnel until either end closes it. */
	private void tunnel(Socket socket) {
		HttpAdaptor http = new HttpAdaptor(wcrLocation, key);
		String connectionID = null;
		ByteArrayOutputStream up = new ByteArrayOutputStream();
		AtomicBoolean ended = new AtomicBoolean();
		try {
			connectionID = http.createConnection(clientID);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			daemon("tunnel reader " + key, () -> {
				byte[] buffer = new byte[WCRTunnelConstants.BATCH_MAX];
				try {
					for (int n; (n = in.read(buffer)) != -1;) {
						synchronized (up) {
							up.write(buffer, 0, n);
						}
					}
				} catch (IOException e) {
					log.log(Level.FINE, "tunnel connection of " + key + " closed", e);
				}
				ended.set(true);
			});
			for (long counter = 0; !ended.get() || up.size() > 0; counter++) {
				byte[] data;
				synchronized (up) {
					byte[] all = up.toByteArray();
					data = Arrays.copyOf(all, Math.min(all.length, WCRTunnelConstants.BATCH_MAX));
					up.reset();
					up.write(all, data.length, all.length - data.length);
				}
				byte[] down = ChannelAdaptor.open(http.readWrite(connectionID, ChannelAdaptor.seal(ChannelAdaptor.UP, counter, data)),
						ChannelAdaptor.DOWN, counter);
				out.write(down);
				out.flush();
				if (data.length == 0 && down.length == 0) {
					Thread.sleep(IDLE_POLL_MS);
				}
			}
		} catch (IOException | RuntimeException e) {
			log.log(Level.WARNING, "tunnel connection of " + key + " failed", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			try {
				if (connectionID != null) {
					http.close(connectionID);
				}
			} catch (IOException e) {
				log.log(Level.FINE, "closing the tunnel connection of " + key, e);
			}
			http.closeResources();
			connections.remove(socket);
			closeQuietly(socket);
		}
	}

	private static void daemon(String name, Runnable run) {
		Thread thread = new Thread(run, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
