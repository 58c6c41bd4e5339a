/*
 * Compares an old and a new approval rule and turns the differences into an HTML history message.
 * The constructor does all the comparing. analyseStages sorts stages by object ID into added,
 * removed and modified lists, with the per-stage comparison done by ApprovalStageDiff. The
 * rule-level settings are copied into fields only when they changed; -1 marks an unchanged option.
 * The getters then render these fields, and isChanged reports whether any stage or setting
 * differed.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.WcEventBase;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class ApprovalRuleDiff {

    /**
     * Maps notification event IDs to the labels printed by appendNotificationProperties; being
     * static, it is shared by all instances and filled again by every constructor call.
     */
    private static final Map<String, String> humanReadableEventNames = new HashMap<String, String>();

    private List<ComplexApprovalStage> removedStages;
    private List<ComplexApprovalStage> addedStages;
    private List<ApprovalStageDiff> modifiedStages;
    /**
     * For the option fields below, -1 means unchanged and suppresses that line in the history
     * message; any other value is the new rule's setting.
     */
    private int dueDateOption;
    private Timestamp finalDueDate;
    private String finalDueDateAttributeID;
    private long finalDueDateOffset;
    private int uponNewVersion;
    private int notificationOption;
    private Properties notificationProperties;
    private int masterOption;
    private String masterUserID;
    private String masterGroupID;
    /**
     * Set by any rule-level change and gates the whole general-settings section of
     * getHistoryMessage.
     */
    private boolean settingsChanged;
    private boolean isNewRule;
    /**
     * True when neither the document ID nor the folder ID passes isIDFormat; it only changes the
     * wording printed for notification option 2.
     */
    private boolean isProjectApproval;

    public ApprovalRuleDiff(ComplexApprovalRule oldRule, ComplexApprovalRule newRule) {
        humanReadableEventNames.put("00001_0000000010", "Approval Cycle/Stage started");
        humanReadableEventNames.put("00001_0000000008", "Approval, Rejection or Approval Comment posted");
        humanReadableEventNames.put("00001_0000000013", "Document rejected");
        humanReadableEventNames.put("00001_0000000052", "Ongoing Approval Due Date changed");
        humanReadableEventNames.put("00001_0000000035", "Approval Stage finished");
        humanReadableEventNames.put("00001_0000000009", "Approval Cycle finished");
        humanReadableEventNames.put("00001_0000000064", "Approval stopped");
        humanReadableEventNames.put("00001_0000000065", "Approval Setup changed");
        removedStages = new ArrayList<ComplexApprovalStage>();
        addedStages = new ArrayList<ComplexApprovalStage>();
        modifiedStages = new ArrayList<ApprovalStageDiff>();
        dueDateOption = -1;
        uponNewVersion = -1;
        notificationOption = -1;
        masterOption = -1;
        notificationProperties = new Properties();
        settingsChanged = false;
        isNewRule = false;
        isProjectApproval = false;

        // With no old rule the old stage list stays empty, so analyseStages puts every new stage
        // into addedStages.
        List<ComplexApprovalStage> oldStages = new ArrayList<ComplexApprovalStage>();
        if (oldRule != null) {
            oldStages = oldRule.stages();
        }
        // Runs before oldRule may be replaced below, so a null old rule never reaches stage
        // analysis.
        analyseStages(oldStages, newRule.stages());

        isProjectApproval = !IdGenerator.isIDFormat(newRule.documentID()) && !IdGenerator.isIDFormat(newRule.folderID());

        // The blank rule has every option at -1, the same value as the unchanged marker, so each
        // new-rule option that is not -1 compares as changed. A rule without a predecessor
        // therefore reports its settings as configured.
        if (oldRule == null) {
            isNewRule = true;
            oldRule = new ComplexApprovalRule();
            oldRule.setDueDateOption(-1);
            oldRule.setApprovalMasterOption(-1);
            oldRule.setUponNewVersion(-1);
            oldRule.setNotificationOption(-1);
            oldRule.setApprovalMasterOption(-1);
        }

        // The fixed due date is recorded together with the option, e.g. old option 1 and new
        // option 2 give dueDateOption 2 and the new rule's fixed date.
        if (oldRule.dueDateOption() != newRule.dueDateOption()) {
            dueDateOption = newRule.dueDateOption();
            finalDueDate = newRule.fixedDueDate();
            settingsChanged = true;
        }

        // Any value failing isIDFormat becomes null, so two non-ID values compare equal and do not
        // count as a change.
        String attributeIDNew = IdGenerator.isIDFormat(newRule.getDueDateAttributeID()) ? newRule.getDueDateAttributeID() : null;
        String attributeIDOld = IdGenerator.isIDFormat(oldRule.getDueDateAttributeID()) ? oldRule.getDueDateAttributeID() : null;
        // Under option 3 a change to the fixed date, the attribute or the offset is reported even
        // when the option itself did not change, and all three new values are recorded.
        if (newRule.dueDateOption() == 3 && (
                !Objects.equals(oldRule.fixedDueDate(), newRule.fixedDueDate()) ||
                        !Objects.equals(attributeIDNew, attributeIDOld) ||
                        oldRule.getDueDateOffset() != newRule.getDueDateOffset())) {
            dueDateOption = newRule.dueDateOption();
            finalDueDate = newRule.fixedDueDate();
            finalDueDateAttributeID = newRule.getDueDateAttributeID();
            finalDueDateOffset = newRule.getDueDateOffset();
            settingsChanged = true;
        }

        if (oldRule.uponNewVersion() != newRule.uponNewVersion()) {
            uponNewVersion = newRule.uponNewVersion();
            settingsChanged = true;
        }

        if (oldRule.stageMasterOption() != newRule.stageMasterOption()) {
            masterOption = newRule.stageMasterOption();
            settingsChanged = true;
        }

        // For option 2 only the master user ID is compared; a recorded masterUserID makes
        // appendApprovalMaster print the user's name.
        if (newRule.stageMasterOption() == 2) {
            String oldMasterUser = IdGenerator.isIDFormat(oldRule.masterUserID()) ? oldRule.masterUserID() : null;
            String newMasterUser = IdGenerator.isIDFormat(newRule.masterUserID()) ? newRule.masterUserID() : null;
            if (!Objects.equals(oldMasterUser, newMasterUser)) {
                masterOption = newRule.stageMasterOption();
                masterUserID = newRule.masterUserID();
                settingsChanged = true;
            }
        }

        // For option 3 the group ID is compared the same way and feeds the role/group line.
        if (newRule.stageMasterOption() == 3) {
            String oldMasterGroup = IdGenerator.isIDFormat(oldRule.masterGroupID()) ? oldRule.masterGroupID() : null;
            String newMasterGroup = IdGenerator.isIDFormat(newRule.masterGroupID()) ? newRule.masterGroupID() : null;
            if (!Objects.equals(oldMasterGroup, newMasterGroup)) {
                masterOption = newRule.stageMasterOption();
                masterGroupID = newRule.masterGroupID();
                settingsChanged = true;
            }
        }

        // When the option itself changed, the old notifications are swapped for an empty set, so
        // every event of the new rule counts as changed and is listed.
        Properties oldNotificationProperties = oldRule.notifications();
        if (oldRule.notificationOption() != newRule.notificationOption()) {
            notificationOption = newRule.notificationOption();
            settingsChanged = true;
            oldNotificationProperties = new Properties();
        }

        // Under option 2 the new notifications are compared event by event on their notifyAt
        // value.
        if (newRule.notificationOption() == 2) {
            Properties properties = new Properties();
            for (Object key : newRule.notifications().keySet()) {
                String eventID = key.toString();
                int oldNotify = -2; // Value that always differs from a real notify setting, so events missing from the old notifications count as changed
                if (oldNotificationProperties.containsKey(eventID)) {
                    // Old notification values are cast to Integer; a value of another type throws
                    // ClassCastException.
                    oldNotify = (Integer) oldNotificationProperties.get(eventID);
                }
                WcEventBase eventBase = null;
                // New values are either WcEventBase objects or plain Integers. An Integer is
                // wrapped in a fresh WcEventBase with only notifyAt set, so its notify flags keep
                // their defaults when printed.
                if (newRule.notifications().get(eventID) instanceof WcEventBase) {
                    eventBase = (WcEventBase) newRule.notifications().get(eventID);
                } else {
                    eventBase = new WcEventBase();
                    eventBase.setNotifyAt(((Integer) newRule.notifications().get(eventID)).intValue());
                }
                // Only differing events are kept, e.g. old 3 and new 3 is skipped, while an event
                // missing from the old set keeps -2 and is always kept.
                if (oldNotify != eventBase.getNotifyAt()) {
                    properties.put(eventID, eventBase);
                }
            }
            // The option is forced to 2 only when at least one event differs. If none differ,
            // notificationProperties stays empty.
            if (!properties.isEmpty()) {
                notificationProperties = properties;
                notificationOption = 2;
                settingsChanged = true;
            }
        }
    }

    /**
     * Indexes old stages by object ID, matches each new stage against that index and removes
     * matched IDs, so whatever IDs remain are the removed stages. If old stages share an ID, only
     * the last index survives. A new stage whose ID repeats one already matched is no longer in
     * the map and is counted as added. removedStages follows HashMap iteration order, not the old
     * stage order.
     */
    private void analyseStages(List<ComplexApprovalStage> oldStages, List<ComplexApprovalStage> newStages) {
        Map<String, Integer> stageIDtoIndex = new HashMap<String, Integer>();
        for (int i = 0; i < oldStages.size(); i++) {
            stageIDtoIndex.put(oldStages.get(i).getObjectID(), i);
        }

        for (ComplexApprovalStage newStage : newStages) {
            String stageID = newStage.getObjectID();
            if (stageIDtoIndex.containsKey(stageID)) {
                // Only stages whose ApprovalStageDiff reports a change are kept; unchanged matches
                // are simply dropped from the index.
                ApprovalStageDiff difference = new ApprovalStageDiff(oldStages.get(stageIDtoIndex.get(stageID)), newStage);
                if (difference.wasChanged()) {
                    modifiedStages.add(difference);
                }
                stageIDtoIndex.remove(stageID);
            } else {
                addedStages.add(newStage);
            }
        }

        for (String stageID : stageIDtoIndex.keySet()) {
            removedStages.add(oldStages.get(stageIDtoIndex.get(stageID)));
        }
    }

    /**
     * Builds the full message in a fixed order: added stages, modified stages, removed stages,
     * then the general settings. The settings block appears only when settingsChanged is set.
     */
    public HistoryStringBuilder getHistoryMessage(ApprovalDiffUtils diffUtils) throws SQLException {
        HistoryStringBuilder hsb = new HistoryStringBuilder(diffUtils.getDateFormat());

        appendAddedStages(hsb, diffUtils);
        appendModifiedStages(hsb, diffUtils);
        appendRemovedStages(hsb);
        if (settingsChanged) {
            String action = "modified";
            // A rule without a predecessor is reported as configured instead of modified.
            if (isNewRule) {
                action = "configured";
            }
            hsb.append("General settings of the Approval Setup were ").append(action).append(".<br/>");
            appendDueDate(hsb, diffUtils);
            appendUponNewVersion(hsb);
            appendApprovalMaster(hsb, diffUtils);
            appendNotificationProperties(hsb);
        }

        return hsb;
    }

    /**
     * Collects only the due-date messages of modified stages; added and removed stages contribute
     * nothing here.
     */
    public HistoryStringBuilder getInitialDueDateHistoryMessage(ApprovalDiffUtils diffUtils) throws SQLException {
        HistoryStringBuilder hsb = new HistoryStringBuilder(diffUtils.getDateFormat());
        for (ApprovalStageDiff stage : modifiedStages) {
            hsb.append(stage.getDueDateHistoryMessage(diffUtils));
        }
        return hsb;
    }

    /**
     * The text starts mid-sentence with "was modified." and then lists each added stage as
     * modified with its due date. The final due date is appended only when the constructor
     * recorded one, which happens only on a due-date option change or an option 3 change.
     */
    public HistoryStringBuilder getDueDateChangeHistoryMessage(ApprovalDiffUtils diffUtils) throws SQLException {
        HistoryStringBuilder hsb = new HistoryStringBuilder(diffUtils.getDateFormat());
        hsb.append("was modified.<br/>");

        for (ComplexApprovalStage stage : addedStages) {
            hsb.append("Stage");
            if (StringUtils.checkForValue(stage.name())) {
                hsb.append(" ").append("\"").append(stage.name()).append("\"");
            }
            hsb.append(" was modified. ");
            diffUtils.appendDueDate(hsb, stage.dueDate(), false);
        }

        // finalDueDate stays null unless the constructor recorded it, so this line is skipped for
        // rules whose due-date settings were unchanged.
        if (finalDueDate != null) {
            hsb.append("Final ");
            diffUtils.appendDueDate(hsb, finalDueDate, false);
        }

        return hsb;
    }

    /**
     * Each added stage gets a header, one line per approver with its human-readable approval type,
     * and then its stage settings rendered by diffUtils. The due date is passed with true here,
     * while getDueDateChangeHistoryMessage passes false.
     */
    private void appendAddedStages(HistoryStringBuilder hsb, ApprovalDiffUtils diffUtils) throws SQLException {
        for (ComplexApprovalStage stage : addedStages) {
            hsb.append("Stage");
            if (StringUtils.checkForValue(stage.name())) {
                hsb.append(" ").append("\"").append(stage.name()).append("\"");
            }
            hsb.append(" was added.<br/>");
            for (ComplexStageApprover approver : stage.approvers()) {
                hsb.append("- Approver \"").append(diffUtils.getApproverName(approver)).append("\" (").append(ComplexStageApprover.getHumanReadableApprovalType(approver.approverType(), approver.approverIsRole())).append(").<br/>");
            }
            hsb.append("- Stage Settings<br/>");
            diffUtils.appendConditionalApproval(hsb, stage.isCondApprovalAllowed());
            diffUtils.appendInheritPreviousApprovals(hsb, stage.getInheritPreviousApprovals());
            diffUtils.appendUponRejection(hsb, stage.uponrejection());
            diffUtils.appendReviewState(hsb, stage.getRequireReviewState());
            diffUtils.appendDueDate(hsb, stage.dueDate(), true);
            diffUtils.appendDueDateAttribute(hsb, stage.getDueDateAttributeID(), stage.getDueDateOffset());
            diffUtils.appendLeadTime(hsb, stage.leadTime());
        }
    }

    private void appendModifiedStages(HistoryStringBuilder hsb, ApprovalDiffUtils diffUtils) throws SQLException {
        for (ApprovalStageDiff stage : modifiedStages) {
            hsb.append(stage.getHistoryMessage(diffUtils));
        }
    }

    /**
     * Removed stages are listed by name only; an unnamed stage prints just "Stage was removed.".
     */
    private void appendRemovedStages(HistoryStringBuilder hsb) {
        for (ComplexApprovalStage stage : removedStages) {
            hsb.append("Stage");
            if (StringUtils.checkForValue(stage.name())) {
                hsb.append(" ").append("\"").append(stage.name()).append("\"");
            }
            hsb.append(" was removed.<br/>");
        }
    }

    /**
     * Options 0, 1 and 2 have fixed labels; any other value, such as 3, is printed as lead times
     * with a final due date. The timestamp is appended directly, without the date format used
     * elsewhere. The closing quote is written whether or not a date exists.
     */
    private void appendDueDate(HistoryStringBuilder hsb, ApprovalDiffUtils diffUtils) {
        if (dueDateOption != -1) {
            hsb.append("- Due date option was set to ");
            if (dueDateOption == 0) {
                hsb.append("\"No Due Dates\"");
            } else if (dueDateOption == 2) {
                hsb.append("\"Fixed Due Dates\"");
            } else if (dueDateOption == 1) {
                hsb.append("\"Lead Times\"");
            } else {
                hsb.append("\"Lead Times with Final Due Date");
                if (finalDueDate != null) {
                    hsb.append(" ").append(finalDueDate).append("\"");
                } else {
                    hsb.append("\"");
                }
                // The attribute line needs both a valid ID and an attribute found by AttributeDB;
                // if the lookup returns null, only the option line is written.
                if (IdGenerator.isIDFormat(finalDueDateAttributeID)) {
                    Attribute attribute = AttributeDB.getAttribute(finalDueDateAttributeID);
                    if (attribute != null) {
                        hsb.append(".<br/>- Final ").append(HistoryUtil.getAttributeDueDateString(attribute.getName(), finalDueDateOffset));
                    }
                }
            }
            hsb.append(".<br/>");
        }
    }

    /**
     * Values 0 to 3 each have a sentence; any other changed value writes nothing.
     */
    private void appendUponNewVersion(HistoryStringBuilder sb) {
        if (uponNewVersion != -1) {
            if (uponNewVersion == 1) {
                sb.append("- Approval continues when a new version is uploaded.<br/>");
            } else if (uponNewVersion == 0) {
                sb.append("- Approval restarts when a new version is uploaded.<br/>");
            } else if (uponNewVersion == 2) {
                sb.append("- Approval restarts from current stage when a new version is uploaded.<br/>");
            } else if (uponNewVersion == 3) {
                sb.append("- Approval stops when a new version is uploaded.<br/>");
            }
        }
    }

    /**
     * A recorded user ID takes precedence over a group ID, and only when neither is recorded do
     * options 1 and 0 print Project Manager or Uploader.
     */
    private void appendApprovalMaster(HistoryStringBuilder hsb, ApprovalDiffUtils diffUtils) throws SQLException {
        if (masterOption != -1) {
            hsb.append("- Approval master was set to ");
            if (IdGenerator.isIDFormat(masterUserID)) {
                hsb.append("user \"").append(diffUtils.getUserName(masterUserID)).append("\"");
            } else if (IdGenerator.isIDFormat(masterGroupID)) {
                hsb.append("role/group \"").append(diffUtils.getGroupName(masterGroupID)).append("\"");
            } else if (masterOption == 1) {
                hsb.append("Project Manager");
            } else if (masterOption == 0) {
                hsb.append("Uploader");
            }
            hsb.append(".<br/>");
        }
    }

    /**
     * Options 0 and 1 print a fixed sentence. Any other value prints the project or custom wording
     * chosen by isProjectApproval, followed by one line per changed event from
     * notificationProperties.
     */
    private void appendNotificationProperties(HistoryStringBuilder hsb) {
        if (notificationOption != -1) {
            hsb.append("- E-mail notifications option was set ");
            if (notificationOption == 0) {
                hsb.append("to Project Notifications.<br/>");
            } else if (notificationOption == 1) {
                hsb.append("to No Notifications.<br/>");
            } else {
                if (isProjectApproval) {
                    hsb.append("to Project Notifications.<br/>");
                } else {
                    hsb.append("to Custom Notifications.<br/>");
                }

                for (Object key : notificationProperties.keySet()) {
                    String eventID = key.toString();
                    String eventName = humanReadableEventNames.get(eventID);
                    // The cast holds because the constructor stores only WcEventBase objects in
                    // notificationProperties.
                    WcEventBase event = (WcEventBase) notificationProperties.get(eventID);
                    StringBuilder subString = new StringBuilder();
                    // Builds the recipient list. With manager, involved people and members all
                    // set, it produces " Project Manager, Involved People and Members"; manager
                    // plus members gives " Project Manager and Members". With no flags it gives
                    // "nobody".
                    boolean hasPrevious = false;

                    if (event.notifyManager()) {
                        hasPrevious = true;
                        subString.append(" Project Manager");
                    }
                    if (event.notifyInvolvedPeople()) {
                        if (hasPrevious) {
                            subString.append(",");
                        }

                        hasPrevious = true;
                        subString.append(" Involved People");
                    }
                    if (event.notifyMembers()) {
                        if (hasPrevious) {
                            subString.append(" and");
                        }

                        // hasPrevious is not set here because nothing can follow Members.
                        subString.append(" Members");
                    }

                    if (subString.length() == 0) {
                        subString.append("nobody");
                    }
                    if ((subString.length() > 0)) {
                        hsb.append("> ").append(eventName).append(" will be sent to ").append(subString).append(". <br/>");
                    }
                }
            }
        }
    }

    /**
     * Reports whether getHistoryMessage would contain anything: any setting change or at least one
     * added, modified or removed stage.
     */
    public boolean isChanged() {
        return settingsChanged || CollectionUtils.checkForValue(addedStages) || CollectionUtils.checkForValue(modifiedStages) || CollectionUtils.checkForValue(removedStages);
    }

}
