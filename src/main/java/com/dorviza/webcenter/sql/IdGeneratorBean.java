/*
 * Hands out increasing integer ids per site and per counter column of the Sites table, serving
 * callers from in-memory queues and keeping the database off the caller's path. A background
 * FeederWorker rescans every queue a caller has touched and tops up any with fewer than
 * REFILL_TRESHOLD entries. It reserves a block of ids by raising the site's counter inside a
 * serializable transaction. A caller that finds its queue empty wakes the feeder and blocks up to
 * ID_WAIT_TIMEOUT_SECONDS. On bean destruction the feeder stops, drains every queue and tries to
 * give the unused ids back by lowering the counter.
 */
package com.dorviza.webcenter.sql;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.hacks.IdGeneratorAPI;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.JavaRuntimeTools;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class IdGeneratorBean implements IdGeneratorAPI {

	/**
	 * Capacity of each site/column queue, and so the largest block reserved in one refill.
	 */
	public static final int ID_BUFFER = 200;
	/**
	 * A queue is refilled only once it holds fewer than this many ids, so at most one database
	 * round trip serves every 100 or so ids.
	 */
	public static final int REFILL_TRESHOLD = 100;
	public static final long ID_THREAD_SHUTDOWN_SECONDS = 60;
	public static final long ID_WAIT_TIMEOUT_SECONDS = 60;
	public static final int NUM_ID_GEN_RETRIES = 100;

	private static final Logger log = LogMgr.getLogger(IdGeneratorBean.class);

	@Deprecated
	public static IdGeneratorAPI doNotUseThisMethod() {

		return LocalBeanFinder.find(IdGeneratorBean.class, 10, 10000, false);
	}

	class FeederWorker implements Runnable, AsyncHelper.ProvidesDeamonInfo {
		/**
		 * Set when a rescan of the queues is due; cleared at the start of each scan.
		 */
		private volatile boolean changed = false;
		private volatile boolean running = true;
		/**
		 * Used only as a wakeup signal; if it is full, offer drops the token, which is harmless
		 * because the changed flag is already set.
		 */
		private final ArrayBlockingQueue<Object> notifier = new ArrayBlockingQueue<Object>(JavaRuntimeTools.CORES * 2);
		/**
		 * Counted down once when run() exits, so join() and unInit can wait for the final id
		 * return to finish.
		 */
		private final CountDownLatch latch = new CountDownLatch(1);
		Connection connection;

		/**
		 * Replaces any open connection with a fresh one set to serializable isolation and manual
		 * commit; on failure connection is left null and false is returned.
		 */
		boolean initConnection() {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					log.log(Level.SEVERE, "error closing old connection", e);
				}
				connection = null;
			}

			try {
				connection = JBossDBConnectionWorkaround.getConnection();
				connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
				connection.setAutoCommit(false);
				return true;
			} catch (Exception ex) {
				log.log(Level.SEVERE, "will throw runtime exception", ex);
				connection = null;
				return false;
			}

		}

		@Override
		public void run() {
			try {
				changed = true;
				while (running) {
					if (changed) {
						changed = false;
						try {
							// With changed already cleared, a failed connect falls to the wait
							// branch, so the next attempt comes after about one second.
							if (connection == null && !initConnection())
								continue;
							// Key sets are copied because callers may add new columns or sites
							// while the scan runs.
							for (String column : new ArrayList<String>(siteIDQueueCache.asMap().keySet())) {
								LoadingCache<Integer, BlockingQueue<Integer>> subCache = siteIDQueueCache
										.getUnchecked(column);
								for (Integer siteId : new ArrayList<Integer>(subCache.asMap().keySet())) {
									BlockingQueue<Integer> queue = subCache.getUnchecked(siteId);
									if (queue.size() < REFILL_TRESHOLD) {
										// Forces another pass straight after a refill so that
										// queues emptied meanwhile are seen; a pass that refills
										// nothing lets the loop wait.
										changed = true;
										// Asks for exactly the free space, so a queue holding 40
										// ids gets 160 more and ends full at ID_BUFFER.
										for (int i : getNextNIds(connection, siteId, column, queue.remainingCapacity()))
											queue.add(i);
									}
								}
							}

						} catch (Throwable e) {
							log.log(Level.SEVERE, "error generating id's", e);
							try {
								// Any failure, including a broken connection, gets a fresh
								// connection before the next pass.
								initConnection();
							} catch (Exception e1) {
								log.log(Level.SEVERE, "error when reiniting connections", e);
							}
						}
					} else {
						try {
							// Returns on a notifier token or after one second; either way a rescan
							// follows, so queues are also checked once a second without any
							// wakeup.
							notifier.poll(1, TimeUnit.SECONDS);
							changed = true;
						} catch (Throwable e) {
							log.log(Level.WARNING, "throwable when sleeping", e);
						}

					}
				}

				try {
					// Opens a new connection for the return step; the loop's connection may be in
					// a failed state.
					if (initConnection()) {
						for (String column : new ArrayList<String>(siteIDQueueCache.asMap().keySet())) {
							LoadingCache<Integer, BlockingQueue<Integer>> subCache = siteIDQueueCache
									.getUnchecked(column);
							for (Integer siteId : new ArrayList<Integer>(subCache.asMap().keySet())) {
								BlockingQueue<Integer> queue = subCache.getUnchecked(siteId);
								ArrayList<Integer> drainer = new ArrayList<Integer>();
								// Queues hold ids in ascending order, since each refill appends
								// its block lowest first, which returnIds relies on.
								queue.drainTo(drainer);
								returnIds(connection, siteId, column,
										drainer.toArray(new Integer[drainer.size()]));
							}
						}
					}
				} catch (Throwable e) {
					log.log(Level.SEVERE, "error returning id's", e);
				}
			} finally {
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
						log.log(Level.SEVERE, "error closing connection", e);
					}
					connection = null;
				}
				// Counted down in finally so a waiting unInit is released even if returning ids
				// failed.
				latch.countDown();
			}
		}

		void join() throws InterruptedException {
			latch.await();
		}

		boolean join(long time, TimeUnit unit) throws InterruptedException {
			return latch.await(time, unit);
		}

		@Override
		public boolean isDeamon() {
			return true;
		}

		/**
		 * Called by a caller who found its queue empty; sets the flag and wakes the feeder out of
		 * its one-second poll.
		 */
		void changed() {
			changed = true;
			notifier.offer(new Object());
		}

		/**
		 * The token makes the feeder leave its poll at once instead of after up to a second.
		 */
		void signalShutdown() {
			running = false;
			notifier.offer(new Object());
		}
	}

	private final FeederWorker feeder = new FeederWorker();
	private final Random random = new Random();

	/**
	 * Two-level map of column name to site id to queue; entries are created on first lookup, so
	 * the feeder only ever fills queues some caller has asked for.
	 */
	private final LoadingCache<String, LoadingCache<Integer, BlockingQueue<Integer>>> siteIDQueueCache = CacheBuilder
			.newBuilder()
			.concurrencyLevel(Math.max(2, Math.min(8, JavaRuntimeTools.CORES / 2)))
			.build(new CacheLoader<String, LoadingCache<Integer, BlockingQueue<Integer>>>() {

				@Override
				public com.google.common.cache.LoadingCache<Integer, BlockingQueue<Integer>> load(String key)
						throws Exception {
					return CacheBuilder
							.newBuilder()
							.concurrencyLevel(1)
							.build(new CacheLoader<Integer, BlockingQueue<Integer>>() {
								@Override
								public BlockingQueue<Integer> load(Integer key) throws Exception {
									// A fair queue hands ids to blocked callers in the order they
									// started waiting.
									return new ArrayBlockingQueue<Integer>(ID_BUFFER, true);
								}
							});
				}
			});

	@PostConstruct
	private void init() {

		AsyncHelper.getHelper().startRunnable(feeder);
	}

	@PreDestroy
	private void unInit() {

		feeder.signalShutdown();
		try {
			// Waits for the feeder to finish returning ids; after the timeout the bean is torn
			// down anyway.
			if (!feeder.join(ID_THREAD_SHUTDOWN_SECONDS, TimeUnit.SECONDS)) {
				log.log(Level.SEVERE, "Failed to shutdown ID thread within "
						+ ID_THREAD_SHUTDOWN_SECONDS
						+ " seconds");
			}
		} catch (InterruptedException e) {
			log.log(Level.SEVERE, "Iterupted while waiting for idgen thread", e);
		}
	}

	@Override
	public int getNextAvailibleIndex(int siteId, String fieldName) {

		try {
			BlockingQueue<Integer> idQueue = siteIDQueueCache.getUnchecked(fieldName).getUnchecked(siteId);

			// Fast path: no wait and no database work while the queue has ids.
			Integer out = idQueue.poll();
			if (out != null)
				return out;
			feeder.changed();
			// The first request for a new site or column always lands here, since its queue starts
			// empty.
			out = idQueue.poll(ID_WAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (out == null) {
				String msg = "Failed to generate a new id within " + ID_WAIT_TIMEOUT_SECONDS + " seconds";
				log.log(Level.SEVERE, msg + ", will throw runtime exception");
				throw new RuntimeException(msg);
			}
			return out;
		} catch (InterruptedException e) {
			throw new RuntimeException("Unexpected InterruptedException", e);
		}
	}

	/**
	 * Returns count ids in ascending order; each failed attempt is rolled back and retried, and
	 * the failure of the last attempt is rethrown.
	 */
	private int[] getNextNIds(Connection conn, int siteId, String fieldName, int count) throws SQLException {

		if (count <= 0)
			throw new IllegalArgumentException("N needs to be postive, got " + count);
		int retval = -1;
		// Runs up to NUM_ID_GEN_RETRIES + 1 attempts; only the final one has doThrow set.
		for (int attempt = 0; attempt <= NUM_ID_GEN_RETRIES; attempt++) {
			StringBuilder buf = new StringBuilder();
			Statement stmt = null;
			ResultSet rs = null;
			boolean doThrow = (attempt >= NUM_ID_GEN_RETRIES);
			try {
				try {
					/*
					 * Reserve {count} ids by raising the site's counter column, then read back the new
					 * top value; the reserved ids are the {count} values ending at that top value.
					 */
					buf.append("UPDATE Sites SET ").append(fieldName).append(" = ").append(fieldName).append(" + ")
							.append(count).append(" WHERE ID = ").append(siteId);
					stmt = conn.createStatement();
					if (com.dorviza.webcenter.src.util.sql.Connection.useTimeout("")) {
						stmt.setQueryTimeout(com.dorviza.webcenter.src.util.sql.Connection.QUERY_TIMEOUT);
					}
					log.log(Level.INFO, buf.toString());
					stmt.executeUpdate(buf.toString());
					if (stmt != null) {
						stmt.close();
					}
					buf.setLength(0);
					buf.append("SELECT ").append(fieldName).append(" FROM Sites WHERE ID = ").append(siteId);
					stmt = conn.createStatement();
					log.log(Level.INFO, buf.toString());
					rs = stmt.executeQuery(buf.toString());
					// If no Sites row matches, retval stays -1, the commit still happens, and the
					// check after the loop throws.
					if (rs.next())
						retval = rs.getInt(fieldName);
					conn.commit();
					break;
				} catch (SQLException ex) {
					conn.rollback();
					log.log(Level.SEVERE, buf.toString(), ex);
					if (doThrow)
						throw ex;
					// No wait before the first retry; attempt n then waits n plus a random 0 to
					// 9n-1 ms, e.g. attempt 3 waits between 3 and 29 ms.
					long backout = attempt > 0 ? attempt + random.nextInt(attempt * 9) : 0;
					log.log(Level.WARNING, "Will retry after wait of " + backout + "ms; " + buf.toString());
					if (backout > 0)
						try {
							Thread.sleep(backout);
						} catch (InterruptedException e) {
							log.log(Level.WARNING, buf.toString(), e);
						}
				}
			} finally {
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException e) {
					log.log(Level.SEVERE, buf.toString(), e);
				}
				try {
					if (rs != null)
						rs.close();
				} catch (SQLException e) {
					log.log(Level.SEVERE, buf.toString(), e);
				}
			}
		}
		if (retval < 0)
			throw new RuntimeException("failed to create ids");
		int[] out = new int[count];
		// Fills the array from the top down: count 100 and counter 600 give out[99]=600 down to
		// out[0]=501, the block just reserved.
		for (int j = 1; j <= out.length; j++) {
			out[count - j] = retval - j + 1;
		}
		return out;
	}

	private void returnIds(Connection conn, int siteId, String fieldName, Integer[] ids) throws SQLException {

		if (ids == null)
			throw new IllegalArgumentException("ids cannot be null ");
		if (ids.length == 0)
			return;
		// Finds the trailing run of consecutive ids; for [301..350, 401..600] bottom is 401 and
		// top 600, so only 401 to 600 can be returned.
		int top = ids[ids.length - 1];
		int i = ids.length - 1;
		while (i > 0 && (ids[i] - 1) == ids[i - 1])
			i--;
		int bottom = ids[i];
		StringBuilder buf = new StringBuilder();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				buf.setLength(0);
				buf.append("SELECT ").append(fieldName).append(" FROM Sites WHERE ID = ").append(siteId);
				stmt = conn.createStatement();
				log.log(Level.INFO, buf.toString());
				rs = stmt.executeQuery(buf.toString());
				boolean canReturn = false;
				if (rs.next())
					canReturn = rs.getInt(fieldName) == top;
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (canReturn) {
					/*
					 * The counter still ends at our last id, so lower it to just below the
					 * contiguous run of unused ids.
					 */
					buf.setLength(0);
					buf.append("UPDATE Sites SET ").append(fieldName).append(" = ").append(bottom - 1)
							.append(" WHERE ID = ").append(siteId);
					stmt = conn.createStatement();
					if (com.dorviza.webcenter.src.util.sql.Connection.useTimeout("")) {
						stmt.setQueryTimeout(com.dorviza.webcenter.src.util.sql.Connection.QUERY_TIMEOUT);
					}
					log.log(Level.INFO, buf.toString());
					stmt.executeUpdate(buf.toString());
				}
				conn.commit();
			} catch (SQLException ex) {
				conn.rollback();
				log.log(Level.SEVERE, buf.toString(), ex);
			}
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, buf.toString(), e);
			}
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, buf.toString(), e);
			}
		}
	}

}
