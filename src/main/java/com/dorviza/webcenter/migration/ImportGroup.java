package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.UserInGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ImportGroup is the class that treats the group nodes from the import migration package. It compares and defines, if
 * the group needs to be created or it is unchanged
 * </p>
 *
 */
public class ImportGroup extends ImportObject {

    private static final long serialVersionUID = 7526472295622776147L;
    private Group group;
    private ArrayList<ImportGroupFormatPermission> downloadFormatList;
    private ArrayList<UserInGroup> pmWithVisibilityList;
    private ArrayList<UserInGroup> userList;
    /**
     * The roles a member of this role may assign in projects, by name (their groups).
     */
    private final List<ImportGroup> manageableRoles = new ArrayList<ImportGroup>();
    private boolean isEmpty;

    /**
     * A new group starts as a non-role, not flagged empty, with three empty lists.
     */
    public ImportGroup() {
        group = new Group();
        downloadFormatList = new ArrayList<ImportGroupFormatPermission>();
        pmWithVisibilityList = new ArrayList<UserInGroup>();
        userList = new ArrayList<UserInGroup>();
        isEmpty = false;

        // Stays false unless an "is_role" key sets it.
        group.setIsRole(false);
    }

    /**
     * @exclude
     */
    @Override
    public boolean equals(Object importGroup) {
        // When either side is null, the result is true only if both the argument and this group
        // are null.
        if (importGroup == null || group == null) {
            if ((importGroup != null) || (group != null))
                return false;
            else
                return true;
        }
        String curGroupName = group.getName();
        // Names match ignoring case, which agrees with the lowercased hashCode and lets mergeItems
        // collapse case variants.
        return (curGroupName.equalsIgnoreCase(((ImportGroup)importGroup).getGroup().getName()));
    }

    /**
     * @exclude
     */
    @Override
    public int hashCode() {
        if (group != null) {
            return group.getName().toLowerCase().hashCode();
        }
        return 42;
    }

    /**
     * Sets the group property with the given name to the given value
     *
     * @param key
     *            the name of the property
     * @param value
     *            the value
     */
    public void set(String key, String value) {
        // Null keys or values and unrecognised keys are ignored.
        if (key == null || value == null) {
            return;
        }
        if (key.equals("name")) {
            group.setName(value);
        }
        if (key.equals("group_vis_type")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and the
            // exception reaches the caller.
            group.setVisType(Integer.parseInt(value));
        }
        if (key.equals("empty_group")) {
            // Flags are true only for "1", in any case; a value such as "true" gives false.
            isEmpty = value.equalsIgnoreCase("1");
        }
        if (key.equals("is_role")) {
            group.setIsRole(value.equalsIgnoreCase("1"));
        }
        if (key.equals("notify_group")) {
            group.setDoNotifyGroup(value.equalsIgnoreCase("1"));
        }
        if (key.equals("group_email_address")) {
            group.setGroupEmail(value);
        }
        if (key.equals("group_email_language")) {
            group.setGroupEmailLang(value);
        }
    }

    /**
     * Sets the group download formats.
     *
     * @param formats the download format permissions of the group
     */
    public void setDownloadFormats(ArrayList<ImportGroupFormatPermission> formats) {
        // Stores the given list itself, and addDownloadFormat later appends to that same list.
        downloadFormatList = formats;
    }

    /**
     * Sets the group PMs that have visibility Project.
     *
     * @param pmUsers the users that have project visibility
     */
    public void setPMUsers(ArrayList<UserInGroup> pmUsers) {
        pmWithVisibilityList = pmUsers;
    }

    /**
     * Sets the group users.
     *
     * @param users the users that are members of the group
     */
    public void setUsersMembers(ArrayList<UserInGroup> users) {
        userList = users;
    }

    /**
     * Adds a new Download format into the permission list
     *
     */
    public void addDownloadFormat(ImportGroupFormatPermission downloadFormat) {
        downloadFormatList.add(downloadFormat);
    }


    /**
     * Returns the group status and message for the action performed on the group. Can be directly assigned to
     * <group_action> node
     *
     * @return a String with the action and message flag
     */
    public String getObjectStatus() {
        // STATUS_ERROR and STATUS_UNCHANGED both produce "unchanged".
        String retMsg = "";
        if (status == STATUS_CREATED)
            retMsg = "<group_action>" + CREATED + "</group_action>";
        else if (status == STATUS_MODIFIED)
            retMsg = "<group_action>modified</group_action>";
        else {
            retMsg = "<group_action>" + UNCHANGED + "</group_action>";
        }
        return retMsg;
    }

    /***
     * Return the group
     *
     */
    public Group getGroup() {
        return group;
    }

    /**
     * Return the download formats for this group
     *
     */
    public ArrayList<ImportGroupFormatPermission> getDownloadFormatList() {
        return this.downloadFormatList;
    }

    /**
     * Return the users with project visibility in the group.
     *
     */
    public ArrayList<UserInGroup> getPmWithVisibilityList() {
        return this.pmWithVisibilityList;
    }

    /**
     * Return the users part of the user group.
     *
     */
    public List<ImportGroup> getManageableRoles() {
        return manageableRoles;
    }

    public ArrayList<UserInGroup> getUserList() {
        return this.userList;
    }

    /**
     * Reflects the "empty_group" property, not whether the user lists are empty.
     */
    public boolean isEmpty() {
        return this.isEmpty;
    }


}
