/*
 * Base for migrated items, tracking an integer status and a warning flag, with string constants
 * for result tags and values. Subclasses supply equals, which decides what mergeItems treats as
 * already present.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class ImportObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String MIGRATION_RESULTS = "migration_results"; //$NON-NLS-1$
    public static final String ERROR = "error"; //$NON-NLS-1$
    public static final String WARNING = "warning"; //$NON-NLS-1$
    public static final String ACTION = "action"; //$NON-NLS-1$
    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String STATUS = "status"; //$NON-NLS-1$
    public static final String UNCHANGED = "unchanged"; //$NON-NLS-1$
    public static final String UPDATED = "updated"; //$NON-NLS-1$
    public static final String CREATED = "created"; //$NON-NLS-1$
    public static final String INFO = "info"; //$NON-NLS-1$

    public static final int STATUS_CREATED = 0;
    public static final int STATUS_MODIFIED = 1;
    public static final int STATUS_UNCHANGED = 2;
    public static final int STATUS_ERROR = -1;

    protected int status = STATUS_UNCHANGED;
    protected boolean warningFlagged = false;

    /**
     * Promotes UNCHANGED (2) or ERROR (-1) to MODIFIED (1) but leaves CREATED (0) alone, so a
     * newly created item is still reported as created after later edits.
     */
    public void modify() {
        if (status != STATUS_CREATED) {
            status = STATUS_MODIFIED;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isWarningFlagged() {
        return warningFlagged;
    }

    public void setWarningFlagged(boolean warningFlagged) {
        this.warningFlagged = warningFlagged;
    }

    /**
     * Appends, in order, each item from itemsToMerge that existingItems does not already contain
     * by equals; a repeat inside itemsToMerge is skipped once its first copy has been added. If
     * itemsToMerge fails CollectionUtils.checkForValue nothing changes, and existingItems must
     * accept add.
     */
    public static <T extends ImportObject> void mergeItems(List<T> existingItems, List<T> itemsToMerge) {
        if (CollectionUtils.checkForValue(itemsToMerge)) {
            for (T newItem : itemsToMerge) {
                if (!existingItems.contains(newItem)) {
                    existingItems.add(newItem);
                }
            }
        }
    }

}
