/*
 * Abstract base for events about a member's project permissions changing. Construction stores the
 * old and new Permission objects and computes their differences once through
 * Permission.getPermissionDifferences. Folder and role are optional and are filled in afterwards
 * through setters. When no old permissions are given, a shared default that grants only view is
 * used.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public abstract class MemberPermissionsChangedEvent extends ProjectEvent {

    private static final long serialVersionUID = 1L;

    /**
     * One instance, shared by every event built without explicit old permissions; subclasses reach
     * it through protected access.
     */
    protected static final Permission defaultPermissions;

    static {
        // Built in a static block because the view flag needs a setter call after construction.
        defaultPermissions = new Permission();
        defaultPermissions.setView(true);
    }

    @Mandatory
    private Permission oldPermissions;

    @Mandatory
    private Permission newPermissions;

    /**
     * Derived once in the constructor; the getter returns this stored map.
     */
    @Mandatory
    private Map<String, Boolean> permissionDifferences;

    /**
     * Null unless setFolder is called.
     */
    @Optional
    private Folder folder;

    /**
     * The role the member holds the permissions in; null unless setRole is called.
     */
    @Optional
    private Group role;

    public MemberPermissionsChangedEvent(AppContext ctx, Operator operator, String projectID, Permission newPermissions) {
        this(ctx, operator, projectID, defaultPermissions, newPermissions);
    }

    public MemberPermissionsChangedEvent(AppContext ctx, Operator operator, String projectId, Permission oldPermissions, Permission newPermissions) {
        super(ctx, operator, projectId, "00001_0000000028");
        this.oldPermissions = oldPermissions;
        this.newPermissions = newPermissions;
        // Runs after both fields are assigned; the arguments are passed as given, with no null
        // check here.
        this.permissionDifferences = Permission.getPermissionDifferences(oldPermissions, newPermissions);
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public Group getRole() {
        return role;
    }

    public void setRole(Group role) {
        this.role = role;
    }

    public Permission getOldPermissions() {
        return oldPermissions;
    }

    public Permission getNewPermissions() {
        return newPermissions;
    }

    public Map<String, Boolean> getPermissionDifferences() {
        return permissionDifferences;
    }
}
