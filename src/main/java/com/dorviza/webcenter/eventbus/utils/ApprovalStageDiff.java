/*
 * Computes, once at construction, the difference between an old and a new ComplexApprovalStage and
 * renders it as a history message. The constructor matches approvers by a key built from their IDs
 * to fill the added, modified and removed lists. It also records each stage setting that differs
 * and sets wasChanged. Callers check wasChanged, then ask for the full message or a due-date-only
 * message. Both read the recorded fields and leave rendering of settings and approver names to
 * ApprovalDiffUtils.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ApprovalStageDiff
{
	private  List<ComplexStageApprover> removedApprovers = new ArrayList<>();
	
	private  List<ComplexStageApprover> addedApprovers = new ArrayList<>();
	
	private  List<ComplexStageApprover> modifiedApprovers = new ArrayList<>();
	
	private String oldStageName;
	
	private String updatedStageName;
	
	/**
	 * Null unless the flag differs between the stages, so the Boolean wrapper lets null mean
	 * unchanged.
	 */
	private Boolean condApprovalAllowed;
	
	private Boolean inheritPreviousApprovals;
	
	/**
	 * uponRejection, reviewState and leadTime keep -1 when the value did not change.
	 */
	private  int uponRejection = -1;
	
	private  int reviewState = -1;
	
	private  Timestamp dueDate;
	
	private  String dueDateAttributeID;
	
	/**
	 * Has no unchanged marker and stays 0 unless the due-date group changed.
	 */
	private long dueDateOffset;
	
	private long leadTime = -1;
	
	private boolean wasChanged = false;

	public ApprovalStageDiff(ComplexApprovalStage oldStage, ComplexApprovalStage newStage)
	{
		analyseApprovers(oldStage.approvers(), newStage.approvers());
		
		this.oldStageName = oldStage.name();
		
		if(!Objects.equals(oldStage.name(), newStage.name()))
		{
			this.updatedStageName = newStage.name();
			this.wasChanged = true;
		}
		
		if(oldStage.isCondApprovalAllowed() != newStage.isCondApprovalAllowed())
		{
			this.condApprovalAllowed = new Boolean(newStage.isCondApprovalAllowed());
			this.wasChanged = true;
		}
		
		if(oldStage.getInheritPreviousApprovals() != newStage.getInheritPreviousApprovals())
		{
			this.inheritPreviousApprovals = new Boolean(newStage.getInheritPreviousApprovals());
			this.wasChanged = true;
		}
		
		if(oldStage.uponrejection() != newStage.uponrejection())
		{
			this.uponRejection = newStage.uponrejection();
			this.wasChanged = true;
		}
		
		if(oldStage.getRequireReviewState() != newStage.getRequireReviewState())
		{
			this.reviewState = newStage.getRequireReviewState();
			this.wasChanged = true;
		}
		
		// Attribute IDs failing IdGenerator.isIDFormat are compared as null, so two such values
		// count as equal; the stored dueDateAttributeID below is still the raw new value.
		String oldStageAttributeID = IdGenerator.isIDFormat(oldStage.getDueDateAttributeID()) ? oldStage.getDueDateAttributeID() : null;
		String newStageAttributeID = IdGenerator.isIDFormat(newStage.getDueDateAttributeID()) ? newStage.getDueDateAttributeID() : null;
		
		// Date, attribute ID and offset form one group: a change in any one copies all three from
		// the new stage.
		if(!Objects.equals(oldStage.dueDate(), newStage.dueDate()) || 
				!Objects.equals(oldStageAttributeID, newStageAttributeID) ||  
				(oldStage.getDueDateOffset() != newStage.getDueDateOffset()))
				{
					this.dueDate = newStage.dueDate();
					this.dueDateAttributeID = newStage.getDueDateAttributeID();
					this.dueDateOffset = newStage.getDueDateOffset();
					this.wasChanged = true;
				}
		
		if(oldStage.leadTime() != newStage.leadTime())
		{
			this.leadTime = newStage.leadTime();
			this.wasChanged = true;
		}
	}
	
	/**
	 * Indexes old approvers by key, then walks the new list. A key match whose approvers are
	 * unequal by equals is modified, an equal match is dropped silently, and no match means added.
	 * Keys left over are removed, in HashMap order. For example, old [u1, g2] and new [u1 with
	 * another type, u3] yield modified [u1], added [u3] and removed [g2].
	 */
	private void analyseApprovers(List<ComplexStageApprover> oldApprovers, List<ComplexStageApprover> newApprovers)
	{
		Map<String, Integer> approverLookupMap = new HashMap<String, Integer>();
		for(int i =0; i < oldApprovers.size(); i++)
		{
			ComplexStageApprover current = oldApprovers.get(i);
			
			// If two old approvers share a key, the later index overwrites the earlier one, so the
			// earlier approver is neither matched nor reported as removed.
			approverLookupMap.put(generateApproverKey(current), i);
		}
		
		for(ComplexStageApprover currentApprover : newApprovers)
		{
			String approverKey = generateApproverKey(currentApprover);
			
			if(approverLookupMap.containsKey(approverKey))
			{
				if(!currentApprover.equals(oldApprovers.get(approverLookupMap.get(approverKey))))
				{
					this.modifiedApprovers.add(currentApprover);
					this.wasChanged = true;
				}
				
				// Removing the matched key keeps it out of the removed pass, and a second new
				// approver with the same key then counts as added.
				approverLookupMap.remove(approverKey);
			}			
			else
			{
				this.addedApprovers.add(currentApprover);
				this.wasChanged = true;
			}
		}
		
		for(String approverKey : approverLookupMap.keySet())
		{
			Integer oldApproverIdx = approverLookupMap.get(approverKey);
			
			this.removedApprovers.add(oldApprovers.get(oldApproverIdx));
			this.wasChanged = true;
		}
	}
	
	/**
	 * Concatenates each ID that passes IdGenerator.isIDFormat behind its own prefix, so the same
	 * ID as user or as group gives different keys; original ID X with user ID Y gives "oX" + "uY".
	 * Approvers with no valid ID all share the empty key.
	 */
	private String generateApproverKey(ComplexStageApprover approver)
	{
		String key = "";
		
		String originalApproverID = approver.originalApproverID();
		String originalApproverGroupID = approver.originalApproverGroupID();
		String userID = approver.approverUserID();
		String groupID = approver.approverGroupID();
		
		if(IdGenerator.isIDFormat(originalApproverID))
		{
			key += "o" + originalApproverID;
		}
		
		if(IdGenerator.isIDFormat(originalApproverGroupID))
		{
			key += "og" + originalApproverGroupID;
		}
		
		if(IdGenerator.isIDFormat(userID))
		{
			key += "u" + userID;
		}
		
		if(IdGenerator.isIDFormat(groupID))
		{
			key += "g" + groupID;
		}
		
		return key;
	}
	
	public boolean wasChanged()
	{
		return this.wasChanged;
	}
	
	/**
	 * The header names the old stage, then added, modified and removed approver lines follow, then
	 * any rename, then the settings block. Settings go into a separate builder so the "Stage
	 * Settings" heading appears only when ApprovalDiffUtils appended something.
	 */
	public HistoryStringBuilder getHistoryMessage(ApprovalDiffUtils diffUtils) throws SQLException
	{
		HistoryStringBuilder hsb = new HistoryStringBuilder(diffUtils.getDateFormat());
		
		hsb.append("Stage");
		if(StringUtils.checkForValue(this.oldStageName))
		{
			hsb.append(" \"").append(this.oldStageName).append("\"");
		}
		hsb.append(" was modified.<br/>");
		
		appendAddedApprovers(hsb, diffUtils);
		
		appendModifiedApprovers(hsb, diffUtils);
		
		appendRemovedApprovers(hsb, diffUtils);
		
		HistoryStringBuilder stageSettings = new HistoryStringBuilder(diffUtils.getDateFormat());
		
		// Written into hsb directly, so a rename shows above the settings heading.
		appendNewStageName(hsb);
	
		diffUtils.appendConditionalApproval(stageSettings, this.condApprovalAllowed);
		
		diffUtils.appendInheritPreviousApprovals(stageSettings, this.inheritPreviousApprovals);
		
		diffUtils.appendUponRejection(stageSettings, this.uponRejection);
		
		diffUtils.appendReviewState(stageSettings, this.reviewState);
		
		diffUtils.appendDueDate(stageSettings, this.dueDate, true);
		
		diffUtils.appendDueDateAttribute(stageSettings, this.dueDateAttributeID, this.dueDateOffset);
		
		diffUtils.appendLeadTime(stageSettings, this.leadTime);
		
		if(stageSettings.hasValue())
		{
			hsb.append("- Stage Settings<br/>").append(stageSettings);
		}
		
		return hsb;
	}
	
	/**
	 * Reports only the due date, passing false where the full message passes true, and makes no
	 * approver-name lookups.
	 */
	public HistoryStringBuilder getDueDateHistoryMessage(ApprovalDiffUtils diffUtils)
	{
		HistoryStringBuilder hsb = new HistoryStringBuilder(diffUtils.getDateFormat());
		
		hsb.append("Stage");
		if(StringUtils.checkForValue(this.oldStageName))
		{
			hsb.append(" \"").append(this.oldStageName).append("\"");
		}
		hsb.append(" was modified. ");
		diffUtils.appendDueDate(hsb, this.dueDate, false);
		
		return hsb;		
	}
	
	private void appendNewStageName(HistoryStringBuilder hsb)
	{
		if(StringUtils.checkForValue(this.updatedStageName))
		{
			hsb.append("- Stage name was changed to: ").append(this.updatedStageName).append(".<br/>");
		}			
	}
	
	private void appendAddedApprovers(HistoryStringBuilder hsb, ApprovalDiffUtils diffUtils) throws SQLException
	{
		if(CollectionUtils.checkForValue(this.addedApprovers))
		{
			for(ComplexStageApprover approver : this.addedApprovers)
			{
				hsb.append("- Approver \"").append(diffUtils.getApproverName(approver)).append("\" was added (")
				.append(ComplexStageApprover.getHumanReadableApprovalType(approver.approverType(), 
						approver.approverIsRole())).append(").<br/>");
			}
		}
	}
	
	/**
	 * Only the new approver is kept, so the line gives the new approval type without the old one.
	 */
	private void appendModifiedApprovers(HistoryStringBuilder hsb, ApprovalDiffUtils diffUtils) throws SQLException
	{
		if(CollectionUtils.checkForValue(this.modifiedApprovers))
		{
			for(ComplexStageApprover approver : this.modifiedApprovers)
			{
				hsb.append("- Type of Approver \"").append(diffUtils.getApproverName(approver))
				.append("\" was changed to ").append(ComplexStageApprover.getHumanReadableApprovalType(approver.approverType(), 
						approver.approverIsRole())).append(".<br/>");
			}
		}		
	}
	
	private void appendRemovedApprovers(HistoryStringBuilder hsb, ApprovalDiffUtils diffUtils) throws SQLException
	{
		if(CollectionUtils.checkForValue(this.removedApprovers))
		{
			for(ComplexStageApprover approver : this.removedApprovers)
			{
				hsb.append("- Approver \"").append(diffUtils.getApproverName(approver)).append("\" was removed.<br/>");
			}
		}
	}
}
