/*
 * Holds four independent flags, all false until set, each written and read through its own setter
 * and getter pair with no checks or links between them; the object is serializable with a fixed
 * version id.
 */
package com.dorviza.webcenter.src.root;

/**
 * Which related objects a project list query also loads with each project.
 */
public class ProjectLoadCriteria implements java.io.Serializable {

    /**
     * Kept fixed, so serialized copies still read back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every flag starts false, so a fresh object asks for no related objects.
     */
    private boolean _LoadCustomer = false;
    private boolean _LoadMgrLocation = false;
    private boolean _LoadSalesperson = false;
    private boolean _LoadProjectCreator = false;

    public boolean isLoadCustomer() {
        return _LoadCustomer;
    }

    public void setLoadCustomer(boolean value) {
        _LoadCustomer = value;
    }

    public boolean isLoadMgrLocation() {
        return _LoadMgrLocation;
    }

    public void setLoadMgrLocation(boolean value) {
        _LoadMgrLocation = value;
    }

    public boolean isLoadSalesperson() {
        return _LoadSalesperson;
    }

    public void setLoadSalesperson(boolean value) {
        _LoadSalesperson = value;
    }

    public boolean isLoadProjectCreator() {
        return _LoadProjectCreator;
    }

    public void setLoadProjectCreator(boolean value) {
        _LoadProjectCreator = value;
    }
}
