package com.dorviza.webcenter.async;

import com.dorviza.webcenter.log.LogMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * The idea how to we do async call. Instead of letting the current thread do
 * any kind of operation we send it to some queue and the class will do the
 * action async.
 * 
 * It has two queues, one for normal tasks and one for priority tasks.
 * 
 * It has the concept of groups. That is that all tasks that uses the same key
 * will use the same executor.
 * 
 * It will auto close itself down when there is no activity for X time and
 * disableAutoClose is not called.
 * 
 * 
 * @param <T>
 *            the kind of task that this executor is to handle
 */
public abstract class AsyncExecutor<T> implements Runnable, AsyncHelper.ProvidesShutdown, Bee {
	/**
	 * The maintenance timer fires every 240000 ms (4 minutes). An executor idle for more than
	 * SURVIVAL_INTERVAL is closed at the next check, so closing happens after 6 to 10 minutes
	 * without activity.
	 */
	public final static long CHECK_INTERVAL = 240000L;
	public final static long SURVIVAL_INTERVAL = 360000L;
	private final static Logger log = LogMgr.getLogger(AsyncExecutor.class);

	/**
	 * Each state lists the states it may move to, including itself. ENDED and ERROR only allow
	 * themselves, so they are final.
	 */
	private enum State {
		CREATED {
			List<State> list;
			@Override
			public List<State> permittedTansitions() {
				if (list == null)
					list = Collections.unmodifiableList(Arrays.asList(CREATED, RUNNING, ENDED, ERROR));
				return list;
			}
		},
		RUNNING {
			List<State> list;
			@Override
			public List<State> permittedTansitions() {
				if (list == null)
					list = Collections.unmodifiableList(Arrays.asList(RUNNING, ENDING, ERROR));
				return list;
			}
		},
		ENDING {
			List<State> list;

			@Override
			public List<State> permittedTansitions() {
				if (list == null)
					list = Collections.unmodifiableList(Arrays.asList(ENDING, ENDED, ERROR));
				return list;
			}
		},
		ENDED {
			List<State> list;

			@Override
			public List<State> permittedTansitions() {
				if (list == null)
					list = Collections.unmodifiableList(Arrays.asList(ENDED));
				return list;
			}
		},
		ERROR {
			List<State> list;

			@Override
			public List<State> permittedTansitions() {
				if (list == null)
					list = Collections.unmodifiableList(Arrays.asList(ERROR));
				return list;
			}
		};
		public abstract List<State> permittedTansitions();
	}

	/**
	 * Each array is a {from, to} pair handed to modifyState().
	 */
	private static final State[] START_RUNNING = new State[] { State.CREATED, State.RUNNING };
	private static final State[] ACTIVESTOP = new State[] { State.RUNNING, State.ENDING };
	private static final State[] NEVERSTART = new State[] { State.CREATED, State.ENDED };
	private static final State[] COMPLETE_ENDING = new State[] { State.ENDING, State.ENDED };
	/**
	 * Tried in order, so whichever of RUNNING, CREATED or ENDING is current moves to ERROR.
	 */
	private static final State[][] TO_ERROR = new State[][] { new State[] { State.RUNNING, State.ERROR },
			new State[] { State.CREATED, State.ERROR }, new State[] { State.ENDING, State.ERROR } };

	/**
	 * Per executor class, a map from group key to the executor serving that key.
	 */
	private final static Map<Class<? extends AsyncExecutor<?>>, Map<Object, ? extends AsyncExecutor<?>>> mapMap = new ConcurrentHashMap<Class<? extends AsyncExecutor<?>>, Map<Object, ? extends AsyncExecutor<?>>>();

	/**
	 * Weak keys, so registration for maintenance alone does not keep an executor reachable. Values
	 * are unused.
	 */
	private final static WeakHashMap<AsyncExecutor<?>, Object> maintenanceMap = new WeakHashMap<AsyncExecutor<?>, Object>();
	private final static Object maintenanceMapGuard = new Object();

