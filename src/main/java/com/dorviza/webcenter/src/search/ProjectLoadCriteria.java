/*
 * Carries three independent flags for loading a project's customer, salesperson and manager
 * location. Each starts false, so a fresh instance asks for none of them, and each setter only
 * stores the given value.
 */
package com.dorviza.webcenter.src.search;

import java.io.Serializable;

public class ProjectLoadCriteria implements Serializable {
    private static final long serialVersionUID = -2942980286412567368L;

    private boolean loadCustomer = false;
    private boolean loadSalesperson = false;
    private boolean loadMgrLocation = false;

    /**
     * No setup is needed here because the field initializers already set every flag to false.
     */
    public ProjectLoadCriteria() {

    }
    
    public boolean isLoadCustomer() {
        return loadCustomer;
    }

    public void setLoadCustomer(boolean loadCustomer) {
        this.loadCustomer = loadCustomer;
    }

    public boolean isLoadSalesperson() {
        return loadSalesperson;
    }

    public void setLoadSalesperson(boolean loadSalesperson) {
        this.loadSalesperson = loadSalesperson;
    }

    public boolean isLoadMgrLocation() {
        return loadMgrLocation;
    }

    public void setLoadMgrLocation(boolean loadMgrLocation) {
        this.loadMgrLocation = loadMgrLocation;
    }
}
