/*
 * Narrows the generic history view to project history: the constructor gives it an empty
 * ProjectHistory, and getHistory returns the inherited history field cast to that type.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectHistory;

import java.io.Serializable;

public class ProjectHistoryView extends AHistoryRecordView<ProjectHistory> implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ProjectHistoryView()
	{
		super();
		history = new ProjectHistory();
	}
	
	@Override
	public void clear()
	{
		super.clear();
	}
	
	@Override
	public ProjectHistory getHistory()
	{
		return (ProjectHistory) history;
	}

	public void setHistory(ProjectHistory newHistory)
	{
		history = newHistory;
	}

}
