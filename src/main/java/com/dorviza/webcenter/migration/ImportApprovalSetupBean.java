/*
 * Saves imported approval rules for a project and its folders and returns an XML feedback fragment
 * describing each outcome. addApprovalSetupToDatabase parses each approval-setup XML string into a
 * ComplexApprovalRule. It passes the rule to convertApproverNamesToIDs, which replaces the names
 * carried in the export with the IDs of matching local users, groups, roles and attributes, then
 * attaches the project or folder ID and saves the rule. Lookups go through an ImportCache; the
 * public two-argument overload creates a fresh one on each call. A failure on one rule is recorded
 * as a warning and does not stop the others.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Imports the approval setup for the project and folder, if they are set to be imported.
 */
@Stateless
@LocalBean
@ConcurrencyManagement(value = ConcurrencyManagementType.CONTAINER)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ImportApprovalSetupBean {
    /**
     * Wrapper element for all approval feedback; it is written only when at least one setup is
     * present, so an empty return means nothing was attempted.
     */
    private static final String APPROVALSETUP_INFO_TAG = "approval_setup";

    /**
     * Add approval setup for project and folders from XML to database. If the approval setup string contains old user
     * name or group (role) name, it is converted to the corresponding user ID or group (role) ID.
     *
     * @param ctx                 application context
     * @param importProject       project
     * @param cache               global import cache
     * @return errors /warnings to be written in the import log
     * @throws SQLException if database access fails
     * @throws Exception    if approval setup is parsed
     */
    public String addApprovalSetupToDatabase(AppContext ctx, ImportProject importProject, ImportCache cache) throws SQLException, Exception {
        // Stays empty, and is returned as "", when there is neither a project setup string nor any
        // folder entry.
        StringBuilder resultXML = new StringBuilder();
        // One database helper is reused for the project rule and every folder rule.
        ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
        //return if no approval setup is set to be imported
        String projectApprovalSetup = importProject.getProjectApprovalSetupXML();
        Hashtable<String, String> folderApprovalSetup = importProject.getFoldersApprovalSetupXML();
        // Gate for the whole import: for example, a null project string and an empty folder map
        // skip everything, while a single folder entry is enough to open the wrapper tag.
        if (StringUtils.checkForValue(projectApprovalSetup) || (folderApprovalSetup != null && folderApprovalSetup.size() > 0)) {
            resultXML.append(Xml.getBeginTag(APPROVALSETUP_INFO_TAG)).append("\r\n");

            // project approval setup
            if (StringUtils.checkForValue(projectApprovalSetup)) {
                // Parse, convert and save share one try, so a missing approver becomes a warning
                // here and the folder setups below are still processed.
                try {
                    ComplexApprovalRule appRule = ApprovalUtility.parseXMLString(projectApprovalSetup);
                    // Conversion must run before the save because the parsed rule still holds
                    // names and IDs from the exporting system; an unresolved master or approver
                    // throws, and the rule is then not saved.
                    convertApproverNamesToIDs(ctx, appRule, cache);
                    appRule.setProjectID(importProject.getProject().getObjectID());
                    complexApprovalRuleDB.saveComplexAppRule(ctx, appRule);
                    resultXML.append(Xml.getFieldXml("info", "Project approval setup saved"));
                } catch (Exception ex) {
                    // For conversion failures the message names the user, group or role that could
                    // not be found.
                    resultXML.append(
                            Xml.getFieldXml("warning", new StringBuilder().append("Project approval setup cannot be saved! Details: ").append(ex.getMessage()).toString()));
                }
            }

            // folders approval setup
            if (folderApprovalSetup != null && folderApprovalSetup.size() > 0) {
                // Hashtable key enumeration has no defined order, so folder entries may appear in
                // the feedback in a different order than in the export.
                Enumeration<String> folders = folderApprovalSetup.keys();
                while (folders.hasMoreElements()) {
                    String folderName = folders.nextElement();
                    String approvalSetup = folderApprovalSetup.get(folderName);
                    // A folder whose setup string is empty is skipped with no info or warning
                    // entry.
                    if (StringUtils.checkForValue(approvalSetup)) {
                        try {
                            FolderDB folderDB = new FolderDB();
                            // The folder is looked up by name within the imported project; when
                            // none matches, folder is null, the getObjectID call below throws, and
                            // the catch records a warning for this folder.
                            Folder folder = folderDB.loadByFolderNameAndProject(ctx, folderName, importProject.getProject().getObjectID()).orElse(null);
                            ComplexApprovalRule folderAppRule = ApprovalUtility.parseXMLString(approvalSetup);
                            convertApproverNamesToIDs(ctx, folderAppRule, cache);
                            // A folder rule is bound to both the project ID and the folder ID,
                            // whereas the project rule above gets only the project ID.
                            folderAppRule.initialize(importProject.getProject().getObjectID(), folder.getObjectID(), null, null);
                            complexApprovalRuleDB.saveComplexAppRule(ctx, folderAppRule);
                            resultXML.append(Xml.getFieldXml("info", new StringBuilder().append("Folder \"").append(folderName).append("\" approval setup saved").toString()));
                        } catch (Exception ex) {
                            resultXML.append(Xml.getFieldXml("warning", new StringBuilder().append("Folder \"").append(folderName).append("\" approval setup cannot be saved! Details: ").append(ex.getMessage()).toString()));
                        }
                    }
                }
            }

            // complete
            resultXML.append(Xml.getEndTag(APPROVALSETUP_INFO_TAG)).append("\r\n");
        }
        // The result is either "" or a fragment opened and closed by the approval_setup tags.
        return resultXML.toString();
    }

    /**
     * Entry point for callers outside a full import; the fresh ImportCache means no lookups are
     * shared with other calls.
     */
    public void convertApproverNamesToIDs(AppContext ctx, ComplexApprovalRule appRule) throws SQLException, Exception {
        convertApproverNamesToIDs(ctx, appRule, new ImportCache());
    }

    /**
     * Converts old user names with the corresponding user IDs in the approval setup of the project, folders and approval states, if needed.
     * Checks if the target attribute existing and converts it's name into ID.
     *
     * @param ctx                 application context
     * @param projectApprovalRule project approval setup
     * @param cache               import cache
     * @throws SQLException if database access fails
     * @throws Exception    if approval setup is parsed
     */
    private void convertApproverNamesToIDs(AppContext ctx, ComplexApprovalRule projectApprovalRule, ImportCache cache) throws SQLException, Exception {

        //convert master name
        String masterName = projectApprovalRule.masterName();
        // Whether the master is a user or a group/role is decided by which stored ID is in ID
        // format; the lookup itself uses masterName, and the stored ID is replaced by the local
        // one. If neither ID is in ID format, the master is left unchanged.
        if (IdGenerator.isIDFormat(projectApprovalRule.masterUserID())) {
            User user = cache.findUser(ctx, masterName);
            // A non-null result with an ID-format object ID is required; otherwise conversion
            // stops with an exception.
            if (user != null && IdGenerator.isIDFormat(user.getObjectID())) {
                projectApprovalRule.setApprovalMasterUserID(user.getObjectID());
            } else {
                throw new Exception("Approval Master User " + masterName + " cannot be found in the database.");
            }
        } else if (IdGenerator.isIDFormat(projectApprovalRule.masterGroupID())) {
            // masterIsRole chooses the role lookup over the group lookup, so the same name is
            // searched in only one of the two.
            if (projectApprovalRule.masterIsRole()) {
                Group role = cache.findRole(ctx, masterName);
                if (role != null && IdGenerator.isIDFormat(role.getObjectID())) {
                    projectApprovalRule.setApprovalMasterGroupID(role.getObjectID());
                } else {
                    throw new Exception("Approval Master Role " + masterName + " cannot be found in the database.");
                }
            } else {
                Group group = cache.findGroup(ctx, masterName);
                if (group != null && IdGenerator.isIDFormat(group.getObjectID())) {
                    projectApprovalRule.setApprovalMasterGroupID(group.getObjectID());
                } else {
                    throw new Exception("Approval Master Group " + masterName + " cannot be found in the database.");
                }
            }
        }
        // A due-date attribute that does not exist locally only clears the ID to null; unlike a
        // missing approver, it does not prevent the rule from being saved.
        if (StringUtils.checkForValue(projectApprovalRule.getDueDateAttributeName())) {
            Attribute duedateAttribute = AttributeDB.findAttributeByName(projectApprovalRule.getDueDateAttributeName());
            if (duedateAttribute != null) projectApprovalRule.setDueDateAttributeID(duedateAttribute.getObjectID());
            else projectApprovalRule.setDueDateAttributeID(null);
        }
        List<ComplexApprovalStage> stages = projectApprovalRule.stages();
        for (ComplexApprovalStage stage : stages) {
            // Stage and approver object IDs from the export are cleared before saving, so the
            // saved rule does not carry the source system's IDs.
            stage.setObjectID(null);
            if (StringUtils.checkForValue(stage.getDueDateAttributeName())) {
                Attribute duedateAttribute = AttributeDB.findAttributeByName(stage.getDueDateAttributeName());
                if (duedateAttribute != null) stage.setDueDateAttributeID(duedateAttribute.getObjectID());
                else stage.setDueDateAttributeID(null);
            }
            Vector<ComplexStageApprover> approvers = stage.approvers();
            for (ComplexStageApprover approver : approvers) {
                approver.setObjectID(null);
                String approverName = approver.approverName();
                // Type 0 is handled as a user; any other value is treated as a group or role and
                // is passed on unchanged to setGroupID.
                if (approver.approverType() == 0) {//user
                    User user = cache.findUser(ctx, approverName);
                    if (user != null && IdGenerator.isIDFormat(user.getObjectID())) approver.setUserID(user.getObjectID());
                    else throw new Exception("Approver User " + approverName + " cannot be found in the database.");
                } else {//group
                    if (approver.approverIsRole()) {
                        Group role = cache.findRole(ctx, approverName);
                        // The first approver that cannot be resolved throws; stages processed
                        // before it have already been modified in memory, but the caller does not
                        // save the rule.
                        if (role != null && IdGenerator.isIDFormat(role.getObjectID())) approver.setGroupID(role.getObjectID(), approver.approverType());
                        else throw new Exception("Approver Role " + approverName + " cannot be found in the database.");
                    } else {
                        Group group = cache.findGroup(ctx, approverName);
                        if (group != null && IdGenerator.isIDFormat(group.getObjectID())) approver.setGroupID(group.getObjectID(), approver.approverType());
                        else throw new Exception("Approver Group " + approverName + " cannot be found in the database.");
                    }
                }
            }
        }
    }
}
