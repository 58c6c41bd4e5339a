/*
 * Holds one document type's autonaming settings for a project: prefix, suffix, counter length,
 * integer option values, a category, and two pairs of start-task option and task type. The setters
 * and initialize mark the object modified. initialize sets all thirteen settings at once, and the
 * copy constructor builds on it. The normalized getters return the prefix and suffix trimmed, with
 * null read as empty.
 */
package com.dorviza.webcenter.src.root;


/**
 * Autonaming settings of a document type, system wide or for one project.
 */
public class DocTypeAutonaming extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected int _AutoNameOption = 0;
    /**
     * There is no setter for this field; only initialize and the copy constructor change it.
     */
    protected int _AutoNameScope = 0;
    protected String _CategoryID = "";
    protected int _CategoryOption = 0;
    protected int _CounterLength = 0;
    protected String _DocTypeID = "";
    protected String _Prefix = "";
    protected String _ProjectID = "";
    protected int _StartTaskNewOption = 0;
    protected String _StartTaskNewTaskTypeID = "";
    protected int _StartTaskVersionOption = 0;
    protected String _StartTaskVersionTaskTypeID = "";
    protected String _Suffix = "";

    public int getAutoNameOption() {
        return _AutoNameOption;
    }
    public void setAutoNameOption(int value) {
        _AutoNameOption = value;
        _Modified = true;
    }
    public int getAutoNameScope() {
        return _AutoNameScope;
    }
    public String getCategoryID() {
        return _CategoryID;
    }
    public void setCategoryID(String value) {
        _CategoryID = value;
        _Modified = true;
    }
    public int getCategoryOption() {
        return _CategoryOption;
    }
    public void setCategoryOption(int value) {
        _CategoryOption = value;
        _Modified = true;
    }
    public int getCounterLength() {
        return _CounterLength;
    }
    public void setCounterLength(int value) {
        _CounterLength = value;
        _Modified = true;
    }
    /**
     * Declared here so that the inherited _Deleted is set and the object is marked modified in one
     * step.
     */
    public void setDeleted(boolean value) {
        _Deleted = value;
        _Modified = true;
    }
    public String getDocTypeID() {
        return _DocTypeID;
    }
    public void setDocTypeID(String value) {
        _DocTypeID = value;
        _Modified = true;
    }
    public String getPrefix() {
        return _Prefix;
    }
    public void setPrefix(String value) {
        _Prefix = value;
        _Modified = true;
    }
    public String getProjectID() {
        return _ProjectID;
    }
    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }
    public int getStartTaskNewOption() {
        return _StartTaskNewOption;
    }
    public void setStartTaskNewOption(int value) {
        _StartTaskNewOption = value;
        _Modified = true;
    }
    public String getStartTaskNewTaskTypeID() {
        return _StartTaskNewTaskTypeID;
    }
    public void setStartTaskNewTaskTypeID(String value) {
        _StartTaskNewTaskTypeID = value;
        _Modified = true;
    }
    public int getStartTaskVersionOption() {
        return _StartTaskVersionOption;
    }
    public void setStartTaskVersionOption(int value) {
        _StartTaskVersionOption = value;
        _Modified = true;
    }
    public String getStartTaskVersionTaskTypeID() {
        return _StartTaskVersionTaskTypeID;
    }
    public void setStartTaskVersionTaskTypeID(String value) {
        _StartTaskVersionTaskTypeID = value;
        _Modified = true;
    }
    public String getSuffix() {
        return _Suffix;
    }
    public void setSuffix(String value) {
        _Suffix = value;
        _Modified = true;
    }

    public String getPrefixNormalized() {
        // This is null-safe: a null prefix gives "", and "  AB " gives "AB", while the raw
        // getPrefix keeps the spaces.
        return _Prefix == null ? "" : _Prefix.trim();
    }

    /**
     * The suffix follows the same rule, so " -X" becomes "-X".
     */
    public String getSuffixNormalized() {
        return _Suffix == null ? "" : _Suffix.trim();
    }

    public DocTypeAutonaming() {
    }

    /** A copy of source, base fields included. */
    public DocTypeAutonaming(DocTypeAutonaming source) {
        // copy runs first; initialize then sets the thirteen settings from source, which also
        // leaves the new object with _Modified true.
        copy(source);
        initialize(source._ProjectID, source._DocTypeID, source._Prefix, source._Suffix, source._CounterLength,
                source._AutoNameOption, source._AutoNameScope, source._CategoryOption, source._CategoryID,
                source._StartTaskNewOption, source._StartTaskNewTaskTypeID,
                source._StartTaskVersionOption, source._StartTaskVersionTaskTypeID);
        // initialize does not touch _Deleted, so it is taken from source here, assigned directly
        // rather than through setDeleted.
        _Deleted = source._Deleted;
    }

    /** Sets every setting at once, in the order the DB loader reads them. */
    public void initialize(String projectID, String docTypeID, String prefix, String suffix, int counterLength,
            int autoNameOption, int autoNameScope, int categoryOption, String categoryID,
            int startTaskNewOption, String startTaskNewTaskTypeID,
            int startTaskVersionOption, String startTaskVersionTaskTypeID) {
        // Values are stored as given, with no null check or trimming. A null prefix or suffix is
        // therefore kept, and getPrefixNormalized and getSuffixNormalized read it as empty.
        _ProjectID = projectID;
        _DocTypeID = docTypeID;
        _Prefix = prefix;
        _Suffix = suffix;
        _CounterLength = counterLength;
        _AutoNameOption = autoNameOption;
        _AutoNameScope = autoNameScope;
        _CategoryOption = categoryOption;
        _CategoryID = categoryID;
        _StartTaskNewOption = startTaskNewOption;
        _StartTaskNewTaskTypeID = startTaskNewTaskTypeID;
        _StartTaskVersionOption = startTaskVersionOption;
        _StartTaskVersionTaskTypeID = startTaskVersionTaskTypeID;
        // One _Modified at the end covers all thirteen assignments, since the fields are written
        // directly rather than through their setters.
        _Modified = true;
    }
}
