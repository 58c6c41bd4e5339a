package com.dorviza.webcenter.audittrail.system;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Objects;

/**
 * Record of a change outside any project (configuration, system settings...). The details of the
 * change are kept as the new value; the object it applies to and the version comment are kept
 * beside them.
 */
public class SystemHistory extends HistoryRecord {

	private static final long serialVersionUID = 1L;

	private String targetObjectID;
	private String versionComment;

	public SystemHistory() {
		super();
	}

	public SystemHistory(String eventID, String targetObjectID, Operator operator, String details,
			String versionComment) {
		super();
		setEventID(eventID);
		setTargetObjectID(targetObjectID);
		setOperator(operator);
		setNewValue(details);
		setVersionComment(versionComment);
	}

	@Override
	public void clear() {
		super.clear();
		targetObjectID = null;
		versionComment = null;
	}

	public String getTargetObjectID() {
		return targetObjectID;
	}

	public void setTargetObjectID(String targetObjectID) {
		if (!Objects.equals(this.targetObjectID, targetObjectID)) {
			this.targetObjectID = targetObjectID;
			setModified(true);
		}
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setVersionComment(String versionComment) {
		if (!Objects.equals(this.versionComment, versionComment)) {
			this.versionComment = versionComment;
			setModified(true);
		}
	}

	public String generateID(AppContext ctx) throws SQLException {
		return ctx.getIdGenerator().getNextSystemHistoryID(ctx.getSiteID());
	}
}
