/*
 * Holds one project's workflow connection row as plain fields with getters and setters. Each
 * setter sets _Modified only when the new value differs from the current one, so an object can
 * tell whether it changed. clear() puts every field back to its declared default. The document
 * name filter is the exception: it is transient, and setting it never marks the object modified.
 */
package com.dorviza.webcenter.projectworkflow;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * The workflow connection of a project (table PROJECT_WORKFLOW): the connection (push through
 * folder) it synchronises with, the task type, how documents are copied, the JDF template and
 * order IDs (smart names allowed) and the folders to take documents from. The document name
 * filter is set for one synchronisation and is not stored.
 */
public class ProjectWorkflow extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _projectID = "";
	protected String _workflowID = "";
	protected String _taskTypeID = "";
	protected short _copyDocOption = 0;
	protected boolean _allowManualSync = false;
	protected String _template = "";
	protected String _orderID = "";
	protected String _subOrderID = "";
	/**
	 * This is the only field that defaults to true; clear() restores true as well, so a freshly
	 * built or cleared workflow syncs on completed projects only.
	 */
	protected boolean _syncedOnCompletedProjectOnly = true;
	protected String _docFolderID = "";
	protected boolean _splitCompanyLocationID = false;
	/**
	 * Transient, so serialization drops it and it comes back null after deserialization; it must
	 * be set again on the receiving side before a synchronisation that needs it.
	 */
	protected transient DocumentNameFilter _docNameFilter = null;

	@Override
	public void clear()
	{
		// The base state is reset first, then each field gets the same value as its declaration; a
		// new field needs an entry in both places.
		super.clear();
		_projectID = "";
		_workflowID = "";
		_taskTypeID = "";
		_copyDocOption = 0;
		_allowManualSync = false;
		_template = "";
		_orderID = "";
		_subOrderID = "";
		_syncedOnCompletedProjectOnly = true;
		_docFolderID = "";
		_splitCompanyLocationID = false;
		_docNameFilter = null;
	}

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		// Objects.equals also handles null. Setting null over the default "" counts as a change
		// and marks the object modified, while repeating the current value leaves _Modified as it
		// was.
		if (Objects.equals(projectID, _projectID))
			return;
		_projectID = projectID;
		_Modified = true;
	}

	public String getWorkflowID()
	{
		return _workflowID;
	}

	public void setWorkflowID(String workflowID)
	{
		if (Objects.equals(workflowID, _workflowID))
			return;
		_workflowID = workflowID;
		_Modified = true;
	}

	public String getTaskTypeID()
	{
		return _taskTypeID;
	}

	public void setTaskTypeID(String taskTypeID)
	{
		if (Objects.equals(taskTypeID, _taskTypeID))
			return;
		_taskTypeID = taskTypeID;
		_Modified = true;
	}

	public short getCopyDocOption()
	{
		return _copyDocOption;
	}

	public void setCopyDocOption(short copyDocOption)
	{
		// A primitive comparison; any short value is accepted without a range check.
		if (copyDocOption == _copyDocOption)
			return;
		_copyDocOption = copyDocOption;
		_Modified = true;
	}

	public boolean isAllowManualSync()
	{
		return _allowManualSync;
	}

	public void setAllowManualSync(boolean allowManualSync)
	{
		if (allowManualSync == _allowManualSync)
			return;
		_allowManualSync = allowManualSync;
		_Modified = true;
	}

	public String getTemplate()
	{
		return _template;
	}

	public void setTemplate(String template)
	{
		if (Objects.equals(template, _template))
			return;
		_template = template;
		_Modified = true;
	}

	public String getOrderID()
	{
		return _orderID;
	}

	public void setOrderID(String orderID)
	{
		if (Objects.equals(orderID, _orderID))
			return;
		_orderID = orderID;
		_Modified = true;
	}

	public String getSubOrderID()
	{
		return _subOrderID;
	}

	public void setSubOrderID(String subOrderID)
	{
		if (Objects.equals(subOrderID, _subOrderID))
			return;
		_subOrderID = subOrderID;
		_Modified = true;
	}

	public boolean isSyncedOnCompletedProjectOnly()
	{
		return _syncedOnCompletedProjectOnly;
	}

	public void setSyncedOnCompletedProjectOnly(boolean syncedOnCompletedProjectOnly)
	{
		if (syncedOnCompletedProjectOnly == _syncedOnCompletedProjectOnly)
			return;
		_syncedOnCompletedProjectOnly = syncedOnCompletedProjectOnly;
		_Modified = true;
	}

	public String getDocFolderID()
	{
		return _docFolderID;
	}

	public void setDocFolderID(String docFolderID)
	{
		if (Objects.equals(docFolderID, _docFolderID))
			return;
		_docFolderID = docFolderID;
		_Modified = true;
	}

	public boolean isSplitCompanyLocationID()
	{
		return _splitCompanyLocationID;
	}

	public void setSplitCompanyLocationID(boolean splitCompanyLocationID)
	{
		if (splitCompanyLocationID == _splitCompanyLocationID)
			return;
		_splitCompanyLocationID = splitCompanyLocationID;
		_Modified = true;
	}

	public DocumentNameFilter getDocNameFilter()
	{
		return _docNameFilter;
	}

	public void setDocNameFilter(DocumentNameFilter docNameFilter)
	{
		// Unlike the other setters, this neither compares values nor touches _Modified, so
		// changing the filter never makes the object look changed.
		_docNameFilter = docNameFilter;
	}
}
