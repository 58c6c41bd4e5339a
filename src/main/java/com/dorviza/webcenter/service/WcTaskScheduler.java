package com.dorviza.webcenter.service;

import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProjectCenterBean;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskStub;
import com.dorviza.webcenter.src.root.WcTaskSchedulerTMBean;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.NoSuchObjectLocalException;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Singleton
@DependsOn({"ProjectCenterBean"})
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class WcTaskScheduler {

	private static final Logger _logger = LogMgr.getLogger(WcTaskScheduler.class);

	private volatile boolean started = false;

	@EJB private WcTaskSchedulerTMBean _wcTaskSchedTM = null;

	private final SortedSet<ProjectWcTaskStub> startQueue = new TreeSet<ProjectWcTaskStub>(
			new Comparator<ProjectWcTaskStub>() {
				@Override
				public int compare(ProjectWcTaskStub o1, ProjectWcTaskStub o2) {
					// Ties on start time fall back to the task ID, so two tasks starting at the
					// same moment both stay in the set. Add and remove find elements through this
					// comparator, not equals, so a queued stub's start time and ID must not change
					// while it is in the set.
					if(o1.getStartTime() != o2.getStartTime()){
						return o1.getStartTime() > o2.getStartTime() ? 1 : -1;
					}
					return o1.getTaskID().compareTo(o2.getTaskID());
				}
			});

	// Volatile makes the unsynchronized first check in ensureInit safe: a thread that reads true
	// also sees the queue filled before it was set.
	private volatile boolean inited = false;

	private final Object INIT_GUARD = Boolean.FALSE;

	public interface AddHelper{
		public void add(ProjectWcTaskStub toAdd);
	}

	@Resource private TimerService timerService;
	// At most one timer exists at a time. It belongs to the earliest queued task that can be
	// scheduled, and its info holds that task's ID.
	private Timer nextTime = null;
	@EJB private ProjectCenterBean pc;

	private static String extractTaskIDFromTimer(Timer t){
		Object info = t.getInfo();
		// A missing or non-String info yields an empty ID. isScheduled rejects empty IDs, so such
		// a timer never matches a task.
		String taskID = "";
		if(info != null && (info instanceof String)){
			taskID = (String)info;
		}
		return taskID;
	}

	public WcTaskScheduler() {
		System.out.println("WcTaskScheduler MBean service instance created");
		_logger.log(Level.FINE, "WcTaskScheduler MBean service instance created");
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * It starts the task scheduler service and restores queue of auto startable tasks from the database
	 *
	 */
	@PostConstruct
	public void start() throws Exception
	{
		// ProjectCenterBean must be ready before the queue is loaded, which @DependsOn guarantees
		// at construction time.
		pc.initialize();
		long startTime = System.currentTimeMillis();
		// initialize the queue of scheduled tasks
		try {
			ensureInit();
		}
		catch (Exception ex) {
			String msg = "WcTaskScheduler:start > WcTaskSchedulerTMBean initialization failed; details: " + ex.getMessage();
			_logger.log(Level.SEVERE, msg, ex);
			// started and inited stay false, so timeouts are ignored until the next public call
			// loads the queue again.
			return;
		}

		started = true;

		long duration = System.currentTimeMillis() - startTime;
		_logger.log(Level.INFO, "WcTaskScheduler:start() duration: " + (duration) * 0.001 + "sec");
	}

	/**
	 * It stops the task scheduler service and clean up resources.
	 *
	 */
	@PreDestroy
	public void stop() throws Exception
	{
		this.cancel();

		if (startQueue != null)
			startQueue.clear();

		started = false;

		_logger.log(Level.INFO, "WcTaskScheduler service stopped successfully.");
	}

    private void cancel() {
        if (nextTime != null) {
            try {
                nextTime.cancel();
            } catch (NoSuchObjectLocalException nsoEx) {
            } catch (Exception e) {
                _logger.logp(Level.SEVERE, null, "cancel", "timer cancel threw exception", e);
            }
        }
        nextTime = null;
    }

    private boolean isSomethingScheduled() {
        if (nextTime == null)
            return false;

        // A timeout already passed, or any failure reading it, counts as nothing scheduled.
        try {
            return new Date().before(nextTime.getNextTimeout());
        } catch (Exception e) {
            return false;
        }
    }

	private boolean isScheduled(ProjectWcTaskStub task){
		if (task == null || task.getTaskID() == null)
			return false;

		String taskID = task.getTaskID().trim();
		if (taskID.isEmpty())
			return false;

		return isSomethingScheduled()
				&& (extractTaskIDFromTimer(nextTime)).equals(taskID);
	}

	/**
	 * It is invoked when a new task is created
	 *
	 * @param task new created task
	 * @return boolean true if task was added in start queue, otherwise false
	 */
	public boolean newTaskCreated(ProjectWcTask task)
	{
		long startTime = System.currentTimeMillis();
		ensureInit();

		boolean res = addTask(task);

		ensureTaskIsScheduled();

		long duration = System.currentTimeMillis() - startTime;
		_logger.log(Level.INFO, "WcTaskScheduler:newTaskCreated() with ID " + task.getObjectID() + "; duration: " + (duration) * 0.001 + "sec");
		return res;
	}


	/**
	 * It removes the deleted task from the start queue and tries to push its successors.
	 *
	 * @param taskID the ID for deleted task
	 * @param successors vector of successor task
	 * @return boolean true if task was removed from start queue, otherwise false
	 */
	public boolean taskDeletedByID(String taskID, Vector<ProjectWcTask> successors)
	{
		long startTime = System.currentTimeMillis();
		ensureInit();

		ProjectWcTaskStub taskStub = findStartQueueElemByID(taskID);
		boolean res = removeFromStartQueue(taskStub);
		tryToPushSuccessors (successors);

		ensureTaskIsScheduled();

		long duration = System.currentTimeMillis() - startTime;
		_logger.log(Level.INFO, "WcTaskScheduler:taskDeleted() taskID " + taskID + "; duration: " + (duration) * 0.001 + "sec");
		return res;
	}

	/**
	 * Handles task change event
	 *
	 * @param task changed task
	 * @return boolean true if task was added in start queue, otherwise false
	 */
	public boolean taskChanged(ProjectWcTask task)
	{
		long startTime = System.currentTimeMillis();
		ensureInit();

		boolean res = true;
		// For this status the task's successors are pushed. Otherwise the task itself may be
		// started. Either way its queue entry is refreshed below.
		if (task.getStatusID().equalsIgnoreCase("00001_0000000003")) {
			try {
				Vector<ProjectWcTask> successors = _wcTaskSchedTM.loadTaskSuccessors(task.getObjectID());
				tryToPushSuccessors(successors);
			}
			catch (Exception ex) {
				String msg = "WcTaskScheduler:taskChanged() > An error occurs during attempt to load task successors; details: " + ex.getMessage();

				_logger.log(Level.SEVERE, msg, ex);
			}
		}
		else if (isTaskWaitingJustForPredecessors(task)) {
			try {
				_wcTaskSchedTM.startTask(task);
			}
			catch (Exception ex) {
				String msg = "WcTaskScheduler:taskChanged() > An error occurs during attempt to start the task with ID " + task.getObjectID() + "; details: " + ex.getMessage();

				_logger.log(Level.SEVERE, msg, ex);
			}
		}
		res = taskModified(new ProjectWcTaskStub(task));

		ensureTaskIsScheduled();

		long duration = System.currentTimeMillis() - startTime;
		_logger.log(Level.INFO, "WcTaskScheduler:taskChanged() taskID: " + task.getObjectID() + "; duration: " + (duration) * 0.001 + "sec");
		return res;
	}

	/**
	 * It add a set of tasks for possible automatic start
	 *
	 * @param taskList a list of tasks to be added
	 */
	public void addSetOfTasks(Vector taskList)
	{
		long startTime = System.currentTimeMillis();
		ensureInit();

		if (taskList == null)
			return;

		for (int i = 0; i < taskList.size(); i++)
			this.addTask((ProjectWcTask)taskList.get(i));

		ensureTaskIsScheduled();
		long duration = System.currentTimeMillis() - startTime;
		_logger.log(Level.INFO, "WcTaskScheduler:addSetOfTasks() duration: " + (duration) * 0.001 + "sec");
	}


	/**
	 * It removes a set of tasks from possible automatic start
	 *
	 * @param taskList a list of tasks to be removed
	 * @param successors vector of successor task
	 */
	public void removeSetOfTasks (Vector taskList, Vector<ProjectWcTask> successors)
	{
		long startTime = System.currentTimeMillis();
		ensureInit();

		if (taskList == null)
			return;

		for (int i = 0; i < taskList.size(); i++)
		{
			ProjectWcTask task = (ProjectWcTask)taskList.get(i);
			ProjectWcTaskStub taskStub = findStartQueueElemByID(task.getObjectID());
			removeFromStartQueue(taskStub);
		}

		tryToPushSuccessors (successors);

		ensureTaskIsScheduled();

		long duration = System.currentTimeMillis() - startTime;
		_logger.log(Level.INFO, "WcTaskScheduler:removeSetOfTasks() duration: " + (duration) * 0.001 + "sec");
	}


	/**
	 * It returns the list of all tasks collected for possible automatic start (ordered by start date/time).
	 *
	 * @return list of task stubs
	 */
	public Vector<ProjectWcTaskStub> getStartQueue()
	{
		ensureInit();

		if (startQueue == null)
			return null;

		// This is a copy in queue order, so changes by the caller do not reach the queue.
		synchronized (this) {
			return new Vector<ProjectWcTaskStub>(startQueue);
		}
	}

	/**
	 * Tries to add new task into possible automatically startable tasks queue
	 *
	 * @param task new candidate for startable task
	 * @return boolean true if successful, otherwise false
	 */
	private boolean addTask(ProjectWcTask task)
	{
		boolean res = true;

		// Tasks waiting only for predecessors are started at once instead of queued. A failed
		// start is logged and still returns true.
		if (this.isTaskWaitingJustForPredecessors(task))
		{
			try {
				_wcTaskSchedTM.startTask(task);
			}
			catch (Exception ex) {
				String msg = "WcTaskScheduler:addTask() > An error occurs during attempt to start task with ID " + task.getObjectID() + "; details: " + ex.getMessage();

				_logger.log(Level.SEVERE, msg, ex);
			}
		}
		else
		{
			res = addToStartQueue(new ProjectWcTaskStub(task));
		}

		return res;
	}

	/**
	 * Updates the scheduled timer if the current task is already scheduled or
	 * performs a new scheduling
	 *
	 * @param newTask
	 * @return boolean true if successful, otherwise false
	 */
	private synchronized boolean taskModified(ProjectWcTaskStub newTask)
	{
		// Removing and re-adding re-sorts the task when its start time changed. It also cancels
		// and rebuilds the timer if the task owned it.
		ProjectWcTaskStub taskStub = findStartQueueElemByID(newTask.getTaskID());
		removeFromStartQueue(taskStub);

		return addToStartQueue(newTask);
	}

	/**
	 * Removes passed task from the timer and actual queue with possible startable tasks
	 *
	 * @param task ProjectWcTaskStub to be removed
	 * @return true when successful, otherwise false
	 */
	private synchronized boolean removeFromStartQueue (ProjectWcTaskStub task)
	{
		if (task == null)
			return false;

		// If the removed task owns the live timer, the timer is cancelled. Callers then run
		// ensureTaskIsScheduled to pick the next task.
		cancelStartTimer(task);
		return startQueue.remove(task);
	}

	/**
	 * Inserts the task into the sorted queue of startable tasks and schedules its start
	 *
	 * @param task
	 * @return boolean true if successful, otherwise false
	 */
	private synchronized boolean addToStartQueue(ProjectWcTaskStub task)
	{
		// Only stubs with this status are queued, so a changed task with any other status simply
		// drops out in taskModified.
		if (task == null || !task.hasStatus("00001_0000000001"))
			return false;

		// A start option of 0 never enters the queue.
		if (task.getStartOption() == 0 ||
				this.isTaskWaitingJustForPredecessors(task))
			return false;
		else
		{
			ProjectWcTaskStub queueTask = findStartQueueElemByID(task.getTaskID());
			// An already queued stub is kept with its old start time. A caller that needs the new
			// data goes through taskModified, which removes the stub first.
			if (queueTask != null)//already added
			{
				queueTask.resetSchedStatus();
				return true;
			}
			startQueue.add(task);

			scheduleTaskStart (task, isSomethingScheduled());
			return true;
		}
	}

	/**
	 * Ensure that the first task from queue is scheduled
	 *
	 * @return boolean true if successful, otherwise false
	 */
	private synchronized boolean ensureTaskIsScheduled()
	{
		// Checked once. Past the early return it is false, so each loop pass may create a timer,
		// and the first non-waiting stub in start order gets it.
		boolean isSomethingScheduled = isSomethingScheduled();

		if (isSomethingScheduled) // check if something was scheduled
			return true;

		boolean taskScheduled = false;
		Iterator it = startQueue.iterator();
		while (!taskScheduled && it.hasNext())
		{
			ProjectWcTaskStub task = (ProjectWcTaskStub) it.next();
			taskScheduled = scheduleTaskStart(task, isSomethingScheduled);
		}

		if (!taskScheduled)
		{
			String msg = "WcTaskScheduler:ensureTaskIsScheduled > No task can be currently scheduled.";
			if (startQueue.size() == 0)
				msg = "WcTaskScheduler:ensureTaskIsScheduled > No task is waiting for automatic start.";
			_logger.log(Level.INFO, msg);
		}


		return taskScheduled;
	}

    private long scheduledExecutionTime() {
        if (isSomethingScheduled()) {
            try {
                return nextTime.getNextTimeout().getTime();
            } catch (Exception e) {
                return Long.MIN_VALUE;
            }
        }
        return Long.MIN_VALUE;
    }

    /**
	 * Creates a task timer for the earliest startable task
	 * according to the start date/time set in the startable tasks queue
	 *
	 * @param task
	 * @return boolean true if successful, otherwise false
	 */
	private synchronized boolean scheduleTaskStart(ProjectWcTaskStub task, boolean isSomethingScheduled)
	{
		// Waiting tasks never get a timer.
		if( task.isWaiting() ){
			if( task.getSchedStatus() == 3 ) {
				task.resetSchedStatus();
			}
			return false;
		}

		if(isScheduled(task)){
			task.setSchedStatus(1);
			return true;
		}

		// The timer is replaced only when nothing is pending or this task starts strictly earlier.
		// An equal start time keeps the existing timer. The short-circuit means the Long.MIN_VALUE
		// fallback is never compared.
		if (!isSomethingScheduled || task.getStartTime() < scheduledExecutionTime())
		{
			try {
				cancel();

				// Only the stub that owns the new timer may keep sched status 1.
				clearScheduledStatusInStartQueue();

				final TimerConfig config = new TimerConfig();
				// The timer does not survive a restart. start() rebuilds the queue from the
				// database and schedules again through addToStartQueue.
				config.setPersistent(false);
				config.setInfo(task.getTaskID());

				nextTime = timerService.createSingleActionTimer(getAlarmTime(task.getStartTime()), config);
				task.setSchedStatus(1);
				String msg = "Scheduled task ID: " + task.getTaskID();
				_logger.log(Level.FINE, msg);
				return true;
			} catch (Exception ex) {
				String msg = "WcTaskScheduler:scheduleNextTaskStart > Unable to set a timer for the scheduled task with ID: " +
						task.getTaskID();
				_logger.log(Level.SEVERE, msg, ex);
			}
		}
		return false;
	}

	/**
	 * Cancels the alarm timer for the specified task
	 *
	 * @param task ProjectWcTaskStub
	 */
	private void cancelStartTimer(ProjectWcTaskStub task)
	{
		if (isScheduled(task)){
			cancel();
		}
	}


	/**
	 * Normalize the relative timer interval according to current time
	 *
	 * @param time in miliseconds
	 * @return long normalized time interval in miliseconds
	 */
	private long getAlarmTime (long time)
	{
		// The delay is relative to now, and past start times fire at once. For example, a start
		// 5000 ms ahead gives 5000, and a start 2000 ms ago gives 0.
		long delay = time - TimestampUtility.getTodayTimestamp().getTime();
		if (delay < 0)
			delay = 0;
		return delay;
	}

	/**
	 * It finds the startable task object stored in the queue
	 *
	 * @param taskID the ID of the searched task object
	 * @return the task object with the specified ID or null if not found
	 */
	private synchronized ProjectWcTaskStub findStartQueueElemByID(String taskID)
	{
		if (taskID == null)
			return null;

		Iterator it = startQueue.iterator();
		ProjectWcTaskStub task = null;
		while (it.hasNext())
		{
			task = (ProjectWcTaskStub) it.next();
			// Matching ignores case, unlike the comparator's ordering, and costs a full scan of
			// the queue.
			if (taskID.equalsIgnoreCase(task.getTaskID()))
				return task;
		}
		return null;
	}


	/**
	 * It clears scheduled status in start queue. This is necessary when new timer is scheduled.
	 *
	 */
	private synchronized void clearScheduledStatusInStartQueue()
	{
		Iterator it = startQueue.iterator();
		while(it.hasNext())
		{
			ProjectWcTaskStub taskInQ = (ProjectWcTaskStub)it.next();
			if (taskInQ.getSchedStatus() == 1)
				taskInQ.setSchedStatus(0);
		}
	}


	/**
	 * It checks if the task is waiting just for its predecessors.
	 *
	 * @param wctask ProjectWcTask The checked task
	 * @return boolean true if the task is waiting just for predecessors
	 */
	private synchronized boolean isTaskWaitingJustForPredecessors(ProjectWcTask wctask)
	{
		return WcTaskSchedulerUtilities.isTaskWaitingJustForPredecessors(wctask);
	}

	/**
	 * This method can be invoked to check if the task stub is waiting just for predecessors
	 *
	 * @param task
	 * @return boolean true if the task is waiting just for predecessors
	 */
	private synchronized boolean isTaskWaitingJustForPredecessors(ProjectWcTaskStub task)
	{
		return WcTaskSchedulerUtilities.isTaskWaitingJustForPredecessors(task);
	}

	/**
	 * Tries to start or complete successor tasks.
	 *
	 * @param successors vector of successors to be tried to start or complete
	 */
	private void tryToPushSuccessors(Vector<ProjectWcTask> successors)
	{
		if(successors == null)
			return;

		try {
			for (ProjectWcTask succ : successors) {
				// first try to complete the task
				boolean success = false;
				try {
					success = _wcTaskSchedTM.completeTask(succ);
				} catch (EJBException ejbEx) {
					// Unwrapping lets a ProjectWcTaskException reach its own catch and be logged
					// at INFO. Any exception ends the loop, so later successors in the vector are
					// not tried.
					throw ejbEx.getCausedByException();
				}

				if (!success && isTaskWaitingJustForPredecessors(succ)) {
					// if completion was not successful, try to start it instead
					success = _wcTaskSchedTM.startTask(succ);
					if(!success) {
						String msg =
								"WcTaskScheduler:tryToPushSuccessors() > Task '" + succ.getObjectID() + "' cannot be started due to pending prerequisites.";
						_logger.log(Level.INFO, msg);
					}
				}
			}
		}
		catch (ProjectWcTaskException taskEx) {
			// just a log not a error
			String msg = "WcTaskScheduler:tryToPushSuccessors() > Task cannot be completed due to "+taskEx.getMessage();
			_logger.log(Level.INFO, msg);
		}
		catch (Exception ex) {
			String msg = "WcTaskScheduler:tryToPushSuccessors() > An error occurs during attempt to start/complete successor task; details: " + ex.getMessage();
			_logger.log(Level.SEVERE, msg, ex);
		}
	}

	/**
	 * It starts the scheduled task.
	 *
	 */
	@Timeout
	protected synchronized void run(Timer t)
	{
	    // Timeouts that arrive before the queue has been loaded, or after stop(), are ignored.
	    if (!isStarted()) {
	        return;
	    }
		long startTime = System.currentTimeMillis();

		String taskID = extractTaskIDFromTimer(t);

		ProjectWcTaskStub cachedTask = findStartQueueElemByID(taskID);

		boolean canStartTask = false;

		try
		{
			ProjectWcTask projWcTask = _wcTaskSchedTM.loadTaskByID(taskID);

			if (projWcTask != null)
			{
				ProjectWcTaskStub task = new ProjectWcTaskStub(projWcTask);

				// A stub rebuilt from the database that differs from the cached one means the task
				// changed since it was queued, so it is re-queued with fresh data instead of
				// started.
				if(task.equals(cachedTask)){
					canStartTask = _wcTaskSchedTM.startTask(projWcTask);

					ProjectWcTaskStub newTask = new ProjectWcTaskStub(projWcTask);
					if(canStartTask){
						if(projWcTask.getStatusID().equalsIgnoreCase("00001_0000000001")
								|| projWcTask.getStatusID().equalsIgnoreCase("00001_0000000003")
								|| projWcTask.isModified()){
							// Setting status 3 comes before isTaskBroken, which decides from the
							// stub whether to drop it instead of leaving it queued for another
							// attempt.
							cachedTask.setSchedStatus(3);

							if(cachedTask.isTaskBroken()){
								removeFromStartQueue(cachedTask);
								String msg = "WcTaskStartAlarm:run > Possible infinite loop detected - removing suspicious task with ID " + cachedTask.getTaskID() + ".";
								_logger.log(Level.SEVERE, msg);
							} else {
								String msg = "WcTaskStartAlarm:run > Failed to start startable task with ID" + cachedTask.getTaskID() + ".";
								_logger.log(Level.WARNING, msg);
							}
						}else{
							taskModified(newTask);
						}
					} else{
						// A start that startTask refuses takes the task out of the queue for good.
						removeFromStartQueue(cachedTask);
					}
				}else{
					taskModified(task);
				}
			}
			else
			{
				removeFromStartQueue(cachedTask);
			}
		}
		catch (EJBException ex)
		{
			// Here the task stays queued unless isTaskBroken says otherwise. In the catch below,
			// any other exception removes it.
			if (cachedTask == null) {
				_logger.log(Level.WARNING, "WcTaskStartAlarm:run > Failed to load task with ID " + taskID + " from database; details: " + ex.getMessage());
				return;
			}
			cachedTask.setSchedStatus(3);

			if(cachedTask.isTaskBroken()){
				removeFromStartQueue(cachedTask);
				String msg = "WcTaskStartAlarm:run > Possible infinite loop detected - removing suspicioustask with ID " + cachedTask.getTaskID() + ".";
				_logger.log(Level.SEVERE, msg);

			}else{
				String msg = "WcTaskStartAlarm:run > Failed to load task with ID " + cachedTask.getTaskID() + " from database or start it; details: " + ex.getMessage();
				_logger.log(Level.WARNING, msg);
			}
		}
		catch (Exception ex)
		{
			removeFromStartQueue(cachedTask);

			String msg = "WcTaskScheduler:start > WcTaskSchedulerTMBean initialization failed; details: " + ex.getMessage();
			_logger.log(Level.SEVERE, msg, ex);
		}
		finally
		{
			// The fired single-action timer is used up, so the next earliest task must always be
			// scheduled, whatever happened above.
			ensureTaskIsScheduled();

			long duration = System.currentTimeMillis() - startTime;
			_logger.log(Level.INFO, "WcTaskStartAlarm:run() taskID: " + taskID + "; duration: " + (duration) * 0.001 + "sec");
		}
	}

	private void ensureInit(){
		if(!inited){
			synchronized(INIT_GUARD){
				if(inited){
					return;
				}
				try {
					// Each loaded stub goes through addToStartQueue, which may also create the
					// timer.
					_wcTaskSchedTM.getTaskListSortedByStartDate(new AddHelper() {
						@Override
						public void add(ProjectWcTaskStub toAdd) {
							addToStartQueue(toAdd);
						}
					});

					_logger.log(Level.INFO, "startQueue initialized successfully.");
					inited = true;
					started = true;
				} catch (RuntimeException e){
					_logger.log(Level.SEVERE, e.getMessage(), e);
					throw e;
				}
			}//sync
		}// if ! inited
	}
}
