/*
 * Holds the approver of a document version, which is a user ID, a group ID or the project-manager
 * flag, along with the version, project and display data. Each setter marks the object modified.
 * init fills an instance from an optional source and then sets the five key values from its
 * arguments.
 */
package com.dorviza.webcenter.src.root;


/**
 * The approval master of a document version: a user or group, or the project manager.
 */
public class ComplexApprovalMaster extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * These fields have no getters here, so init reads them directly from the source.
     */
    protected Document _Doc = null;
    protected DocVersion _DocVersion = null;
    protected String _DocVersionID = "";
    protected String _GroupID = "";
    protected String _GroupName = "";
    protected boolean _PMIsMaster = false;
    protected String _ProjectID = "";
    protected String _ProjectName = "";
    protected String _ProjectStatus = "";
    protected String _UserID = "";

    public void setDoc(Document value) {
        _Doc = value;
        _Modified = true;
    }
    public void setDocVersion(DocVersion value) {
        _DocVersion = value;
        _Modified = true;
    }
    public String getDocVersionID() {
        return _DocVersionID;
    }
    public void setDocVersionID(String value) {
        _DocVersionID = value;
        _Modified = true;
    }
    public String getGroupID() {
        return _GroupID;
    }
    public void setGroupID(String value) {
        _GroupID = value;
        _Modified = true;
    }
    public void setGroupName(String value) {
        _GroupName = value;
        _Modified = true;
    }
    public boolean getPMIsMaster() {
        return _PMIsMaster;
    }
    public void setPMIsMaster(boolean value) {
        _PMIsMaster = value;
        _Modified = true;
    }
    public String getProjectID() {
        return _ProjectID;
    }
    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }
    public void setProjectName(String value) {
        _ProjectName = value;
        _Modified = true;
    }
    public void setProjectStatus(String value) {
        _ProjectStatus = value;
        _Modified = true;
    }
    public String getUserID() {
        return _UserID;
    }
    public void setUserID(String value) {
        _UserID = value;
        _Modified = true;
    }

    public void init(ComplexApprovalMaster source, String userID, String groupID, String docVersionID, String projectID, boolean pmIsMaster) {
        // A null source, or this object itself, skips the copy step. In that case only the five
        // argument values are set.
        if (source != null && source != this) {
            // This class does not override copy, so it brings over only what the base class
            // copies. The document, version, group and project names and the status are then set
            // one at a time.
            copy(source);
            setDoc(source._Doc);
            setDocVersion(source._DocVersion);
            setGroupName(source._GroupName);
            setProjectName(source._ProjectName);
            setProjectStatus(source._ProjectStatus);
        }
        // Even with a source, these five values always come from the arguments and replace
        // anything copied. For example, a source with user U and group G given userID X ends up
        // with user X. Arguments are stored as given, null included.
        setUserID(userID);
        setGroupID(groupID);
        setDocVersionID(docVersionID);
        setProjectID(projectID);
        setPMIsMaster(pmIsMaster);
    }
}
