/*
 * Holds a project's scalar fields and child lists in memory, and every setter of a stored field
 * raises the inherited _Modified flag so a save can tell the object changed. Narrower flags track
 * particular changes: the status ID, the template config ID and the attribute list. Setters that
 * take a list copy it into a new Vector, with null giving an empty one, while getters hand out the
 * live Vectors. clear resets every field to its initializer, and copy and clone both go through
 * copyFields, which gives the target new list containers holding the same elements. The status
 * checks look up _StatusID in a map the caller supplies.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;

/**
 * A project or project template (Projects table): its name, manager, customer, status, dates,
 * auto-naming settings and the members, permissions, attributes, characteristics, folders and
 * documents saved with it by ProjectDB. The due date offset is held in milliseconds.
 */
public class Project extends BaseObject implements java.io.Serializable {
    protected String _Name = "";
    protected String _Description = "";
    protected String _EncodedThumbnailUrl = "";
    protected String _ThumbnailRemoteID = "";
    protected String _SalespersonID = "";
    protected String _CustID = "";
    protected String _ManagerID = "";
    protected String _CategoryID = "";
    protected Timestamp _CreatedDate = null;
    protected String _creatorID = "";
    protected String _delegateID = "";
    protected String _LocationID = "";
    protected boolean _IsTemplate = false;
    protected Timestamp _ModifiedDate = null;
    protected Timestamp _DueDate = null;
    protected String _DueDateAttributeID = "";
    protected long _DueDateOffset = 0;
    /**
     * Paired with _ManagerID: isProjectManager and pmOnlyChangesMade compare the manager ID and
     * this flag together.
     */
    protected boolean _IsGroupPM = false;
    /**
     * Starts as an empty form rather than null; copyFields shares the source's instance instead of
     * copying it.
     */
    protected ProjectCreationForm _ProjectCreationForm = new ProjectCreationForm();
    protected String _srcProjectID = "";
    protected String _srcTemplateID = "";
    protected String _DocLibTemplateID = "";
    protected int _DocLibTemplateType = 0;
    protected String _AutoNamePrefix = "";
    protected String _AutoNameSuffix = "";
    protected int _AutoNameCounterLength = 0;
    protected int _AutoNameOption = 0;
    protected String _RuleSetId = "";
    /**
     * Null when no configuration is set; the setter, the getter and copyFields all pass the same
     * array reference around.
     */
    protected byte[] _DocumentRenderingConfigXML = null;
    /**
     * Null until set; unlike the priority below, its getter returns the raw value, so callers must
     * handle null.
     */
    protected CustomProjectStatus _ProjectStatus = null;
    protected ProjectPriority _ProjectPriority = null;
    protected Vector<ProjectUserMember> _UserMemberList = new Vector<ProjectUserMember>();
    protected Vector<ProjectGroupMember> _GroupMemberList = new Vector<ProjectGroupMember>();
    protected Vector<ProjectUserPermission> _UserPermissions = new Vector<ProjectUserPermission>();
    protected Vector<ProjectGroupPermission> _GroupPermissions = new Vector<ProjectGroupPermission>();
    /**
     * Declared as List rather than Vector because copyFields keeps a null source list as null,
     * which is why getCharacteristicList returns an Optional.
     */
    protected List<ProjectCharacteristic> _CharacteristicList = new Vector<ProjectCharacteristic>();
    protected Vector<ProjectAttribute> _AttributeList = new Vector<ProjectAttribute>();
    protected Vector<AttributeValueView> _AttributeValueViewList = new Vector<AttributeValueView>();
    protected Vector<Folder> _FolderList = new Vector<Folder>();
    /**
     * Gson reads and writes this field under the JSON name "_DocList" instead of the field's own
     * name.
     */
    @SerializedName("_DocList")
    protected Vector<ProjectDoc> _DocumentList = new Vector<ProjectDoc>();
    protected Vector<ProjectDocBOM> _DocBomDefinitionList = new Vector<ProjectDocBOM>();
    protected Vector<DocTypeAutonaming> _DocTypeAutonamingSettingsList = new Vector<DocTypeAutonaming>();
    protected Vector<Duration> _DurationList = new Vector<Duration>();
    /**
     * -1 after construction and after clear; the class has no setter, so only subclasses or
     * same-package code can assign it.
     */
    protected int _TotalThreads = -1;
    /**
     * Raised by setTemplateConfigID(String) and set directly by the boolean overload; other
     * setters never touch it.
     */
    protected boolean _TemplateConfigIDModified = false;
    protected String _templateConfigID = "";
    /**
     * Only setStatusChangedToActive writes it; setStatusID does not raise it, and writing it does
     * not raise _Modified.
     */
    protected boolean _StatusChangedToActive = false;
    /**
     * Raised only by setAttributeList; getAttributesModified also checks each attribute's own
     * flag.
     */
    protected boolean _AttributesModified = false;
    /** Set when setStatusID changes the status; ProjectDB clears it after a load. */
    protected boolean _isStatusModified = false;
    /**
     * Used as the key into the status maps passed to isProjectStatusActive and
     * isProjectStatusArchived.
     */
    protected String _StatusID = "";

