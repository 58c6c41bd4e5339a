/*
 * Holds one user-defined project status: its name, icon reference, display order, colour,
 * translation tag and a short status type code from ProjectStatusTypes. Most setters ignore null
 * or unchanged input and set the inherited _Modified flag only on a real change, and
 * successfulUpdate clears that flag. Static tables map each type code to a translation tag and to
 * a lowercase key. Static helpers sort statuses by display order and index them by upper-cased
 * name, where an undeleted status wins over a deleted one with the same name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.StandardProjectStatus;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.NameGenerator;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CustomProjectStatus extends BaseObject implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    protected String _StatusName = "";
    @Deprecated
    protected String _IconURL = "";
    /**
     * _IconID is used in place of the deprecated _IconURL; setIcon and clearIcon update both so
     * they stay in step.
     */
    protected String _IconID = null;
    protected short _DisplayOrder = 0;
    /**
     * Despite its name this holds the status type code, a ProjectStatusTypes value such as
     * Completed = 2, not a yes/no flag; isIsActive tests it against Active.
     */
    protected short _IsActive = 0;
    /**
     * setTranslationTag ignores null and clear resets the field to an empty string.
     */
    protected String _TranslationTag = "";	// not null
    /**
     * Display data only: setTranslatedName stores it without marking the status modified.
     */
    protected String _TranslatedName = "";
    protected String _ColorRGB = "";

    public CustomProjectStatus() {
        super();
    }

    @Override
    public void clear() {
        super.clear();

        _StatusName = "";
        _IconURL = "";
        _IconID = null;
        _DisplayOrder = 0;
        _IsActive = 0;
        _TranslationTag = "";
        _TranslatedName = "";
        _ColorRGB = "";
    }

    public static class ProjectStatusTypes implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Status type enumeration for non active project
         */
        public static final short NonActive = 0;

        /**
         * Status type enumeration for active project
         */
        public static final short Active = 1;

        /**
         * Status type enumeration for completed project
         */
        public static final short Completed = 2;

        /**
         * Status type enumeration for archived project
         */
        public static final short Archived = 3;
    }

    public static class ProjectStatusTypeTags implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Status type translation tag for non active project
         */
        public static final String NonActive = StandardProjectStatus.NON_ACTIVE.getTranslationTag();

        /**
         * Status type translation tag for active project
         */
        public static final String Active = StandardProjectStatus.ACTIVE.getTranslationTag();

        /**
         * Status type translation tag for completed project
         */
        public static final String Completed = StandardProjectStatus.COMPLETED.getTranslationTag();

        /**
         * Status type translation tag for archived project
         */
        public static final String Archived = StandardProjectStatus.ARCHIVED.getTranslationTag();
    }

    /**
     * Maps each type code to its translation tag; LinkedHashMap iterates in insertion order,
     * NonActive, Active, Completed, Archived. The double-brace initializer creates an anonymous
     * subclass, which is why it declares its own serialVersionUID.
     */
    public static final Map<Short, String> statusTypesM = new LinkedHashMap<Short, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(ProjectStatusTypes.NonActive, ProjectStatusTypeTags.NonActive);
            put(ProjectStatusTypes.Active, ProjectStatusTypeTags.Active);
            put(ProjectStatusTypes.Completed, ProjectStatusTypeTags.Completed);
            put(ProjectStatusTypes.Archived, ProjectStatusTypeTags.Archived);
        }
    };

    /**
     * Pairs a status name with its type code, so statuses with the same name but different types,
     * such as Active and Archived, get different keys; getStatusLookupKey builds it from the
     * upper-cased name and _IsActive.
     */
    public static class ProjectStatusKey extends Pair<String, Short> {

        private static final long serialVersionUID = 1L;

        public ProjectStatusKey(String statusName, short statusType) {
            super(statusName, statusType);
        }
    }

    /**
     * Lowercase text key for each type code, in the same order as statusTypesM.
     */
    public static final Map<Short, String> statusTypesK = new LinkedHashMap<Short, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(ProjectStatusTypes.NonActive, "nonactive");
            put(ProjectStatusTypes.Active, "active");
            put(ProjectStatusTypes.Completed, "completed");
            put(ProjectStatusTypes.Archived, "archived");
        }
    };

    public static boolean isActive(short statusType) {
        return statusType == ProjectStatusTypes.Active;
    }

    /**
     * Copies through the setters, so values they reject, such as a name StringUtils.checkForValue
     * refuses or a null tag, leave this object's value in place. _Modified is not copied, but
     * setProjectStatusType always sets it, so it is true after cloning.
     */
    public void clone(CustomProjectStatus cloneFrom) {
        this.setObjectID(cloneFrom.getObjectID());
        this.setLoaded(cloneFrom.isLoaded());
        this.setDeleted(cloneFrom.isDeleted());
        this.setModTimeStamp(cloneFrom.getModTimeStamp());
        this.setStatusName(cloneFrom.getStatusName());
        this.setIconURL(cloneFrom.getIconURL());
        this.setIconID(cloneFrom.getIconID());
        this.setDisplayOrder(cloneFrom.getDisplayOrder());
        this.setProjectStatusType(cloneFrom.getProjectStatusType());
        this.setTranslationTag(cloneFrom.getTranslationTag());
        this.setTranslatedName(cloneFrom.getTranslatedName());
        this.setColorRGB(cloneFrom.getColorRGB());
    }

    public boolean isModified() {
        return _Modified;
    }

    /**
     * Called once the object has been saved or read, so it counts as loaded with no pending
     * changes.
     */
    public void successfulUpdate() {
        _Loaded = true;
        _Modified = false;
    }

    public void setStatusName(String statusName) {
        // A name rejected by StringUtils.checkForValue is ignored and the old name stays; the
        // comparison is case-sensitive, so changing 'Done' to 'DONE' counts as a change.
        if (!StringUtils.checkForValue(statusName)) return;

        if (statusName.compareTo(_StatusName) != 0) {
            _StatusName = statusName;
            _Modified = true;
        }
    }

    public void setIconURL(String iconURL) {
        if (iconURL == null) return;

        if (iconURL.compareTo(_IconURL) != 0) {
            _IconURL = iconURL;
            _Modified = true;
        }
    }

    /**
     * Takes both the object ID and the file name from the icon, so the deprecated URL field stays
     * consistent with the ID.
     */
    public void setIcon(Icon icon) {
        this.setIconID(icon.getObjectID());
        this.setIconURL(icon.getFileName());
    }

    public void setDisplayOrder(short displOrder) {
        if (displOrder == _DisplayOrder) {
            return;
        }

        _DisplayOrder = displOrder;
        _Modified = true;
    }

    public String getStatusName() {
        return _StatusName;
    }

    /**
     * Used as the key in getStatusMap, so names that differ only in case collide there.
     */
    public String getStatusLookupName() {
        return _StatusName.toUpperCase();
    }

    /**
     * With undeleted true the name first goes through NameGenerator.getUndeletedName; either way
     * it is upper-cased and paired with the type code, and getDeletedStatusMap uses the undeleted
     * form.
     */
    public ProjectStatusKey getStatusLookupKey(boolean undeleted) {
        if (undeleted)
            return new ProjectStatusKey(NameGenerator.getUndeletedName(_StatusName).toUpperCase(), _IsActive);
        else
            return new ProjectStatusKey(getStatusLookupName(), _IsActive);
    }

    /**
     * @deprecated {@link #getIconID()} instead!
     */
    @Deprecated
    public String getIconURL() {
        return _IconURL;
    }

    public String getIconID() {
        return _IconID;
    }

    public void setIconID(String iconObjectId) {
        // Accepts null (no icon) or a value IdGenerator.isIDFormat accepts; any other value is
        // ignored, and so is the current value.
        if ((IdGenerator.isIDFormat(iconObjectId) || iconObjectId == null) && !Objects.equals(iconObjectId, _IconID)) {
            _IconID = iconObjectId;
            _Modified = true;
        }
    }

    public void clearIcon() {
        this.setIconID(null);
        this.setIconURL("");
    }

    public short getDisplayOrder() {
        return _DisplayOrder;
    }

    public boolean isIsActive() {
        return isActive(_IsActive);
    }

    public boolean isCompleted() {
        return _IsActive == ProjectStatusTypes.Completed;
    }

    public boolean isArchived() {
        return _IsActive == ProjectStatusTypes.Archived;
    }

    public short getProjectStatusType() {
        return _IsActive;
    }

    /**
     * A code outside the four known types falls back to the number itself, so 7 gives "7".
     */
    public String getProjectStatusTypeReadable() {
        switch (_IsActive) {
            case ProjectStatusTypes.NonActive:
                return "Non-active";
            case ProjectStatusTypes.Active:
                return "Active";
            case ProjectStatusTypes.Completed:
                return "Completed";
            case ProjectStatusTypes.Archived:
                return "Archived";
            default:
                return "" + _IsActive;
        }
    }

    /**
     * Returns null for a code with no entry, such as 7; the short is boxed to Short to match the
     * map keys.
     */
    public String getProjectStatusTypeTag() {
        if (statusTypesM.containsKey(_IsActive)) {
            return statusTypesM.get(_IsActive);
        } else {
            return null;
        }
    }

    /**
     * Unlike the other setters, this marks the status modified even when the code is unchanged,
     * and it accepts any short without checking that it is a known type.
     */
    public void setProjectStatusType(short isActive) {
        this._IsActive = isActive;
        _Modified = true;
    }

    public String getTranslationTag() {
        return _TranslationTag;
    }

    public void setTranslationTag(String translationTag) {
        if (translationTag == null) return;

        if (translationTag.compareTo(_TranslationTag) != 0) {
            _TranslationTag = translationTag;
            _Modified = true;
        }
    }

    public String getTranslatedName() {
        return _TranslatedName;
    }

    public void setTranslatedName(String translatedName) {
        _TranslatedName = translatedName;
    }

    public String getColorRGB() {
        return _ColorRGB;
    }

    public void setColorRGB(String colorRGB) {
        if (colorRGB == null) return;
        if (colorRGB.compareTo(_ColorRGB) != 0) {
            _ColorRGB = colorRGB;
            _Modified = true;
        }
    }

    private static Comparator<CustomProjectStatus> statusComparator = new Comparator<CustomProjectStatus>() {

        @Override
        public int compare(CustomProjectStatus s1, CustomProjectStatus s2) {
            // Subtraction cannot overflow: both shorts are widened to int, so the largest gap,
            // 32767 minus -32768 = 65535, still fits. Lower display orders sort first.
            return s1.getDisplayOrder() - s2.getDisplayOrder();
        }
    };

    public static void sortStatusesByDisplayOrderNumber(List<CustomProjectStatus> statusesList) {
        // Sorts the given list in place; Collections.sort is stable, so statuses with equal
        // display order keep their relative order.
        Collections.sort(statusesList, statusComparator);
    }

    /**
     * Build a Map of statuses using LookupName as the key.
     * Undeleted statuses take precedence over deleted statuses.
     *
     * @param statusList the source list of CustomProjectStatus objects
     * @return a Map of statuses where the keys are the status LookupName
     */
    public static Map<String, CustomProjectStatus> getStatusMap(Collection<CustomProjectStatus> statusList) {
        // On a name collision the merge keeps the earlier status when the later one is deleted,
        // and otherwise takes the later one. For example, [A, deleted A] keeps A, [deleted A, A]
        // takes A, and two undeleted entries keep the last.
        Map<String, CustomProjectStatus> statusMap =
                statusList.stream().collect(Collectors.toMap(status -> status.getStatusLookupName(),
                        status -> status, (existingstatus, newstatus) -> {
                            return newstatus.isDeleted() ? existingstatus : newstatus;
                        }));
        return statusMap;
    }

    /**
     * Build a Map of the deleted statuses using the undeleted LookupKey as the key.
     * On duplicate keys the later status replaces the earlier one.
     *
     * @param statusList the source list of CustomProjectStatus objects
     * @return a Map of deleted statuses keyed by undeleted status name and project status type
     */
    public static Map<ProjectStatusKey, CustomProjectStatus> getDeletedStatusMap(Collection<CustomProjectStatus> statusList) {
        // Filtering before collecting means an undeleted status never gets a key here, even one
        // with the same name and type as a deleted status.
        Map<ProjectStatusKey, CustomProjectStatus> statusMap =
                statusList.stream().filter(status -> status.isDeleted()).collect(Collectors.toMap(status -> status.getStatusLookupKey(true),
                        status -> status, (existingstatus, newstatus) -> {
                            return newstatus;
                        }));
        return statusMap;
    }
}
