/*
 * Turns approval setting values into HTML history lines on a HistoryStringBuilder, and resolves
 * approver user and group IDs to display names. Each append method writes one line ended by
 * "<br/>" and writes nothing when its argument holds the not-changed marker: null, -1, a
 * non-positive lead time or an attribute ID not in ID format. Name lookups go through per-instance
 * HashMaps filled on first use, so reusing one instance across a whole diff reads each distinct
 * user or group from the database once. The maps are not synchronized.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the history text describing changes to approval settings.
 * User and group lookups are cached per instance.
 */
public class ApprovalDiffUtils
{
    private static final Logger _logger = LogMgr.getLogger(ApprovalDiffUtils.class);
    private AppContext _ctx;
    /**
     * Keyed by user ID. A User that came back unloaded is still stored, so later calls for that ID
     * return the fallback text without querying again.
     */
    private Map<String, User> userCache;
    private Map<String, Group> groupCache;
    /**
     * Only handed back through getDateFormat; no method here formats a date with it.
     */
    private String _dateFormat;
    private UserDB _userDB = new UserDB();
    private GroupDB _groupDB = new GroupDB();

    
    public ApprovalDiffUtils(AppContext ctx, String dateFormat)
    {
    	_ctx = ctx;
    	userCache = new HashMap<>();
    	groupCache = new HashMap<>();
    	_dateFormat = dateFormat;
    }

    /**
     * A non-empty user ID decides the branch, so an approver with both a user and a group set is
     * shown as the user.
     */
    public String getApproverName(ComplexStageApprover approver) throws SQLException
    {
        String displayName = null;
        
        try
        {
            if( StringUtils.checkForValue(approver.approverUserID()) )
            {
                 displayName = getUserName(approver.approverUserID());
            }
            else
            {
                displayName = getGroupName(approver);
            }
        }
        
        catch (SQLException e)
        {
            // Logged here with the method name, then rethrown unchanged so the caller still sees
            // the failure.
            _logger.log(Level.SEVERE, "ApprovalDiffUtils:getApproverName", e);
            throw(e);
        }

        return displayName;
    }
    
    public String getUserName(String userID) throws SQLException
    {
        User user = userCache.get(userID);

        if (user == null)
        {
            // On a cache miss the user is loaded by ID and stored, even when the result is null or
            // not loaded.
            user = _userDB.loadSimpleUserInfoById(_ctx, userID);
            userCache.put(userID, user);
        }

        // Yields the display name together with the user ID when the user is loaded, otherwise the
        // fallback text.
        return (user != null && user.isLoaded()) ? user.getDisplayNameAndUserId() : "<unkown>";
    }    

    public String getGroupName(ComplexStageApprover approver) throws SQLException
    {
        // A name already carried by the approver is used directly, which avoids the group lookup
        // and its database read.
        if (StringUtils.checkForValue(approver.approverName()))
            return approver.approverName();
        else
            return getGroupName(approver.approverGroupID());
    }
    
    public String getGroupName(String groupID) throws SQLException
    {
        Group group = groupCache.get(groupID);

        if (group == null)
        {
            // The Group is created before loading so that load can fill it in. Because it is never
            // null, the cache entry always exists afterwards, and an unknown group keeps returning
            // "<unknown>" without another read.
            group = new Group();
            _groupDB.load(_ctx, groupID, group);
            groupCache.put(groupID, group);
        }

        return (group != null && group.isLoaded()) ? group.getName() : "<unknown>";
    }

    public String getDateFormat()
    {
        return _dateFormat;
    }

    public void appendConditionalApproval(HistoryStringBuilder hsb, Boolean condApprovalAllowed)
    {
        if (condApprovalAllowed != null)
        {
            // Reads "set to allowed" for true and "set to not allowed" for false.
            hsb.append("> Conditional Approval was set to")
               .append(condApprovalAllowed.booleanValue() ? "" : " not")
               .append(" allowed.<br/>");
        }
    }

    /**
     * As with conditional approval, a null Boolean means the setting was untouched and nothing is
     * written.
     */
    public void appendInheritPreviousApprovals(HistoryStringBuilder hsb, Boolean inheritPreviousApprovals)
    {
        if (inheritPreviousApprovals != null)
        {
            hsb.append(">  Inherit Previously Submitted Approvals was ")
               .append(inheritPreviousApprovals.booleanValue() ? "enabled" : "disabled")
               .append("<br/>");
        }
    }

    public void appendUponRejection(HistoryStringBuilder hsb, int uponRejection)
    {
        // -1 means the setting was not changed
        if (uponRejection != -1)
        {
            hsb.append("> On rejection ");
            // 1 stops immediately, 0 waits for every approver, and any other value except -1 falls
            // through to continue.
            if (uponRejection == 1)
            {
                hsb.append("stop Approval Cycle immediately");
            }
            else if (uponRejection == 0)
            {
                hsb.append("stop Approval Cycle after every Approver decided");
            }
            else
            {
                hsb.append("continue Approval Cycle");
            }

            hsb.append(".<br/>");
        }
    }

    public void appendReviewState(HistoryStringBuilder hsb, int reviewState)
    {
        // -1 means the setting was not changed
        if (reviewState != -1)
        {
            hsb.append("> Require review state on all annotations was set to ");
            // A value other than 0, 1 or 2 still writes the sentence, with nothing between "to"
            // and the closing period.
            if (reviewState == 0)
            {
                hsb.append("\"No\"");
            }
            else if (reviewState == 1)
            {
                hsb.append("\"Any Reviewer\"");
            }
            else if (reviewState == 2)
            {
                hsb.append("\"Current Approver\"");
            }
            hsb.append(".<br/>");
        }
    }

    public void appendDueDate(HistoryStringBuilder hsb, Timestamp dueDate, boolean addPrefix)
    {
        if (dueDate != null)
        {
            // The "> " marker is optional so callers can embed the due date sentence inside
            // another line.
            if (addPrefix)
                hsb.append("> ");

            hsb.append("Due Date was set to ").append(dueDate).append(".<br/>");
        }
    }

    public void appendDueDateAttribute(HistoryStringBuilder hsb, String dueDateAttributeID, long dueDateOffset)
    {
        // An ID not in ID format means no attribute-based due date, so the line is skipped.
        if (IdGenerator.isIDFormat(dueDateAttributeID))
        {
             Attribute attribute = AttributeDB.getAttribute(dueDateAttributeID);
             // A missing or unloaded attribute still yields a line, naming it "<unknown>".
             String attributeName = (attribute != null && attribute.isLoaded()) ? attribute.getName() : "<unknown>";
            hsb.append("> ");
            // The wording that combines the attribute name with the offset comes from HistoryUtil.
            hsb.append(HistoryUtil.getAttributeDueDateString(attributeName, dueDateOffset));
            hsb.append(".<br/>");
        }
    }

    public void appendLeadTime(HistoryStringBuilder hsb, long leadTime)
    {
        // Seconds are split into whole days and leftover whole hours, and leftover minutes are
        // dropped. For example, 90000 gives 1 day (86400) and (90000 - 86400) / 3600 = 1 hour.
        if (leadTime > 0)
        {
            // lead time is given in seconds
            int days = (int) leadTime / 86400;
            // The remainder after whole days is divided by 3600, so the hours shown are always
            // below 24.
            int hours = (int) (leadTime - days * 86400) / 3600;
            hsb.append("> Lead time was set to ").append(days).append(" days and ").append(hours).append(" hours.<br/>");
        }
    }

}