    /**
     * All defaults come from the field initializers; clear must set the same values.
     */
    public Project() {
    }

    /**
     * Mirrors the field initializers one for one, so a new field needs a reset here and a line in
     * copyFields, or cleared and copied projects will carry stale values.
     */
    @Override
    public void clear() {
        // Resets the base fields first, then this class's own.
        super.clear();
        _Name = "";
        _Description = "";
        _EncodedThumbnailUrl = "";
        _ThumbnailRemoteID = "";
        _SalespersonID = "";
        _CustID = "";
        _ManagerID = "";
        _CategoryID = "";
        _CreatedDate = null;
        _creatorID = "";
        _delegateID = "";
        _LocationID = "";
        _IsTemplate = false;
        _ModifiedDate = null;
        _DueDate = null;
        _DueDateAttributeID = "";
        _DueDateOffset = 0;
        _IsGroupPM = false;
        // A fresh form rather than the old instance, since copyFields may have left that instance
        // shared with another project.
        _ProjectCreationForm = new ProjectCreationForm();
        _srcProjectID = "";
        _srcTemplateID = "";
        _DocLibTemplateID = "";
        _DocLibTemplateType = 0;
        _AutoNamePrefix = "";
        _AutoNameSuffix = "";
        _AutoNameCounterLength = 0;
        _AutoNameOption = 0;
        _RuleSetId = "";
        _DocumentRenderingConfigXML = null;
        _ProjectStatus = null;
        _ProjectPriority = null;
        // Assigns new Vectors rather than clearing the old ones, so a list already handed out by a
        // getter or shared through copyFields is left as it was.
        _UserMemberList = new Vector<ProjectUserMember>();
        _GroupMemberList = new Vector<ProjectGroupMember>();
        _UserPermissions = new Vector<ProjectUserPermission>();
        _GroupPermissions = new Vector<ProjectGroupPermission>();
        _CharacteristicList = new Vector<ProjectCharacteristic>();
        _AttributeList = new Vector<ProjectAttribute>();
        _AttributeValueViewList = new Vector<AttributeValueView>();
        _FolderList = new Vector<Folder>();
        _DocumentList = new Vector<ProjectDoc>();
        _DocBomDefinitionList = new Vector<ProjectDocBOM>();
        _DocTypeAutonamingSettingsList = new Vector<DocTypeAutonaming>();
        _DurationList = new Vector<Duration>();
        _TotalThreads = -1;
        _TemplateConfigIDModified = false;
        _templateConfigID = "";
        _StatusChangedToActive = false;
        _AttributesModified = false;
        _isStatusModified = false;
        _StatusID = "";
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
        // As in every setter of a stored field, _Modified is raised even when the new value equals
        // the old one.
        _Modified = true;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
        _Modified = true;
    }

    public String getEncodedThumbnailUrl() {
        return _EncodedThumbnailUrl;
    }

