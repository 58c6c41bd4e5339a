/*
 * Holds one status record with change tracking: each setter sets the inherited _Modified flag, and
 * the icon fields also keep their own _ModifiedIcon flag. clear restores every field default, and
 * successfulUpdate resets the icon flag after the inherited reset, so both flags cover only
 * changes made since the last save.
 */
package com.dorviza.webcenter.src.root;

import java.util.Objects;

/**
 * A task status of WC_Statuses: name, type, translation tag, display order and icon.
 */
public class WcStatus extends BaseObject implements java.io.Serializable {

    protected String _StatusName = "";
    protected short _StatusType = 1;
    protected String _LanguageTag = "";
    protected int _DisplayOrder = 0;
    protected boolean _ModifiedIcon = false;

    @Override
    public void clear() {
        super.clear();
        _StatusName = "";
        _StatusType = 1;
        _LanguageTag = "";
        _DisplayOrder = 0;
        _ModifiedIcon = false;
        // The icon fields are declared further down but are reset here too, so a cleared status
        // has no icon.
        _IconName = "";
        _IconID = null;
    }

    public String getStatusName() {
        return _StatusName;
    }

    public void setStatusName(String value) {
        _StatusName = value;
        _Modified = true;
    }

    public short getStatusType() {
        return _StatusType;
    }

    public void setStatusType(short value) {
        _StatusType = value;
        _Modified = true;
    }

    public String getLanguageTag() {
        return _LanguageTag;
    }

    public void setLanguageTag(String value) {
        _LanguageTag = value;
        _Modified = true;
    }

    public int getDisplayOrder() {
        return _DisplayOrder;
    }

    public void setDisplayOrder(int value) {
        _DisplayOrder = value;
        _Modified = true;
    }

    public boolean isModifiedIcon() {
        return _ModifiedIcon;
    }

    public void setModifiedIcon(boolean value) {
        _ModifiedIcon = value;
        _Modified = true;
    }


    protected String _IconName = "";
    protected String _IconID = null;

    public String getIconName() {
        return _IconName;
    }

    /** A changed icon name marks the icon modified, so that WcStatusDB writes the icon column. */
    public void setIconName(String iconName) {
        // Objects.equals compares null-safely, so setting the current name again, or null over
        // null, leaves both modified flags as they were.
        if (!Objects.equals(iconName, _IconName)) {
            _IconName = iconName;
            _ModifiedIcon = true;
            _Modified = true;
        }
    }

    public String getIconID() {
        return _IconID;
    }

    public void setIconID(String iconID) {
        if (!Objects.equals(iconID, _IconID)) {
            _IconID = iconID;
            _ModifiedIcon = true;
            _Modified = true;
        }
    }

    /** Removes the icon; the empty name is written on the next save. */
    /**
     * Takes the icon's id and file name.
     */
    public void setIcon(Icon icon) {
        // icon must not be null. Each of the two setters marks the icon modified only if its value
        // differs, so passing the icon already held changes nothing.
        setIconID(icon.getObjectID());
        setIconName(icon.getFileName());
    }

    public void resetIcon() {
        _IconName = "";
        _IconID = null;
        // Unlike the icon setters, this marks both flags even when no icon was set.
        _ModifiedIcon = true;
        _Modified = true;
    }

    @Override
    public void successfulUpdate() {
        super.successfulUpdate();
        // Cleared after the inherited reset, so the icon counts as unchanged until it is set
        // again.
        _ModifiedIcon = false;
    }
}
