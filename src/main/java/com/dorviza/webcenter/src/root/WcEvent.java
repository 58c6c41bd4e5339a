/*
 * Describes one configurable event: its name, language strings, type code and display order, on
 * top of the state WcEventBase keeps. Its setters ignore null, and most of them raise the
 * inherited _Modified flag only when the stored value changes. Nested classes hold constant
 * catalogs: event type codes, event IDs, event display names and who-to-notify codes. A static map
 * built at class load links each event ID to its display name, and getEventName reads it. Static
 * helpers sort event lists by ID, turn event definitions into per-project ProjectWcEvent entries,
 * and build the filter that selects the event types a project's notifications cover.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Instances are Serializable, so any field added here becomes part of the serialized form that
 * serialVersionUID below stands for.
 */
public class WcEvent extends WcEventBase implements Serializable {
	
    /**
     * Integer codes an event's type may take. setType accepts only 0 through EventTypeCodeLimit,
     * so a new code above 9 is silently rejected unless the limit is raised with it.
     */
    public static class EventTypes {
        public static final int All = 0;
        public static final int Approval = 1;
        public static final int History = 2;
        public static final int Task = 3;
        public static final int User = 4;
        public static final int Other = 5;
        public static final int System = 6;
        public static final int Discussion = 7;
        public static final int Group = 8;
        public static final int GroupAndUserShared = 9;
        
        /**
         * Inclusive upper bound checked by setType. It must equal the highest code above.
         */
        public static final int EventTypeCodeLimit = 9;
    }
    
    public static class FireEvent {
        public static final int History = 0x01;
        public static final int Mail = 0x02;
        public static final int Sync = 0x03;
    }
    
	private static final long serialVersionUID = 1L;
    /**
     * Every ID here also appears as a key in eventMap, where it maps to its display name. The
     * numbers are not in declaration order (0000000035 sits between 0000000009 and 0000000010), so
     * check the whole list before picking a new number. A new ID without an eventMap entry makes
     * getEventName return "".
     */
    public static class EventIDs
    {
        public static final String OnProjectStatusChange = "00001_0000000001";
        public static final String OnTaskStatusChange = "00001_0000000002";
        public static final String OnAssigningTask = "00001_0000000003";
        public static final String OnTaskDateChange = "00001_0000000004";
        public static final String OnProjectAttrChange = "00001_0000000005";
        public static final String OnNewDocUpload = "00001_0000000006";
        public static final String OnNewVersionUpload = "00001_0000000007";
        public static final String OnPostApprovalComment = "00001_0000000008";
        public static final String OnDocApprovalCycleFinished = "00001_0000000009";
        public static final String OnDocAppStageFinished = "00001_0000000035";
        public static final String OnDocApprovalCycleStarted = "00001_0000000010";
        public static final String OnDocApprovalDueDateChanged = "00001_0000000052";
        public static final String OnApprovalStopped = "00001_0000000064";
        public static final String OnApprovalSetupChanged = "00001_0000000065";
        public static final String OnProjectInvitedMember = "00001_0000000011";
        public static final String OnTaskCreated = "00001_0000000012";
        public static final String OnUserRejected = "00001_0000000013";
        public static final String OnTaskDeleted = "00001_0000000014";
        public static final String OnTaskPredecessorsChange = "00001_0000000015";
        public static final String OnUserCreated = "00001_0000000016";
        public static final String OnUserDeleted = "00001_0000000017";
        public static final String OnUserLoginNameChanged = "00001_0000000018";
        public static final String OnUserLastFirstNameChanged = "00001_0000000019";
        public static final String OnUserEmailChanged = "00001_0000000020";
        public static final String OnUserDeactivated = "00001_0000000021";
        public static final String OnUserReactivated = "00001_0000000022";
        public static final String OnUserConnectedToLDAP = "00001_0000000023";
        public static final String OnUserDisconnectedFromLDAP = "00001_0000000024";
        public static final String OnUserResetPassword = "00001_0000000038";
        public static final String OnDelegationSetupChanged = "00001_0000000053";
        public static final String OnDocDeleted = "00001_0000000025";
        public static final String OnProjectDueDateChange = "00001_0000000026";
        public static final String OnProjectInfoChange = "00001_0000000027";
        public static final String OnProjectSecurityChange = "00001_0000000028";
        public static final String OnDocInfoChange = "00001_0000000029";
        public static final String OnDocAttributeChange = "00001_0000000030";
        public static final String OnBOMChange = "00001_0000000036";
        public static final String OnTaskSpecChange = "00001_0000000031";
        public static final String OnTaskInfoChange = "00001_0000000032";
        public static final String OnTaskStarted = "00001_0000000033";
        public static final String OnTaskCompleted = "00001_0000000034";
        public static final String OnWFCanceled = "00001_0000000037";
        public static final String OnTaskDocumentChanged = "00001_0000000066";
        public static final String OnTaskChecklistChanged = "00001_0000000067";
        