    public void setEncodedThumbnailUrl(String value) {
        _EncodedThumbnailUrl = value;
        _Modified = true;
    }

    public String getThumbnailRemoteID() {
        return _ThumbnailRemoteID;
    }

    public void setThumbnailRemoteID(String value) {
        _ThumbnailRemoteID = value;
        _Modified = true;
    }

    public String getSalespersonID() {
        return _SalespersonID;
    }

    public void setSalespersonID(String value) {
        _SalespersonID = value;
        _Modified = true;
    }

    /**
     * Customer ID is stored in _CustID.
     */
    public String getCustomerID() {
        return _CustID;
    }

    public void setCustomerID(String value) {
        _CustID = value;
        _Modified = true;
    }

    public String getManagerID() {
        return _ManagerID;
    }

    public void setManagerID(String value) {
        _ManagerID = value;
        _Modified = true;
    }

    public String getCategoryID() {
        return _CategoryID;
    }

    public void setCategoryID(String value) {
        _CategoryID = value;
        _Modified = true;
    }

    public Timestamp getCreatedDate() {
        return _CreatedDate;
    }

    public void setCreatedDate(Timestamp value) {
        _CreatedDate = value;
        _Modified = true;
    }

    public String getCreatorID() {
        return _creatorID;
    }

    public void setCreatorID(String value) {
        _creatorID = value;
        _Modified = true;
    }

    /**
     * Reads the field that setDelegateID writes; the getter and setter names differ.
     */
    public String getCreatorDelegateID() {
        return _delegateID;
    }

    public void setDelegateID(String value) {
        _delegateID = value;
        _Modified = true;
    }

    public String getLocationID() {
        return _LocationID;
    }

    public void setLocationID(String value) {
        _LocationID = value;
        _Modified = true;
    }

    public boolean isTemplate() {
        return _IsTemplate;
    }

    public void setIsTemplate(boolean value) {
        _IsTemplate = value;
        _Modified = true;
    }

    public Timestamp getModifiedDate() {
        return _ModifiedDate;
    }

    public void setModifiedDate(Timestamp value) {
        _ModifiedDate = value;
        _Modified = true;
    }

    public Timestamp getDueDate() {
        return _DueDate;
    }

    /**
     * Sets only the timestamp; the offset and the attribute link stay as they were.
     */
    public void setDueDate(Timestamp value) {
        _DueDate = value;
        _Modified = true;
    }

    public String getDueDateAttributeID() {
        return _DueDateAttributeID;
    }

    public void setDueDateAttributeID(String value) {
        _DueDateAttributeID = value;
        _Modified = true;
    }

    public long getDueDateOffset() {
        return _DueDateOffset;
    }

    public void setDueDateOffset(long value) {
        _DueDateOffset = value;
        _Modified = true;
    }

    public boolean isGroupPM() {
        return _IsGroupPM;
    }

    public void setIsGroupPM(boolean value) {
        _IsGroupPM = value;
        _Modified = true;
    }

    public ProjectCreationForm getProjectCreationForm() {
        return _ProjectCreationForm;
    }

    public void setProjectCreationForm(ProjectCreationForm value) {
        _ProjectCreationForm = value;
        _Modified = true;
    }

    public String getSrcProjectID() {
        return _srcProjectID;
    }

    public void setSrcProjectID(String value) {
        _srcProjectID = value;
        _Modified = true;
    }

    public String getSrcTemplateID() {
        return _srcTemplateID;
    }

    public void setSrcTemplateID(String value) {
        _srcTemplateID = value;
        _Modified = true;
    }

    /**
     * Pairs with setDocLibTemplateID below despite the different name; the same is true of
     * getDocTemplateLibraryType and setDocLibTemplateType.
     */
    public String getDocTemplateLibraryID() {
        return _DocLibTemplateID;
    }

    public void setDocLibTemplateID(String value) {
        _DocLibTemplateID = value;
        _Modified = true;
    }

    public int getDocTemplateLibraryType() {
        return _DocLibTemplateType;
    }