	protected static interface Generator<T extends AsyncExecutor<?>> {
		T generate();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static <T extends AsyncExecutor<?>> T getOneStarted(Class<T> type, Object key, boolean forceNew, Generator<T> gen) {
		log.entering(null, "getOneStarted");//$NON-NLS-1$

		// computeIfAbsent is atomic, so only one map per executor type is ever created.
		Map<Object, T> executorMap = (Map<Object, T>) (Map) mapMap.computeIfAbsent(type, t -> new ConcurrentHashMap<Object, T>());
		T out = executorMap.get(key);
		try {
			// Refreshing activity first makes auto close less likely between this lookup and the
			// acceptNew() check.
			if (out != null)
				out.activity();
			if (forceNew || out == null || !out.acceptNew()) {
				synchronized (executorMap) {
					out = executorMap.get(key);
					// Checked again under the lock because another thread may have replaced or
					// closed the executor meanwhile.
					if (out != null && (!out.acceptNew() || forceNew)) {
						log.logp(Level.INFO, null, "getOneStarted", "previous executor finishing, will wait: " + out.toString());//$NON-NLS-1$ //$NON-NLS-2$
						// Waits for the old executor's safeEnd() so the old and the new executor
						// for one key do not run side by side.
						out.syncedClose();
						out = null;
					}
					if (out == null) {
						log.logp(Level.INFO, null, "getOneStarted", "no active indexwriter found, will start a new one for: " + gen);//$NON-NLS-1$ //$NON-NLS-2$
						out = gen.generate();
						Future<Runnable> future = AsyncHelper.getHelper().startRunnable(out);
						try {
							future.get();
							// The executor is stored only after the future completes. On
							// ExecutionException nothing is stored and null is returned.
							executorMap.put(key, out);
						} catch (ExecutionException e) {
							log.logp(Level.SEVERE, null, "getOneStarted", "ExecutionException", e);//$NON-NLS-1$ //$NON-NLS-2$
							out = null;
						}
					}
				}
			}
		} catch (InterruptedException e) {
			log.logp(Level.SEVERE, null, "getOneStarted", "InterruptedException", e);//$NON-NLS-1$ //$NON-NLS-2$
			Thread.currentThread().interrupt();
			out = null;
		}
		if (out != null)
			out.activity();
		log.logp(Level.FINEST, null, "getOneStarted", "presenting a new executor for: " + gen);//$NON-NLS-1$ //$NON-NLS-2$
		return out;

	}

	private static boolean maintenanceRunning = false;

	/**
	 * Only called while holding maintenanceMapGuard, which keeps the flag check from creating two
	 * timers.
	 */
	private static void ensureMaintenance() {
		if (!maintenanceRunning) {
			AsyncHelper.getHelper().createIntervalTimer(CHECK_INTERVAL, CHECK_INTERVAL, new AsyncHelper.SerialRunnable() {
				private static final long serialVersionUID = -4021626783950667366L;

				@Override
				public void run() {
					List<AsyncExecutor<?>> executors;
					synchronized (maintenanceMapGuard) {
						// A copy is taken so the lock is not held during maintenance. A close
						// started there leads run() to remove the executor under this same guard.
						executors = new ArrayList<AsyncExecutor<?>>(maintenanceMap.keySet());
					}
					for (AsyncExecutor<?> exec : executors) {
						// Failures are logged per executor so one failure does not skip the
						// others.
						try {
							exec.maintenance();
						} catch (Exception e) {
							log.log(Level.SEVERE, "Something happed during maintenance", e);//$NON-NLS-1$
						}
					}
				}
			});
			maintenanceRunning = true;
		}
	}

	private final Object stateModGuard = new Object();
	private volatile State state = State.CREATED;

	/**
	 * Released exactly once, at the end of internalSafeEnd(). syncedClose() waits on it.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);

	private final BlockingQueue<T> standardQueue;
	private final Queue<T> priorityQueue;

	/**
	 * Written by the worker and by callers, and read by the maintenance timer thread.
	 */
	private volatile long lastActivity = System.currentTimeMillis();
	// this need a GC over time to prevent a memory leak
	private final WeakHashMap<Thread, Object> autoClosePreventers = new WeakHashMap<Thread, Object>();