        public static final String OnProjectManagementEvent = "00001_0000000039";
        
        // SSO related events
        public static final String OnUserConfigureSSOI = "00001_0000000040";
        public static final String OnUserChangeSettingsSSO = "00001_0000000041";
        public static final String OnUserAddSSOI = "00001_0000000042";
        public static final String OnUserDeleteSSOI = "00001_0000000043";
        public static final String OnUserAllowedAccessToSSOI = "00001_0000000044";
        public static final String OnUserDeniedAccessToSSOI = "00001_0000000045";
        public static final String OnUserConfigChangedOfSSOI = "00001_0000000046";
        public static final String OnUserDefaultAccessToSSOI = "00001_0000000047";
        
        // link events
        public static final String OnLinkModified = "00001_0000000048";
        
        // rule/js events
        public static final String RuleEvaluationSuccessful = "00001_0000000049";
        public static final String RuleEvaluationFailed = "00001_0000000050";
        public static final String JavaScriptExecuted = "00001_0000000051";
        
        // discussion events
        public static final String DiscussionThreadStarted = "00001_0000000054";
        public static final String DiscussionThreadModified = "00001_0000000055";
        public static final String DiscussionThreadDeleted = "00001_0000000056";
        public static final String DiscussionMessageAdded = "00001_0000000057";
        public static final String DiscussionMessageModified = "00001_0000000058";
        public static final String DiscussionMessageDeleted = "00001_0000000059";
        public static final String DiscussionUserMentionAdded = "00001_0000000060";
        
        // folder events
        public static final String OnProjectFolderModified = "00001_0000000061";
        
        // project events
        public static final String OnProjectMemberRemoved = "00001_0000000062";
        
        // document event
        public static final String OnDocumentDownloaded = "00001_0000000063";
        
        // group/role event
        public static final String OnGroupCreated = "00001_0000000068";
        public static final String OnGroupInfoChanged = "00001_0000000069";
        public static final String OnGroupConvertedToRole = "00001_0000000073";
        public static final String OnGroupDeleted = "00001_0000000075";
        public static final String OnGroupUserMemberAdded = "00001_0000000070";
        public static final String OnGroupUserMemberRemoved = "00001_0000000071";
        public static final String OnGroupVisibilityListChanged = "00001_0000000072";
        public static final String OnGroupManagerChanged = "00001_0000000074";
        
        //text scraper events
        public static final String OnTextScraperFinishedSuccessful ="00001_0000000076";

        // Jdf view event
    
        public static final String onJDFTicketForViewFileProcessed = "00001_0000000077";
    }