    public void setDocLibTemplateType(int value) {
        _DocLibTemplateType = value;
        _Modified = true;
    }

    public String getAutoNamePrefix() {
        return _AutoNamePrefix;
    }

    /**
     * Stored as given; getAutoNamePrefixNormalized is the variant with the first and last
     * characters removed.
     */
    public void setAutoNamingPrefix(String value) {
        _AutoNamePrefix = value;
        _Modified = true;
    }

    public String getAutoNameSuffix() {
        return _AutoNameSuffix;
    }

    public void setAutoNamingSuffix(String value) {
        _AutoNameSuffix = value;
        _Modified = true;
    }

    public int getAutoNameCounterLength() {
        return _AutoNameCounterLength;
    }

    public void setAutoNamingCounterLength(int value) {
        _AutoNameCounterLength = value;
        _Modified = true;
    }

    public int getAutoNameOption() {
        return _AutoNameOption;
    }

    public void setAutoNamingOption(int value) {
        _AutoNameOption = value;
        _Modified = true;
    }

    public String getRuleSetId() {
        return _RuleSetId;
    }

    public void setRuleSetId(String value) {
        _RuleSetId = value;
        _Modified = true;
    }

    public byte[] getDocumentRenderingConfigXML() {
        return _DocumentRenderingConfigXML;
    }

    /**
     * Keeps the caller's array, so later edits to that array show through the getter.
     */
    public void setDocumentRenderingConfigXML(byte[] value) {
        _DocumentRenderingConfigXML = value;
        _Modified = true;
    }

    public CustomProjectStatus getProjectStatus() {
        return _ProjectStatus;
    }

    public void setProjectStatus(CustomProjectStatus value) {
        _ProjectStatus = value;
        _Modified = true;
    }

    /**
     * Null is accepted and getProjectPriority then returns an empty Optional.
     */
    public void setProjectPriority(ProjectPriority value) {
        _ProjectPriority = value;
        _Modified = true;
    }

    /**
     * Returns the live Vector: adding to it changes this project but does not raise _Modified.
     */
    public Vector<ProjectUserMember> getUserMemberList() {
        return _UserMemberList;
    }

    public Vector<ProjectGroupMember> getGroupMemberList() {
        return _GroupMemberList;
    }

    public Vector<ProjectUserPermission> getUserPermissions() {
        return _UserPermissions;
    }

    public Vector<ProjectGroupPermission> getGroupPermissions() {
        return _GroupPermissions;
    }

    public Optional<List<ProjectCharacteristic>> getCharacteristicList() {
        // Empty only when the field is null, which only copyFields from a project with a null list
        // can cause here.
        return Optional.ofNullable(_CharacteristicList);
    }

    public void setCharacteristicList(List<ProjectCharacteristic> value) {
        // Copies into a new Vector, so later changes to the caller's list do not reach this
        // project; null gives an empty list.
        _CharacteristicList = (value == null) ? new Vector<ProjectCharacteristic>() : new Vector<ProjectCharacteristic>(value);
        _Modified = true;
    }

    public Vector<ProjectAttribute> getAttributeList() {
        return _AttributeList;
    }

    public void setAttributeList(List<ProjectAttribute> value) {
        _AttributeList = (value == null) ? new Vector<ProjectAttribute>() : new Vector<ProjectAttribute>(value);
        _Modified = true;
        // Also raises the attribute flag, so getAttributesModified returns true even when the new
        // list is identical.
        _AttributesModified = true;
    }

    public Vector<AttributeValueView> getAttributeValueViewList() {
        return _AttributeValueViewList;
    }

    public void setAttributeValueViewList(Vector<AttributeValueView> value) {
        // Unlike the other list setters, this keeps the caller's Vector itself and does not raise
        // _Modified.
        _AttributeValueViewList = (value == null) ? new Vector<AttributeValueView>() : value;
    }

    public Vector<Folder> getFolderList() {
        return _FolderList;
    }

    public Vector<ProjectDoc> getDocumentList() {
        return _DocumentList;
    }

    public Vector<ProjectDocBOM> getDocBomDefinitionList() {
        return _DocBomDefinitionList;
    }

