/*
 * Checks that a named unique executor with one thread queues a Runnable submitted twice while it
 * waits only once. A blocker first holds the single worker so both submissions of the same task
 * instance sit in the queue together.
 */
package com.dorviza.webcenter.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * A unique executor runs a task that is queued twice while waiting only once, and again once it
 * has been taken.
 */
class UniqueExecutorServiceTest {

	@Test
	void aTaskQueuedTwiceRunsOnce() throws Exception {
		ExecutorService exec = AsyncHelper.getHelper().getNamedUniqueExecutorService("unique-test", 1, true);
		CountDownLatch busy = new CountDownLatch(1);
		CountDownLatch started = new CountDownLatch(1);
		AtomicInteger runs = new AtomicInteger();
		Runnable task = runs::incrementAndGet;
		// This blocker keeps the worker busy until busy is released.
		exec.execute(() -> {
			started.countDown();
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// Waiting for started ensures the worker is held before task is queued; otherwise it could
		// take the first task before the second arrives and run it twice.
		assertTrue(started.await(10, TimeUnit.SECONDS));
		exec.execute(task);
		exec.execute(task);
		busy.countDown();
		exec.shutdown();
		assertTrue(exec.awaitTermination(10, TimeUnit.SECONDS));
		// One run shows the second execute of the same instance was not queued.
		assertEquals(1, runs.get());
	}
}
