/*
 * Holds one project or template read from a migration package. It carries the Project object, the
 * names it refers to, and setup XML and JSON kept as text. It also carries its folders,
 * permissions, members, roles, notifications, document type settings, statuses, characteristics,
 * attribute values, documents and tasks. Only the project and the task list have setters, and
 * every other field is only read here. getObjectStatus reports the status inherited from
 * ImportObject as the status element of the import result.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.util.Xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

/**
 * A project or template of a migration package with everything it carries. Users, groups,
 * categories, attributes, task types and templates it refers to are given by name, to be looked up
 * on the importing system.
 */
public class ImportProject extends ImportObject {

    /**
     * Changing this value makes earlier serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The document type settings of the project: the autonaming settings, with the names of the
     * category and the task types that the importing system resolves.
     */
    public static class ImportDocTypeSettings implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * The four fields have getters only, and nothing in this class sets them.
         */
        private DocTypeAutonaming autoNameSettings;
        private String catName;
        private String taskTypeNewDoc;
        private String taskTypeNewVersion;

        public DocTypeAutonaming getAutoNameSettings() {
            return autoNameSettings;
        }

        public String getCatName() {
            return catName;
        }

        public String getTaskTypeNewDoc() {
            return taskTypeNewDoc;
        }

        public String getTaskTypeNewVersion() {
            return taskTypeNewVersion;
        }
    }

    /**
     * setProject replaces this reference, and getProject returns the same object.
     */
    private Project project;
    private String statusName;
    private String managerName;
    private String salesPersonName;
    private String companyName;
    private String locationName;
    private String categoryName;
    private String dueDate;
    private String dueDateAttributeName;
    /**
     * Read alongside dueDateAttributeName. As a primitive long it is 0 when never assigned.
     */
    private long dueDateAttributeOffset;
    private String docTemplateLibName;
    private String sourceProjectName;
    private String sourceTemplateName;
    private String docCreationTemplateName;
    /**
     * These setups are held as raw text: the document creation configuration, rule set and
     * approval setup as XML, and the landing page as JSON. This class does not parse or check any
     * of them.
     */
    private String docCreationConfigXML;
    private String landingPageJSON;
    private boolean lockProjectStatus;
    private String ruleEngineRuleSetXML;
    private String projectApprovalSetupXML;
    private Hashtable<String, String> foldersApprovalSetupXML;
    private String projectThumbnail;
    private Hashtable<String, String> folderThumbnails;
    private Hashtable<String, String> folders;
    private Vector<ImportFolderGroupPermission> folderGroupPermissions;
    private Vector<ImportProjectGroupPermission> projectGroupPermissions;
    private Vector<String> groupMembers;
    private Vector<ImportGroupMemberWithRole> groupMembersWithRoles;
    private Vector<ImportRoleSetup> rolesSetupList;
    private Vector<ProjectWcEvent> projectNotifications;
    private ArrayList<ImportDocTypeSettings> docTypeSettings;
    private List<ImportProjectStatus> projectStatuses;
    private Vector<Characteristic> characteristics;
    private ImportAttributeValueWrapper projectAttributes;
    private List<ImportDocument> documents;
    private List<ImportTask> tasks;

    /**
     * The import result of this project as a status element: created, updated, unchanged or error.
     */
    public String getObjectStatus() {
        // The switch reads the status field inherited from ImportObject and maps created, modified
        // and unchanged to CREATED, UPDATED and UNCHANGED. For example, STATUS_MODIFIED yields a
        // STATUS field holding UPDATED.
        switch (status) {
            case STATUS_CREATED:
                return Xml.getFieldXml(STATUS, CREATED);
            case STATUS_MODIFIED:
                return Xml.getFieldXml(STATUS, UPDATED);
            case STATUS_UNCHANGED:
                return Xml.getFieldXml(STATUS, UNCHANGED);
            // Any other status, including one never set to a known value, is reported as ERROR. A
            // new status constant therefore needs its own case to be reported otherwise.
            default:
                return Xml.getFieldXml(STATUS, ERROR);
        }
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getSalesPersonName() {
        return salesPersonName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /** The due date in milliseconds since the epoch, as text. */
    public String getDueDate() {
        return dueDate;
    }

    public String getDueDateAttributeName() {
        return dueDateAttributeName;
    }

    public long getDueDateAttributeOffset() {
        return dueDateAttributeOffset;
    }

    public String getDocTemplateLibName() {
        return docTemplateLibName;
    }

    public String getSourceProjectName() {
        return sourceProjectName;
    }

    public String getSourceTemplateName() {
        return sourceTemplateName;
    }

    public String getDocCreationTemplateName() {
        return docCreationTemplateName;
    }

    public String getDocCreationConfigXML() {
        return docCreationConfigXML;
    }

    public String getLandingPageJSON() {
        return landingPageJSON;
    }

    public boolean isLockProjectStatus() {
        return lockProjectStatus;
    }

    public String getRuleEngineRuleSetXML() {
        return ruleEngineRuleSetXML;
    }

    public String getProjectApprovalSetupXML() {
        return projectApprovalSetupXML;
    }

    /** Approval setup XML by folder name. */
    public Hashtable<String, String> getFoldersApprovalSetupXML() {
        return foldersApprovalSetupXML;
    }

    public String getProjectThumbnail() {
        return projectThumbnail;
    }

    /** Thumbnail file by folder name. */
    public Hashtable<String, String> getFolderThumbnails() {
        return folderThumbnails;
    }

    /**
     * Unlike getProjectAttributes, this and the other collection getters return the field itself.
     * It may be null, and changes made through the returned object alter this project.
     */
    public Hashtable<String, String> getFolders() {
        return folders;
    }

    public Vector<ImportFolderGroupPermission> getFolderGroupPermissions() {
        return folderGroupPermissions;
    }

    public Vector<ImportProjectGroupPermission> getProjectGroupPermissions() {
        return projectGroupPermissions;
    }

    /** Names of the member groups. */
    public Vector<String> getGroupMembers() {
        return groupMembers;
    }

    public Vector<ImportGroupMemberWithRole> getGroupMembersWithRoles() {
        return groupMembersWithRoles;
    }

    public Vector<ImportRoleSetup> getRolesSetupList() {
        return rolesSetupList;
    }

    public Vector<ProjectWcEvent> getProjectNotifications() {
        return projectNotifications;
    }

    public ArrayList<ImportDocTypeSettings> getDocTypeSettings() {
        return docTypeSettings;
    }

    public List<ImportProjectStatus> getProjectStatuses() {
        return projectStatuses;
    }

    public Vector<Characteristic> getCharacteristics() {
        return characteristics;
    }

    /**
     * Wraps the field so that a package without project attribute values gives an empty Optional
     * instead of null.
     */
    public Optional<ImportAttributeValueWrapper> getProjectAttributes() {
        return Optional.ofNullable(projectAttributes);
    }

    public List<ImportDocument> getDocuments() {
        return documents;
    }

    public List<ImportTask> getTasks() {
        return tasks;
    }

    /**
     * Replaces the whole task list. The list is kept by reference, so later changes to it by the
     * caller show through getTasks.
     */
    public void setTasks(List<ImportTask> tasks) {
        this.tasks = tasks;
    }
}