	/**
	 * Will allow both the standard and the priority queue to be as large as
	 * they can.
	 * 
	 */
	protected AsyncExecutor() {
		// With Integer.MAX_VALUE a LinkedBlockingQueue is effectively unbounded.
		this(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	/**
	 * 
	 * @param queueSize the maximum size of the queues
	 */
	protected AsyncExecutor(int queueSize) {
		this(queueSize, queueSize);
	}
	
	/**
	 * 
	 * @param standardQueueSize maximum size of the normal action queue
	 * @param priorityQueueSize maximum size of the priority action queue
	 */
	protected AsyncExecutor(int standardQueueSize, int priorityQueueSize) {
		// These overridable factories run before subclass fields are initialized.
		standardQueue = createStandardQueue(standardQueueSize);
		priorityQueue = createPriorityQueue(priorityQueueSize);
	}

	/**
	 * Tries each {from, to} pair in order and applies only the first whose from equals the current
	 * state and whose to is permitted. It returns the applied pair, or {state, state} when none
	 * applied. Callers compare the result with Arrays.equals to learn which transition happened.
	 */
	private State[] modifyState(State[]... transitions) {
		synchronized (stateModGuard) {
			for (State[] transition : transitions) {
				State initial = transition[0];
				State finall = transition[1];
				if (initial == state && initial.permittedTansitions().contains(finall)) {
					state = finall;
					return transition;
				}
			}
			return new State[] { state, state };
		}
	}

	/**
	 * 
	 * @return will return true if it is created or runnning
	 */
	public boolean acceptNew() {
		activity();
		// Even this query refreshes activity and so delays auto close.
		return state == State.CREATED || state == State.RUNNING;
	}
	/**
	 * Put a job on the queue that will be handled as a priority. Ie it will be
	 * put on a queue that will be checked before standard.
	 * 
	 * @param toQueue the action to do
	 * @return if the action was accepted
	 * @throws InterruptedException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected boolean queueWithPriority(T toQueue) throws InterruptedException {
		if (acceptNew()) {
			log.log(Level.FINEST, "queue with priority " + toQueue.toString() + " on " + this.toString());//$NON-NLS-1$
			// An overridden createPriorityQueue() may return a non-blocking queue. Then a full
			// queue makes offer() return false.
			if (priorityQueue instanceof BlockingQueue) {
				((BlockingQueue) priorityQueue).put(toQueue);
				return true;
			} else {
				return priorityQueue.offer(toQueue);
			}
		} else {
			return false;
		}
	}

	/**
	 * Put a job on the queue that will be handled normaly. Ie it will
	 * use the queue and behavior from doAction
	 * 
	 * @param toQueue the action to do
	 * @return true if accepted
	 * @throws InterruptedException
	 */
	protected boolean queue(T toQueue) throws InterruptedException {
		if (acceptNew()) {
			log.log(Level.FINEST, "queue " + toQueue.toString() + " on " + this.toString());//$NON-NLS-1$
			standardQueue.put(toQueue);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Puts a collection o tasks on the priority queue
	 * 
	 * @param toQueue a collection of task that will be treated with priority
	 * @return did all elements get queued
	 */
	protected boolean queueWithPriority(Collection<T> toQueue) {
		if (acceptNew()) {
			if (log.isLoggable(Level.FINEST)) {
				log.log(Level.FINEST, "queue with priority " + toQueue.toString() + " on " + this.toString());//$NON-NLS-1$
			}
			// On a bounded queue that fills up, addAll throws IllegalStateException, and the
			// elements added before that stay queued.
			return priorityQueue.addAll(toQueue);
		} else {
			return false;
		}
	}

	/**
	 * Puts a collection o tasks on the standard queue
	 * 
	 * @param toQueue a collection of task
	 * @return did all elements get queued
	 */
	protected boolean queue(Collection<T> toQueue) {
		if (acceptNew()) {
			if (log.isLoggable(Level.FINEST)) {
				log.log(Level.FINEST, "queue " + toQueue.toString() + " on " + this.toString());//$NON-NLS-1$
			}
			// On a bounded queue that fills up, addAll throws IllegalStateException, and the
			// elements added before that stay queued.
			return standardQueue.addAll(toQueue);
		} else {
			return false;
		}
	}
	/**
	 * will do a .clear on the standard queue
	 */
	protected void clearStandardQueue() {
		standardQueue.clear();
	}
	/**
	 * will do .clear on the priority queue
	 */
	protected void clearPiorityQueue() {
		priorityQueue.clear();
	}
	/**
	 * Gives the last activity timestamp a fresh value, delaying auto close.
	 */
	protected void activity() {
		lastActivity = System.currentTimeMillis();
	}
	/**
	 * true when we are in running or ending state. If ending state then it is not true if both queues have a size of 0
	 */
	private boolean iterating() {
		// ENDING keeps the loop alive until both queues are empty, so tasks accepted before the
		// close still run. CREATED, ENDED and ERROR stop it.
		return state == State.RUNNING || state == State.ENDING && !(standardQueue.isEmpty() && priorityQueue.isEmpty());
	}
	/**
	 * The core method of this class. It is a runnable to enable this class to
	 * do work in a background thread.
	 * 
	 * It will do:
	 * <ul>
	 * <li>check state, enter running mode</li>
	 * <li>register for the periodic maintenance that handles auto close</li>
	 * <li> While we have any work to do ({@link #iterating()}):
	 * <ul>
	 * <li>call {@link #signalEmpty()} when the queues are empty</li>
	 * <li>take one task from the queues in priority order</li>
	 * <li>call {@link #doPriorityAction(Object)} if priority, else
	 * {@link #doAction(Object)}<li>
	 * <li>do cleanup ({@link #internalCloseInit()}) if
	 * {@link InterruptedException} is thrown, log if any other exception</li>
	 * <li>if any other exception is thrown call {@link #recover(Exception)},
	 * rethrow the same exception if false is returned<li>
	 * </ul>
	 * </li>
	 * <li>when done call {@link #internalSafeEnd()} and release the
	 * {@link #latch}</li>
	 * 
	 */
	@Override
	public void run() {
		// The loop only runs if this call moved CREATED to RUNNING. A second run(), or a run()
		// after a close, does nothing.
		State[] result = modifyState(START_RUNNING);
		if (Arrays.equals(result, START_RUNNING)) {
			try {
				activity();
				synchronized (maintenanceMapGuard) {
					ensureMaintenance();
					maintenanceMap.put(this, null);
				}
				beforeIteration();
				while (iterating()) {
					try {
						activity();
						if (standardQueue.isEmpty() && priorityQueue.isEmpty()) {
							log.log(Level.FINEST, "signal empty on " + this.toString());//$NON-NLS-1$
							signalEmpty();
						}
						activity();
						// Priority tasks are always drained first. take() below blocks on the
						// standard queue only, so a priority task queued during that wait is
						// picked up after the next standard task, such as the deblocking action,
						// arrives.
						if (!priorityQueue.isEmpty()) {
							T action = priorityQueue.poll();
							if (action != null) {
								try {
									// Keeps maintenance from auto closing the executor in the
									// middle of a task. The finally always releases it.
									disableAutoClose();
									doPriorityAction(action);
								} finally {
									reEnableAutoClose();
								}
							}
						} else {
							T action;
							try {
								// Read by busy(): being blocked in take() on an empty standard
								// queue counts as idle.
								taking  = true;
								action = standardQueue.take();
							} finally {
								taking = false;								
							}
							try {
								disableAutoClose();
								doAction(action);
							} finally {
								reEnableAutoClose();
							}
						}
						activity();
					} catch (InterruptedException e) {
						// The state moves to ENDING and a deblocking action is queued. The loop
						// continues only while queued tasks remain.
						internalCloseInit();
						log.logp(Level.WARNING, null, "run", "interrupted, will stop thread", e);//$NON-NLS-1$ //$NON-NLS-2$
					} catch (Exception e) {
						activity();
						// A false return rethrows. The outer catch then sets ERROR and the worker
						// thread ends.
						if (!recover(e)) {
							log.log(Level.SEVERE, "attempt to fix index " + this.toString() + " failed, will rethrow exception", e);//$NON-NLS-1$
							throw e;
						}
					}
				}
			} catch (Exception e) {
				modifyState(TO_ERROR);
				log.log(Level.SEVERE, "exception thrown", e);//$NON-NLS-1$
			} finally {
				// Once the loop has started, this always runs, so the latch is released even when
				// the loop ends by an exception.
				internalSafeEnd();
				synchronized (maintenanceMapGuard) {
					maintenanceMap.remove(this);
				}
			}
		}
	}
	/**
	 * this method will be called when the queues have become empty. It can be 
	 * used for:
	 * <ul>
	 * <li>clean-up</li>
	 * <li>updateding some monitoring</li>
	 * <li>etc</li>
	 * <ul>
	 * 
	 * The base implement does nothing but log at info
	 * 
	 * @throws Exception
	 */
	protected void signalEmpty() throws Exception {
		log.log(Level.INFO, "dummy empty signal");//$NON-NLS-1$

	}
	/**
	 * When a task from the priority queue is executed this method will be called
	 * with the passed task. The action should follow the rules described in {@link AsyncExecutor#doAction(Object)}
	 * 
	 * The base implementation is to forward to {@link AsyncExecutor#doAction(Object)}
	 * 
	 * @param action the T is not null
	 * @throws Exception
	 */
	protected void doPriorityAction(T action) throws Exception {
		doAction(action);

	}

	/**
	 * will do nothing but log at warning with the action in message
	 * 
	 * this method should:
	 * <ul>
	 * <li>Update the activity time. Note this can be done once even if method would contain state, io to network or disk or just computation</li>
	 * <li>Finish fast. This means that
	 * any new task that will wait on a {@link Future} will deadlock
	 * unless scheduled on another {@link AsyncExecutor}.</li> 
	 * <li>Be as tolerant as possible bu throwing a exception if in some way state of action is not ok.</li>
	 * </ul>
	 * 
	 * @param action
	 *            the T is not null
	 * @throws Exception
	 */
	protected void doAction(T action) throws Exception {
		log.log(Level.WARNING, "No real action done, action: " + action); //$NON-NLS-1$		
		activity();
	}

	/**
	 * will just return false. {@link #run()} will then rethrow the exception.
	 * 
	 * This method should return true if an exception was able to be recovered 
	 * otherwise rethrow e.
	 * 
	 * When this method is called you know that {@link AsyncExecutor#activity()} was called and might will delay auto shutdown for some time. If needed update it. 
	 * 
	 * @param e the exception that {@link AsyncExecutor#doAction(Object)} threw
	 * @return true if the exception for the action was able to be recovered 
	 * @throws Exception can rethrow e of some other exception if desired
	 */
	protected boolean recover(Exception e) throws Exception {
		log.log(Level.WARNING, "No real recovery done", e); //$NON-NLS-1$
		return false;
	}

	/**
	 * Will trigger looping of queue to stop. May wait up to 5 ms to queue the deblocking action.
	 * Will wait until the close is complete (ie #safeEnd is complete) to return.
	 * 
	 * @throws InterruptedException 
	 */
	public void syncedClose() throws InterruptedException {
		log.log(Level.INFO, "triggerd close " + this.toString());//$NON-NLS-1$
		internalCloseInit();
		log.log(Level.FINEST, "wait until close is complete");//$NON-NLS-1$
		latch.await();
		log.log(Level.INFO, "close complete " + this.toString());//$NON-NLS-1$
	}

	/**
	 * Will trigger looping of queue to stop. May wait up to 5 ms to queue the deblocking action.
	 * Does not wait for complete close.
	 * @throws InterruptedException
	 */
	public void asyncClose() throws InterruptedException {
		log.log(Level.INFO, "externally triggerd close " + this.toString());//$NON-NLS-1$
		internalCloseInit();
	}

	private void internalCloseInit() {
		log.logp(Level.INFO, null, "internalCloseInit", "init close " + this.toString());//$NON-NLS-1$ //$NON-NLS-2$
		// From CREATED, ACTIVESTOP does not match, so NEVERSTART moves the state to ENDED. From
		// RUNNING the state becomes ENDING and run() keeps draining the queues.
		State[] finalTransition = modifyState(ACTIVESTOP, NEVERSTART);
		try {
			log.logp(Level.FINEST, null, "internalCloseInit", "try to put closing optimize message in modifcation queue");//$NON-NLS-1$
			// The wait is bounded so a close never blocks long on a full queue. A full queue
			// already holds tasks, so take() will not block on it.
			standardQueue.offer(deblockingAction(), 5, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			log.logp(Level.SEVERE, null, "internalCloseInit", "InterruptedException thrown", e);//$NON-NLS-1$ //$NON-NLS-2$
		}
		// After NEVERSTART the loop in run() will never execute, so the end work and the latch
		// release must happen here. Otherwise run()'s finally does them.
		if (Arrays.equals(finalTransition, NEVERSTART))
			internalSafeEnd();
	}
	/**
	 * The same semantics as {@link #doAction(Object)}. It is put on the standard queue on close so that
	 * a {@link #run()} loop waiting for a task is unblocked and can finish.
	 * 
	 * @return the action used to unblock the loop
	 */
	protected abstract T deblockingAction();

	private void internalSafeEnd() {
		try {
			log.log(Level.FINEST, "close " + this.toString());//$NON-NLS-1$
			safeEnd();
		} catch (Exception e) {
			// From ENDING this moves to ERROR. The COMPLETE_ENDING below then does not match, and
			// the state stays ERROR.
			modifyState(TO_ERROR);
			log.log(Level.SEVERE, "exception thrown by safeEnd; " + this.toString(), e);//$NON-NLS-1$
		} finally {
			modifyState(COMPLETE_ENDING);
			// Counted down in finally so syncedClose() returns even when safeEnd() throws.
			latch.countDown();
		}
	}

	/**
	 * Will do nothing but log at info
	 * 
	 * The AsyncExecutor is basically closed at this point.  Note that syncedClose will wait until this completes.
	 * 
	 * will NOT clean discard queue for you
	 * 
	 * @throws Exception
	 */
	protected void safeEnd() throws Exception {
		log.log(Level.INFO, "dummy safe end"); //$NON-NLS-1$
	}

	/**
	 * Disable autoclose and and return current state for accepting new modifcation ({@link #acceptNew()}).
	 * 
	 * This method adds the current thread to a map; while a thread is in it auto close is prevented.
	 * Must always be paired with {@link #reEnableAutoClose()} if {@link #acceptNew()} for that thread is true. Lacking it prevents auto close while that thread lives.
	 * 
	 * @return true when the call was successful and {@link #reEnableAutoClose()} must be called
	 */
	public boolean disableAutoClose() {
		if (acceptNew()) {
			Thread current = Thread.currentThread();
			// Registration is not counted, so one reEnableAutoClose() from this thread undoes any
			// number of earlier disableAutoClose() calls.
			synchronized (autoClosePreventers) {
				if (autoClosePreventers.containsKey(current))
					return true;
				if (acceptNew()) {
					autoClosePreventers.put(current, null);
					log.logp(Level.FINEST, null, "disableAutoClose", "attempt to disable autoclose on " + this.toString());//$NON-NLS-1$ //$NON-NLS-2$
					return acceptNew();
				}
			}
		}
		log.logp(Level.WARNING, null, "disableAutoClose", "failed to disable autoclose on " + this.toString());//$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}

	/**
	 * Removes the {@link Thread} from the list of auto close disablers.
	 */
	public void reEnableAutoClose() {
		Thread current = Thread.currentThread();
		synchronized (autoClosePreventers) {
			if (autoClosePreventers.containsKey(current)) {
				log.logp(Level.FINEST, null, "reEnableAutoClose", "release autoclose on " + this.toString());//$NON-NLS-1$ //$NON-NLS-2$
				autoClosePreventers.remove(current);
			}
		}
	}

	/**
	 * Cleans out threads that are no longer alive. Use {@link #disableAutoClose()} if you want to prevent auto close.
	 * 
	 * @return true when no thread prevents the auto shutdown
	 */
	private boolean isAutoCloseAllowed() {
		synchronized (autoClosePreventers) {
			// Iterates over a copy so entries can be removed inside the loop.
			for (Thread t : autoClosePreventers.keySet().toArray(new Thread[autoClosePreventers.size()])) {
				if (!t.isAlive()) {
					autoClosePreventers.remove(t);
					log.logp(Level.WARNING, null, "isAutoCloseAllowed", "thread was not properly removed, had to be cleaned out; thread " + t.getName());
				}
			}
			return autoClosePreventers.isEmpty();
		}
	}

	/**
	 * 
	 * @return if this executor is suspect
	 */
	public boolean isError() {
		return state == State.ERROR;
	}
	/**
	 * 
	 * @return if state is in {@link State#RUNNING}
	 */
	public boolean isRuning() {
		return state == State.RUNNING;
	}

	/**
	 * Creates a {@link LinkedBlockingQueue} with the size passed
	 * 
	 * @param size the max size of the queue
	 * @return a blocking queue
	 */
	protected BlockingQueue<T> createQueue(int size) {
		return new LinkedBlockingQueue<T>(size);
	}
	/**
	 * returns the queue that will be used for normal tasks
	 * The base implementation is to forward to {@link #createQueue(int)}
	 * 
	 * @param size the maximum size of the queue
	 * @return the queue to used for normal task
	 */
	protected BlockingQueue<T> createStandardQueue(int size) {
		return createQueue(size);
	}

	/**
	 * returns the queue that will be used for priority tasks
	 * The base implementation is to forward to {@link #createQueue(int)}
	 * 
	 * @param size the maximum size of the queue
	 * @return the queue to used for priority task
	 */
	protected Queue<T> createPriorityQueue(int size) {
		return createQueue(size);
	}

	/**
	 * Triggers an asynchronous close; afterwards the executor will no longer be in running mode.
	 */
	@Override
	public void shutDown() {
		try {
			asyncClose();
		} catch (InterruptedException e) {
			log.log(Level.SEVERE, "Interuppted exception when shutting down.", e);
		}
	}

	private void maintenance() {
		try {
			// The cheap check runs without the lock. The recheck runs under the
			// autoClosePreventers lock, which disableAutoClose() also takes, so no thread can
			// register between the check and the close.
			if (State.RUNNING == state && (System.currentTimeMillis() - lastActivity) > SURVIVAL_INTERVAL) {
				synchronized (autoClosePreventers) {
					if ((System.currentTimeMillis() - lastActivity) > SURVIVAL_INTERVAL && isAutoCloseAllowed()) {
						log.log(Level.INFO, "autoclose triggered");
						internalCloseInit();
					} else {
						log.log(Level.FINE, "autoclose prevented");
					}
				}
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "uncaught exception", e);
		}
	}
	
	protected void beforeIteration() {
		log.log(Level.FINEST, "dummy");
	}
	
	@Override
	public boolean busy() {
		// Priority tasks are not considered; this only reports whether the worker is past take()
		// or has standard work waiting.
		return isRuning() && (!taking || !standardQueue.isEmpty());
	}
	
	@Override
	public long lastActivity() {
		return lastActivity;
	}
	@Override
	public long waitingTasks() {
		return priorityQueue.size() + standardQueue.size();
	}

	
	private volatile boolean taking = false;
}
