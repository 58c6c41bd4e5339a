package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.UserManagementHistory;

import java.io.Serializable;

public class UserManagementHistoryView extends HistoryRecordView implements Serializable  {
	
	/**
	 * Constructs UserManagementHistoryView object
	 */
	public UserManagementHistoryView(){
		super();
		// This object type lets the cast in getHistory succeed.
		this.history = new UserManagementHistory();
	}
	
	/**
     * Clears member variables to an empty state.
     * (Required by base class).
     */
	@Override
	public void clear(){
		super.clear();
	}
	
	/**
	 * The cast throws ClassCastException if history has been replaced with another type.
	 */
	@Override
	public UserManagementHistory getHistory(){
		return (UserManagementHistory) this.history;
	}
}