    /**
     * Display names whose strings equal the eventMap values. Some field names differ from their
     * EventIDs counterparts (OnProjectCreated pairs with OnProjectManagementEvent,
     * DiscussionStarted with DiscussionThreadStarted), so pair them through eventMap, not by field
     * name.
     */
    public static class EventNames
    {
        public static final String OnProjectStatusChange = "Project Status Changed";
        public static final String OnTaskStatusChange = "Task Status Changed";
        public static final String OnAssigningTask = "Task Assignee Changed";
        public static final String OnTaskDateChange = "Task Due Date Changed";
        public static final String OnProjectAttrChange = "Project Attribute Changed";
        public static final String OnNewDocUpload = "Document Upload";
        public static final String OnNewVersionUpload = "Document Version Upload";
        public static final String OnPostApprovalComment = "Approval Status Submitted";
        public static final String OnDocApprovalMade = "Approval Cycle Finished";
        public static final String OnDocAppStageFinished = "Approval Stage Finished";
        public static final String OnDocApprovalCycleStarted = "Approval Cycle Started";
        public static final String OnDocApprovalDueDateChanged = "Approval Due Date Changed";
        public static final String OnApprovalStopped = "Approval stopped";
        public static final String OnApprovalSetupChanged = "Approval setup changed";
        public static final String OnProjectInvitedMember = "Project Member Invited";
        public static final String OnTaskCreated = "Task Created";
        public static final String OnUserRejected = "Approval User Rejection";
        public static final String OnTaskDeleted = "Task Deleted";
        public static final String OnTaskPredecessorsChange = "Task Predecessor Changed";
        public static final String OnUserCreated = "User Created";
        public static final String OnUserDeleted = "User Deleted";
        public static final String OnUserLoginNameChanged = "User Login Changed";
        public static final String OnUserLastFirstNameChanged = "User Name Changed";
        public static final String OnUserEmailChanged = "User Email Changed";
        public static final String OnUserDeactivated = "User Deactived";
        public static final String OnUserReactivated = "User Activated";
        public static final String OnUserConnectedToLDAP = "User Connected LDAP";
        public static final String OnUserDisconnectedFromLDAP = "User Disconnected LDAP";
        public static final String OnUserResetPassword = "User Reset Password";
        public static final String OnDelegationSetupChanged = "Delegation Setup Changed";
        public static final String OnDocDeleted = "Document Deleted";
        public static final String OnProjectDueDateChange = "Project Due Date Changed";
        public static final String OnProjectInfoChange = "Project Info Changed";
        public static final String OnProjectSecurityChange = "Project Security Changed";
        public static final String OnDocInfoChange = "Document Info Changed";
        public static final String OnDocAttributeChange = "Document Attribute Changed";
        public static final String OnBOMChange = "BOM Changed";
        public static final String OnTaskSpecChange = "Task Specification Changed";
        public static final String OnTaskInfoChange = "Task Info Changed";
        public static final String OnTaskStarted = "Task Started";
        public static final String OnTaskCompleted = "Task Completed";
        public static final String OnWFCanceled = "Workflow Canceled";
        public static final String OnTaskDocumentChanged = "Task Document changed";
        public static final String OnTaskChecklistChanged = "Task Checklist changed";
        
        public static final String OnProjectCreated = "Project Created";
        
        // SSO related events
        public static final String OnUserConfigureSSOI = "Configured SSO Instance";
        public static final String OnUserChangeSettingsSSO = "Changed settings of SSO Authentication";
        public static final String OnUserAddSSOI = "Added new SSO Instance";
        public static final String OnUserDeleteSSOI = "Deleted SSO Instance";
        public static final String OnUserAllowedAccessToSSOI = "Allowed Access to SSO Instance";
        public static final String OnUserDeniedAccessToSSOI = "Denied Access to SSO Instance";
        public static final String OnUserConfigChangedOfSSOI = "User Configuration changed of SSO Instance";
        public static final String OnUserDefaultAccessToSSOI = "Set Default Access to SSO Instance";
        
        // link events
        public static final String OnLinkChanged = "Link Changed";
        
        // rule/js events
        public static final String RuleEvaluationSuccessful = "Rule Completed";
        public static final String RuleEvaluationFailed = "Rule Failed";
        public static final String JavaScriptExecuted = "Executed JavaScript";
        
