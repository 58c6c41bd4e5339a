/*
 * Relays tunnel traffic to a Netty in-VM local channel bound to the target address. connect builds
 * a client channel whose handler passes every buffer received from the local endpoint to a
 * ChannelAdaptor. readWrite hands the incoming request bytes to that adaptor and returns the bytes
 * it has gathered to send back. connect must run before readWrite or close, because both use the
 * adaptor that connect creates, and a channel exception logs and closes the client.
 */
package com.dorviza.webcenter.hornetq.tunnel;

import com.dorviza.webcenter.hornetq.log.LogFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.local.DefaultLocalClientChannelFactory;
import org.jboss.netty.channel.local.LocalAddress;

public class ServerInVMChannelClient {

	private static final Logger log = LogFactory.getLogger(ServerInVMChannelClient.class);
	final String target;
	final String key;
	ChannelAdaptor channelAdaptor;

	public ServerInVMChannelClient(String target, String key) {
		this.target = target;
		this.key = key;
		log.finest("created " + this.key + ": " + this.target);
	}

	public void connect() throws IOException {
		log.finest("will connect " + this.key);
		LocalAddress remoteAddress = new LocalAddress(this.target);
		DefaultLocalClientChannelFactory channelFactory = new DefaultLocalClientChannelFactory();
		ChannelPipeline pipeline = Channels.pipeline();
		// Each inbound message is cast to ChannelBuffer and queued in the adaptor, where the next
		// readWrite collects it through buildSend.
		pipeline.addLast("handler", new SimpleChannelHandler() {
			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
				channelAdaptor.queueSend((ChannelBuffer) e.getMessage());
			}

			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
				log.log(Level.WARNING, "Unexpected exception while HTTP tunneling", e.getCause());
				close();
			}
		});

		Channel channel = channelFactory.newChannel(pipeline);
		// The adaptor is set before connecting, so a message that arrives right after the
		// connection opens already has a queue to land in.
		this.channelAdaptor = new ChannelAdaptor(channel);
		// Blocks until the connection attempt finishes and ignores thread interrupts while
		// waiting.
		ChannelFuture future = channel.connect(remoteAddress).awaitUninterruptibly();
		if (!future.isSuccess()) {
			Throwable cause = future.getCause();
			// the failure cause is passed on wrapped in an IOException
			log.log(Level.WARNING, "Endpoint unavailable: " + cause.getMessage(), cause);
			throw new IOException(cause);
		}
		log.fine("connect successful " + this.key);
	}

	/**
	 * Feeds the request bytes to the local channel through the adaptor, then returns whatever the
	 * adaptor has built from queued replies.
	 */
	public byte[] readWrite(byte[] in) throws IOException {
		log.finest("will readwrite" + this.key);
		this.channelAdaptor.receive(in);
		log.finest("receive successful " + this.key);
		byte[] out = this.channelAdaptor.buildSend();
		log.finer("readwrite successful " + this.key);
		return out;
	}

	public void close() {
		log.finest("will close" + this.key);
		this.channelAdaptor.close();
		log.fine("close successful " + this.key);
	}
}