    public Vector<DocTypeAutonaming> getDocTypeAutonamingSettingsList() {
        return _DocTypeAutonamingSettingsList;
    }

    public void setDocTypeAutonamingSettingsList(List<DocTypeAutonaming> value) {
        _DocTypeAutonamingSettingsList = (value == null) ? new Vector<DocTypeAutonaming>() : new Vector<DocTypeAutonaming>(value);
        _Modified = true;
    }

    public Vector<Duration> getDurationList() {
        return _DurationList;
    }

    public void setDurationList(List<Duration> value) {
        _DurationList = (value == null) ? new Vector<Duration>() : new Vector<Duration>(value);
        _Modified = true;
    }

    public Optional<ProjectPriority> getProjectPriority() {
        return Optional.ofNullable(_ProjectPriority);
    }

    public String getStatusID() {
        return _StatusID;
    }

    /**
     * A value different from the current status marks the status as modified.
     */
    public void setStatusID(String value) {
        // Objects.equals handles nulls; for example "" to "A" raises the flag, while "A" to "A"
        // leaves it as it was. Nothing here lowers it, so setting the status back to its first
        // value still leaves it true.
        if (!Objects.equals(_StatusID, value)) {
            _isStatusModified = true;
        }
        _StatusID = value;
        // Raised even when the status ID did not change.
        _Modified = true;
    }

    public boolean isStatusModified() {
        return _isStatusModified;
    }

    public String getTemplateConfigID() {
        return _templateConfigID;
    }

    /**
     * A changed template config ID is written by ProjectDB.setupData.
     */
    public void setTemplateConfigID(String value) {
        // Raises the write flag even if the ID is unchanged.
        _templateConfigID = value;
        _TemplateConfigIDModified = true;
        _Modified = true;
    }

    /**
     * Sets whether the template config ID is to be written on the next save.
     */
    public void setTemplateConfigID(boolean modified) {
        // Changes only the flag; the ID and _Modified stay as they were. A boolean argument picks
        // this overload, and a String picks the one above.
        _TemplateConfigIDModified = modified;
    }

    public boolean getTemplateConfigIDModified() {
        return _TemplateConfigIDModified;
    }

    public boolean getStatusChangedToActive() {
        return _StatusChangedToActive;
    }

    public void setStatusChangedToActive(boolean value) {
        // Does not raise _Modified.
        _StatusChangedToActive = value;
    }

    /**
     * True when the attribute list was set or one of its attributes is modified.
     */
    public boolean getAttributesModified() {
        // A set list counts as modified without checking its items.
        if (_AttributesModified) {
            return true;
        }
        // Null entries are skipped; for example [null, an attribute whose isModified is true]
        // gives true, and an empty list gives false.
        for (ProjectAttribute attribute : _AttributeList) {
            if (attribute != null && attribute.isModified()) {
                return true;
            }
        }
        return false;
    }

    public int getTotalThreads() {
        return _TotalThreads;
    }

    /**
     * Appends without checking for duplicates and does not raise _Modified; Vector.addAll throws
     * NullPointerException on a null list. The same holds for the three add methods below.
     */
    public void addUserMembers(List<ProjectUserMember> members) {
        _UserMemberList.addAll(members);
    }

    public void addGroupMembers(List<ProjectGroupMember> members) {
        _GroupMemberList.addAll(members);
    }

    public void addAllUserPermissions(List<ProjectUserPermission> permissions) {
        _UserPermissions.addAll(permissions);
    }

    public void addAllGroupPermissions(List<ProjectGroupPermission> permissions) {
        _GroupPermissions.addAll(permissions);
    }

    /**
     * Takes the remote ID of the thumbnail file; null clears it.
     */
    public void setThumbnailFile(RemoteFile thumbnail) {
        // Goes through setThumbnailRemoteID, so _Modified is raised; _EncodedThumbnailUrl is not
        // changed.
        setThumbnailRemoteID(thumbnail == null ? "" : thumbnail.getRemoteID());
    }

