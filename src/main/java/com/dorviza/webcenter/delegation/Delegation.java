package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.User;

/**
 * A delegation (table Delegations): the user (delegator) hands his work to the delegate from the
 * start date until the end date, both days as yyyyMMdd numbers; end date 0 means open-ended. The
 * delegator and delegate users are filled by the loaders that ask for user info.
 */
public class Delegation extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String _UserId = "";
	private String _DelegateId = "";
	private int _StartDate = 0;
	private int _EndDate = 0;
	private String _Description = "";
	private boolean _NotifyDelegate = false;
	private User _DelegatorUser = null;
	private User _DelegateUser = null;

	public String getUserId() { return _UserId; }
	public void setUserId(String userId) { _UserId = userId; _Modified = true; }

	public String getDelegateId() { return _DelegateId; }
	public void setDelegateId(String delegateId) { _DelegateId = delegateId; _Modified = true; }

	public int getStartDate() { return _StartDate; }
	public void setStartDate(int startDate) { _StartDate = startDate; _Modified = true; }

	public int getEndDate() { return _EndDate; }
	public void setEndDate(int endDate) { _EndDate = endDate; _Modified = true; }

	public String getDescription() { return _Description; }
	public void setDescription(String description) { _Description = null == description ? "" : description; _Modified = true; }

	public boolean isNotifyDelegate() { return _NotifyDelegate; }
	public void setNotifyDelegate(boolean notifyDelegate) { _NotifyDelegate = notifyDelegate; _Modified = true; }

	public User getDelegatorUser() { return _DelegatorUser; }
	public void setDelegatorUser(User delegatorUser) { _DelegatorUser = delegatorUser; }

	public User getDelegateUser() { return _DelegateUser; }
	public void setDelegateUser(User delegateUser) { _DelegateUser = delegateUser; }

	/** True when the stored fields (delegate, dates, description, notify flag) are the same. */
	public boolean sameSetup(Delegation other) {
		return _DelegateId.equals(other._DelegateId) && _StartDate == other._StartDate && _EndDate == other._EndDate
				&& _Description.equals(other._Description) && _NotifyDelegate == other._NotifyDelegate;
	}
}