        // discussion events
        public static final String DiscussionStarted = "Discussion Started";
        public static final String DiscussionModified = "Discussion Modified";
        public static final String DiscussionDeleted = "Discussion Deleted";
        public static final String DiscussionMessageAdded = "Discussion Message Posted";
        public static final String DiscussionMessageModified = "Discussion Message Modified";
        public static final String DiscussionMessageDeleted = "Discussion Message Deleted";
        public static final String DiscussionUserMentionAdded = "Discussion User Mention Added";
        
        // folder events
        public static final String OnProjectFolderModified = "Project Folder Modified";
        
        // project events
        public static final String OnProjectMemberRemoved = "Project Member Removed";
        
        // document event
        public static final String OnDocumentDownloaded = "Document Downloaded";
        
        // group/role events
        public static final String OnGroupCreated = "Group/Role created";
        public static final String OnGroupInfoChanged = "Group/Role Information changed";
        public static final String OnGroupConvertedToRole = "Group converted to Role";
        public static final String OnGroupDeleted = "Group/Role deleted";
        public static final String OnGroupUserMemberAdded = "User added to Group";
        public static final String OnGroupUserMemberRemoved = "Group User Member Removed";
        public static final String OnGroupVisibilityListChanged = "Group/Role visibility list changed";
        public static final String OnGroupManagerChanged = "Group Manager changed";
        
        //Text Scraper results
        public static final String OnTextScraperFinishedSuccessful = "text scraper finished with sucess";

        public static final String onJDFTicketForViewFileProcessed = "JDF ticket Processed (for view files)";
    }
    
    /**
     * Recipient codes copied into each ProjectWcEvent by transformIntoProjectEvents. Each
     * combination has its own code and is not the sum of the others: InvolvedPeoplePlusMembers is
     * 5, while InvolvedPeople plus Members would give 2.
     */
    public static class NotifyAt
    {
		public static final int NoOne = -1;
		public static final int InvolvedPeople = 0;
		public static final int ProjManager = 1;
		public static final int Members = 2;
		public static final int MembersPlusManager = 3;
		public static final int InvolvedPeoplePlusManager = 4;
		public static final int InvolvedPeoplePlusMembers = 5;
		public static final int InvolvedPeoplePlusMembersPlusManager = 6;		
	}

    /**
     * Shared by all instances and filled once in the static block below. In this class only
     * getEventName reads it.
     */
    private static final Map<String, String> eventMap = new HashMap<String, String>();
    
