/*
 * One test seals a payload with a direction and a counter and checks that open returns it only for
 * the same direction and counter on an unaltered chunk of sufficient length.
 */
package com.dorviza.webcenter.hornetq.tunnel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The tunnel's chunks open only as sealed: unchanged, in their direction and in order. */
class ChannelAdaptorTest {

	@Test
	void aChunkOpensOnlyUnchangedInItsDirectionAndOrder() throws IOException {
		byte[] data = "approval".getBytes(StandardCharsets.UTF_8);
		byte[] chunk = ChannelAdaptor.seal(ChannelAdaptor.UP, 7, data);
		assertArrayEquals(data, ChannelAdaptor.open(chunk, ChannelAdaptor.UP, 7));

		assertThrows(IOException.class, () -> ChannelAdaptor.open(chunk, ChannelAdaptor.UP, 8));
		assertThrows(IOException.class, () -> ChannelAdaptor.open(chunk, ChannelAdaptor.DOWN, 7));
		// Flipping the lowest bit changes the chunk in place, so the next open sees bytes altered
		// at the WCRTunnelConstants.COUNTER_DATA index.
		chunk[WCRTunnelConstants.COUNTER_DATA] ^= 1;
		assertThrows(IOException.class, () -> ChannelAdaptor.open(chunk, ChannelAdaptor.UP, 7));
		assertThrows(IOException.class, () -> ChannelAdaptor.open(new byte[3], ChannelAdaptor.UP, 0));
	}
}
