package com.dorviza.webcenter.src.root;

/**
 * The notification settings an event carries: whether it is written to the history, mailed and
 * synchronized with the workflow, and whom it notifies (NotifyAt).
 *
 * NotifyAt codes, as the mail event handlers read them: -1 nobody, 0 involved people, 1 manager,
 * 2 members, 3 manager and members, 4 manager and involved people, 5 involved people and members,
 * 6 all three.
 */
public class WcEventBase extends BaseObject
{
	private static final long serialVersionUID = 1L;

	protected boolean _FireHistoryEvent = false;
	protected boolean _FireMailEvent = false;
	protected boolean _SyncWithWorkflow = false;
	protected int _NotifyAt = -1;

	@Override
	public void clear()
	{
		super.clear();
		_FireHistoryEvent = false;
		_FireMailEvent = false;
		_SyncWithWorkflow = false;
		_NotifyAt = -1;
	}

	public boolean isFireHistoryEvent()
	{
		return _FireHistoryEvent;
	}

	public void setFireHistoryEvent(boolean fireHistoryEvent)
	{
		_FireHistoryEvent = fireHistoryEvent;
		_Modified = true;
	}

	public boolean isFireMailEvent()
	{
		return _FireMailEvent;
	}

	public void setFireMailEvent(boolean fireMailEvent)
	{
		_FireMailEvent = fireMailEvent;
		_Modified = true;
	}

	public boolean isSyncWithWorkflow()
	{
		return _SyncWithWorkflow;
	}

	public void setSyncWithWorkflow(boolean syncWithWorkflow)
	{
		_SyncWithWorkflow = syncWithWorkflow;
		_Modified = true;
	}

	public int getNotifyAt()
	{
		return _NotifyAt;
	}

	public void setNotifyAt(int notifyAt)
	{
		_NotifyAt = notifyAt;
		_Modified = true;
	}

	/**
	 * Sets NotifyAt to the code of the given recipients; none of them gives -1.
	 */
	public void setNotifyAt(boolean manager, boolean members, boolean involvedPeople)
	{
		int notifyAt = -1;
		if (manager && members && involvedPeople)
			notifyAt = 6;
		else if (involvedPeople && members)
			notifyAt = 5;
		else if (manager && involvedPeople)
			notifyAt = 4;
		else if (manager && members)
			notifyAt = 3;
		else if (members)
			notifyAt = 2;
		else if (manager)
			notifyAt = 1;
		else if (involvedPeople)
			notifyAt = 0;
		setNotifyAt(notifyAt);
	}

	/**
	 * True when other has the same settings that the audit trail records: the history, mail and
	 * workflow flags and the recipients.
	 */
	public boolean auditTrailEquals(WcEventBase other)
	{
		return _FireHistoryEvent == other.isFireHistoryEvent()
				&& _FireMailEvent == other.isFireMailEvent()
				&& _SyncWithWorkflow == other.isSyncWithWorkflow()
				&& _NotifyAt == other.getNotifyAt();
	}

	public boolean notifyManager()
	{
		return _NotifyAt == 1 || _NotifyAt == 3 || _NotifyAt == 4 || _NotifyAt == 6;
	}

	public boolean notifyInvolvedPeople()
	{
		return _NotifyAt == 0 || _NotifyAt == 4 || _NotifyAt == 5 || _NotifyAt == 6;
	}

	public boolean notifyMembers()
	{
		return _NotifyAt == 2 || _NotifyAt == 3 || _NotifyAt == 5 || _NotifyAt == 6;
	}
}