    static {
        // Keys are written as literals that repeat the EventIDs strings, so a changed ID must be
        // changed in both places. put replaces any earlier name for the same key, so the last
        // entry for an ID wins.
        eventMap.put( "00001_0000000003", "Task Assignee Changed" );
        eventMap.put( "00001_0000000001", "Project Status Changed" );
        eventMap.put( "00001_0000000002", "Task Status Changed" );
        eventMap.put( "00001_0000000003", "Task Assignee Changed" );
        eventMap.put( "00001_0000000004", "Task Due Date Changed" );
        eventMap.put( "00001_0000000005", "Project Attribute Changed" );
        eventMap.put( "00001_0000000006", "Document Upload" );
        eventMap.put( "00001_0000000007", "Document Version Upload" );
        eventMap.put( "00001_0000000008", "Approval Status Submitted" );
        eventMap.put( "00001_0000000009", "Approval Cycle Finished" );
        eventMap.put( "00001_0000000035", "Approval Stage Finished" );
        eventMap.put( "00001_0000000010", "Approval Cycle Started" );
        eventMap.put( "00001_0000000052", "Approval Due Date Changed" );
        eventMap.put( "00001_0000000064", "Approval stopped" );
        eventMap.put( "00001_0000000065", "Approval setup changed" );
        eventMap.put( "00001_0000000011", "Project Member Invited" );
        eventMap.put( "00001_0000000012", "Task Created" );
        eventMap.put( "00001_0000000013", "Approval User Rejection" );
        eventMap.put( "00001_0000000014", "Task Deleted" );
        eventMap.put( "00001_0000000015", "Task Predecessor Changed" );
        eventMap.put( "00001_0000000016", "User Created" );
        eventMap.put( "00001_0000000017", "User Deleted" );
        eventMap.put( "00001_0000000018", "User Login Changed" );
        eventMap.put( "00001_0000000019", "User Name Changed" );
        eventMap.put( "00001_0000000020", "User Email Changed" );
        eventMap.put( "00001_0000000021", "User Deactived" );
        eventMap.put( "00001_0000000022", "User Activated" );
        eventMap.put( "00001_0000000023", "User Connected LDAP" );
        eventMap.put( "00001_0000000024", "User Disconnected LDAP" );
        eventMap.put( "00001_0000000038", "User Reset Password" );
        eventMap.put( "00001_0000000025", "Document Deleted" );
        eventMap.put( "00001_0000000026", "Project Due Date Changed" );
        eventMap.put( "00001_0000000027", "Project Info Changed" );
        eventMap.put( "00001_0000000028", "Project Security Changed" );
        eventMap.put( "00001_0000000029", "Document Info Changed" );
        eventMap.put( "00001_0000000030", "Document Attribute Changed" );
        eventMap.put( "00001_0000000036", "BOM Changed" );
        eventMap.put( "00001_0000000031", "Task Specification Changed" );
        eventMap.put( "00001_0000000032", "Task Info Changed" );
        eventMap.put( "00001_0000000033", "Task Started" );
        eventMap.put( "00001_0000000034", "Task Completed" );
        eventMap.put( "00001_0000000037", "Workflow Canceled" );
        eventMap.put( "00001_0000000066", "Task Document changed" );
        eventMap.put( "00001_0000000067", "Task Checklist changed" );
        
        eventMap.put( "00001_0000000039", "Project Created" );
        
        eventMap.put( "00001_0000000040", "Configured SSO Instance" );
        eventMap.put( "00001_0000000041", "Changed settings of SSO Authentication" );
        eventMap.put( "00001_0000000042", "Added new SSO Instance" );
        eventMap.put( "00001_0000000043", "Deleted SSO Instance" );
        eventMap.put( "00001_0000000044", "Allowed Access to SSO Instance" );
        eventMap.put( "00001_0000000045", "Denied Access to SSO Instance" );
        eventMap.put( "00001_0000000046", "User Configuration changed of SSO Instance" );
        eventMap.put( "00001_0000000047", "Set Default Access to SSO Instance" );
        
        eventMap.put( "00001_0000000048", "Link Changed" );
        
        eventMap.put( "00001_0000000049", "Rule Completed" );
        eventMap.put( "00001_0000000050", "Rule Failed" );
        eventMap.put( "00001_0000000051", "Executed JavaScript" );
        
        eventMap.put( "00001_0000000053", "Delegation Setup Changed" );

        eventMap.put( "00001_0000000054", "Discussion Started" );
        eventMap.put( "00001_0000000055", "Discussion Modified" );
        eventMap.put( "00001_0000000056", "Discussion Deleted" );
        eventMap.put( "00001_0000000057", "Discussion Message Posted" );
        eventMap.put( "00001_0000000058", "Discussion Message Modified" );
        eventMap.put( "00001_0000000059", "Discussion Message Deleted" );
        eventMap.put( "00001_0000000060", "Discussion User Mention Added" );
        
        eventMap.put( "00001_0000000061", "Project Folder Modified" );
        
        eventMap.put( "00001_0000000062", "Project Member Removed" );
        
        eventMap.put( "00001_0000000063", "Document Downloaded" );
        
        // group/role events
        eventMap.put( "00001_0000000068", "Group/Role created" );
        eventMap.put( "00001_0000000069", "Group/Role Information changed" );
        eventMap.put( "00001_0000000070", "User added to Group" );
        eventMap.put( "00001_0000000071", "Group User Member Removed" );
        eventMap.put( "00001_0000000072", "Group/Role visibility list changed" );
        eventMap.put( "00001_0000000073", "Group converted to Role" );
        eventMap.put( "00001_0000000074", "Group Manager changed" );
        eventMap.put( "00001_0000000075", "Group/Role deleted" );
        
        // Uses the EventIDs constant rather than a literal. The key is the same string either way.
        eventMap.put(WcEvent.EventIDs.OnTextScraperFinishedSuccessful,"text scraper finished with sucess" );
        eventMap.put( "00001_0000000077", "JDF ticket Processed (for view files)" );
    }
    
