package com.dorviza.webcenter.src.root;

/**
 * A project as the web pages show it: the project with its customer, the customer's location and
 * the permission of the current user on it.
 */
public class WCProject extends Project {

    private static final long serialVersionUID = 1L;

    protected Company _Customer = null;
    protected Location _CustomerLocation = null;
    protected Permission _ProjectPermission = null;

    public WCProject() {
    }

    /**
     * A web project holding the fields of project.
     */
    public WCProject(Project project) {
        copyFields(project);
    }

    public Company getCustomer() {
        return _Customer;
    }

    public void setCustomer(Company value) {
        _Customer = value;
    }

    public Location getCustomerLocation() {
        return _CustomerLocation;
    }

    public void setCustomerLocation(Location value) {
        _CustomerLocation = value;
    }

    public Permission getProjectPermission() {
        return _ProjectPermission;
    }

    public void setProjectPermission(Permission value) {
        _ProjectPermission = value;
    }
}
