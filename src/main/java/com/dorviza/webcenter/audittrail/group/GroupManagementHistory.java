/*
 * Holds one audit entry for a group management change, adding a group ID and an optional user ID
 * to the base history record, and takes its ID from the site-scoped generator in the context.
 */
package com.dorviza.webcenter.audittrail.group;

import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

/**
 * Record that keeps all user/group related management event changes.
 */
public class GroupManagementHistory extends HistoryRecord {

    private static final long serialVersionUID = 1L;

    public GroupManagementHistory() {
        super();
    }

    private String groupID;
    private String userID;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        // Marks the record modified only when the value really changes; Objects.equals makes
        // setting null over null a no-op.
        if (!Objects.equals(groupID, this.groupID)) {
            this.groupID = groupID;
            setModified(true);
        }
    }

    public Optional<String> getUserID() {
        return Optional.ofNullable(userID);
    }

    public void setUserID(String userID) {
        if (!Objects.equals(this.userID, userID)) {
            this.userID = userID;
            setModified(true);
        }
    }

    @Override
    public String generateID(AppContext ctx) throws SQLException {
        return ctx.getIdGenerator().getNextGroupManagementHistoryID(ctx.getSiteID());
    }
}