    public String getLanguageString()
    {
    	return _LanguageString;
    }
    
    public void setLanguageString(String languageString)
    {
    	// A null argument leaves the current language string and _Modified unchanged.
    	if(null == languageString)
    	{
    		return;
    	}
    	
    	// Compares with _Name, not with the current language string. With _Name "Task Created",
    	// setting "Task Created" stores nothing and keeps the old value, while setting "Task
    	// Created (de)" stores it and marks the event modified. The comparison is case-sensitive.
    	if(0 != languageString.compareTo(_Name))
    	{
    		_LanguageString = languageString;
    		_Modified = true;
    	}
    }
    
    public String getName()
    {
        return _Name;
    }
    public void setName(String newName)
    {
        // A null name is ignored, so _Name never becomes null through this setter.
        if(null == newName)
                return;

        // Marks the event modified only on a real change. Setting the same name again leaves
        // _Modified as it was.
        if(0 != newName.compareTo(_Name))
        {
                _Name = newName;
                _Modified = true;
        }
    }
    
    public int getType()
    {
        return _Type;
    }
    public void setType(int type)
    {
        // Out-of-range codes are dropped without an error: setType(10) and setType(-1) both leave
        // _Type unchanged.
        if(type < 0 || type > EventTypes.EventTypeCodeLimit)
                return;
        
        // Unlike the string setters, an in-range value always sets _Modified, even when it equals
        // the current type.
        _Type = type;
        _Modified = true;
    }

    public void clear() {
        // Resets the base state first, then this class's fields to the same values the field
        // initializers give.
        super.clear();
        
        _Name = "";
        _LanguageString = "";
        // 0 is EventTypes.All, the field's initial value.
        _Type = 0;
        _DisplayLanguageString = "";
        _DisplayOrder = 0;
    }
    
    public void copy(WcEvent event) {
        // event must be non-null, because its getters are dereferenced. The base part is copied
        // first, then each field is read through the getters, so a subclass that overrides a
        // getter decides the value copied.
        super.copy(event);
        
        _Name = event.getName();
        _LanguageString = event.getLanguageString();
        _Type = event.getType();
        // These flags and _NotifyAt are not declared in this class. They are copied here, while
        // clear() above leaves them to super.clear().
        _FireHistoryEvent = event.isFireHistoryEvent();
        _FireMailEvent = event.isFireMailEvent();
        _SyncWithWorkflow = event.isSyncWithWorkflow();
        _DisplayLanguageString = event.getDisplayLanguageString();
        _NotifyAt = event.getNotifyAt();
        _DisplayOrder = event.getDisplayOrder();
    }

    public String getDisplayLanguageString() {
        return _DisplayLanguageString;
    }

    public void setDisplayLanguageString(String displayLanguageString) {
        if(null == displayLanguageString)
            return;

        // Same rule as setLanguageString: null is ignored, and a value equal to _Name is not
        // stored and does not set _Modified.
        if(0 != displayLanguageString.compareTo(_Name))
        {
                _DisplayLanguageString = displayLanguageString;
                _Modified = true;
        }
    }
    
    public int getDisplayOrder() {
        return _DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        // Unlike the other setters, this does not set _Modified, so a display order change alone
        // does not mark the event modified.
        this._DisplayOrder = displayOrder;
    }
    
