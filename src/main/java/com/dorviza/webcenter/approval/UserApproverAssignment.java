package com.dorviza.webcenter.approval;

import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.Group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the user takes part in an approval stage: through a role (with the groups of the role he
 * is in), through groups, or directly, and in which way (ApprovalType).
 */
public class UserApproverAssignment implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The ways an approver takes part; the names are those ComplexStageApprover shows. */
	public enum ApprovalType {
		USER(ComplexStageApprover.getHumanReadableApprovalType(ComplexStageApprover.USER, false)),
		ONEOFGROUP(ComplexStageApprover.getHumanReadableApprovalType(ComplexStageApprover.ONE_OF_GROUP, false)),
		ALLOFGROUP(ComplexStageApprover.getHumanReadableApprovalType(ComplexStageApprover.WHOLE_GROUP, false)),
		ONEOFROLE(ComplexStageApprover.getHumanReadableApprovalType(ComplexStageApprover.ONE_OF_ROLE, true)),
		ALLOFROLE(ComplexStageApprover.getHumanReadableApprovalType(ComplexStageApprover.WHOLE_GROUP, true)),
		ALLOFROLE_ONEPERGROUP(ComplexStageApprover.getHumanReadableApprovalType(ComplexStageApprover.ONE_OF_GROUP, true));

		private final String name;

		ApprovalType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private Group approverRole;
	private List<Group> approverGroups = new ArrayList<>();
	private boolean userApprover;
	private ApprovalType approvalType;

	public Group getApproverRole() { return approverRole; }
	public void setApproverRole(Group approverRole) { this.approverRole = approverRole; }

	public List<Group> getApproverGroups() { return approverGroups; }
	public void setApproverGroups(List<Group> approverGroups) { this.approverGroups = approverGroups; }

	public boolean isUserApprover() { return userApprover; }
	public void setUserApprover(boolean userApprover) { this.userApprover = userApprover; }

	public ApprovalType getApprovalType() { return approvalType; }
	public void setApprovalType(ApprovalType approvalType) { this.approvalType = approvalType; }
}