    public boolean hasThumbnail() {
        // Looks at _EncodedThumbnailUrl only, not at _ThumbnailRemoteID, so setThumbnailFile alone
        // does not change the result.
        return StringUtils.checkForValue(_EncodedThumbnailUrl);
    }

    /**
     * The due date, or null when the project has none.
     */
    public Timestamp getNormalizedDueDate() {
        // Returns the stored timestamp as is; neither _DueDateOffset nor the due date attribute
        // link is applied here.
        return _DueDate;
    }

    public boolean hasDueDateAttributeLink() {
        return StringUtils.checkForValue(_DueDateAttributeID);
    }

    /**
     * The prefix without its first and last character, as the site defaults store it.
     */
    public String getAutoNamePrefixNormalized() {
        // Example: a stored prefix of five characters gives its middle three.
        return stripEnclosing(_AutoNamePrefix);
    }

    public String getAutoNameSuffixNormalized() {
        return stripEnclosing(_AutoNameSuffix);
    }

    /**
     * Values shorter than two characters, and null, give ""; a value of exactly two characters
     * gives "" through substring(1, 1).
     */
    private static String stripEnclosing(String value) {
        if (value != null && value.length() > 1) {
            return value.substring(1, value.length() - 1);
        }
        return "";
    }

    /**
     * True when managerID with the given group flag is this project's manager.
     */
    public boolean isProjectManager(String managerID, boolean isGroup) {
        // Both parts must match: with manager "u1" and the group flag false, ("u1", true) gives
        // false. A null managerID matches only a null _ManagerID.
        return Objects.equals(_ManagerID, managerID) && _IsGroupPM == isGroup;
    }

    /**
     * True when the status of this project is an active status of statusMap (keyed by status ID).
     */
    public boolean isProjectStatusActive(Map<String, CustomProjectStatus> statusMap) {
        // A null map, or a status ID missing from the map, gives false rather than an exception.
        CustomProjectStatus status = statusMap == null ? null : statusMap.get(_StatusID);
        return status != null && status.isIsActive();
    }

    public boolean isProjectStatusArchived(Map<String, CustomProjectStatus> statusMap) {
        // Same lookup as isProjectStatusActive, testing the archived flag of the mapped status
        // instead.
        CustomProjectStatus status = statusMap == null ? null : statusMap.get(_StatusID);
        return status != null && status.isArchived();
    }

    /**
     * True when, compared with original, only fields a project manager may change differ: the
     * manager, the group-manager flag and the template flag are the same.
     */
    public boolean pmOnlyChangesMade(Project original) {
        // A null original throws NullPointerException. Only these three fields are compared; every
        // other field may differ and the result is still true.
        return Objects.equals(_ManagerID, original.getManagerID())
                && _IsGroupPM == original.isGroupPM()
                && _IsTemplate == original.isTemplate();
    }

    /**
     * A null list gives an empty Vector, but a null element in the list throws
     * NullPointerException. IDs keep the list's order.
     */
    public static Vector<String> getProjectIDs(List<? extends Project> projects) {
        Vector<String> ids = new Vector<String>();
        if (projects != null) {
            for (Project project : projects) {
                ids.add(project.getObjectID());
            }
        }
        return ids;
    }

    public void setFolderList(List<Folder> value) {
        // Copies into a new Vector; null gives an empty list.
        _FolderList = (value == null) ? new Vector<Folder>() : new Vector<Folder>(value);
        _Modified = true;
    }

    /**
     * Copies all fields of a project, the base fields of any other object; the copy counts as
     * modified.
     */
    @Override
    public void copy(BaseObject base) {
        // A null base is not a Project, so it goes to super.copy, which copies only the base
        // fields.
        if (base instanceof Project) {
            copyFields((Project) base);
            // Overrides the modified state copied from the source, so a copy always counts as
            // changed.
            _Modified = true;
        } else {
            super.copy(base);
        }
    }

