/*
 * Holds the settings of one document type as plain fields, with defaults of empty strings, zero
 * and false, and every setter also sets _Modified. DocTypeDB.loadData fills all of the fields
 * through these setters, and DocTypeDB.setupData writes every one of them back. A loaded type is
 * therefore saved with the same values unless a caller changes them.
 */
package com.dorviza.webcenter.src.root;


/**
 * A document type and its pages and style sheets.
 */
public class DocType extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _AdvSearchJSP = "";
    protected String _CheckInXSL = "";
    protected String _DetailsMenu = "";
    /**
     * This is read from the Display_order column. DocTypeDB.changeStatus writes it back unchanged
     * when only the Enabled flag is toggled.
     */
    protected int _DisplayOrder = 0;
    /**
     * DocTypeDB.loadData sets this to false for Chili, TextContent, StructuredContent or InDesign
     * types whose licence is missing, whatever the Enabled column holds. setupData then writes
     * that value back.
     */
    protected boolean _Enabled = false;
    protected String _LabelTag = "";
    protected String _Name = "";
    protected boolean _OpenNewViewWindow = false;
    /**
     * This is stored in the CanRecreateThumbnail column.
     */
    protected boolean _RecreateThumbnail = false;
    protected String _SearchDataXSL = "";
    protected String _SearchGenXSL = "";
    protected String _UploadHint = "";
    protected String _UploadJSP = "";
    protected String _UploadNameTag = "";
    protected String _ViewJSP = "";

    public String getAdvSearchJSP() {
        return _AdvSearchJSP;
    }
    public void setAdvSearchJSP(String value) {
        _AdvSearchJSP = value;
        _Modified = true;
    }
    public String getCheckInXSL() {
        return _CheckInXSL;
    }
    public void setCheckInXSL(String value) {
        _CheckInXSL = value;
        _Modified = true;
    }
    public String getDetailsMenu() {
        return _DetailsMenu;
    }
    public void setDetailsMenu(String value) {
        _DetailsMenu = value;
        _Modified = true;
    }
    public int getDisplayOrder() {
        return _DisplayOrder;
    }
    public void setDisplayOrder(int value) {
        _DisplayOrder = value;
        _Modified = true;
    }
    /**
     * After a DocTypeDB load, false also covers a missing licence, and the instance method
     * getDocTypeIdFromDocName then maps such a type to Other.
     */
    public boolean isEnabled() {
        return _Enabled;
    }
    /**
     * The setter is named setIsEnabled while the getter is isEnabled; DocTypeDB.changeStatus calls
     * it to toggle only this flag before the update.
     */
    public void setIsEnabled(boolean value) {
        _Enabled = value;
        _Modified = true;
    }
    public String getLabelTag() {
        return _LabelTag;
    }
    public void setLabelTag(String value) {
        _LabelTag = value;
        _Modified = true;
    }
    public String getName() {
        return _Name;
    }
    public void setName(String value) {
        _Name = value;
        _Modified = true;
    }
    public boolean isOpenNewViewWindow() {
        return _OpenNewViewWindow;
    }
    public void setOpenNewViewWindow(boolean value) {
        _OpenNewViewWindow = value;
        _Modified = true;
    }
    public boolean isRecreateThumbnail() {
        return _RecreateThumbnail;
    }
    public void setRecreateThumbnail(boolean value) {
        _RecreateThumbnail = value;
        _Modified = true;
    }
    public String getSearchDataXSL() {
        return _SearchDataXSL;
    }
    public void setSearchDataXSL(String value) {
        _SearchDataXSL = value;
        _Modified = true;
    }
    public String getSearchGenXSL() {
        return _SearchGenXSL;
    }
    public void setSearchGenXSL(String value) {
        _SearchGenXSL = value;
        _Modified = true;
    }
    public String getUploadHint() {
        return _UploadHint;
    }
    public void setUploadHint(String value) {
        _UploadHint = value;
        _Modified = true;
    }
    public String getUploadJSP() {
        return _UploadJSP;
    }
    public void setUploadJSP(String value) {
        _UploadJSP = value;
        _Modified = true;
    }
    public String getUploadNameTag() {
        return _UploadNameTag;
    }
    public void setUploadNameTag(String value) {
        _UploadNameTag = value;
        _Modified = true;
    }
    public String getViewJSP() {
        return _ViewJSP;
    }
    public void setViewJSP(String value) {
        _ViewJSP = value;
        _Modified = true;
    }
}
