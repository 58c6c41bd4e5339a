/*
 * Builds the text fragments that task type history entries are made of. It resolves due-date
 * attribute, main assignee group and task type IDs into readable names by loading them from the
 * database. It also appends lines to a caller-supplied HistoryStringBuilder: checklist additions,
 * removals and renames, and setup-change notes. The class keeps no mutable state, and callers
 * reach it through the eagerly created instance returned by get(). When a lookup finds nothing, it
 * falls back to fixed text or the raw ID, except the group lookup, which wraps SQL failures in
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A util class for getting pieces of information needed down to Task Type History
 *
 */
@SuppressWarnings({"PMD.GodClass", "PMD.LooseCoupling"})
public class TaskTypeHistoryWriterUtil {
    private static final Logger log = LogMgr.getLogger(TaskTypeHistoryWriterUtil.class);





    // Created when the class initializes, so get() needs no null check and every caller shares
    // this one object.
    private static final TaskTypeHistoryWriterUtil instance = new TaskTypeHistoryWriterUtil();

    public static TaskTypeHistoryWriterUtil get()
    {
        return instance;
    }


    /**
     * Method which provides the string for Due Date attribute, that is used for Subtask Types
     * @param tt The WcTaskType
     * @return The required string
     *
     */
    public String getDateAttributeString(WcTaskType tt)
    {
        // Without a due-date link a fixed message is returned; otherwise the linked attribute's
        // name and the offset are formatted together by HistoryUtil.
        if (tt.hasDueDateAttributeLink())
            return HistoryUtil.getAttributeDateString(AttributeDB.getAttribute(tt.getDueDateAttributeID()).getName(), tt.getDueDateOffset(), false);
        else
            return "No Due Date attribute link";
    }

    public String getMainAssigneeString(AppContext ctx, WcTaskType tt)
    {
        try
        {
            // An assignee value that is not in ID format means no explicit group is set, so the
            // fallback text is shown instead of a lookup.
            if (!IdGenerator.isIDFormat(tt.getMainAssigneeID()))
                return "Default to Task Assignee";
            else
            {
                Group group = new Group();
                // The load fills the empty Group in place; its name is then read from that object.
                new GroupDB().load(ctx, tt.getMainAssigneeID(), group);
                return group.getName();
            }
        }
        catch (SQLException e)
        {
            // The context string names TaskTypeHistoryListener rather than this class.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    "TaskTypeHistoryListener::getMainAssigneeString", e);
        }
    }



    public void appendChecklistItemsChangedDetails(HistoryStringBuilder hsb, List<WcTaskTypeChecklistItem> oldChecklist,
                                                   List<WcTaskTypeChecklistItem> newChecklist)
    {
        // Items are paired by index up to the new list's size, so the old list must be at least as
        // long or get(i) throws. Only unequal pairs produce a line, always worded as a rename with
        // the new item's display order, e.g. old [A, B] and new [A, C] give one line renaming "B"
        // to "C".
        for (int i=0; i<newChecklist.size(); i++)
        {
            WcTaskTypeChecklistItem newItem = newChecklist.get(i);
            WcTaskTypeChecklistItem oldItem = oldChecklist.get(i);
            if (!Objects.equals(newItem, oldItem))
                hsb.addNewLineWithDash().append("Checklist item with display order ").append(newItem.getDisplayOrder()).
                        append(" was renamed from \"").append(oldItem.getItemName()).append("\" to \"").append(newItem.getItemName()).append("\"");
        }
    }

    public void addChecklistItemsAddedDetails(HistoryStringBuilder hsb, List<WcTaskTypeChecklistItem> items)
    {
        // The header is written even for an empty list; each item then follows on its own arrow
        // line.
        hsb.addNewLineWithDash().append("Checklist item(s) were added:");
        for (WcTaskTypeChecklistItem item : items)
        {
            hsb.addNewLineWithArrow().append(getWcChecklistItemString(item));
        }
    }

    public void addChecklistItemsRemovedDetails(HistoryStringBuilder hsb, List<WcTaskTypeChecklistItem> items)
    {
        hsb.addNewLineWithDash().append("Checklist item(s) were removed:");
        for (WcTaskTypeChecklistItem item : items)
        {
            hsb.addNewLineWithArrow().append(getWcChecklistItemString(item));
        }
    }

    public void addChecklistItemsChangedDetails(HistoryStringBuilder hsb, List<WcTaskTypeChecklistItem> oldItems,
                                                List<WcTaskTypeChecklistItem> newItems)
    {
        // Equal lists write nothing. Otherwise a line is written for every index up to the old
        // list's size, unchanged items included, so the new list must be at least as long as the
        // old one.
        if (!Objects.equals(oldItems, newItems))
        {
            hsb.addNewLineWithDash().append("Checklist items(s) were changed:");
            for (int i=0; i<oldItems.size(); i++)
            {
                WcTaskTypeChecklistItem oldItem = oldItems.get(i);
                WcTaskTypeChecklistItem newItem = newItems.get(i);
                hsb.addNewLineWithArrow().append("Item with display order ").append(newItem.getDisplayOrder()).
                        append(" was renamed from \"").append(oldItem.getItemName()).append("\" to \"").append(newItem.getItemName()).append("\"");
            }
        }
    }

    public String getWcChecklistItemString(WcTaskTypeChecklistItem item)
    {
        // An item named "Review" with display order 2 yields: Item "Review" with display order 2.
        return new StringBuilder("Item \"").append(item.getItemName()).append("\" with display order ").append(item.getDisplayOrder()).toString();
    }

    public void appendGenericComplexSetupChangedMessage(HistoryStringBuilder hsb, String label, byte[] oldXML, byte[] newXML) {
        // The label is always written; a suffix follows only when the contents differ.
        hsb.addNewLineWithDash().append(label);
        // Arrays.equals treats two nulls as equal, so no suffix is added then. A null old value
        // with a non-null new value means "set to Custom", the reverse means "set to Default", and
        // two differing non-null arrays mean "changed".
        if (!Arrays.equals(oldXML, newXML))
            if (oldXML == null)
                hsb.append(" was set to Custom");
            else if (newXML == null)
                hsb.append(" was set to Default");
            else
                hsb.append(" was changed");
    }

    /**
     * @return formatted task type name. If found, task type name will be returned as Task Type "xxx"
     */
    public String getTaskTypeNameWithPrefix(AppContext ctx, String taskTypeID) {
        WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
        WcTaskType taskType = new WcTaskType();
        try {
            taskTypeDB.load(ctx, taskTypeID, taskType);
        } catch (Exception e) {
            // Load failures are logged rather than thrown, which leaves the task type unloaded so
            // the check below falls back to the raw ID.
            log.log(Level.SEVERE, String.format("Failed to load the task type with ID %s", taskTypeID), e);
        }
        if (!taskType.isLoaded()) {
            return taskTypeID;
        }
        String taskTypeName = taskType.getTaskTypeName();
        if (taskType.isDeleted()) {
            // A deleted task type's stored name is passed through getUndeletedName before "
            // <deleted>" is appended inside the quotes.
            String baseName = NameGenerator.getUndeletedName(taskTypeName);
            return "Task Type \"%s <deleted>\"".formatted(baseName);
        }
        return "Task Type \"%s\"".formatted(taskTypeName);
    }
}
