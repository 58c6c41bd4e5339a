/*
 * Bundles a submitted user approval with its document version, document, approval info, and the
 * group and project names shown with it. The related objects start null and the strings start
 * empty until setters fill them.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.PageListUserApproval;

/**
 * An approval a user submitted, with the document, version, approval stage and project it belongs to.
 */
public class SubmittedApprovalView implements java.io.Serializable {

    /**
     * Java serialization rejects data written under a different value, so this value keeps the
     * serialized form readable.
     */
    private static final long serialVersionUID = 1L;

    protected PageListUserApproval _SubmittedApproval = null;
    protected DocVersion _DocVersion = null;
    protected Document _Document = null;
    protected DocVersionApprovalInfo _DocVersionApprovalInfo = null;
    protected String _GroupName = "";
    protected String _ProjectName = "";
    protected String _ProjectID = "";
    /**
     * False until setIsSAVViewable(true) is called, so a view that nobody marked reads as not
     * viewable.
     */
    protected boolean _SAVViewable = false;

    public PageListUserApproval getSubmittedApproval() {
        return _SubmittedApproval;
    }

    public void setSubmittedApproval(PageListUserApproval value) {
        _SubmittedApproval = value;
    }

    public DocVersion getDocVersion() {
        return _DocVersion;
    }

    public void setDocVersion(DocVersion value) {
        _DocVersion = value;
    }

    public Document getDocument() {
        return _Document;
    }

    public void setDocument(Document value) {
        _Document = value;
    }

    public DocVersionApprovalInfo getDocVersionApprovalInfo() {
        return _DocVersionApprovalInfo;
    }

    public void setDocVersionApprovalInfo(DocVersionApprovalInfo value) {
        _DocVersionApprovalInfo = value;
    }

    public String getGroupName() {
        return _GroupName;
    }

    public void setGroupName(String value) {
        _GroupName = value;
    }

    public String getProjectName() {
        return _ProjectName;
    }

    public String getProjectID() {
        return _ProjectID;
    }

    public boolean isSAVViewable() {
        return _SAVViewable;
    }

    public void setIsSAVViewable(boolean value) {
        _SAVViewable = value;
    }

    /**
     * This is the only writer of the project name and id, which have getters but no setters of
     * their own. Both are replaced in the same call.
     */
    public void setProjectInfo(String projectName, String projectID) {
        _ProjectName = projectName;
        _ProjectID = projectID;
    }
}
