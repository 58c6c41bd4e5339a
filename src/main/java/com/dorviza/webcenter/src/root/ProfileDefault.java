/*
 * Holds one set of default profile settings, most of them as text, together with flags that say
 * whether the set was loaded, changed or marked deleted. Stored key/value pairs reach the fields
 * through updateProfileValue, which picks a setter by key ignoring case; each setter filters its
 * input and raises _Modified when it stores something. Later settings live in the case-insensitive
 * _MoreSettings map and are read through helpers that supply defaults and parse flags or numbers.
 * clear, copy and compareTo work over the whole set, while setSecuritySettings,
 * setNotificationSettings and setApprovalStampSettings take over one group from another profile.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class ProfileDefault implements Serializable {
    /**
     * Fixed serialization ID: instances written under one value can only be read back while it
     * stays the same, so it should change only together with an incompatible change of the fields.
     */
    private static final long serialVersionUID = -1192927183584949899L;
    /**
     * Raised by the value setters when they store something and by setDeleted on a change; lowered
     * only through clear or setModified, which copy also uses.
     */
    protected boolean _Modified = false;
    /**
     * Changed through setDeleted, which counts a switch of this flag as a modification; compareTo
     * requires it to match before it looks at any setting.
     */
    protected boolean _Deleted = false;
    /**
     * Marker set from outside through setLoaded or copied by copy; no value setter reads or
     * changes it, and compareTo ignores it.
     */
    protected boolean _Loaded = false;
    /**
     * Starts as the creation time of the object and is set to the current time again by clear;
     * copy takes the other profile's timestamp, and compareTo ignores it.
     */
    protected Timestamp _modTimeStamp = new Timestamp(System.currentTimeMillis());
    /**
     * The text settings start as empty strings rather than null, which matters because compareTo
     * calls compareToIgnoreCase on these fields and a null there would throw NullPointerException.
     */
    protected String _ProfileUnit = "";
    protected String _ProfileLanguage = "";
    protected String _ProfileRows = "";
    protected String _ProfileColumns = "";
    protected String _ProfileProjectRows = "";
    protected String _ProfileProjectColumns = "";
    protected String _ProfileListRows = "";
    protected String _ProfileShowThumbnail = "";
    protected String _ProfileClearCartOnLogout = "";
    protected String _ProfileShowGrid = "";
    protected String _ProfileShowProjectGrid = "";
    protected String _ProfileDocShowGrid = "";
    protected String _ProfileHomepage = "";
    protected String _ProfileProjectLayoutListRows = "";
    protected String _ProfileDocLayoutListRows = "";
    protected String _ProfileDocLayoutGridRows = "";
    protected String _ProfileDocLayoutGridCols = "";
    protected String _ProfileDocLayoutCards = "";
    protected String _ProfileFavouriteProjectSorting = "";
    protected String _ProfileIAmInProjectSorting = "";
    protected String _ProfileTemplateMgmntSorting = "";
    protected String _ProfileProjectMgmntSorting = "";
    protected String _ProfileTasksDueSorting = "";
    protected String _ProfileDocsToApproveSorting = "";
    protected String _ProfileShowNonStartedTasks = "";
    protected String _ProfileUseAdvancedSearchChars = "";
    protected String _ProfileSearchDateAttrsShowTime = "";
    protected String _ProfileMenuConfiguration = "";
    protected String _SiteHostURL = "";
    protected String _SiteHostInternalURL = "";
    protected String _AdminPrefSendReminder = "";
    protected String _AdminPrefResendReminder = "";
    /**
     * Held as text and compared as text: a stored "07" differs from "7" in compareTo and in its
     * setter, although both spell the same number of days.
     */
    protected String _AdminPrefResendReminderIntervalDays = "0";
    /**
     * A code from TaskDueDateReminderType, starting at ALWAYS (1); its setter accepts only codes
     * from 1 through MAX_CODE_VALUE (4).
     */
    protected short _AdminPrefTaskDueDateReminderType = TaskDueDateReminderType.ALWAYS;
    protected String _ProfileProjectAutoNamePrefix = "";
    protected String _ProfileProjectAutoNameSuffix = "";
    /**
     * Number of counter digits; 0 at start and after clear, and its setter refuses negative
     * lengths.
     */
    protected int _ProfileProjectAutoNameCounterLength = 0;
    /**
     * One of the ProjectAutoNameOption codes, starting at OPTIONAL_AUTONAME_OPTION (0);
     * setProjectAutoNameOption stores whatever int it is given.
     */
    protected int _ProfileProjectAutoNameOption = ProjectAutoNameOption.OPTIONAL_AUTONAME_OPTION;
    protected String _HomepageApprovalAssigneeFilter = "";
    protected String _HomepageTaskAssigneeFilter = "";
    protected String _ViewerType = "";
    protected String _ViewerAnnotationColor = "";
    protected String _ViewerQuality = "";
    protected String _ViewerLogoutIfInactive = "0";
    /**
     * Starts at ViewerAppletOption.DEFAULT_VALUE, which is SIGNED_SANDBOXED; clear sets the same
     * value again.
     */
    protected String _ViewerApplet = ViewerAppletOption.DEFAULT_VALUE;
    protected String _ViewerStyle = "";
    protected String _ViewerAnnotate = "";
    /**
     * Starts at ALLUSERS, and the approval comment type below at PROMPT; clear restores both to
     * these values.
     */
    protected String _ViewerAnnotateAllowUsers = ViewerAnnotateAllowUsersOption.ALLUSERS;
    protected String _ViewerApprovalCommentType = ViewerApprovalCommentTypeOption.PROMPT;
    protected String _ColladaViewerType = "";
    protected String _WorkflowEditorType = "";
    protected String _PharmaNoRemoveApprovedDocs = "";
    protected String _PharmaNoForceApproval = "";
    protected String _PharmaAllowConditionalApprovalInSetup = "";
    protected String _PharmaNoChangeInactiveProjAttributes = "";
    protected String _PharmaNoInviteInactiveProjMembers = "";
    protected String _PharmaNoDocumentOperationsInactiveProj = "";
    protected String _PharmaNoChangeApprovedDocAttributes = "";
    protected String _HideApprovalOutsideViewer = "0";

    protected String _PharmaNoForceRejection = "";
    protected String _RoleAssignInviteGroupDefault = "";
    /**
     * This flag and the approval flags below start as "0" or "1" text rather than empty, and clear
     * restores the same values; their setters compare exactly, so "1" and "01" count as different
     * values.
     */
    protected String _BomDefault = "0";
    protected String _ProjectDefaultPage = "";
    protected String _DocumentDefaultPage = "";
    protected String _ApprovalRestartOnNewVersion = "0";
    protected String _ApprovalRestartUploaderCanOverrule = "1";
    protected String _ApprovalBlockWhenAnnotated = "0";
    protected String _ApprovalReasonsForRejectionListID = "";
    /**
     * Starts at ACADOpenTypeOption.NONE, the value clear also restores.
     */
    protected String _ACADOpenType = ACADOpenTypeOption.NONE;
    protected String _DocVersionUploadEnableRaiseRevision = "0";
    protected String _PcmLangApproverRolePrefix = "";
    protected String _PcmLangEditorRolePrefix = "";
    protected String _PcmRaiseRevision = "";
    /**
     * Starts at MultiDocUploadTypeOption.DEFAULT_VALUE, which is WEB.
     */
    protected String _MultiDocUploadPageMode = MultiDocUploadTypeOption.DEFAULT_VALUE;
    /**
     * Filled from the WC_DEFAULT_USER_TEMPLATE key and returned by getDefaultUserTemplateId;
     * compareTo matches it ignoring case.
     */
    protected String _DefaultUserId = "";
    /**
     * Display name that goes with _DefaultUserId; read and written only through
     * setDefaultUserTemplateName and getDefaultUserTemplateName.
     */
    private String _DefaultUserName = "";
    /**
     * May become null, since setDefaultDelegationType stores any differing value, null included;
     * compareTo therefore goes through StringUtils.compare for this field and the next one instead
     * of compareToIgnoreCase.
     */
    protected String _DefaultDelegationType = "";
    protected String _DelegatorReceivesEmail = "";
    protected String _DAMUseProxyServlet = "";
    protected String _PharmaNoRemoveDiscussionMessagesThreads = "";
    protected String _ShowDiscussionsInViewer = "";
    /**
     * Filled from the key in VIEWER_WORKSPACE; compareTo compares this field and the next one
     * exactly, case included, unlike most text fields.
     */
    protected String _ViewerWorkspace = "";
    protected String _ViewerWorkspaceUnregisteredUser = "";
    /**
     * The later settings, held under their stored key (one of MORE_KEYS); a key never loaded or
     * set is absent and its getter answers the default.
     */
    protected TreeMap<String, String> _MoreSettings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Brings the profile back to a start state: the three flags are lowered, _MoreSettings is
     * emptied, the timestamp is renewed and each field listed gets an empty string or its default
     * constant. Since _Modified ends false, a cleared profile does not count as changed until a
     * setter stores something.
     */
    public void clear() {
        _Modified = false;
        _Deleted = false;
        _Loaded = false;
        _ViewerWorkspace = "";
        _ViewerWorkspaceUnregisteredUser = "";
        // Emptying the map makes each getter of a later setting answer its default again, e.g.
        // getQAToolSessionTimeoutMinutes gives 1440 until the key is present once more.
        _MoreSettings.clear();
        // The timestamp becomes the time of the clear, not the time the object was created.
        _modTimeStamp = new Timestamp(System.currentTimeMillis());
        _ProfileUnit = "";
        _ProfileLanguage = "";
        _ProfileRows = "";
        _ProfileColumns = "";
        _ProfileProjectRows = "";
        _ProfileProjectColumns = "";
        _ProfileListRows = "";
        _ProfileShowThumbnail = "";
        _ProfileClearCartOnLogout = "";
        _ProfileShowGrid = "";
        _ProfileShowProjectGrid = "";
        _ProfileDocShowGrid = "";
        _ProfileHomepage = "";
        _ProfileProjectLayoutListRows = "";
        _ProfileDocLayoutListRows = "";
        _ProfileDocLayoutGridRows = "";
        _ProfileDocLayoutGridCols = "";
        _ProfileDocLayoutCards = "";
        _ProfileFavouriteProjectSorting = "";
        _ProfileIAmInProjectSorting = "";
        _ProfileTemplateMgmntSorting = "";
        _ProfileProjectMgmntSorting = "";
        _ProfileTasksDueSorting = "";
        _ProfileDocsToApproveSorting = "";
        _ProfileShowNonStartedTasks = "";
        _ProfileUseAdvancedSearchChars = "";
        _ProfileSearchDateAttrsShowTime = "";
        _ProfileMenuConfiguration = "";
        _SiteHostURL = "";
        _SiteHostInternalURL = "";
        _AdminPrefSendReminder = "";
        _AdminPrefResendReminder = "";
        _AdminPrefResendReminderIntervalDays = "0";
        _AdminPrefTaskDueDateReminderType = TaskDueDateReminderType.ALWAYS;
        _ProfileProjectAutoNamePrefix = "";
        _ProfileProjectAutoNameSuffix = "";
        _ProfileProjectAutoNameCounterLength = 0;
        _ProfileProjectAutoNameOption = ProjectAutoNameOption.OPTIONAL_AUTONAME_OPTION;
        _HomepageApprovalAssigneeFilter = "";
        _HomepageTaskAssigneeFilter = "";
        _ViewerType = ViewerTypeOption.DEFAULT_VALUE;
        _ViewerAnnotationColor = "";
        _ViewerStyle = "";
        _ViewerApplet = ViewerAppletOption.DEFAULT_VALUE;
        _ViewerAnnotate = "";
        _ViewerAnnotateAllowUsers = ViewerAnnotateAllowUsersOption.ALLUSERS;
        _ViewerApprovalCommentType = ViewerApprovalCommentTypeOption.PROMPT;
        _ViewerQuality = ViewerQuality.DEFAULT_VALUE;
        _ViewerLogoutIfInactive = "0";
        _ColladaViewerType = ViewerTypeOption.DEFAULT_VALUE;
        _WorkflowEditorType = WorkflowEditorTypeOption.DEFAULT_VALUE;
        _PharmaNoRemoveApprovedDocs = "";
        _PharmaNoForceApproval = "";
        _PharmaNoForceRejection = "";
        _PharmaAllowConditionalApprovalInSetup = "";
        _PharmaNoChangeInactiveProjAttributes = "";
        _PharmaNoInviteInactiveProjMembers = "";
        _PharmaNoDocumentOperationsInactiveProj = "";
        _PharmaNoChangeApprovedDocAttributes = "";
        _HideApprovalOutsideViewer = "0";
        _RoleAssignInviteGroupDefault = "";
        _BomDefault = "0";
        _ApprovalRestartOnNewVersion = "0";
        _ApprovalRestartUploaderCanOverrule = "1";
        _ApprovalBlockWhenAnnotated = "0";
        _ApprovalReasonsForRejectionListID = "";
        _ACADOpenType = ACADOpenTypeOption.NONE;
        _DocVersionUploadEnableRaiseRevision = "0";
        _MultiDocUploadPageMode = MultiDocUploadTypeOption.DEFAULT_VALUE;
        _DefaultUserId = "";
        _DefaultDelegationType = "";
        _DelegatorReceivesEmail = "";
        _PharmaNoRemoveDiscussionMessagesThreads = "";
        _DAMUseProxyServlet = "";
        _ShowDiscussionsInViewer = "";
    }

    /**
     * Makes this profile a copy of the given one: the flags go through their setters, the settings
     * are assigned directly, bypassing the value setters' filters, so empty or null values of the
     * other profile are taken over as they are. profile must not be null.
     */
    public void copy(ProfileDefault profile) {
        // The order matters: setModified first copies the flag, then setDeleted raises it again if
        // the deleted states differ; e.g. copying a deleted, unmodified profile onto a live one
        // leaves both _Deleted and _Modified true here.
        setModified(profile._Modified);
        setDeleted(profile._Deleted);
        setLoaded(profile._Loaded);
        setModTimeStamp(profile._modTimeStamp);
        // From here on the fields are assigned directly, so none of these lines changes _Modified.
        _ProfileUnit = profile.getProfileUnit();
        _ProfileLanguage = profile.getProfileLanguage();
        _ProfileRows = profile.getProfileRows();
        _ProfileColumns = profile.getProfileColumns();
        _ProfileProjectRows = profile.getProfileProjectRows();
        _ProfileProjectColumns = profile.getProfileProjectColumns();
        _ProfileListRows = profile.getProfileListRows();
        _ProfileShowThumbnail = profile.getProfileShowThumbnail();
        _ProfileClearCartOnLogout = profile.getProfileClearCartOnLogout();
        _ProfileShowGrid = profile.getProfileShowGrid();
        _ProfileShowProjectGrid = profile.getProfileShowProjectGrid();
        _ProfileDocShowGrid = profile.getProfileDocShowGrid();
        _ProfileHomepage = profile.getProfileHomepage();
        _ProfileProjectLayoutListRows = profile.getProfileProjectLayoutListRows();
        _ProfileDocLayoutListRows = profile.getProfileDocLayoutListRows();
        _ProfileDocLayoutGridRows = profile.getProfileDocLayoutGridRows();
        _ProfileDocLayoutGridCols = profile.getProfileDocLayoutGridCols();
        _ProfileDocLayoutCards = profile.getProfileDocLayoutCards();
        _ProfileFavouriteProjectSorting = profile.getProfileFavouriteProjectSorting();
        _ProfileIAmInProjectSorting = profile.getProfileIAmInProjectSorting();
        _ProfileTemplateMgmntSorting = profile.getProfileTemplateMgmntSorting();
        _ProfileProjectMgmntSorting = profile.getProfileProjectMgmntSorting();
        _ProfileTasksDueSorting = profile.getProfileTasksDueSorting();
        _ProfileDocsToApproveSorting = profile.getProfileDocsToApproveSorting();
        _ProfileShowNonStartedTasks = profile.getProfileShowNonStartedTasks();
        _ProfileUseAdvancedSearchChars = profile.getProfileUseAdvancedSearchChars();
        _ProfileSearchDateAttrsShowTime = profile.getProfileSearchDateAttrsShowTime();
        _ProfileMenuConfiguration = profile.getProfileMenuConfiguration();
        _SiteHostURL = profile.getSiteHostURL();
        _SiteHostInternalURL = profile.getSiteHostInternalURL();
        _AdminPrefSendReminder = profile.getAdminPrefSendReminder();
        _AdminPrefResendReminder = profile.getAdminPrefResendReminder();
        _AdminPrefResendReminderIntervalDays = profile.getAdminPrefResendReminderIntervalDays();
        _AdminPrefTaskDueDateReminderType = profile.getAdminPrefTaskDueDateReminderType();
        _ProfileProjectAutoNamePrefix = profile.getProjectAutoNamePrefix();
        _ProfileProjectAutoNameSuffix = profile.getProjectAutoNameSuffix();
        _ProfileProjectAutoNameCounterLength = profile.getProjectAutoNameCounterLength();
        _ProfileProjectAutoNameOption = profile.getProjectAutoNameOption();
        _HomepageApprovalAssigneeFilter = profile.getHomepageApprovalAssigneeFilter();
        _HomepageTaskAssigneeFilter = profile.getHomepageTaskAssigneeFilter();
        _ViewerType = profile.getViewerType();
        _ViewerAnnotationColor = profile.getViewerAnnotationColor();
        _ViewerApplet = profile.getViewerApplet();
        _ViewerStyle = profile.getViewerStyle();
        _ViewerAnnotate = profile.getViewerAnnotate();
        _ViewerAnnotateAllowUsers = profile.getViewerAnnotateAllowUsers();
        _ViewerApprovalCommentType = profile.getViewerApprovalCommentType();
        _ViewerQuality = profile.getViewerQuality();
        _ViewerLogoutIfInactive = profile.getViewerLogoutIfInactive();
        _ColladaViewerType = profile.getColladaViewerType();
        _WorkflowEditorType = profile.getWorkflowEditorType();
        _PharmaNoRemoveApprovedDocs = profile.getPharmaNoRemoveApprovedDocs();
        _PharmaNoForceApproval = profile.getPharmaNoForceApproval();
        _PharmaNoForceRejection = profile.getPharmaNoForceRejection();
        _PharmaAllowConditionalApprovalInSetup = profile.getPharmaAllowConditionalApprovalInSetup();
        _PharmaNoChangeInactiveProjAttributes = profile.getPharmaNoChangeInactiveProjAttributes();
        _PharmaNoInviteInactiveProjMembers = profile.getPharmaNoInviteInactiveProjMembers();
        _PharmaNoDocumentOperationsInactiveProj = profile.getPharmaNoDocumentOperationsInactiveProj();
        _PharmaNoChangeApprovedDocAttributes = profile.getPharmaNoChangeApprovedDocAttributes();
        _PharmaNoRemoveDiscussionMessagesThreads = profile.getPharmaNoRemoveDiscussionMessagesThreads();
        _HideApprovalOutsideViewer = profile.getHideApprovalOutsideViewer();
        _RoleAssignInviteGroupDefault = profile.getRoleAssignInviteGroupDefault();
        _BomDefault = profile.getBomDefault();
        _ProjectDefaultPage = profile.getProjectDefaultsPage();
        _DocumentDefaultPage = profile.getDocumentDefaultsPage();
        _ApprovalRestartOnNewVersion = profile.getApprovalRestartUponUploadOption();
        _ApprovalRestartUploaderCanOverrule = profile.getApprovalRestartUploaderCanOverrule();
        _ApprovalBlockWhenAnnotated = profile.getApprovalBlockWhenAnnotated();
        _ApprovalReasonsForRejectionListID = profile.getApprovalReasonsForRejectionListID();
        _ACADOpenType = profile.getACADOpenType();
        _DocVersionUploadEnableRaiseRevision = profile.getEnableDocVersionUploadRaiseRevision();
        _MultiDocUploadPageMode = profile.getMultiDocUploadPageMode();
        _PcmLangEditorRolePrefix = profile.getPcmLangEditorRolePrefix();
        _PcmLangApproverRolePrefix = profile.getPcmLangApproverRolePrefix();
        _PcmRaiseRevision = profile.getPcmRaiseRevision();
        _DefaultUserId = profile.getDefaultUserTemplateId();
        _DefaultDelegationType = profile.getDelegationRestriction();
        _DelegatorReceivesEmail = profile.getDelegatorReceivesEmail();
        _DAMUseProxyServlet = profile.getDAMUseProxyServlet();
        _ShowDiscussionsInViewer = profile.getShowDiscussionsInViewer();
        _ViewerWorkspace = profile.getViewerWorkspace();
        _ViewerWorkspaceUnregisteredUser = profile.getViewerWorkspaceUnregisteredUser();
        // new TreeMap over a TreeMap keeps the source's case-insensitive comparator, and the new
        // map is separate, so later changes to either profile's later settings do not reach the
        // other.
        _MoreSettings = new TreeMap<>(profile._MoreSettings);
    }

    /**
     * Stores the value as given, null included, and, unlike the value setters, leaves _Modified
     * untouched.
     */
    public void setDefaultUserTemplateName(String value) {
        _DefaultUserName = value;
    }

    public String getDefaultUserTemplateName() {
        return _DefaultUserName;
    }

    public String getDefaultUserTemplateId() {
        return _DefaultUserId;
    }

    public Timestamp getModTimeStamp() {
        return _modTimeStamp;
    }

    /**
     * Stores the given Timestamp object itself, with no check and no effect on _Modified.
     */
    public void setModTimeStamp(Timestamp _modTimeStamp) {
        this._modTimeStamp = _modTimeStamp;
    }

    public boolean isModified() {
        return _Modified;
    }

    public boolean isLoaded() {
        return _Loaded;
    }

    /**
     * Leaves _Modified alone, unlike the value setters.
     */
    public void setLoaded(boolean loaded) {
        _Loaded = loaded;
    }

    /**
     * Only a real switch counts: setting the flag it already holds leaves _Modified as it was,
     * while a change in either direction raises it.
     */
    public void setDeleted(boolean newDeleted) {
        if (newDeleted != _Deleted) {
            _Deleted = newDeleted;
            _Modified = true;
        }
    }

    public boolean isDeleted() {
        return _Deleted;
    }

    /**
     * Sets the flag directly, false included; besides clear this is the only way to lower it.
     */
    public void setModified(boolean val) {
        _Modified = val;
    }

    /**
     * Tests for equal settings and returns a boolean, not an ordering, so it has nothing to do
     * with Comparable. Text fields are matched ignoring case, the int and short codes with ==, the
     * delegation fields through StringUtils.compare, and the viewer workspaces and _MoreSettings
     * exactly, so "Web" and "web" match in _ViewerType but not in _ViewerWorkspace. _Modified,
     * _Loaded and _modTimeStamp play no part. profDefault must not be null.
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean compareTo(ProfileDefault profDefault) {
        boolean retval = false;

        // A mismatch in deleted state already decides the result as false; the long condition
        // below runs only when the flags match.
        retval = (profDefault.isDeleted() == _Deleted);

        if (retval) {
            // The && chain stops at the first difference. A null on either side of any
            // compareToIgnoreCase call throws NullPointerException rather than yielding false, and
            // _MoreSettings.equals compares the stored values exactly, case included.
            if ((0 == _ProfileUnit.compareToIgnoreCase(profDefault.getProfileUnit()))
                    && (0 == _ProfileLanguage.compareToIgnoreCase(profDefault.getProfileLanguage()))
                    && (0 == _ProfileShowGrid.compareToIgnoreCase(profDefault.getProfileShowGrid()))
                    && (0 == _ProfileRows.compareToIgnoreCase(profDefault.getProfileRows()))
                    && (0 == _ProfileColumns.compareToIgnoreCase(profDefault.getProfileColumns()))
                    && (0 == _ProfileShowProjectGrid.compareToIgnoreCase(profDefault.getProfileShowProjectGrid()))
                    && (0 == _ProfileProjectRows.compareToIgnoreCase(profDefault.getProfileProjectRows()))
                    && (0 == _ProfileProjectColumns.compareToIgnoreCase(profDefault.getProfileProjectColumns()))
                    && (0 == _ProfileListRows.compareToIgnoreCase(profDefault.getProfileListRows()))
                    && (0 == _ProfileDocShowGrid.compareToIgnoreCase(profDefault.getProfileDocShowGrid()))
                    && (0 == _ProfileProjectLayoutListRows.compareToIgnoreCase(profDefault.getProfileProjectLayoutListRows()))
                    && (0 == _ProfileDocLayoutListRows.compareToIgnoreCase(profDefault.getProfileDocLayoutListRows()))
                    && (0 == _ProfileDocLayoutGridRows.compareToIgnoreCase(profDefault.getProfileDocLayoutGridRows()))
                    && (0 == _ProfileDocLayoutGridCols.compareToIgnoreCase(profDefault.getProfileDocLayoutGridCols()))
                    && (0 == _ProfileDocLayoutCards.compareToIgnoreCase(profDefault.getProfileDocLayoutCards()))
                    && (0 == _ProfileFavouriteProjectSorting.compareToIgnoreCase(profDefault.getProfileFavouriteProjectSorting()))
                    && (0 == _ProfileIAmInProjectSorting.compareToIgnoreCase(profDefault.getProfileIAmInProjectSorting()))
                    && (0 == _ProfileTemplateMgmntSorting.compareToIgnoreCase(profDefault.getProfileTemplateMgmntSorting()))
                    && (0 == _ProfileProjectMgmntSorting.compareToIgnoreCase(profDefault.getProfileProjectMgmntSorting()))
                    && (0 == _ProfileTasksDueSorting.compareToIgnoreCase(profDefault.getProfileTasksDueSorting()))
                    && (0 == _ProfileDocsToApproveSorting.compareToIgnoreCase(profDefault.getProfileDocsToApproveSorting()))
                    && (0 == _ProfileShowNonStartedTasks.compareToIgnoreCase(profDefault.getProfileShowNonStartedTasks()))
                    && (0 == _SiteHostURL.compareToIgnoreCase(profDefault.getSiteHostURL()))
                    && (0 == _SiteHostInternalURL.compareToIgnoreCase(profDefault.getSiteHostInternalURL()))
                    && (0 == _ProfileProjectAutoNamePrefix.compareToIgnoreCase(profDefault.getProjectAutoNamePrefix()))
                    && (0 == _ProfileProjectAutoNameSuffix.compareToIgnoreCase(profDefault.getProjectAutoNameSuffix()))
                    && (_ProfileProjectAutoNameOption == profDefault.getProjectAutoNameOption())
                    && (_ProfileProjectAutoNameCounterLength == profDefault.getProjectAutoNameCounterLength())
                    && (0 == _ProfileUseAdvancedSearchChars.compareToIgnoreCase(profDefault.getProfileUseAdvancedSearchChars()))
                    && (0 == _ProfileSearchDateAttrsShowTime.compareToIgnoreCase(profDefault.getProfileSearchDateAttrsShowTime()))
                    && (0 == _ProfileMenuConfiguration.compareToIgnoreCase(profDefault.getProfileMenuConfiguration()))
                    && (0 == _SiteHostURL.compareToIgnoreCase(profDefault.getSiteHostURL()))
                    && (0 == _SiteHostInternalURL.compareToIgnoreCase(profDefault.getSiteHostInternalURL()))
                    && (0 == _HomepageApprovalAssigneeFilter.compareToIgnoreCase(profDefault.getHomepageApprovalAssigneeFilter()))
                    && (0 == _HomepageTaskAssigneeFilter.compareToIgnoreCase(profDefault.getHomepageTaskAssigneeFilter()))
                    && (0 == _ViewerType.compareToIgnoreCase(profDefault.getViewerType()))
                    && (0 == _ViewerApplet.compareToIgnoreCase(profDefault.getViewerApplet()))
                    && (0 == _ViewerStyle.compareToIgnoreCase(profDefault.getViewerStyle()))
                    && (0 == _ViewerAnnotate.compareToIgnoreCase(profDefault.getViewerAnnotate()))
                    && (0 == _ViewerAnnotationColor.compareToIgnoreCase(profDefault.getViewerAnnotationColor()))
                    && (0 == _ViewerAnnotateAllowUsers.compareToIgnoreCase(profDefault.getViewerAnnotateAllowUsers()))
                    && (0 == _ViewerApprovalCommentType.compareToIgnoreCase(profDefault.getViewerApprovalCommentType()))
                    && (0 == _ViewerQuality.compareToIgnoreCase(profDefault.getViewerQuality()))
                    && (0 == _ViewerLogoutIfInactive.compareToIgnoreCase(profDefault.getViewerLogoutIfInactive()))
                    && (0 == _ColladaViewerType.compareToIgnoreCase(profDefault.getColladaViewerType()))
                    && (0 == _DAMUseProxyServlet.compareToIgnoreCase(profDefault.getDAMUseProxyServlet()))
                    && (0 == _ShowDiscussionsInViewer.compareToIgnoreCase(profDefault.getShowDiscussionsInViewer()))
                    && (0 == _WorkflowEditorType.compareToIgnoreCase(profDefault.getWorkflowEditorType()))
                    && (0 == _ApprovalBlockWhenAnnotated.compareToIgnoreCase(profDefault.getApprovalBlockWhenAnnotated()))
                    && (0 == _ApprovalReasonsForRejectionListID.compareToIgnoreCase(profDefault.getApprovalReasonsForRejectionListID()))
                    && (0 == _PharmaNoChangeApprovedDocAttributes.compareToIgnoreCase(profDefault.getPharmaNoChangeApprovedDocAttributes()))
                    && (0 == _PharmaNoChangeInactiveProjAttributes.compareToIgnoreCase(profDefault.getPharmaNoChangeInactiveProjAttributes()))
                    && (0 == _PharmaNoDocumentOperationsInactiveProj.compareToIgnoreCase(profDefault.getPharmaNoDocumentOperationsInactiveProj()))
                    && (0 == _PharmaNoForceApproval.compareToIgnoreCase(profDefault.getPharmaNoForceApproval()))
                    && (0 == _PharmaNoForceRejection.compareToIgnoreCase(profDefault.getPharmaNoForceRejection()))
                    && (0 == _PharmaAllowConditionalApprovalInSetup.compareToIgnoreCase(profDefault.getPharmaAllowConditionalApprovalInSetup()))
                    && (0 == _PharmaNoInviteInactiveProjMembers.compareToIgnoreCase(profDefault.getPharmaNoInviteInactiveProjMembers()))
                    && (0 == _PharmaNoRemoveApprovedDocs.compareToIgnoreCase(profDefault.getPharmaNoRemoveApprovedDocs()))
                    && (0 == _PharmaNoRemoveDiscussionMessagesThreads.compareToIgnoreCase(profDefault.getPharmaNoRemoveDiscussionMessagesThreads()))
                    && (0 == _HideApprovalOutsideViewer.compareToIgnoreCase(profDefault.getHideApprovalOutsideViewer()))
                    && (0 == _AdminPrefSendReminder.compareToIgnoreCase(profDefault.getAdminPrefSendReminder()))
                    && (0 == _AdminPrefResendReminder.compareToIgnoreCase(profDefault.getAdminPrefResendReminder()))
                    && (0 == _AdminPrefResendReminderIntervalDays.compareToIgnoreCase(profDefault.getAdminPrefResendReminderIntervalDays()))
                    && (_AdminPrefTaskDueDateReminderType == profDefault.getAdminPrefTaskDueDateReminderType())
                    && (0 == _RoleAssignInviteGroupDefault.compareToIgnoreCase(profDefault.getRoleAssignInviteGroupDefault()))
                    && (0 == _BomDefault.compareToIgnoreCase(profDefault.getBomDefault()))
                    && (0 == _DocVersionUploadEnableRaiseRevision.compareToIgnoreCase(profDefault.getEnableDocVersionUploadRaiseRevision()))
                    && (0 == _MultiDocUploadPageMode.compareToIgnoreCase(profDefault.getMultiDocUploadPageMode()))
                    && (0 == _ProfileClearCartOnLogout.compareToIgnoreCase(profDefault.getProfileClearCartOnLogout()))
                    && (0 == _ProjectDefaultPage.compareToIgnoreCase(profDefault.getProjectDefaultsPage()))
                    && (0 == _DocumentDefaultPage.compareToIgnoreCase(profDefault.getDocumentDefaultsPage()))
                    && (0 == _PcmLangApproverRolePrefix.compareToIgnoreCase(profDefault.getPcmLangApproverRolePrefix()))
                    && (0 == _PcmRaiseRevision.compareToIgnoreCase(profDefault.getPcmRaiseRevision()))
                    && (0 == _PcmLangEditorRolePrefix.compareToIgnoreCase(profDefault.getPcmLangEditorRolePrefix()))
                    && (0 == _DefaultUserId.compareToIgnoreCase(profDefault.getDefaultUserTemplateId()))
                    && StringUtils.compare(_DefaultDelegationType, profDefault.getDelegationRestriction(), true)
                    && StringUtils.compare(_DelegatorReceivesEmail, profDefault.getDelegatorReceivesEmail(), true)
                    && _ViewerWorkspace.equals(profDefault.getViewerWorkspace())
                    && _ViewerWorkspaceUnregisteredUser.equals(profDefault.getViewerWorkspaceUnregisteredUser())
                    && _MoreSettings.equals(profDefault._MoreSettings)) {
                retval = true;
            } else {
                retval = false;
            }
        }
        return retval;
    }

    // ***********************************************************************************************
    // Get Methods
    // ***********************************************************************************************
    public String getProfileColumns() {
        return _ProfileColumns;
    }

    public String getProfileProjectColumns() {
        return _ProfileProjectColumns;
    }

    public String getProfileLanguage() {
        return _ProfileLanguage;
    }

    public String getProfileRows() {
        return _ProfileRows;
    }

    public String getProfileProjectRows() {
        return _ProfileProjectRows;
    }

    public String getProfileUnit() {
        return _ProfileUnit;
    }

    // ***********************************************************************************************
    // Set Methods
    // ***********************************************************************************************
    public void setProfileColumns(String profileColumns) {
        // Null or empty input is ignored and keeps the old value, so this setter cannot set the
        // field back to empty; any other value is stored and marks the profile modified even when
        // it equals the current one.
        if ((null == profileColumns) || (profileColumns.length() == 0))
            return;
        else {
            _ProfileColumns = profileColumns;
            _Modified = true;
        }
    }

    public void setProfileProjectColumns(String profileProjectColumns) {
        if ((null == profileProjectColumns) || (profileProjectColumns.length() == 0))
            return;
        else {
            _ProfileProjectColumns = profileProjectColumns;
            _Modified = true;
        }
    }

    /**
     * Same rule as the columns setter: "" or null leaves the language as it was, and no check
     * against known languages happens here.
     */
    public void setProfileLanguage(String profileLanguage) {
        if ((null == profileLanguage) || (profileLanguage.length() == 0))
            return;
        else {
            _ProfileLanguage = profileLanguage;
            _Modified = true;
        }
    }

    public void setProfileRows(String profileRows) {
        if ((null == profileRows) || (profileRows.length() == 0))
            return;
        else {
            _ProfileRows = profileRows;
            _Modified = true;
        }
    }

    public void setProfileProjectRows(String profileProjectRows) {
        if ((null == profileProjectRows) || (profileProjectRows.length() == 0))
            return;
        else {
            _ProfileProjectRows = profileProjectRows;
            _Modified = true;
        }
    }

    /**
     * The unit is stored as given; nothing here compares it with UNIT_METRIC or UNIT_IMPERIAL.
     */
    public void setProfileUnit(String profileUnit) {
        if ((null == profileUnit) || (profileUnit.length() == 0))
            return;
        else {
            _ProfileUnit = profileUnit;
            _Modified = true;
        }
    }

    // ***********************************************************************************************
    // Other methods
    // ***********************************************************************************************

    public static class ProjectAutoNameOption {
        /**
         * Codes of _ProfileProjectAutoNameOption; updateProfileValue reads them from the
         * WC_PROJECT_AUTONAME_FORCE key, so "1" there yields FORCE_AUTONAME_OPTION.
         */
        public static final int OPTIONAL_AUTONAME_OPTION = 0;
        public static final int FORCE_AUTONAME_OPTION = 1;
    }

    public static final String UNIT_METRIC = "metric";
    public static final String UNIT_IMPERIAL = "imperial";

    public String getProfileHomepage() {
        return _ProfileHomepage;
    }

    /**
     * As with the layout setters, an empty homepage value cannot be stored; a repeated value still
     * marks the profile modified.
     */
    public void setProfileHomepage(String profileHomepage) {
        if ((null == profileHomepage) || (profileHomepage.length() == 0))
            return;
        else {
            _ProfileHomepage = profileHomepage;
            _Modified = true;
        }
    }

    public String getProfileShowThumbnail() {
        return _ProfileShowThumbnail;
    }

    public void setProfileShowThumbnail(String profileShowThumbnail) {
        if ((null == profileShowThumbnail) || (profileShowThumbnail.length() == 0))
            return;
        else {
            _ProfileShowThumbnail = profileShowThumbnail;
            _Modified = true;
        }
    }

    public String getProfileClearCartOnLogout() {
        return _ProfileClearCartOnLogout;
    }

    public void setProfileClearCartOnLogout(String profileClearCartOnLogout) {
        if ((null == profileClearCartOnLogout) || (profileClearCartOnLogout.length() == 0))
            return;
        else {
            _ProfileClearCartOnLogout = profileClearCartOnLogout;
            _Modified = true;
        }
    }

    public String getProfileListRows() {
        return _ProfileListRows;
    }

    public void setProfileListRows(String profileListRows) {
        // Same test as above, written with the constant first; the field therefore never becomes
        // empty through this setter once it holds text.
        if ((null == profileListRows) || (0 == profileListRows.length())) {
            return;
        } else {
            _ProfileListRows = profileListRows;
            _Modified = true;
        }
    }

    public String getProfileShowGrid() {
        return _ProfileShowGrid;
    }

    public void setProfileShowGrid(String profileShowGrid) {
        if ((null == profileShowGrid) || (0 == profileShowGrid.length())) {
            return;
        } else {
            _ProfileShowGrid = profileShowGrid;
            _Modified = true;
        }
    }

    public String getProfileShowProjectGrid() {
        return _ProfileShowProjectGrid;
    }

    public void setProfileShowProjectGrid(String profileShowProjectGrid) {
        if ((null == profileShowProjectGrid) || (0 == profileShowProjectGrid.length())) {
            return;
        } else {
            _ProfileShowProjectGrid = profileShowProjectGrid;
            _Modified = true;
        }
    }

    public String getProfileDocShowGrid() {
        return _ProfileDocShowGrid;
    }

    public void setProfileDocShowGrid(String profileDocShowGrid) {
        if ((null == profileDocShowGrid) || (0 == profileDocShowGrid.length())) {
            return;
        } else {
            _ProfileDocShowGrid = profileDocShowGrid;
            _Modified = true;
        }
    }

    public String getProfileDocLayoutGridCols() {
        return _ProfileDocLayoutGridCols;
    }

    public void setProfileDocLayoutGridCols(String profileDocLayoutGridCols) {
        if ((null == profileDocLayoutGridCols) || (0 == profileDocLayoutGridCols.length())) {
            return;
        } else {
            _ProfileDocLayoutGridCols = profileDocLayoutGridCols;
            _Modified = true;
        }
    }

    public String getProfileDocLayoutGridRows() {
        return _ProfileDocLayoutGridRows;
    }

    public void setProfileDocLayoutGridRows(String profileDocLayoutGridRows) {
        if ((null == profileDocLayoutGridRows) || (0 == profileDocLayoutGridRows.length())) {
            return;
        } else {
            _ProfileDocLayoutGridRows = profileDocLayoutGridRows;
            _Modified = true;
        }
    }

    public String getProfileDocLayoutCards() {
        return _ProfileDocLayoutCards;
    }

    public void setProfileDocLayoutCards(String profileDocLayoutCards) {
        // Uses StringUtils.checkForValue as its filter instead of the explicit null and length
        // test of its neighbours, so what counts as empty here is decided by that helper.
        if (!StringUtils.checkForValue(profileDocLayoutCards)) {
            return;
        } else {
            _ProfileDocLayoutCards = profileDocLayoutCards;
            _Modified = true;
        }
    }

    public String getProfileProjectLayoutListRows() {
        return _ProfileProjectLayoutListRows;
    }

    public void setProfileProjectLayoutListRows(String profileProjectLayoutListRows) {
        if ((null == profileProjectLayoutListRows) || (0 == profileProjectLayoutListRows.length())) {
            return;
        } else {
            _ProfileProjectLayoutListRows = profileProjectLayoutListRows;
            _Modified = true;
        }
    }

    public String getProfileDocLayoutListRows() {
        return _ProfileDocLayoutListRows;
    }

    public void setProfileDocLayoutListRows(String profileDocLayoutListRows) {
        if ((null == profileDocLayoutListRows) || (0 == profileDocLayoutListRows.length())) {
            return;
        } else {
            _ProfileDocLayoutListRows = profileDocLayoutListRows;
            _Modified = true;
        }
    }

    public String getSiteHostURL() {
        return _SiteHostURL;
    }

    public String getSiteHostInternalURL() {
        return _SiteHostInternalURL;
    }

    public void setSiteHostURL(String siteHostURL) {
        // An empty URL is refused here, so the public host URL cannot be set back to empty through
        // this setter.
        if ((null == siteHostURL) || (0 == siteHostURL.length())) {
            return;
        } else {
            _SiteHostURL = siteHostURL;
            _Modified = true;
        }
    }

    public void setSiteHostInternalURL(String siteHostInternalURL) {
        // Only null is rejected, so an empty string is stored and marks the profile modified; this
        // is how the internal URL can be set back to empty, which setSiteHostURL above does not
        // allow.
        if (null == siteHostInternalURL)
            return;
        else {
            _SiteHostInternalURL = siteHostInternalURL;
            _Modified = true;
        }
    }

    public String getProfileFavouriteProjectSorting() {
        return _ProfileFavouriteProjectSorting;
    }

    public void setProfileFavouriteProjectSorting(String projectSorting) {
        // Same rule as the layout setters, written as a positive test: a non-null, non-empty value
        // is stored and marks the profile modified, anything else leaves both untouched.
        if ((null != projectSorting) && (0 != projectSorting.length())) {
            _ProfileFavouriteProjectSorting = projectSorting;
            _Modified = true;
        }
    }

    public String getProfileIAmInProjectSorting() {
        return _ProfileIAmInProjectSorting;
    }

    public void setProfileIAmInProjectSorting(String projectSorting) {
        if ((null != projectSorting) && (0 != projectSorting.length())) {
            _ProfileIAmInProjectSorting = projectSorting;
            _Modified = true;
        }
    }

    public String getProfileTemplateMgmntSorting() {
        return _ProfileTemplateMgmntSorting;
    }

    public void setProfileTemplateMgmntSorting(String projectSorting) {
        if ((null != projectSorting) && (0 != projectSorting.length())) {
            _ProfileTemplateMgmntSorting = projectSorting;
            _Modified = true;
        }
    }

    public String getProfileProjectMgmntSorting() {
        return _ProfileProjectMgmntSorting;
    }

    public void setProfileProjectMgmntSorting(String projectSorting) {
        if ((null != projectSorting) && (0 != projectSorting.length())) {
            _ProfileProjectMgmntSorting = projectSorting;
            _Modified = true;
        }
    }

    public String getProfileTasksDueSorting() {
        return _ProfileTasksDueSorting;
    }

    public void setProfileTasksDueSorting(String taskSorting) {
        // The task and document sorting setters below follow the same positive test; the sorting
        // text is stored without any check of its content.
        if ((null != taskSorting) && (0 != taskSorting.length())) {
            _ProfileTasksDueSorting = taskSorting;
            _Modified = true;
        }
    }

    public String getProfileDocsToApproveSorting() {
        return _ProfileDocsToApproveSorting;
    }

    public void setProfileDocsToApproveSorting(String docSorting) {
        if ((null != docSorting) && (0 != docSorting.length())) {
            _ProfileDocsToApproveSorting = docSorting;
            _Modified = true;
        }
    }

    public String getProfileShowNonStartedTasks() {
        return _ProfileShowNonStartedTasks;
    }

    public void setProfileShowNonStartedTasks(String showNonStartedTasks) {
        if ((null != showNonStartedTasks) && (0 != showNonStartedTasks.length())) {
            _ProfileShowNonStartedTasks = showNonStartedTasks;
            _Modified = true;
        }
    }

    public String getProfileUseAdvancedSearchChars() {
        return _ProfileUseAdvancedSearchChars;
    }

    public void setProfileUseAdvancedSearchChars(String useAdvanceSearchChars) {
        if ((null != useAdvanceSearchChars) && (0 != useAdvanceSearchChars.length())) {
            _ProfileUseAdvancedSearchChars = useAdvanceSearchChars;
            _Modified = true;
        }
    }

    public String getProfileSearchDateAttrsShowTime() {
        return _ProfileSearchDateAttrsShowTime;
    }

    public void setProfileSearchDateAttrsShowTime(String profileSearchDateAttrsShowTime) {
        if ((null != profileSearchDateAttrsShowTime) && (0 != profileSearchDateAttrsShowTime.length())) {
            _ProfileSearchDateAttrsShowTime = profileSearchDateAttrsShowTime;
            _Modified = true;
        }
    }

    public String getProfileMenuConfiguration() {
        return _ProfileMenuConfiguration;
    }

    public void setProfileMenuConfiguration(String menuConfiguration) {
        // The menu configuration is stored as one opaque string, however long; only null and empty
        // input are refused.
        if ((null != menuConfiguration) && (0 != menuConfiguration.length())) {
            _ProfileMenuConfiguration = menuConfiguration;
            _Modified = true;
        }
    }

    public static class TaskDueDateReminderType {
        /**
         * Reminder codes run from 1 to 4 without gaps; the setter's range check takes ALWAYS as
         * the lower bound and MAX_CODE_VALUE as the upper one.
         */
        public static final short ALWAYS = 1;

        public static final short TASK_STARTED = 2;

        public static final short TASK_CAN_BE_COMPLETED = 3;

        public static final short TASK_STARTED_AND_CAN_BE_COMPLETED = 4;

        /**
         * Alias of the highest code; a code added after 4 must also become MAX_CODE_VALUE, or the
         * setter will refuse it.
         */
        public static final short MAX_CODE_VALUE = TASK_STARTED_AND_CAN_BE_COMPLETED;

    }

    /**
     * @return String
     */
    public String getAdminPrefSendReminder() {
        return _AdminPrefSendReminder;
    }

    /**
     * @return short
     */
    public short getAdminPrefTaskDueDateReminderType() {
        return _AdminPrefTaskDueDateReminderType;
    }

    /**
     * @param sendReminder The _AdminPrefSendReminder to set.
     */
    public void setAdminPrefSendReminder(String sendReminder) {
        // Input that StringUtils.checkForValue rejects leaves the old value and the flag as they
        // were.
        if (!StringUtils.checkForValue(sendReminder)) {
            return;
        }
        // A change only in letter case counts as no change: with "Yes" stored, "yes" is neither
        // stored nor marks the profile modified.
        if (!_AdminPrefSendReminder.equalsIgnoreCase(sendReminder)) {
            _AdminPrefSendReminder = sendReminder;
            _Modified = true;
        }
    }

    /**
     * @param overdueTaskReminderType The _AdminPrefTaskDueDateReminderType to set.
     */
    public void setAdminPrefTaskDueDateReminderType(short overdueTaskReminderType) {
        // Codes outside ALWAYS..MAX_CODE_VALUE are dropped without notice: 0 or 5 keep the old
        // code, while 3 replaces a stored 1 and marks the profile modified; setting the stored
        // code again changes nothing.
        if ((overdueTaskReminderType > TaskDueDateReminderType.MAX_CODE_VALUE)
                || (overdueTaskReminderType < TaskDueDateReminderType.ALWAYS)) {
        } else {
            if (overdueTaskReminderType != _AdminPrefTaskDueDateReminderType) {
                _AdminPrefTaskDueDateReminderType = overdueTaskReminderType;
                _Modified = true;
            }
        }
    }

    /**
     * @return Returns the _AdminPrefResendReminder.
     */
    public String getAdminPrefResendReminder() {
        return _AdminPrefResendReminder;
    }

    /**
     * @param resendReminder The _AdminPrefResendReminder to set.
     */
    public void setAdminPrefResendReminder(String resendReminder) {
        if (!StringUtils.checkForValue(resendReminder)) {
            return;
        }
        // As with the send flag, the comparison ignores case, so the stored spelling stays as it
        // was first set until the text really changes.
        if (!_AdminPrefResendReminder.equalsIgnoreCase(resendReminder)) {
            _AdminPrefResendReminder = resendReminder;
            _Modified = true;
        }
    }

    /**
     * @return Returns the _AdminPrefResendReminderIntervalDays.
     */
    public String getAdminPrefResendReminderIntervalDays() {
        return _AdminPrefResendReminderIntervalDays;
    }

    /**
     * @param resendReminderIntervalDays The _AdminPrefResendReminderIntervalDays to set.
     */
    public void setAdminPrefResendReminderIntervalDays(String resendReminderIntervalDays) {
        if (!StringUtils.checkForValue(resendReminderIntervalDays)) {
            return;
        }
        // The interval is compared as text ignoring case, so "7" replacing "07" counts as a
        // change; nothing here checks that the text is a number.
        if (!_AdminPrefResendReminderIntervalDays.equalsIgnoreCase(resendReminderIntervalDays)) {
            _AdminPrefResendReminderIntervalDays = resendReminderIntervalDays;
            _Modified = true;
        }
    }

    public String getProjectAutoNamePrefix() {
        return _ProfileProjectAutoNamePrefix;
    }

    public String getProjectAutoNameSuffix() {
        return _ProfileProjectAutoNameSuffix;
    }

    public int getProjectAutoNameCounterLength() {
        return _ProfileProjectAutoNameCounterLength;
    }

    public int getProjectAutoNameOption() {
        return _ProfileProjectAutoNameOption;
    }

    /**
     * Drops the first and last character of the stored prefix: "[AB]" gives "AB", a two-character
     * prefix gives "" and a prefix of one character or none also gives "". The stored value itself
     * is left unchanged.
     */
    public String getProjectAutoNamePrefixNormalized() {
        if ((_ProfileProjectAutoNamePrefix != null) && (_ProfileProjectAutoNamePrefix.length() > 1)) {
            return _ProfileProjectAutoNamePrefix.substring(1, (_ProfileProjectAutoNamePrefix.length() - 1));
        } else {
            return "";
        }
    }

    /**
     * Same trimming as for the prefix: "-X-" gives "X", and a suffix shorter than three characters
     * gives "".
     */
    public String getProjectAutoNameSuffixNormalized() {
        if ((_ProfileProjectAutoNameSuffix != null) && (_ProfileProjectAutoNameSuffix.length() > 1)) {
            return _ProfileProjectAutoNameSuffix.substring(1, (_ProfileProjectAutoNameSuffix.length() - 1));
        } else {
            return "";
        }
    }

    /**
     * Unlike most setters, empty input is accepted, so the prefix can be removed; any non-null
     * value marks the profile modified, even one equal to the current prefix.
     */
    public void setProjectAutoNamePrefix(String prefix) {
        if (prefix != null) {
            _ProfileProjectAutoNamePrefix = prefix;
            _Modified = true;
        }
    }

    public void setProjectAutoNameSuffix(String suffix) {
        if (suffix != null) {
            _ProfileProjectAutoNameSuffix = suffix;
            _Modified = true;
        }
    }

    /**
     * Takes any int and marks the profile modified on every call, whether or not the option
     * changed.
     */
    public void setProjectAutoNameOption(int option) {
        _ProfileProjectAutoNameOption = option;
        _Modified = true;
    }

    /**
     * Zero is accepted and negative lengths are ignored, e.g. -1 leaves a stored 5 in place; an
     * accepted length marks the profile modified even if unchanged.
     */
    public void setProjectAutoNameCounterLength(int length) {
        if (length >= 0) {
            _ProfileProjectAutoNameCounterLength = length;
            _Modified = true;
        }
    }

    public String getHomepageApprovalAssigneeFilter() {
        return _HomepageApprovalAssigneeFilter;
    }

    public void setHomepageApprovalAssignee(String filter) {
        // Stores into _HomepageApprovalAssigneeFilter, read back by
        // getHomepageApprovalAssigneeFilter although the setter's name lacks Filter; rejected
        // input keeps the old filter.
        if (!StringUtils.checkForValue(filter)) {
            return;
        }
        _HomepageApprovalAssigneeFilter = filter;
        _Modified = true;
    }

    public String getHomepageTaskAssigneeFilter() {
        return _HomepageTaskAssigneeFilter;
    }

    public void setHomepageTaskAssignee(String filter) {
        // Same pattern for the task filter: input StringUtils.checkForValue rejects is skipped,
        // any other is stored and marks the profile modified.
        if (!StringUtils.checkForValue(filter)) {
            return;
        }
        _HomepageTaskAssigneeFilter = filter;
        _Modified = true;
    }

    public String getViewerAnnotationColor() {
        return _ViewerAnnotationColor;
    }

    public String getViewerQuality() {
        return _ViewerQuality;
    }

    public void setViewerAnnotationColor(String color) {
        // The viewer setters share one rule: a value StringUtils.checkForValue rejects is ignored,
        // any other is stored as it is, without a check against the option classes below, and
        // marks the profile modified even if unchanged.
        if (!StringUtils.checkForValue(color)) {
            return;
        }
        _ViewerAnnotationColor = color;
        _Modified = true;
    }

    public String getViewerApplet() {
        return _ViewerApplet;
    }

    public void setViewerApplet(String applet) {
        // ViewerAppletOption supplies the start value; the setter stores any accepted string.
        if (!StringUtils.checkForValue(applet)) {
            return;
        }
        _ViewerApplet = applet;
        _Modified = true;
    }

    public String getViewerType() {
        return _ViewerType;
    }

    public void setViewerType(String type) {
        // compareTo matches this field ignoring case, so "web" and ViewerTypeOption.WEB count as
        // the same viewer type.
        if (!StringUtils.checkForValue(type)) {
            return;
        }
        _ViewerType = type;
        _Modified = true;
    }

    public String getViewerStyle() {
        return _ViewerStyle;
    }

    public void setViewerStyle(String style) {
        if (!StringUtils.checkForValue(style)) {
            return;
        }
        _ViewerStyle = style;
        _Modified = true;
    }

    public String getViewerAnnotate() {
        return _ViewerAnnotate;
    }

    public void setViewerAnnotate(String annotate) {
        if (!StringUtils.checkForValue(annotate)) {
            return;
        }
        _ViewerAnnotate = annotate;
        _Modified = true;
    }

    public String getViewerAnnotateAllowUsers() {
        return _ViewerAnnotateAllowUsers;
    }

    public void setViewerAnnotateAllowUsers(String annotate) {
        // Values from ViewerAnnotateAllowUsersOption are the named choices, but any accepted text
        // is stored.
        if (!StringUtils.checkForValue(annotate)) {
            return;
        }
        _ViewerAnnotateAllowUsers = annotate;
        _Modified = true;
    }

    public String getViewerLogoutIfInactive() {
        return _ViewerLogoutIfInactive;
    }

    public void setViewerLogoutIfInactive(String logoutIfInactive) {
        // Kept as text; the field starts at "0" and no number parsing happens here.
        if (!StringUtils.checkForValue(logoutIfInactive)) {
            return;
        }
        _ViewerLogoutIfInactive = logoutIfInactive;
        _Modified = true;
    }

    public String getViewerApprovalCommentType() {
        return _ViewerApprovalCommentType;
    }

    public void setViewerApprovalCommentType(String type) {
        if (!StringUtils.checkForValue(type)) {
            return;
        }
        _ViewerApprovalCommentType = type;
        _Modified = true;
    }

    public void setViewerQuality(String type) {
        // Values from the ViewerQuality class are the named choices; clear resets the field to its
        // DEFAULT_VALUE.
        if (!StringUtils.checkForValue(type)) {
            return;
        }
        _ViewerQuality = type;
        _Modified = true;
    }

    public String getColladaViewerType() {
        return _ColladaViewerType;
    }

    public void setColladaViewerType(String type) {
        // Shares ViewerTypeOption with the main viewer type; clear resets both to its
        // DEFAULT_VALUE.
        if (!StringUtils.checkForValue(type)) {
            return;
        }
        _ColladaViewerType = type;
        _Modified = true;
    }

    public String getWorkflowEditorType() {
        return this._WorkflowEditorType;
    }

    public void setWorkflowEditorType(String type) {
        // Same filter as the viewer setters; the editor type is stored and marks the profile
        // modified on each accepted value.
        if (!StringUtils.checkForValue(type))
            return;

        this._WorkflowEditorType = type;
        this._Modified = true;
    }
    
    //
    // Pharma Compliance
    //

    public void setPharmaNoRemoveApprovedDocs(String flagValue) {
        // Stores any value StringUtils.checkForValue accepts without comparing it to the current
        // one, so repeating the same flag still marks the profile modified; the other Pharma
        // setters up to setPharmaNoChangeApprovedDocAttributes work the same way,
        // setPharmaAllowConditionalApprovalInSetup aside.
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _PharmaNoRemoveApprovedDocs = flagValue;
        _Modified = true;
    }

    public String getPharmaNoRemoveApprovedDocs() {
        return _PharmaNoRemoveApprovedDocs;
    }

    public void setPharmaNoForceApproval(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _PharmaNoForceApproval = flagValue;
        _Modified = true;
    }

    public String getPharmaNoForceApproval() {
        return _PharmaNoForceApproval;
    }
    
    public void setPharmaNoForceRejection(String flagValue) {
        // setPharmaForceAction calls this setter and setPharmaNoForceApproval with the text of int
        // codes, e.g. 0 becomes "0".
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _PharmaNoForceRejection = flagValue;
        _Modified = true;
    }

    public String getPharmaNoForceRejection() {
        return _PharmaNoForceRejection;
    }
  
 public String getPharmaAllowConditionalApprovalInSetup() {
        return _PharmaAllowConditionalApprovalInSetup;
    }

    /**
     * Works without StringUtils.checkForValue: while a value is held, any different value, empty
     * or null included, replaces it and marks the profile modified; once the field is null, only a
     * non-null value is taken. E.g. with "1" stored, passing null stores null.
     */
    public void setPharmaAllowConditionalApprovalInSetup(String flagValue) {
       if (_PharmaAllowConditionalApprovalInSetup!= null) {
            if (_PharmaAllowConditionalApprovalInSetup.equals(flagValue))
                return;
        _PharmaAllowConditionalApprovalInSetup = flagValue;
        _Modified = true;
        }
        else {
            if (flagValue!= null) {
                _PharmaAllowConditionalApprovalInSetup = flagValue;
        _Modified = true;
            }
        }
    }

    public void setPharmaNoChangeInactiveProjAttributes(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _PharmaNoChangeInactiveProjAttributes = flagValue;
        _Modified = true;
    }

    public String getPharmaNoChangeInactiveProjAttributes() {
        return _PharmaNoChangeInactiveProjAttributes;
    }

    public void setPharmaNoInviteInactiveProjMembers(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _PharmaNoInviteInactiveProjMembers = flagValue;
        _Modified = true;
    }

    public String getPharmaNoInviteInactiveProjMembers() {
        return _PharmaNoInviteInactiveProjMembers;
    }

    public void setPharmaNoDocumentOperationsInactiveProj(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _PharmaNoDocumentOperationsInactiveProj = flagValue;
        _Modified = true;
    }

    public String getPharmaNoDocumentOperationsInactiveProj() {
        return _PharmaNoDocumentOperationsInactiveProj;
    }

    public void setPharmaNoChangeApprovedDocAttributes(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _PharmaNoChangeApprovedDocAttributes = flagValue;
        _Modified = true;
    }

    public String getPharmaNoChangeApprovedDocAttributes() {
        return _PharmaNoChangeApprovedDocAttributes;
    }

    public void setRoleAssignInviteGroupDefault(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        // Compared exactly, case included: with "1" stored, "1" again changes nothing, while "01"
        // is stored and marks the profile modified.
        if (!flagValue.equals(_RoleAssignInviteGroupDefault)) {
            _RoleAssignInviteGroupDefault = flagValue;
            _Modified = true;
        }
    }

    public String getRoleAssignInviteGroupDefault() {
        return _RoleAssignInviteGroupDefault;
    }

    public void setBomDefault(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        // Same exact comparison; the field starts and is reset by clear to "0".
        if (!flagValue.equals(_BomDefault)) {
            _BomDefault = flagValue;
            _Modified = true;
        }
    }

    public String getBomDefault() {
        return _BomDefault;
    }

    public void setProjectDefaultsPage(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        // The field is _ProjectDefaultPage, while the getter and setter say Defaults; only an
        // exact change marks the profile modified.
        if (!flagValue.equals(_ProjectDefaultPage)) {
            _ProjectDefaultPage = flagValue;
            _Modified = true;
        }
    }

    public String getProjectDefaultsPage() {
        return _ProjectDefaultPage;
    }

    public void setDocumentDefaultsPage(String defaultPageValue) {
        if (!StringUtils.checkForValue(defaultPageValue)) {
            return;
        }
        // Same rule for the document page: rejected input is skipped, an equal value changes
        // nothing.
        if (!defaultPageValue.equals(_DocumentDefaultPage)) {
            _DocumentDefaultPage = defaultPageValue;
            _Modified = true;
        }
    }

    public String getDocumentDefaultsPage() {
        return _DocumentDefaultPage;
    }

    public String getApprovalRestartUponUploadOption() {
        return _ApprovalRestartOnNewVersion;
    }

    /**
     * The getter and setter speak of upload while the field is _ApprovalRestartOnNewVersion and
     * the key is WC_APPROVAL_RESTART_NEW_UPLOAD; all three name the same setting.
     */
    public void setApprovalRestartUponUploadOption(String defaultValue) {
        if (!StringUtils.checkForValue(defaultValue)) {
            return;
        }

        if (!defaultValue.equals(_ApprovalRestartOnNewVersion)) {
            _ApprovalRestartOnNewVersion = defaultValue;
            _Modified = true;
        }
    }

    public String getApprovalRestartUploaderCanOverrule() {
        return _ApprovalRestartUploaderCanOverrule;
    }

    /**
     * Starts as "1" rather than "0", unlike the other approval flags; only an exact change marks
     * the profile modified.
     */
    public void setApprovalRestartUploaderCanOverrule(String defaultValue) {
        if (!StringUtils.checkForValue(defaultValue)) {
            return;
        }

        if (!defaultValue.equals(_ApprovalRestartUploaderCanOverrule)) {
            _ApprovalRestartUploaderCanOverrule = defaultValue;
            _Modified = true;
        }
    }

    public String getApprovalBlockWhenAnnotated() {
        return _ApprovalBlockWhenAnnotated;
    }

    /**
     * The field starts at "0"; rejected input and the current value are both no-ops.
     */
    public void setApprovalBlockWhenAnnotated(String defaultValue) {
        if (!StringUtils.checkForValue(defaultValue)) {
            return;
        }

        if (!defaultValue.equals(_ApprovalBlockWhenAnnotated)) {
            _ApprovalBlockWhenAnnotated = defaultValue;
            _Modified = true;
        }
    }

    public String getApprovalReasonsForRejectionListID() {
        return _ApprovalReasonsForRejectionListID;
    }

    public void setApprovalReasonsForRejectionListID(String listID) {
        // Null is normalised to empty before the comparison, so null and "" both mean no list and
        // both clear a stored ID.
        if (listID == null) {
            listID = "";
        }

        // An equal value needs nothing done, and _Modified stays as it was.
        if (!_ApprovalReasonsForRejectionListID.equals(listID)) {
            // A different value is taken only if it is empty or IdGenerator.isIDFormat accepts it;
            // anything else is dropped without notice and keeps the old ID.
            if (listID.isEmpty() || IdGenerator.isIDFormat(listID)) {
                _ApprovalReasonsForRejectionListID = listID;
                _Modified = true;
            }
        }
    }

    /**
     * Decided by the ID format alone: the answer comes from IdGenerator.isIDFormat on the stored
     * value, and nothing here checks that a list with that ID exists.
     */
    public boolean isReasonsForRejectionListConfigured() {
        String listID = getApprovalReasonsForRejectionListID();
        return IdGenerator.isIDFormat(listID);
    }

    public String getACADOpenType() {
        return _ACADOpenType;
    }

    /**
     * The ACADOpenTypeOption constants are the named choices; any accepted text that differs
     * exactly is stored.
     */
    public void setACADOpenType(String defaultValue) {
        if (!StringUtils.checkForValue(defaultValue)) {
            return;
        }
        if (!defaultValue.equals(_ACADOpenType)) {
            _ACADOpenType = defaultValue;
            _Modified = true;
        }
    }

    public String getEnableDocVersionUploadRaiseRevision() {
        return _DocVersionUploadEnableRaiseRevision;
    }

    /**
     * No change check here: an accepted value marks the profile modified even when it equals the
     * current one; the field is _DocVersionUploadEnableRaiseRevision.
     */
    public void setEnableDocVersionUploadRaiseRevision(String flagValue) {
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        _DocVersionUploadEnableRaiseRevision = flagValue;
        _Modified = true;
    }

    public static class ViewerAppletOption {
        /**
         * Values of _ViewerApplet; DEFAULT_VALUE is the start value used by the field and by
         * clear.
         */
        public static final String SIGNED_SANDBOXED = "SignedSandboxed";
        public static final String SIGNED_NOT_SANDBOXED = "SignedNotSandboxed";
        public static final String UNSIGNED = "Unsigned";
        public static final String DEFAULT_VALUE = SIGNED_SANDBOXED;
    }

    public static class ViewerTypeOption {
        /**
         * Values for _ViewerType and _ColladaViewerType; clear resets both to DEFAULT_VALUE, which
         * is WEB.
         */
        public static final String WEB = "Web";
        public static final String JAVA = "Java";
        public static final String DEFAULT_VALUE = WEB;
    }

    public static class ViewerQuality {
        /**
         * Values of the _ViewerQuality field; clear resets it to DEFAULT_VALUE, which is
         * BESTPERFORMANCE.
         */
        public static final String BESTQUALITY = "BestQuality";
        public static final String BESTPERFORMANCE = "BestPerformance";
        public static final String DEFAULT_VALUE = BESTPERFORMANCE;
    }

    public static class WorkflowEditorTypeOption {
        /**
         * Values of _WorkflowEditorType; clear resets the field to DEFAULT_VALUE, which is WEB.
         */
        public static final String WEB = "Web";
        public static final String JAVA = "Java";
        public static final String DEFAULT_VALUE = WEB;

    }

    public static class ViewerAnnotateAllowUsersOption {
        /**
         * Values for _ViewerAnnotateAllowUsers; ALLUSERS is the start value and the one clear
         * restores.
         */
        public static final String ALLUSERS = "AllUsers";
        public static final String ALLAPPROVERS = "AllApprovers";
        public static final String ALLAPPROVERSMASTER = "AllApproversAndMaster";
        public static final String PENDINGAPPROVERS = "PendingApprovers";
        public static final String PENDINGAPPROVERSMASTER = "PendingApproversAndMaster";
    }

    public static class ViewerApprovalCommentTypeOption {
        /**
         * Values for _ViewerApprovalCommentType; PROMPT is the start value and the one clear
         * restores.
         */
        public static final String PROMPT = "Prompt";
        public static final String ANYANNOTATION = "AnyAnnotation";
        public static final String USERANNOTATION = "UserAnnotation";
    }

    public static class ACADOpenTypeOption {
        /**
         * Values for _ACADOpenType; NONE is the start value and the one clear restores.
         */
        public static final String NONE = "None";
        public static final String STANDARD = "Standard";
        public static final String ENTERPRISE = "Enterprise";
    }
    
    public static class MultiDocUploadTypeOption {
        /**
         * Values for _MultiDocUploadPageMode; DEFAULT_VALUE, which is WEB, is the start value and
         * the one clear restores.
         */
        public static final String WEB = "Web";
        public static final String JAVA = "Java";
        public static final String DEFAULT_VALUE = WEB;
    }

    public String getMultiDocUploadPageMode() {
        return this._MultiDocUploadPageMode;
    }

    public void setMultiDocUploadPageMode(String defaultValue) {
        if (!StringUtils.checkForValue(defaultValue)) {
            return;
        }

        // Exact comparison: "web" replacing "Web" counts as a change here, though compareTo would
        // treat the two as equal.
        if (!defaultValue.equals(_MultiDocUploadPageMode)) {
            this._MultiDocUploadPageMode = defaultValue;
            this._Modified = true;
        }
    }

    public String getPcmLangApproverRolePrefix() {
        return _PcmLangApproverRolePrefix;
    }

    public void setPcmLangApproverRolePrefix(String defaultValue) {
        // Only null is refused, so empty text is accepted and removes the prefix; an exact change
        // marks the profile modified.
        if (defaultValue == null) {
            return;
        }

        if (!defaultValue.equals(_PcmLangApproverRolePrefix)) {
            _PcmLangApproverRolePrefix = defaultValue;
            _Modified = true;
        }
    }

    public String getPcmLangEditorRolePrefix() {
        return _PcmLangEditorRolePrefix;
    }

    public void setPcmLangEditorRolePrefix(String defaultValue) {
        // Same null-only filter as the approver prefix; "" clears the editor prefix.
        if (defaultValue == null) {
            return;
        }

        if (!defaultValue.equals(_PcmLangEditorRolePrefix)) {
            _PcmLangEditorRolePrefix = defaultValue;
            _Modified = true;
        }
    }

    public String getPcmRaiseRevision() {
        return _PcmRaiseRevision;
    }

    public void setPcmRaiseRevision(String defaultValue) {
        // Same null-only filter; an empty value is stored like any other change.
        if (defaultValue == null) {
            return;
        }

        if (!defaultValue.equals(_PcmRaiseRevision)) {
            _PcmRaiseRevision = defaultValue;
            _Modified = true;
        }
    }

    /**
     * Routes one stored setting to its setter by key, matching ignoring case, so "wc_language"
     * reaches setProfileLanguage; the first matching branch wins and a key matching nothing is
     * ignored. Each setter then applies its own filter, so an empty value usually keeps the field
     * as it was. key must not be null; value may be null only for keys whose setters accept it.
     */
    public void updateProfileValue(String key, String value) {
        if (key.compareToIgnoreCase("WC_LANGUAGE") == 0) {
            setProfileLanguage(value);
        } else if (key.compareToIgnoreCase("WC_UNIT") == 0)
            setProfileUnit(value);
        else if (key.compareToIgnoreCase("WC_THUMBNAIL_ROWS") == 0)
            setProfileRows(value);
        else if (key.compareToIgnoreCase("WC_THUMBNAIL_COLUMNS") == 0)
            setProfileColumns(value);
        else if (key.compareToIgnoreCase("WC_THUMBNAIL_PROJECT_ROWS") == 0)
            setProfileProjectRows(value);
        else if (key.compareToIgnoreCase("WC_THUMBNAIL_PROJECT_COLUMNS") == 0)
            setProfileProjectColumns(value);
        else if (key.compareToIgnoreCase("WC_LIST_LAYOUT_ROWS") == 0)
            setProfileListRows(value);
        else if (key.compareToIgnoreCase("WC_SHOWTHUMBNAIL") == 0)
            setProfileShowThumbnail(value);
        else if (key.compareToIgnoreCase("WC_CLEAR_CART_ON_LOGOUT") == 0)
            setProfileClearCartOnLogout(value);
        else if (key.compareToIgnoreCase("WC_SHOWGRID") == 0)
            setProfileShowGrid(value);
        else if (key.compareToIgnoreCase("WC_SHOWPROJECTGRID") == 0)
            setProfileShowProjectGrid(value);
        else if (key.compareToIgnoreCase("WC_DOC_SHOW_GRID") == 0)
            setProfileDocShowGrid(value);
        else if (key.compareToIgnoreCase("WC_DOC_LIST_ROWS") == 0)
            setProfileDocLayoutListRows(value);
        else if (key.compareToIgnoreCase("WC_PROJECT_LIST_ROWS") == 0)
            setProfileProjectLayoutListRows(value);
        else if (key.compareToIgnoreCase("WC_DOC_GRID_ROWS") == 0)
            setProfileDocLayoutGridRows(value);
        else if (key.compareToIgnoreCase("WC_DOC_GRID_COLS") == 0)
            setProfileDocLayoutGridCols(value);
        else if (key.compareToIgnoreCase("WC_DOC_CARD_CARDS") == 0)
            setProfileDocLayoutCards(value);
        else if (key.compareToIgnoreCase("WC_HOMEPAGE") == 0)
            setProfileHomepage(value);
        else if (key.compareToIgnoreCase("WC_FAV_PROJECT_SORTING") == 0)
            setProfileFavouriteProjectSorting(value);
        else if (key.compareToIgnoreCase("WC_I_AM_IN_PROJECT_SORTING") == 0)
            setProfileIAmInProjectSorting(value);
        else if (key.compareToIgnoreCase("WC_TEMPLATE_MGMNT_SORTING") == 0)
            setProfileTemplateMgmntSorting(value);
        else if (key.compareToIgnoreCase("WC_PROJECT_MGMNT_SORTING") == 0)
            setProfileProjectMgmntSorting(value);
        else if (key.compareToIgnoreCase("WC_TASKS_DUE_SORTING") == 0)
            setProfileTasksDueSorting(value);
        else if (key.compareToIgnoreCase("WC_DOCS_TO_APPROVE_SORTING") == 0)
            setProfileDocsToApproveSorting(value);
        else if (key.compareToIgnoreCase("WC_SHOW_NON_STARTED_TASKS") == 0)
            setProfileShowNonStartedTasks(value);
        else if (key.compareToIgnoreCase("WC_USE_ADV_SEARCH_CHARS") == 0)
            setProfileUseAdvancedSearchChars(value);
        else if (key.compareToIgnoreCase("WC_SEARCH_DATEATTRS_SHOW_TIME") == 0)
            setProfileSearchDateAttrsShowTime(value);
        else if (key.compareToIgnoreCase("WC_MENU_CONFIG") == 0)
            setProfileMenuConfiguration(value);
        else if (key.compareToIgnoreCase("WC_SITEID") == 0) {
        } else if (key.compareToIgnoreCase("WC_HOST_URL") == 0)
            setSiteHostURL(value);
        else if (key.compareToIgnoreCase("WC_HOST_URL_INTERNAL") == 0)
            setSiteHostInternalURL(value);
        else if (key.compareToIgnoreCase("WC_SEND_REMINDER_NOTIFICATIONS") == 0)
            setAdminPrefSendReminder(value);
        else if (key.compareToIgnoreCase("WC_RESEND_REMINDER_NOTIFICATIONS") == 0)
            setAdminPrefResendReminder(value);
        else if (key.compareToIgnoreCase("WC_RESEND_REMINDER_INTERVAL_DAYS") == 0)
            setAdminPrefResendReminderIntervalDays(value);
        else if (key.compareToIgnoreCase("WC_SEND_TASK_REMINDER_TYPE") == 0)
            setAdminPrefTaskDueDateReminderType(Short.parseShort(value));
        else if (key.compareToIgnoreCase("WC_PROJECT_AUTONAME_PREFIX") == 0) {
            // Prefix and suffix are taken as given, empty included, since their setters only
            // refuse null.
            setProjectAutoNamePrefix(value);
        } else if (key.compareToIgnoreCase("WC_PROJECT_AUTONAME_SUFFIX") == 0) {
            setProjectAutoNameSuffix(value);
        } else if (key.compareToIgnoreCase("WC_PROJECT_AUTONAME_COUNTER_LENGTH") == 0) {
            // Integer.parseInt throws NumberFormatException for non-numeric text, which reaches
            // the caller; the same holds for the Short.parseShort branches of the reminder type
            // and WC_PROJECT_AUTONAME_FORCE, the latter widened to int. A negative count is parsed
            // and then ignored by the setter.
            setProjectAutoNameCounterLength(Integer.parseInt(value));
        } else if (key.compareToIgnoreCase("WC_PROJECT_AUTONAME_FORCE") == 0)
            setProjectAutoNameOption(Short.parseShort(value));
        else if (key.compareToIgnoreCase("WC_VIEWER_ANNOTATION_COLOR") == 0)
            setViewerAnnotationColor(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_APPLET") == 0)
            setViewerApplet(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_TYPE") == 0)
            setViewerType(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_STYLE") == 0)
            setViewerStyle(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_ANNOTATE") == 0)
            setViewerAnnotate(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_ANNOTATE_ALLOW_USERS") == 0)
            setViewerAnnotateAllowUsers(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_VIEW_QUALITY") == 0)
            setViewerQuality(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_LOGOUT_IF_INACTIVE") == 0)
            setViewerLogoutIfInactive(value);
        else if (key.compareToIgnoreCase("WC_COLLADA_VIEWER_TYPE") == 0)
            setColladaViewerType(value);
        else if (key.compareToIgnoreCase("WC_WORKFLOW_EDITOR_TYPE") == 0)
            setWorkflowEditorType(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_APPROVAL_COMMENT_TYPE") == 0)
            setViewerApprovalCommentType(value);
        else if (key.compareToIgnoreCase("WC_HP_APPROVAL_FILTER") == 0)
            setHomepageApprovalAssignee(value);
        else if (key.compareToIgnoreCase("WC_HP_TASK_FILTER") == 0)
            setHomepageTaskAssignee(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NOREMOVEAPPROVEDDOCS") == 0)
            setPharmaNoRemoveApprovedDocs(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NOFORCEAPPROVAL") == 0)
            setPharmaNoForceApproval(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NOFORCEREJECTION") == 0)
            setPharmaNoForceRejection(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_CONDAPPROVAL_INSETUP") == 0)
            setPharmaAllowConditionalApprovalInSetup(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES") == 0)
            setPharmaNoChangeInactiveProjAttributes(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS") == 0)
            setPharmaNoInviteInactiveProjMembers(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NODOCUMENTOPERATIONSINACTIVEPROJ") == 0)
            setPharmaNoDocumentOperationsInactiveProj(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES") == 0)
            setPharmaNoChangeApprovedDocAttributes(value);
        else if (key.compareToIgnoreCase("WC_INVITE_GROUP_ROLE_ASSIGNMENT_DEFAULT") == 0)
            setRoleAssignInviteGroupDefault(value);
        else if (key.compareToIgnoreCase("WC_BOM_DEFAULT") == 0)
            setBomDefault(value);
        else if (key.compareToIgnoreCase("WC_PROJECT_DEFAULT_PAGE") == 0)
            setProjectDefaultsPage(value);
        else if (key.compareToIgnoreCase("WC_DOCUMENT_DEFAULT_PAGE") == 0)
            setDocumentDefaultsPage(value);
        else if (key.compareToIgnoreCase("WC_APPROVAL_RESTART_NEW_UPLOAD") == 0)
            setApprovalRestartUponUploadOption(value);
        else if (key.compareToIgnoreCase("WC_APPROVAL_RESTART_UPLOADER_CAN_OVERWRITE") == 0)
            setApprovalRestartUploaderCanOverrule(value);
        else if (key.compareToIgnoreCase("WC_APPROVAL_BLOCK_WHEN_ANNOTATED") == 0)
            setApprovalBlockWhenAnnotated(value);
        else if (key.compareToIgnoreCase("WC_VIEWER_APPROVAL_COMMENT_TYPE") == 0)
            setViewerApprovalCommentType(value);
        else if (key.compareToIgnoreCase("WC_APPROVAL_REASONS_FOR_REJECTION_LIST_ID") == 0)
            setApprovalReasonsForRejectionListID(value);
        else if (key.compareToIgnoreCase("WC_ACAD_OPEN_TYPE") == 0)
            setACADOpenType(value);
        else if (key.compareToIgnoreCase("WC_DOCVER_UPLOAD_RAISE_REV") == 0)
            setEnableDocVersionUploadRaiseRevision(value);
        else if (key.compareToIgnoreCase("WC_MULTIDOC_UPLOAD_PAGE_MODE") == 0)
            setMultiDocUploadPageMode(value);
        else if (key.compareToIgnoreCase("WC_PCM_LANG_APPRVR_PREFIX") == 0)
            setPcmLangApproverRolePrefix(value);
        else if (key.compareToIgnoreCase("WC_PCM_LANG_EDITOR_PREFIX") == 0)
            setPcmLangEditorRolePrefix(value);
        else if (key.compareToIgnoreCase("WC_PCM_RAISE_REVISION") == 0)
            setPcmRaiseRevision(value);
        else if (key.compareToIgnoreCase("WC_DEFAULT_USER_TEMPLATE") == 0)
            setDefaultUserTemplateId(value);
        else if (key.compareToIgnoreCase("WC_DEFAULT_DELEGATION_TYPE") == 0)
            setDefaultDelegationType(value);
        else if (key.compareToIgnoreCase("WC_DELEGATION_DELEGATOR_MAILS") == 0)
            setDelegatorReceivesEmail(value);
        else if (key.compareToIgnoreCase("WC_PHARMA_NOREMOVEDISCUSSIONMESSAGESTHREADS") == 0)
            setPharmaNoRemoveDiscussionMessagesThreads(value);
        else if (key.compareToIgnoreCase("WC_HIDE_APPROVAL_OUTSIDE_VIEWER") == 0)
            setHideApprovalOutsideViewer(value);
        else if (key.compareToIgnoreCase("WC_DAM_USE_PROXY_SERVLET") == 0)
            setDAMUseProxyServlet(value);
        else if (key.compareToIgnoreCase("WC_SHOW_DISCUSSIONS_IN_VIEWER") == 0) {
            // The branches after this one match the two viewer workspace keys through their
            // constants, and then any key whose upper-case form is in MORE_KEYS goes into
            // _MoreSettings under that upper-case key.
            setShowDiscussionsInViewer(value);
	    }
        else if (key.compareToIgnoreCase(VIEWER_WORKSPACE) == 0)
            setViewerWorkspace(value);
        else if (key.compareToIgnoreCase(VIEWER_WORKSPACE_UNREGISTERED_USER) == 0)
            setViewerWorkspaceUnregisteredUser(value);
        else if (MORE_KEYS.contains(key.toUpperCase()))
            setMoreSetting(key.toUpperCase(), value);
    }

    /**
     * value must not be null, since it is dereferenced for the comparison; an empty string is
     * accepted and clears the ID. Only a change marks the profile modified.
     */
    public void setDefaultUserTemplateId(String value) {
        if (!value.equals(_DefaultUserId)) {
            _DefaultUserId = value;
            _Modified = true;
        }
    }

    /**
     * Objects.equals lets null through on both sides: null replacing "x" is a change and is
     * stored, null replacing null is not.
     */
    public void setDefaultDelegationType(String value) {
        if (!Objects.equals(value, _DefaultDelegationType)) {
            _DefaultDelegationType = value;
            _Modified = true;
        }
    }

    /**
     * Returns _DefaultDelegationType under a different name; the result can be null.
     */
    public String getDelegationRestriction() {
        return _DefaultDelegationType;
    }

    /**
     * Same null-tolerant rule as setDefaultDelegationType; going through setModified(true) has the
     * same effect as assigning the flag.
     */
    public void setDelegatorReceivesEmail(String value) {
        if (!Objects.equals(value, _DelegatorReceivesEmail)) {
            _DelegatorReceivesEmail = value;
            setModified(true);
        }
    }

    public String getDelegatorReceivesEmail() {
        return _DelegatorReceivesEmail;
    }

    /**
     * Unlike the earlier Pharma setters, this one also skips a value equal to the current one, so
     * repeating it leaves _Modified untouched.
     */
    public void setPharmaNoRemoveDiscussionMessagesThreads(String flagValue) {
        if (!StringUtils.checkForValue(flagValue))
            return;
        if (!Objects.equals(flagValue, _PharmaNoRemoveDiscussionMessagesThreads)) {
            _PharmaNoRemoveDiscussionMessagesThreads = flagValue;
            _Modified = true;
        }
    }

    public String getPharmaNoRemoveDiscussionMessagesThreads() {
        return _PharmaNoRemoveDiscussionMessagesThreads;
    }

    public void setHideApprovalOutsideViewer(String flagValue) {
        // Starts at "0"; rejected input is skipped and only an exact change marks the profile
        // modified.
        if (!StringUtils.checkForValue(flagValue)) return;
        if (!flagValue.equals(_HideApprovalOutsideViewer)) {
            _HideApprovalOutsideViewer = flagValue;
            _Modified = true;
        }
    }

    public String getHideApprovalOutsideViewer() {
        return _HideApprovalOutsideViewer;
    }

    public void setDAMUseProxyServlet(String flagValue) {
        // Rejected input is skipped; an exact change is stored and marks the profile modified.
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        if (!flagValue.equals(_DAMUseProxyServlet)) {
            _DAMUseProxyServlet = flagValue;
            _Modified = true;
        }
    }

    public String getDAMUseProxyServlet() {
        return _DAMUseProxyServlet;
    }

    public String getShowDiscussionsInViewer() {
        return _ShowDiscussionsInViewer;
	}

    public void setShowDiscussionsInViewer(String flagValue) {
        // Same rule as the proxy flag: rejected input is skipped, an equal value changes nothing.
        if (!StringUtils.checkForValue(flagValue)) {
            return;
        }
        if (!flagValue.equals(_ShowDiscussionsInViewer)) {
            _ShowDiscussionsInViewer = flagValue;
            _Modified = true;
        }
    }

    // ***********************************************************************************************
    // Later settings: the viewer workspaces as fields, the others in _MoreSettings under their key
    // ***********************************************************************************************

    public static final String VIEWER_WORKSPACE = "WC_VIEWER_WORKSPACE";
    /**
     * These two keys are matched by updateProfileValue before MORE_KEYS and kept in fields, not in
     * _MoreSettings; neither is part of MORE_KEYS.
     */
    public static final String VIEWER_WORKSPACE_UNREGISTERED_USER = "WC_VIEWER_WORKSPACE_UNREGISTERED_USER";

    /**
     * Each key from here to QA_LAUNCH_FROM_VIEWER is listed in MORE_KEYS and stored in
     * _MoreSettings under its text.
     */
    public static final String PCM_LANG_EDITOR_SUFFIX = "WC_PCM_LANG_EDITOR_SUFFIX";
    public static final String PCM_LANG_APPRVR_SUFFIX = "WC_PCM_LANG_APPRVR_SUFFIX";
    public static final String PCM_ADD_LANG_PREFIX = "WC_PCM_ADD_LANG_PREFIX";
    public static final String PCM_ADD_LANG_SUFFIX = "WC_PCM_ADD_LANG_SUFFIX";
    public static final String PCM_CLEAR_OR_KEEP_COMMENTS = "WC_PCM_CLEAR_OR_KEEP_COMMENTS";
    public static final String PCM_TRANSLATION_KEY = "WC_PCM_TRANSLATION_KEY";
    public static final String PCM_AUTO_ADD_LANG = "WC_PCM_AUTO_ADD_LANG";
    public static final String PCM_PERMISSION_CONFIG = "WC_PCM_PERMISSION_CONFIG";
    public static final String GLOBAL_PERMISSION_CONFIG = "WC_GLOBAL_PERMISSION_CONFIG";
    public static final String ENABLE_SPELL_CHECK = "WC_ENABLE_SPELL_CHECK";
    /**
     * The STRUCTCONT keys are read by getters further down, each answering "" when the key is
     * absent; no dedicated setter writes them, so they arrive through updateProfileValue or
     * setMoreSetting.
     */
    public static final String STRUCTCONT_SEARCH_DOC = "WC_STRUCTCONT_SEARCH_DOC";
    public static final String STRUCTCONT_SEARCH_DOC_NEW = "WC_STRUCTCONT_SEARCH_DOC_NEW";
    public static final String STRUCTCONT_SEARCH_ARTWORK_TEMPLATE = "WC_STRUCTCONT_SEARCH_ARTWORK_TEMPLATE";
    public static final String STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE = "WC_STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE";
    public static final String STRUCTCONT_SEARCH_GRAPHICS = "WC_STRUCTCONT_SEARCH_GRAPHICS";
    public static final String STRUCTCONT_SEARCH_PCM = "WC_STRUCTCONT_SEARCH_PCM";
    public static final String STRUCTCONT_SEARCH_SEGMENTS = "WC_STRUCTCONT_SEARCH_SEGMENTS";
    public static final String STRUCTCONT_SEARCH_CONREF = "WC_STRUCTCONT_SEARCH_CONREF";
    public static final String STRUCTCONT_DASHBOARD_ROOT = "WC_STRUCTCONT_DASHBOARD_ROOT";
    public static final String STRUCTCONT_DASHBOARD_FOCUS = "WC_STRUCTCONT_DASHBOARD_FOCUS";
    public static final String STRUCTCONT_ALLOW_RESOLVE_COMMENTS = "WC_STRUCTCONT_ALLOW_RESOLVE_COMMENTS";
    public static final String STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION = "WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION";
    /**
     * Four of the forwarding keys default to "1" in their getters, while the limited-users key is
     * read as a number with default 0.
     */
    public static final String ALLOW_FORWARD_APPROVAL_REG_USER = "WC_ALLOW_FORWARD_APPROVAL_REG_USER";
    public static final String ALLOW_FORWARD_APPROVAL_UNREG_USER = "WC_ALLOW_FORWARD_APPROVAL_UNREG_USER";
    public static final String ALLOW_FORWARD_VIEWER_REG_USER = "WC_ALLOW_FORWARD_VIEWER_REG_USER";
    public static final String ALLOW_FORWARD_VIEWER_UNREG_USER = "WC_ALLOW_FORWARD_VIEWER_UNREG_USER";
    public static final String ALLOW_FORWARD_APPROVAL_LIMITED_USERS = "WC_ALLOW_FORWARD_APPROVAL_LIMITED_USERS";
    public static final String PHARMA_NO_NONADMIN_PROJ_DOC_ATT_CAT_CHANGES = "WC_PHARMA_NONONADMINPROJDOCATTCATCHANGES";
    public static final String PHARMA_NO_JDF_BUTTONS = "WC_PHARMA_NOJDFBUTTONS";
    public static final String PHARMA_CONFIGURATION_VERSION_COMMENT = "WC_PHARMA_CONFIGURATIONVERSIONCOMMENT";
    public static final String ARCHIVED_PROJECT_VISIBLE_NON_ADMINS = "WC_ARCHIVED_PROJECT_VISIBLE_NON_ADMINS";
    public static final String USAGE_TRACKING_OPT_IN = "WC_USAGE_TRACKING_OPT_IN";
    /**
     * The keys taken from ProfileFields must also be upper case to be found: updateProfileValue
     * upper-cases the incoming key and checks it with MORE_KEYS.contains, which matches exactly.
     */
    public static final String PDF_DOWNLOAD_APPROVAL = ProfileFields.PDFDOWNLOADOPTION;
    public static final String PDF_DOWNLOAD_PAGE_ORIENTATION = ProfileFields.PDFDOWNLOAD_PAGEORIENTATION;
    public static final String PDF_APPROVALPAGE_FIRST = ProfileFields.PDFDOWNLOAD_APPROVALPAGEFIRST;
    public static final String PDF_DOWNLOAD_LOCATION_COL = ProfileFields.PDFDOWNLOAD_LOCATIONCOL;
    public static final String SEARCH_RESULTS_SHOW_DOC_GRID = "WC_SEARCH_RESULTS_SHOW_DOC_GRID";
    public static final String SEARCH_RESULTS_COUNT_GRID_DOCS = "WC_SEARCH_RESULTS_COUNT_GRID_DOCS";
    public static final String SEARCH_RESULTS_TYPE_GRID_DOCS = "WC_SEARCH_RESULTS_TYPE_GRID_DOCS";
    public static final String SEARCH_RESULTS_SHOW_PROJECT_GRID = "WC_SEARCH_RESULTS_SHOW_PROJECT_GRID";
    public static final String SEARCH_RESULTS_COUNT_GRID_PROJS = "WC_SEARCH_RESULTS_COUNT_GRID_PROJS";
    public static final String SEARCH_RESULTS_TYPE_GRID_PROJS = "WC_SEARCH_RESULTS_TYPE_GRID_PROJS";
    public static final String HP_SHOW_FORWARDED_APPROVALS = "WC_HP_SHOW_FORWARDED_APPROVALS";
    public static final String DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS = ProfileFields.DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS;
    public static final String ALLOW_INSTANT_UPLOAD = "WC_ALLOW_INSTANT_UPLOAD";
    public static final String INCLUDE_INDIRECT_DISCUSSIONS = "WC_INCLUDE_INDIRECT_DISCUSSIONS";
    public static final String DISCUSSION_DEFAULT_PARTICIPANTS = "WC_DISCUSSION_DEFAULT_PARTICIPANTS";
    /**
     * Read through moreNumber, so their text must hold a plain int or the getter falls back to its
     * default.
     */
    public static final String WEEK_NUMBERS_FIRST_DAY_OF_WEEK = "WC_WEEK_NUMBERS_FIRST_DAY_OF_WEEK";
    public static final String WEEK_NUMBERS_MIN_DAYS_FIRST_WEEK = "WC_WEEK_NUMBERS_MIN_DAYS_FIRST_WEEK";
    public static final String AUTOMATED_ARTWORK_BULK_ACTION = "WC_AUTOMATED_ARTWORK_BULK_ACTION";
    public static final String AUTOMATED_ARTWORK_PCM_LIBRARY = "WC_AUTOMATED_ARTWORK_PCM_LIBRARY";
    public static final String AUTOMATED_ARTWORK_PCM_ATTRIBUTE = "WC_AUTOMATED_ARTWORK_PCM_ATTRIBUTE";
    public static final String TRUSTED_DOMAINS = "WC_TRUSTED_DOMAINS";
    public static final String DOCUMENT_LANDING_DASHBOARD = "WC_DOCUMENT_LANDING_DASHBOARD";
    public static final String OPT_OUT_OF_EMAILS_ALLOWED = "WC_OPT_OUT_OF_EMAILS_ALLOWED";
    public static final String QA_TOOL_SESSION_TIMEOUT = "WC_QA_TOOL_SESSION_TIMEOUT";
    public static final String CADX_IMPLEMENTATION = "WC_CADX_IMPLEMENTATION";
    public static final String PROJECT_MANAGER_QUALITY_MANAGER = "WC_PROJECT_MANAGER_QUALITY_MANAGER";
    public static final String QA_LAUNCH_FROM_VIEWER = "WC_QA_LAUNCH_FROM_VIEWER";

    /** The keys held in _MoreSettings, upper case; ProfileDefaultDB.update writes those set. */
    public static final List<String> MORE_KEYS = List.of(PCM_LANG_EDITOR_SUFFIX, PCM_LANG_APPRVR_SUFFIX,
            PCM_ADD_LANG_PREFIX, PCM_ADD_LANG_SUFFIX, PCM_CLEAR_OR_KEEP_COMMENTS, PCM_TRANSLATION_KEY, PCM_AUTO_ADD_LANG,
            PCM_PERMISSION_CONFIG, GLOBAL_PERMISSION_CONFIG, ENABLE_SPELL_CHECK, STRUCTCONT_SEARCH_DOC,
            STRUCTCONT_SEARCH_DOC_NEW, STRUCTCONT_SEARCH_ARTWORK_TEMPLATE, STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE,
            STRUCTCONT_SEARCH_GRAPHICS, STRUCTCONT_SEARCH_PCM, STRUCTCONT_SEARCH_SEGMENTS, STRUCTCONT_SEARCH_CONREF,
            STRUCTCONT_DASHBOARD_ROOT, STRUCTCONT_DASHBOARD_FOCUS, STRUCTCONT_ALLOW_RESOLVE_COMMENTS,
            STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION, ALLOW_FORWARD_APPROVAL_REG_USER, ALLOW_FORWARD_APPROVAL_UNREG_USER,
            ALLOW_FORWARD_VIEWER_REG_USER, ALLOW_FORWARD_VIEWER_UNREG_USER, ALLOW_FORWARD_APPROVAL_LIMITED_USERS,
            PHARMA_NO_NONADMIN_PROJ_DOC_ATT_CAT_CHANGES, PHARMA_NO_JDF_BUTTONS, PHARMA_CONFIGURATION_VERSION_COMMENT,
            ARCHIVED_PROJECT_VISIBLE_NON_ADMINS, USAGE_TRACKING_OPT_IN, PDF_DOWNLOAD_APPROVAL, PDF_DOWNLOAD_PAGE_ORIENTATION,
            PDF_APPROVALPAGE_FIRST, PDF_DOWNLOAD_LOCATION_COL, SEARCH_RESULTS_SHOW_DOC_GRID, SEARCH_RESULTS_COUNT_GRID_DOCS,
            SEARCH_RESULTS_TYPE_GRID_DOCS, SEARCH_RESULTS_SHOW_PROJECT_GRID, SEARCH_RESULTS_COUNT_GRID_PROJS,
            SEARCH_RESULTS_TYPE_GRID_PROJS, HP_SHOW_FORWARDED_APPROVALS, DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS,
            ALLOW_INSTANT_UPLOAD, INCLUDE_INDIRECT_DISCUSSIONS, DISCUSSION_DEFAULT_PARTICIPANTS, WEEK_NUMBERS_FIRST_DAY_OF_WEEK,
            WEEK_NUMBERS_MIN_DAYS_FIRST_WEEK, AUTOMATED_ARTWORK_BULK_ACTION, AUTOMATED_ARTWORK_PCM_LIBRARY,
            AUTOMATED_ARTWORK_PCM_ATTRIBUTE, TRUSTED_DOMAINS, DOCUMENT_LANDING_DASHBOARD, OPT_OUT_OF_EMAILS_ALLOWED,
            QA_TOOL_SESSION_TIMEOUT, CADX_IMPLEMENTATION, PROJECT_MANAGER_QUALITY_MANAGER, QA_LAUNCH_FROM_VIEWER);

    /**
     * Gson needs the full generic type, captured by the anonymous TypeToken subclass, to build
     * ContentPermission elements; with a plain List.class it would build its own map objects
     * instead.
     */
    private static final java.lang.reflect.Type CONTENT_PERMISSION_LIST = new TypeToken<List<ContentPermission>>() {}.getType();

    /** The settings of _MoreSettings that were loaded or set, by key. */
    public Map<String, String> getMoreSettings() {
        // Returns the live map, not a copy: a caller's put or remove changes this profile directly
        // and leaves _Modified as it was.
        return _MoreSettings;
    }

    /** Stores a later setting; a null value is ignored and only a change marks the profile modified. */
    public void setMoreSetting(String key, String value) {
        // The key is not checked against MORE_KEYS, and lookups ignore case, so
        // "wc_trusted_domains" replaces the value under "WC_TRUSTED_DOMAINS" while the map keeps
        // the key text first stored. No entry can be removed this way; an empty string is stored
        // as a value.
        if (value != null && !value.equals(_MoreSettings.get(key))) {
            _MoreSettings.put(key, value);
            _Modified = true;
        }
    }

    /**
     * An absent key gives defaultValue; a present key gives its stored text, even "", so an empty
     * stored value does not fall back to the default.
     */
    private String more(String key, String defaultValue) {
        return _MoreSettings.getOrDefault(key, defaultValue);
    }

    /**
     * A stored "1" or any casing of "true" gives true; every other stored text, e.g. "0", "yes" or
     * "", gives false. Only an absent key yields defaultValue, so getUsageTrackingOptIn is true on
     * a fresh profile and false once "0" is stored.
     */
    private boolean moreFlag(String key, boolean defaultValue) {
        String value = _MoreSettings.get(key);
        return value == null ? defaultValue : "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * Parses the trimmed text, so " 15 " gives 15; text StringUtils.checkForValue rejects, or text
     * that is no int, such as "15m" or "99999999999", gives defaultValue instead of throwing.
     */
    private int moreNumber(String key, int defaultValue) {
        String value = _MoreSettings.get(key);
        try {
            return StringUtils.checkForValue(value) ? Integer.parseInt(value.trim()) : defaultValue;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public String getViewerWorkspace() {
        return _ViewerWorkspace;
    }

    public void setViewerWorkspace(String value) {
        // Any non-null value that differs exactly, empty included, is stored and marks the profile
        // modified.
        if (value != null && !value.equals(_ViewerWorkspace)) {
            _ViewerWorkspace = value;
            _Modified = true;
        }
    }

    public String getViewerWorkspaceUnregisteredUser() {
        return _ViewerWorkspaceUnregisteredUser;
    }

    public void setViewerWorkspaceUnregisteredUser(String value) {
        // Same rule as for the registered-user workspace; an empty string replaces a stored one.
        if (value != null && !value.equals(_ViewerWorkspaceUnregisteredUser)) {
            _ViewerWorkspaceUnregisteredUser = value;
            _Modified = true;
        }
    }

    /**
     * The remaining getters and setters are thin wrappers over more and setMoreSetting: each
     * getter answers its default until its key is present, and each setter ignores null and marks
     * the profile modified only on a change.
     */
    public String getPcmLangEditorRoleSuffix() { return more(PCM_LANG_EDITOR_SUFFIX, ""); }
    public void setPcmLangEditorRoleSuffix(String value) { setMoreSetting(PCM_LANG_EDITOR_SUFFIX, value); }
    public String getPcmLangApproverRoleSuffix() { return more(PCM_LANG_APPRVR_SUFFIX, ""); }
    public void setPcmLangApproverRoleSuffix(String value) { setMoreSetting(PCM_LANG_APPRVR_SUFFIX, value); }
    public String getPcmAddLangRolePrefix() { return more(PCM_ADD_LANG_PREFIX, ""); }
    public void setPcmAddLangRolePrefix(String value) { setMoreSetting(PCM_ADD_LANG_PREFIX, value); }
    public String getPcmAddLangRoleSuffix() { return more(PCM_ADD_LANG_SUFFIX, ""); }
    public void setPcmAddLangRoleSuffix(String value) { setMoreSetting(PCM_ADD_LANG_SUFFIX, value); }
    public String getPcmClearOrKeepComments() { return more(PCM_CLEAR_OR_KEEP_COMMENTS, ""); }
    public void setPcmClearOrKeepComments(String value) { setMoreSetting(PCM_CLEAR_OR_KEEP_COMMENTS, value); }
    /**
     * Read-only here; the value arrives through updateProfileValue under PCM_TRANSLATION_KEY,
     * through setMoreSetting or through copy.
     */
    public String getPcmTranslationKey() { return more(PCM_TRANSLATION_KEY, ""); }
    public String getPcmAutoAddLang() { return more(PCM_AUTO_ADD_LANG, ""); }
    public void setPcmAutoAddLang(String value) { setMoreSetting(PCM_AUTO_ADD_LANG, value); }
    /**
     * The permission configuration is kept as plain text under its key, with no parsing, unlike
     * the global one below.
     */
    public String getPcmPermissionConfig() { return more(PCM_PERMISSION_CONFIG, ""); }
    public void setPcmPermissionConfig(String value) { setMoreSetting(PCM_PERMISSION_CONFIG, value); }
    public String getEnableSpellCheck() { return more(ENABLE_SPELL_CHECK, ""); }
    public void setEnableSpellCheck(String value) { setMoreSetting(ENABLE_SPELL_CHECK, value); }

    /** The global content permissions, stored as a JSON list; empty when none is stored. */
    public List<ContentPermission> getglobalPermissionConfig() {
        // Parses the stored JSON on every call, so the list returned is new each time and changing
        // it alters nothing stored; writes go back through setglobalPermissionConfig. Malformed
        // JSON makes Gson throw JsonSyntaxException.
        String json = more(GLOBAL_PERMISSION_CONFIG, "");
        // Gson yields null for the JSON text "null", which the next line turns into an empty list
        // just like an absent key.
        List<ContentPermission> list = StringUtils.checkForValue(json) ? new Gson().fromJson(json, CONTENT_PERMISSION_LIST) : null;
        // List.of() is immutable, so adding to the result throws UnsupportedOperationException
        // when nothing was stored.
        return list == null ? List.of() : list;
    }

    public void setglobalPermissionConfig(List<ContentPermission> permissions) {
        // A null list is written as "[]", so even an empty list stores the key; the first such
        // call on a profile without the key marks it modified, a repeat with the same JSON does
        // not.
        setMoreSetting(GLOBAL_PERMISSION_CONFIG, new Gson().toJson(permissions == null ? List.of() : permissions, CONTENT_PERMISSION_LIST));
    }

    /**
     * These getters answer "" until their keys are present; the stored text is returned unparsed.
     */
    public String getStructContentSavedSearchIDReuse() { return more(STRUCTCONT_SEARCH_DOC, ""); }
    public String getStructContentSavedSearchIDNew() { return more(STRUCTCONT_SEARCH_DOC_NEW, ""); }
    public String getStructContentSavedSearchIDArtworkTemplate() { return more(STRUCTCONT_SEARCH_ARTWORK_TEMPLATE, ""); }
    public String getStructContentSavedSearchIDMappedArtworkTemplate() { return more(STRUCTCONT_SEARCH_MAPPED_ARTWORK_TEMPLATE, ""); }
    public String getStructContentSavedSearchIDGraphic() { return more(STRUCTCONT_SEARCH_GRAPHICS, ""); }
    public String getStructContentSavedSearchIDPCM() { return more(STRUCTCONT_SEARCH_PCM, ""); }
    public String getStructContentSavedSearchIDSegments() { return more(STRUCTCONT_SEARCH_SEGMENTS, ""); }
    public String getStructContentSavedSearchIDConref() { return more(STRUCTCONT_SEARCH_CONREF, ""); }
    public String getStructuredContentDashboardRoot() { return more(STRUCTCONT_DASHBOARD_ROOT, ""); }
    public String getStructuredContentDashboardFocus() { return more(STRUCTCONT_DASHBOARD_FOCUS, ""); }
    public String getStructuredContentAllowResolveComments() { return more(STRUCTCONT_ALLOW_RESOLVE_COMMENTS, ""); }
    public String getStructuredContentOwnersPermissionElevation() { return more(STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION, ""); }

    /** Forwarding is allowed unless the setting is "0", as the approval pages read it. */
    public String getAllowForwardApprovalLinkRegUser() { return more(ALLOW_FORWARD_APPROVAL_REG_USER, "1"); }
    /**
     * The setter stores the text unchanged; storing "" makes the getter answer "" rather than the
     * default "1".
     */
    public void setAllowForwardApprovalLinkRegUser(String value) { setMoreSetting(ALLOW_FORWARD_APPROVAL_REG_USER, value); }
    public String getAllowForwardApprovalLinkUnRegUser() { return more(ALLOW_FORWARD_APPROVAL_UNREG_USER, "1"); }
    public void setAllowForwardApprovalLinkUnRegUser(String value) { setMoreSetting(ALLOW_FORWARD_APPROVAL_UNREG_USER, value); }
    public String getAllowForwardViewerLinkRegUser() { return more(ALLOW_FORWARD_VIEWER_REG_USER, "1"); }
    public void setAllowForwardViewerLinkRegUser(String value) { setMoreSetting(ALLOW_FORWARD_VIEWER_REG_USER, value); }
    public String getAllowForwardViewerLinkUnRegUser() { return more(ALLOW_FORWARD_VIEWER_UNREG_USER, "1"); }
    public void setAllowForwardViewerLinkUnRegUser(String value) { setMoreSetting(ALLOW_FORWARD_VIEWER_UNREG_USER, value); }
    /** The filter code of the users an approval may be forwarded to (SecuritySettingsHumanReadableUtil names them). */
    public short getAllowForwardApprovalLimitedUsersRegUser() { return (short) moreNumber(ALLOW_FORWARD_APPROVAL_LIMITED_USERS, 0); }
    /**
     * Stores the short as decimal text, e.g. 3 as "3"; the getter parses it back through
     * moreNumber and casts to short, so stored text of 70000 would read as 4464 after wrapping,
     * and absent or non-numeric text as 0.
     */
    public void setAllowForwardApprovalLimitedUsersRegUser(short value) { setMoreSetting(ALLOW_FORWARD_APPROVAL_LIMITED_USERS, String.valueOf(value)); }

    /**
     * The Pharma settings kept in _MoreSettings answer "" until set; setSecuritySettings copies
     * them together with the Pharma fields.
     */
    public String getPharmaNoNonAdminProjDocAttCatChanges() { return more(PHARMA_NO_NONADMIN_PROJ_DOC_ATT_CAT_CHANGES, ""); }
    public void setPharmaNoNonAdminProjDocAttCatChanges(String value) { setMoreSetting(PHARMA_NO_NONADMIN_PROJ_DOC_ATT_CAT_CHANGES, value); }
    public String getPharmaNoJDFButtons() { return more(PHARMA_NO_JDF_BUTTONS, ""); }
    public void setPharmaNoJDFButtons(String value) { setMoreSetting(PHARMA_NO_JDF_BUTTONS, value); }
    /** "1" when a version comment is required on configuration changes. */
    public String getConfigurationVersionComment() { return more(PHARMA_CONFIGURATION_VERSION_COMMENT, ""); }
    /**
     * Its name adds Required, but it writes the same key that getConfigurationVersionComment
     * reads.
     */
    public void setConfigurationVersionCommentRequired(String value) { setMoreSetting(PHARMA_CONFIGURATION_VERSION_COMMENT, value); }
    public String getArchivedProjectVisibleNonAdmins() { return more(ARCHIVED_PROJECT_VISIBLE_NON_ADMINS, ""); }
    /**
     * Stored as given; the getter answers "" until the key is present.
     */
    public void setArchivedProjectVisibleNonAdmins(String value) { setMoreSetting(ARCHIVED_PROJECT_VISIBLE_NON_ADMINS, value); }
    /** Opted in unless stored otherwise, like ProfileDefaultFeatureFlags.WC_USAGE_TRACKING_OPT_IN. */
    public boolean getUsageTrackingOptIn() { return moreFlag(USAGE_TRACKING_OPT_IN, true); }
    /**
     * Written as "1" or "0", both of which moreFlag reads back as the boolean given.
     */
    public void setUsageTrackingOptIn(boolean value) { setMoreSetting(USAGE_TRACKING_OPT_IN, value ? "1" : "0"); }

    /** Sets both force options of the compliance settings from their codes. */
    public void setPharmaForceAction(int forceApproval, int forceRejection) {
        // Each code goes through its setter as decimal text, and since String.valueOf never yields
        // empty text, both values are stored and the profile is marked modified on every call.
        setPharmaNoForceApproval(String.valueOf(forceApproval));
        setPharmaNoForceRejection(String.valueOf(forceRejection));
    }

    /**
     * Return the raw fields, the same values as getPharmaNoForceApproval,
     * getPharmaNoForceRejection and getHideApprovalOutsideViewer.
     */
    public String getPharmaNoForceApprovalAsString() { return _PharmaNoForceApproval; }
    public String getPharmaNoForceRejectAsString() { return _PharmaNoForceRejection; }
    public String getHideApprovalOutsideViewerAsString() { return _HideApprovalOutsideViewer; }

    /** Takes the security settings (compliance, forwarding, usage tracking) of another profile. */
    public void setSecuritySettings(ProfileDefault profile) {
        // The fields are assigned directly, bypassing the setter filters, so empty or null values
        // of the other profile are copied too.
        _PharmaNoRemoveApprovedDocs = profile._PharmaNoRemoveApprovedDocs;
        _PharmaNoForceApproval = profile._PharmaNoForceApproval;
        _PharmaNoForceRejection = profile._PharmaNoForceRejection;
        _PharmaAllowConditionalApprovalInSetup = profile._PharmaAllowConditionalApprovalInSetup;
        _PharmaNoChangeInactiveProjAttributes = profile._PharmaNoChangeInactiveProjAttributes;
        _PharmaNoInviteInactiveProjMembers = profile._PharmaNoInviteInactiveProjMembers;
        _PharmaNoDocumentOperationsInactiveProj = profile._PharmaNoDocumentOperationsInactiveProj;
        _PharmaNoChangeApprovedDocAttributes = profile._PharmaNoChangeApprovedDocAttributes;
        _PharmaNoRemoveDiscussionMessagesThreads = profile._PharmaNoRemoveDiscussionMessagesThreads;
        _HideApprovalOutsideViewer = profile._HideApprovalOutsideViewer;
        // copyMore mirrors the listed keys, removing any the other profile lacks, so an absent
        // forwarding key there makes this profile's getter answer its default "1" again.
        copyMore(profile, PHARMA_NO_NONADMIN_PROJ_DOC_ATT_CAT_CHANGES, PHARMA_NO_JDF_BUTTONS, PHARMA_CONFIGURATION_VERSION_COMMENT,
                ARCHIVED_PROJECT_VISIBLE_NON_ADMINS, USAGE_TRACKING_OPT_IN, ALLOW_FORWARD_APPROVAL_REG_USER,
                ALLOW_FORWARD_APPROVAL_UNREG_USER, ALLOW_FORWARD_VIEWER_REG_USER, ALLOW_FORWARD_VIEWER_UNREG_USER,
                ALLOW_FORWARD_APPROVAL_LIMITED_USERS);
        // Raised on every call, even when each copied value was already equal.
        _Modified = true;
    }

    /** Takes the notification settings (the task reminders) of another profile. */
    public void setNotificationSettings(ProfileDefault profile) {
        // Goes through the setters, so their rules apply: an empty source value is skipped, a
        // reminder type outside 1..4 is refused and a change only in letter case is not taken; the
        // flag rises only when something changes.
        setAdminPrefSendReminder(profile.getAdminPrefSendReminder());
        setAdminPrefTaskDueDateReminderType(profile.getAdminPrefTaskDueDateReminderType());
        setAdminPrefResendReminder(profile.getAdminPrefResendReminder());
        setAdminPrefResendReminderIntervalDays(profile.getAdminPrefResendReminderIntervalDays());
    }

    /** Takes the approval stamp settings of the PDF download of another profile. */
    public void setApprovalStampSettings(ProfileDefault profile) {
        // Mirrors the four PDF keys, removals included, and leaves _Modified as it was, since
        // copyMore does not touch the flag.
        copyMore(profile, PDF_DOWNLOAD_APPROVAL, PDF_DOWNLOAD_PAGE_ORIENTATION, PDF_APPROVALPAGE_FIRST, PDF_DOWNLOAD_LOCATION_COL);
    }

    private void copyMore(ProfileDefault profile, String... keys) {
        // A key absent in the other profile is removed here rather than skipped, so afterwards
        // this profile's getters answer the same as the other's for each listed key; keys outside
        // the list stay as they are.
        for (String key : keys) {
            String value = profile._MoreSettings.get(key);
            if (value == null) {
                _MoreSettings.remove(key);
            } else {
                _MoreSettings.put(key, value);
            }
        }
    }

    /**
     * The four approval stamp getters answer "" until setApprovalStampSettings, copy or
     * updateProfileValue supplies their keys.
     */
    public String getAddApprovalInformation() { return more(PDF_DOWNLOAD_APPROVAL, ""); }
    public String getApprovalInformationOrientation() { return more(PDF_DOWNLOAD_PAGE_ORIENTATION, ""); }
    public String getPrependApprovalInformation() { return more(PDF_APPROVALPAGE_FIRST, ""); }
    public String getApprovalInformationLocation() { return more(PDF_DOWNLOAD_LOCATION_COL, ""); }

    /**
     * The search result grid settings are returned as stored text, "" when absent; no number
     * parsing happens here.
     */
    public String getProfileSearchResultsShowDocGrid() { return more(SEARCH_RESULTS_SHOW_DOC_GRID, ""); }
    public String getProfileSearchResultCountGridDocs() { return more(SEARCH_RESULTS_COUNT_GRID_DOCS, ""); }
    public String getProfileSearchResultTypeGridDocs() { return more(SEARCH_RESULTS_TYPE_GRID_DOCS, ""); }
    public String getProfileSearchResultShowProjectGrid() { return more(SEARCH_RESULTS_SHOW_PROJECT_GRID, ""); }
    public String getProfileSearchResultCountGridProjs() { return more(SEARCH_RESULTS_COUNT_GRID_PROJS, ""); }
    public String getProfileSearchResultTypeGridProjs() { return more(SEARCH_RESULTS_TYPE_GRID_PROJS, ""); }
    public String getHomepageShowForwardedApprovals() { return more(HP_SHOW_FORWARDED_APPROVALS, ""); }
    /** Read by the approval pages under the same key: any value but "0" grants the rights. */
    public String getApprovalAllowDocOwnerAlwaysStartStopApproval() { return more(DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS, ""); }
    public String getAllowInstantUpload() { return more(ALLOW_INSTANT_UPLOAD, ""); }
    public String getIncludeIndirectDiscussions() { return more(INCLUDE_INDIRECT_DISCUSSIONS, ""); }
    public String getDiscussionDefaultParticipants() { return more(DISCUSSION_DEFAULT_PARTICIPANTS, ""); }
    /** A java.util.Calendar day constant; week numbers follow ISO 8601 (Monday, four days) unless set. */
    public int getWeekNumbersFirstDayOfWeek() { return moreNumber(WEEK_NUMBERS_FIRST_DAY_OF_WEEK, java.util.Calendar.MONDAY); }
    /**
     * Read through moreNumber like the first day of the week, whose default Calendar.MONDAY is 2
     * and whose stored "1" would mean Calendar.SUNDAY; here absent or non-numeric text gives 4.
     */
    public int getWeekNumbersMinDaysFirstWeek() { return moreNumber(WEEK_NUMBERS_MIN_DAYS_FIRST_WEEK, 4); }
    public String getAutomatedArtworkBulkAction() { return more(AUTOMATED_ARTWORK_BULK_ACTION, ""); }
    public String getAutomatedArtworkPCMLibrary() { return more(AUTOMATED_ARTWORK_PCM_LIBRARY, ""); }
    public String getAutomatedArtworkPCMAttribute() { return more(AUTOMATED_ARTWORK_PCM_ATTRIBUTE, ""); }
    /**
     * Returned as the stored text; no splitting or checking of the domains happens here.
     */
    public String getTrustedDomains() { return more(TRUSTED_DOMAINS, ""); }
    public String getDocumentLandingDashboard() { return more(DOCUMENT_LANDING_DASHBOARD, ""); }
    /**
     * False until the key holds "1" or "true" in any casing; "yes" or "" also give false.
     */
    public boolean optOutOfEmailsIsAllowed() { return moreFlag(OPT_OUT_OF_EMAILS_ALLOWED, false); }
    /** Minutes a QA tool request is kept; a day unless set. */
    public int getQAToolSessionTimeoutMinutes() { return moreNumber(QA_TOOL_SESSION_TIMEOUT, 1440); }
    /** The name of the CAD implementation to use; empty falls back to the native one. */
    public String getCadxImplementation() { return more(CADX_IMPLEMENTATION, ""); }
    /**
     * Both quality flags here default to false and follow moreFlag's rule, so only "1" or "true"
     * turns them on.
     */
    public boolean isProjectManagerQualityManager() { return moreFlag(PROJECT_MANAGER_QUALITY_MANAGER, false); }
    public boolean canLaunchQualityInspectionsFromViewer() { return moreFlag(QA_LAUNCH_FROM_VIEWER, false); }
}
