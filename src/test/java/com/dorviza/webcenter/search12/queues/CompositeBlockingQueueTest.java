package com.dorviza.webcenter.search12.queues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorviza.webcenter.search12.loadactions.LoadAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;

/**
 * An id taken from the shared queue through the composite is not handed out again until its lock
 * is released; then it comes back.
 */
class CompositeBlockingQueueTest {

	@Test
	void anIdTakenThroughTheCompositeStaysLockedUntilReleased() throws Exception {
		MutexExecutionQueue shared = MutexExecutionQueueBuilder.buildMutexExecutionQueueForLoadActions("test", 10);
		CompositeBlockingQueue composite = new CompositeBlockingQueue(new ConcurrentLinkedQueue<>(), shared);
		shared.put(new LoadAction(new ArrayList<>(List.of("a")), "q"));
		assertEquals(List.of("a"), List.copyOf(composite.poll().getItemIds()));

		shared.put(new LoadAction(new ArrayList<>(List.of("a")), "q"));
		assertNull(composite.poll());

		composite.releaseLock(List.of("a"));
		assertEquals(List.of("a"), List.copyOf(composite.poll().getItemIds()));
	}
}
