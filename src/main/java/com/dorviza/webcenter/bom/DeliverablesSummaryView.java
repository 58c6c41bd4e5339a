/*
 * A mutable bean with one one-line getter and setter per column of the summary row. Nothing is
 * validated or computed here. Until set, the int fields are 0 and the string fields are null.
 */
package com.dorviza.webcenter.bom;

import java.io.Serializable;

/**
 * One row of a project's deliverables summary (view Bom_Deliverables_SummaryQ): how many BOM
 * entries stand in one approval status and cycle, with the status's icon and label.
 */
public class DeliverablesSummaryView implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _ProjectID;
	/**
	 * Both the status ID and the status text are kept, along with the label tag and icon of that
	 * status.
	 */
	private String _ApprovalStatusId;
	private String _ApprovalStatus;
	private String _Icon;
	private int _DisplayOrder;
	private String _LabelTag;
	/**
	 * The cycle and the count are plain ints. A row never filled in reports cycle 0 and count 0.
	 */
	private int _ApprovalCycle;
	private int _ApprovalStatusCount;

	public String getProjectID() { return _ProjectID; }
	public void setProjectID(String projectID) { _ProjectID = projectID; }

	public String getApprovalStatusId() { return _ApprovalStatusId; }
	public void setApprovalStatusId(String approvalStatusId) { _ApprovalStatusId = approvalStatusId; }

	public String getApprovalStatus() { return _ApprovalStatus; }
	public void setApprovalStatus(String approvalStatus) { _ApprovalStatus = approvalStatus; }

	public String getIcon() { return _Icon; }
	public void setIcon(String icon) { _Icon = icon; }

	public int getDisplayOrder() { return _DisplayOrder; }
	public void setDisplayOrder(int displayOrder) { _DisplayOrder = displayOrder; }

	public String getLabelTag() { return _LabelTag; }
	public void setLabelTag(String labelTag) { _LabelTag = labelTag; }

	public int getApprovalCycle() { return _ApprovalCycle; }
	public void setApprovalCycle(int approvalCycle) { _ApprovalCycle = approvalCycle; }

	public int getApprovalStatusCount() { return _ApprovalStatusCount; }
	/**
	 * The parameter is named count, but it sets the approval status count.
	 */
	public void setApprovalStatusCount(int count) { _ApprovalStatusCount = count; }
}
