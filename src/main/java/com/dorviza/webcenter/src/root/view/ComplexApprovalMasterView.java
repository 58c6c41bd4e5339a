/*
 * Serializable holder that callers fill through setters with an approval master, its document,
 * document version, approval info, group name and project name and id. Only the document can be
 * read back through a getter in this class; the other fields are protected and stay reachable from
 * subclasses and the package.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ComplexApprovalMaster;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;

/**
 * An approval master with its document version, approval info, group and project.
 */
public class ComplexApprovalMasterView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false and changes only through setIsCAMVVisible.
     */
    protected boolean _CAMVVisible = false;
    protected DocVersion _DocVersion = null;
    protected DocVersionApprovalInfo _DocVersionApprovalInfo = null;
    protected Document _Document = null;
    /**
     * String fields start as empty strings, object fields as null.
     */
    protected String _GroupName = "";
    protected ComplexApprovalMaster _Master = null;

    public void setIsCAMVVisible(boolean value) {
        _CAMVVisible = value;
    }
    public void setDocVersion(DocVersion value) {
        _DocVersion = value;
    }
    public void setDocVersionApprovalInfo(DocVersionApprovalInfo value) {
        _DocVersionApprovalInfo = value;
    }
    public Document getDocument() {
        return _Document;
    }
    public void setDocument(Document value) {
        _Document = value;
    }
    public void setGroupName(String value) {
        _GroupName = value;
    }
    public void setMaster(ComplexApprovalMaster value) {
        _Master = value;
    }

    protected String _ProjectName = "";
    protected String _ProjectID = "";

    /**
     * In this class the only writer of both project fields, so name and id are set together.
     */
    public void setProjectInfo(String projectName, String projectID) {
        _ProjectName = projectName;
        _ProjectID = projectID;
    }
}