	/**
	 * These defaults match the values clear() restores, except that clear() sets _Type with the
	 * literal 0, which is EventTypes.All.
	 */
	protected String _Name = "";
	protected String _LanguageString = "";
	protected String _DisplayLanguageString = "";
	protected int _Type = EventTypes.All;
	protected int _DisplayOrder = 0;

    public static String getEventName(String eventID) {
        String eventName = null;
        // The ID format is checked before the lookup, so a string that is not in ID form never
        // reaches the map.
        if(IdGenerator.isIDFormat(eventID))
        	eventName = eventMap.get(eventID);
        // Never returns null. An unknown or ill-formed ID gives "", while EventIDs.OnTaskCreated
        // gives "Task Created".
        return eventName == null ? "" : eventName; 
    }
    
    /**
     * Sorts the list in place by event ID, so two setups of the same events line up entry by entry.
     */
    public static void sortEventList(List<? extends WcEvent> eventList) {
        // Keys are compared in natural order, so a null object ID makes the sort throw
        // NullPointerException. An unmodifiable list throws UnsupportedOperationException.
        eventList.sort(Comparator.comparing(WcEvent::getObjectID));
    }

    public static void transformIntoProjectEvents(final List<WcEvent> defEventsList, final String projectID, Vector<ProjectWcEvent> targetList)
    {
    	// With either list null, the method returns before touching targetList, so an existing
    	// target keeps its old contents.
    	if(null == defEventsList || null == targetList)
    	{
    		return;
    	}
    	
    	// Earlier entries are discarded, so afterwards the target holds exactly one entry per
    	// definition.
    	targetList.clear();
    	
    	// Entries are appended in the definitions' order. A null element would throw on
    	// getObjectID.
    	for(WcEvent curDefEvent : defEventsList)
    	{
    		ProjectWcEvent newProjectEvent = new ProjectWcEvent();
    		// projectID is not checked and is set as given, even if null.
    		newProjectEvent.setProjectID(projectID);
    		// The definition's object ID becomes the project entry's event ID. Only this, the
    		// project ID and the notify code are carried over, not the name, type or fire flags.
    		newProjectEvent.setEventID(curDefEvent.getObjectID());
    		newProjectEvent.setNotifyAt(curDefEvent.getNotifyAt());
    		
    		targetList.add(newProjectEvent);
    	}
    }
    
    
    /**
     * The types of the events a project's notifications are set up for, the codes of
     * getStandardProjectNotificationTypesFilter.
     */
    public static List<Integer> getProjectEventType() {
        // Returns an unmodifiable list, so callers cannot add to it. It is written out separately
        // from the "1,2,3,6,7" string in the filter below, so a change to one must be made in the
        // other.
        return List.of(EventTypes.Approval, EventTypes.History, EventTypes.Task, EventTypes.System, EventTypes.Discussion);
    }

    public static Vector<Criteria> getStandardProjectNotificationTypesFilter() throws InvalidFilterParameter {
        // A single criterion carries the whole type list. It is scoped to the WC_EVENTS category
        // so the filter applies to event definitions.
        Criteria criteria = new Criteria();
        criteria.setCategory(Parameters.Category.WC_EVENTS);
        
        Vector<Criteria> filterList = new Vector<Criteria>();

        // The field code passed here is the int value EventTypes.History holds, which is 2.
        criteria.setField(EventTypes.History); // "Event type" field
        // Comma-separated type codes written as a literal, not built from getProjectEventType.
        // Adding a type there means adding its code here too.
        String eventTypes = "1,2,3,6,7";		//Approval,History,Task,System,Discussion        
        criteria.setFromValue(eventTypes);
        // Nothing here catches InvalidFilterParameter, so if a Criteria call raises it, the caller
        // gets it and no list is returned.
        filterList.addElement(criteria);
        
        // A new Vector is built on each call and always holds exactly one criterion.
        return filterList;
    }
    
}