    /**
     * A new project holding the fields of source, with lists of its own holding the same items.
     */
    public Project clone(Project source) {
        // Does not read this object's fields; unlike copy, the result keeps the source's _Modified
        // value instead of forcing it true.
        Project copy = new Project();
        copy.copyFields(source);
        return copy;
    }

    /**
     * Takes every field of source, with lists of its own holding the same items.
     */
    protected void copyFields(Project source) {
        // Base fields are assigned directly here instead of through super.copy.
        _ObjectId = source._ObjectId;
        _Deleted = source._Deleted;
        _ModTimeStamp = source._ModTimeStamp;
        _Loaded = source._Loaded;
        _Modified = source._Modified;
        _Name = source._Name;
        _Description = source._Description;
        _EncodedThumbnailUrl = source._EncodedThumbnailUrl;
        _ThumbnailRemoteID = source._ThumbnailRemoteID;
        _SalespersonID = source._SalespersonID;
        _CustID = source._CustID;
        _ManagerID = source._ManagerID;
        _CategoryID = source._CategoryID;
        _CreatedDate = source._CreatedDate;
        _creatorID = source._creatorID;
        _delegateID = source._delegateID;
        _LocationID = source._LocationID;
        _IsTemplate = source._IsTemplate;
        _ModifiedDate = source._ModifiedDate;
        _DueDate = source._DueDate;
        _DueDateAttributeID = source._DueDateAttributeID;
        _DueDateOffset = source._DueDateOffset;
        _IsGroupPM = source._IsGroupPM;
        // Shares the form instance with the source; clear later replaces it rather than emptying
        // it.
        _ProjectCreationForm = source._ProjectCreationForm;
        _srcProjectID = source._srcProjectID;
        _srcTemplateID = source._srcTemplateID;
        _DocLibTemplateID = source._DocLibTemplateID;
        _DocLibTemplateType = source._DocLibTemplateType;
        _AutoNamePrefix = source._AutoNamePrefix;
        _AutoNameSuffix = source._AutoNameSuffix;
        _AutoNameCounterLength = source._AutoNameCounterLength;
        _AutoNameOption = source._AutoNameOption;
        _RuleSetId = source._RuleSetId;
        _DocumentRenderingConfigXML = source._DocumentRenderingConfigXML;
        _ProjectStatus = source._ProjectStatus;
        _ProjectPriority = source._ProjectPriority;
        // New containers with the same elements: adding to or removing from one project's lists
        // leaves the other's alone, but changing an element, such as an attribute, shows in both.
        _UserMemberList = new Vector<ProjectUserMember>(source._UserMemberList);
        _GroupMemberList = new Vector<ProjectGroupMember>(source._GroupMemberList);
        _UserPermissions = new Vector<ProjectUserPermission>(source._UserPermissions);
        _GroupPermissions = new Vector<ProjectGroupPermission>(source._GroupPermissions);
        // A null source list stays null here, while every other list is assumed to be non-null.
        _CharacteristicList = (source._CharacteristicList == null) ? null : new Vector<ProjectCharacteristic>(source._CharacteristicList);
        _AttributeList = new Vector<ProjectAttribute>(source._AttributeList);
        _AttributeValueViewList = new Vector<AttributeValueView>(source._AttributeValueViewList);
        _FolderList = new Vector<Folder>(source._FolderList);
        _DocumentList = new Vector<ProjectDoc>(source._DocumentList);
        _DocBomDefinitionList = new Vector<ProjectDocBOM>(source._DocBomDefinitionList);
        _DocTypeAutonamingSettingsList = new Vector<DocTypeAutonaming>(source._DocTypeAutonamingSettingsList);
        _DurationList = new Vector<Duration>(source._DurationList);
        _TotalThreads = source._TotalThreads;
        // The change flags come from the source too, so the copy will write the same pending
        // changes on save.
        _TemplateConfigIDModified = source._TemplateConfigIDModified;
        _templateConfigID = source._templateConfigID;
        _StatusChangedToActive = source._StatusChangedToActive;
        _AttributesModified = source._AttributesModified;
        _isStatusModified = source._isStatusModified;
        _StatusID = source._StatusID;
    }
}
