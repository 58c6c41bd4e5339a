package com.dorviza.webcenter.hornetq.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;

/**
 * The server's end of one tunnelled connection: the bytes each tunnel request brings up are
 * written to the channel to the message broker, and what the broker sent meanwhile goes down in
 * the answer. Both ways the bytes travel in chunks: a counter, the data, and an HMAC of the two,
 * so a chunk that was changed, replayed or sent the other way is refused.
 */
public class ChannelAdaptor {

	/** The direction of a chunk, the first half of its counter. */
	static final long UP = 0L, DOWN = 1L;

	/** How long an answer waits for the broker when it has nothing to send down yet. */
	private static final long WAIT_FOR_DATA_MS = 100L;

	private final Channel channel;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private long upCounter;
	private long downCounter;

	public ChannelAdaptor(Channel channel) {
		this.channel = channel;
	}

	/** Keeps what the broker sent until the next answer takes it down. */
	public synchronized void queueSend(ChannelBuffer buffer) {
		byte[] data = new byte[buffer.readableBytes()];
		buffer.readBytes(data);
		pending.write(data, 0, data.length);
		notifyAll();
	}

	/** Opens a chunk that came up and writes its data to the broker. */
	public synchronized void receive(byte[] chunk) throws IOException {
		byte[] data = open(chunk, UP, upCounter++);
		if (data.length > 0) {
			channel.write(ChannelBuffers.wrappedBuffer(data));
		}
	}

	/** The chunk that goes down: at most a batch of what the broker sent, waiting briefly for some. */
	public synchronized byte[] buildSend() throws IOException {
		if (pending.size() == 0) {
			try {
				wait(WAIT_FOR_DATA_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		byte[] all = pending.toByteArray();
		int length = Math.min(all.length, WCRTunnelConstants.BATCH_MAX);
		pending.reset();
		pending.write(all, length, all.length - length);
		return seal(DOWN, downCounter++, Arrays.copyOf(all, length));
	}

	public void close() {
		channel.close();
	}

	/** [direction, counter: 16 bytes][data][HMAC of both: 32 bytes] */
	static byte[] seal(long direction, long counter, byte[] data) throws IOException {
		ByteBuffer chunk = ByteBuffer.allocate(WCRTunnelConstants.METADATA_BYTES + data.length);
		chunk.putLong(direction).putLong(counter).put(data);
		chunk.put(mac(chunk.array(), WCRTunnelConstants.COUNTER_DATA + data.length));
		return chunk.array();
	}

	/** The data of a chunk sealed for this direction and counter; refuses any other. */
	static byte[] open(byte[] chunk, long direction, long counter) throws IOException {
		if (chunk == null || chunk.length < WCRTunnelConstants.METADATA_BYTES
				|| chunk.length > WCRTunnelConstants.METADATA_BYTES + WCRTunnelConstants.MAX_DATA_LENGTH) {
			throw new IOException("not a tunnel chunk");
		}
		int signed = chunk.length - WCRTunnelConstants.SHA_DATA;
		ByteBuffer in = ByteBuffer.wrap(chunk);
		if (!MessageDigest.isEqual(mac(chunk, signed), Arrays.copyOfRange(chunk, signed, chunk.length))
				|| in.getLong() != direction || in.getLong() != counter) {
			throw new IOException("tunnel chunk refused: changed, replayed or out of order");
		}
		return Arrays.copyOfRange(chunk, WCRTunnelConstants.COUNTER_DATA, signed);
	}

	private static byte[] mac(byte[] bytes, int length) throws IOException {
		try {
			Mac mac = Mac.getInstance(TunnelKeys.HMAC);
			mac.init(TunnelKeys.hmacKey);
			mac.update(bytes, 0, length);
			return mac.doFinal();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
