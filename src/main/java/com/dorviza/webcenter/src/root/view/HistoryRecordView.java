/*
 * Carries one history record for display with the user who acted on it and an optional delegating
 * user. The operator starts as an empty User, while the record and the delegator start as null.
 * clear empties the operator and the record in place, so a record must be set before clear is
 * called.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

public class HistoryRecordView implements Serializable
{

    private static final long serialVersionUID = 1L;
	protected User operator = new User();
	protected User delegator = null; //delegator can be null
	protected HistoryRecord history = null;
	
    public void clear()
    {
       operator.clear();
       history.clear();
    }

	public HistoryRecord getHistory()
	{
		return history;
	}

	public void setHistory(HistoryRecord history)
	{
		this.history = history;
	}
    
    public User getOperator()
    {
        return operator;
    }
    
    public void setOperator(User aOperator)
    {
        operator = aOperator;
    }
    
    public void setDelegator(User aDelegator)
    {
        delegator = aDelegator;
    }
     
    public User getDelegator()
    {
        return delegator;
    }
}
