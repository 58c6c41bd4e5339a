/*
 * Holds one user's profile settings as UserProfileRecord objects keyed by profile name, together
 * with the user ID. setValue swaps in an updated copy of an existing record, or creates a new
 * record stamped with the current user ID, so setUserID should run before values are added if new
 * records are to carry that ID. addDefaultValues fills only the names that are still missing from
 * a ProfileDefault, and copy and compareTo walk the whole table. Hashtable locks each single call,
 * but the containsKey-then-put sequences used here are not atomic together.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class UserProfile extends BaseObject implements Serializable {
	
	/*constants*/
	private static final long serialVersionUID = -3350158605489283763L;
	
	
	/*member*/
	protected String _UserID = ""; 
	/**
	 * Keyed by profile name. Hashtable rejects null keys and values, so a null name passed to
	 * setValue, getValue or containsPreference throws NullPointerException.
	 */
	protected Hashtable<String, UserProfileRecord> profileTable = new Hashtable<String, UserProfileRecord>();
		
	/*interface*/
	public UserProfile() {
		this._UserID = "";
	}
	@Override
	public void clear() {
        profileTable.clear();
		this._UserID = "";
	}
	/**
	 * Tests equality rather than ordering: user IDs match ignoring case and both tables hold equal
	 * records under the same names. A null argument throws NullPointerException.
	 */
	public boolean compareTo(UserProfile userProfile) {
		boolean res = true;
		
		if (0 != this._UserID.compareToIgnoreCase(userProfile.getUserID()))
			res = false;
		
		if (res) {
			// Sizes must match first; with equal sizes, finding every key of this table in the
			// other is enough to prove the two key sets are identical.
			if (null == this.getProfileTable()  && null != userProfile.getProfileTable()  || null != this.getProfileTable()  && null == userProfile.getProfileTable() || this.getProfileTable().size() != userProfile.getProfileTable().size())
				return false;
		}
		
		if (res) {
			Hashtable<String, UserProfileRecord> 	ht 	   = this.getProfileTable();
			Hashtable<String, UserProfileRecord> 	userHt = userProfile.getProfileTable();
			
			Enumeration<String> en = ht.keys();		
			while (en.hasMoreElements()) {
				String thisProfileName = en.nextElement();
				UserProfileRecord thisProfileRecord = ht.get(thisProfileName);
				if (false == userHt.containsKey(thisProfileName))
					return false;

				UserProfileRecord userProfileRecord = userHt.get(thisProfileName);
				// Record equality is decided by UserProfileRecord.compareTo.
				if (false == thisProfileRecord.compareTo (userProfileRecord))
					return false;				
			}
		}
		
		return res;
	}
	/*implementation*/
	public void copy(UserProfile userProfile) {
		this._UserID = userProfile.getUserID();
        
		profileTable.clear();
		
		Hashtable<String, UserProfileRecord> ht =  userProfile.getProfileTable();
		Enumeration<String> en = ht.keys();	
		while (en.hasMoreElements()) {
			String thisProfileName = en.nextElement();
			UserProfileRecord profileRecord = ht.get(thisProfileName);
			try {
				addProfileRecord(profileRecord);		
			} catch (Exception x) {}// keysets are identical, could not end here
		}		
	}
	
	/**
	 * Throws on a null or empty value. Returns true when the name already existed; its record is
	 * replaced by a copy with the new value rather than changed in place. A new name gets a record
	 * carrying the current user ID.
	 */
	public boolean setValue (String profileName, String value) throws Exception {
		boolean isProfileFound = false;
		if (null == value || 0 == value.length())
			throw new Exception("Profile value is empty");
		
		UserProfileRecord profileRecord = new UserProfileRecord();
		if (true == profileTable.containsKey (profileName)) {
			isProfileFound = true;
			profileRecord.copy(profileTable.get(profileName));
			profileRecord.setProfileValue(value);
			profileTable.remove(profileName);
			profileTable.put(profileName, profileRecord);
			
		} else {
			profileRecord.setUserID(this._UserID);
			profileRecord.setProfileName(profileName);
			profileRecord.setProfileValue(value);
			profileTable.put(profileName, profileRecord);
		}	
		
		return isProfileFound;
	}
	/**
	 * Sets only names the profile lacks, so values the user already has are kept; a null
	 * profileDefault changes nothing. If a default getter returns null or an empty string,
	 * setValue throws and the remaining names are skipped, while names set before that stay added.
	 */
	public void addDefaultValues(ProfileDefault profileDefault) throws Exception {
		if (null != profileDefault) {
			if (false == profileTable.containsKey ("WC_LANGUAGE") )
				setValue ("WC_LANGUAGE"							, profileDefault.getProfileLanguage());		
			if (false == profileTable.containsKey ("WC_UNIT") )
				setValue ("WC_UNIT"								, profileDefault.getProfileUnit());		
			if (false == profileTable.containsKey ("WC_THUMBNAIL_ROWS") )
				setValue ("WC_THUMBNAIL_ROWS"					, profileDefault.getProfileRows());   
			if (false == profileTable.containsKey ("WC_THUMBNAIL_COLUMNS") )
				setValue ("WC_THUMBNAIL_COLUMNS"   				, profileDefault.getProfileColumns());
			if (false == profileTable.containsKey ("WC_THUMBNAIL_PROJECT_ROWS") )
				setValue ("WC_THUMBNAIL_PROJECT_ROWS"			, profileDefault.getProfileProjectRows());
			if (false == profileTable.containsKey ("WC_THUMBNAIL_PROJECT_COLUMNS") )
				setValue ("WC_THUMBNAIL_PROJECT_COLUMNS"		, profileDefault.getProfileProjectColumns());
			if (false == profileTable.containsKey ("WC_LIST_LAYOUT_ROWS") )
				setValue ("WC_LIST_LAYOUT_ROWS"		    		, profileDefault.getProfileListRows());	
			if (false == profileTable.containsKey ("WC_SHOWTHUMBNAIL") )
				setValue ("WC_SHOWTHUMBNAIL" 					, profileDefault.getProfileShowThumbnail());
			if (false == profileTable.containsKey ("WC_CLEAR_CART_ON_LOGOUT") )
				setValue ("WC_CLEAR_CART_ON_LOGOUT" 			, profileDefault.getProfileClearCartOnLogout());
			if (false == profileTable.containsKey ("WC_SHOWGRID") )
				setValue ("WC_SHOWGRID" 						, profileDefault.getProfileShowGrid());
			if (false == profileTable.containsKey ("WC_SHOWPROJECTGRID") )
				setValue ("WC_SHOWPROJECTGRID"  				, profileDefault.getProfileShowProjectGrid());
			if (false == profileTable.containsKey ("WC_DOC_SHOW_GRID") )
				setValue ("WC_DOC_SHOW_GRID"					, profileDefault.getProfileDocShowGrid());
			if (false == profileTable.containsKey ("WC_PROJECT_LIST_ROWS") )
				setValue ("WC_PROJECT_LIST_ROWS"	   			, profileDefault.getProfileProjectLayoutListRows());   
			if (false == profileTable.containsKey ("WC_DOC_LIST_ROWS") )
				setValue ("WC_DOC_LIST_ROWS"					, profileDefault.getProfileDocLayoutListRows());		
			if (false == profileTable.containsKey ("WC_DOC_GRID_ROWS") )
				setValue ("WC_DOC_GRID_ROWS"					, profileDefault.getProfileDocLayoutGridRows());
			if (false == profileTable.containsKey ("WC_DOC_GRID_COLS") )
				setValue ("WC_DOC_GRID_COLS"					, profileDefault.getProfileDocLayoutGridCols());
			if (false == profileTable.containsKey ("WC_DOC_CARD_CARDS") )
				setValue ("WC_DOC_CARD_CARDS"					, profileDefault.getProfileDocLayoutCards());
			if (false == profileTable.containsKey ("WC_HOMEPAGE") )
				setValue ("WC_HOMEPAGE"					   		, profileDefault.getProfileHomepage());
			if (false == profileTable.containsKey ("WC_FAV_PROJECT_SORTING") )
				setValue ("WC_FAV_PROJECT_SORTING"	    		, profileDefault.getProfileFavouriteProjectSorting());
			if (false == profileTable.containsKey ("WC_I_AM_IN_PROJECT_SORTING") )
				setValue ("WC_I_AM_IN_PROJECT_SORTING" 			, profileDefault.getProfileIAmInProjectSorting());
			if (false == profileTable.containsKey ("WC_TEMPLATE_MGMNT_SORTING") )
				setValue ("WC_TEMPLATE_MGMNT_SORTING"			, profileDefault.getProfileTemplateMgmntSorting());
			if (false == profileTable.containsKey ("WC_PROJECT_MGMNT_SORTING") )
				setValue ("WC_PROJECT_MGMNT_SORTING"			, profileDefault.getProfileProjectMgmntSorting());			
			if (false == profileTable.containsKey ("WC_TASKS_DUE_SORTING") )
				setValue ("WC_TASKS_DUE_SORTING"	    		, profileDefault.getProfileTasksDueSorting());
			if (false == profileTable.containsKey ("WC_DOCS_TO_APPROVE_SORTING") )
				setValue ("WC_DOCS_TO_APPROVE_SORTING" 			, profileDefault.getProfileDocsToApproveSorting());
			if (false == profileTable.containsKey ("WC_SHOW_NON_STARTED_TASKS") )
				setValue ("WC_SHOW_NON_STARTED_TASKS"			, profileDefault.getProfileShowNonStartedTasks());
			if (false == profileTable.containsKey ("WC_USE_ADV_SEARCH_CHARS") )
				setValue ("WC_USE_ADV_SEARCH_CHARS"				, profileDefault.getProfileUseAdvancedSearchChars());
			if (false == profileTable.containsKey ("WC_VIEWER_TYPE") )
				setValue ("WC_VIEWER_TYPE"						, profileDefault.getViewerType());
			if (false == profileTable.containsKey ("WC_VIEWER_APPLET") )
				setValue ("WC_VIEWER_APPLET"					, profileDefault.getViewerApplet());
			if (false == profileTable.containsKey ("WC_VIEWER_STYLE") )
				setValue ("WC_VIEWER_STYLE"						, profileDefault.getViewerStyle());
			if (false == profileTable.containsKey ("WC_VIEWER_ANNOTATION_COLOR") )
				setValue ("WC_VIEWER_ANNOTATION_COLOR"			, profileDefault.getViewerAnnotationColor());
			if (false == profileTable.containsKey ("WC_VIEWER_VIEW_QUALITY") )
				setValue ("WC_VIEWER_VIEW_QUALITY"				, profileDefault.getViewerQuality());
			if (false == profileTable.containsKey ("WC_COLLADA_VIEWER_TYPE") )
				setValue ("WC_COLLADA_VIEWER_TYPE"				, profileDefault.getColladaViewerType());
			if (false == profileTable.containsKey ("WC_WORKFLOW_EDITOR_TYPE") )
				setValue ("WC_WORKFLOW_EDITOR_TYPE"				, profileDefault.getWorkflowEditorType());
			if (false == profileTable.containsKey ("WC_ACAD_OPEN_TYPE") )
				setValue ("WC_ACAD_OPEN_TYPE"					, profileDefault.getACADOpenType());
			if (false == profileTable.containsKey ("WC_MULTIDOC_UPLOAD_PAGE_MODE") )
				setValue ("WC_MULTIDOC_UPLOAD_PAGE_MODE"		, profileDefault.getMultiDocUploadPageMode());
			if (false == profileTable.containsKey ("WC_DEFAULT_DELEGATION_TYPE") )
				setValue ("WC_DEFAULT_DELEGATION_TYPE"			, profileDefault.getDelegationRestriction());
			if (false == profileTable.containsKey ("WC_DELEGATION_DELEGATOR_MAILS"))
				setValue ("WC_DELEGATION_DELEGATOR_MAILS"		, profileDefault.getDelegatorReceivesEmail());			
		}		
	}
	/**
	 * Returns null when the name is absent.
	 */
	public String getValue  (String profileName) {
		if (true == profileTable.containsKey (profileName)) {
			UserProfileRecord profileRecord = profileTable.get(profileName);
			return profileRecord.getProfileValue();
		}				
		return null;
	}	
	/**
	 * Returns the stored record itself, not a copy, or null when the name is absent.
	 */
	public UserProfileRecord getUserProfileRecord (String profileName) {		
		if (true == profileTable.containsKey (profileName)) {
			UserProfileRecord profileRecord = profileTable.get(profileName);
			return profileRecord;
		}		
		return null;
	}
	
	/** Creates accessor for the received ID string. */
	public String getUserID() {
		return this._UserID;
	}
	/** Creates mutator for the received ID string. */
	public void setUserID(String userID) {
		// A null or empty ID is ignored and the previous ID is kept. Records already in the table
		// keep the user ID they were created with.
		if (null == userID || 0 == userID.length())
			return;
		this._UserID = userID;
	}
	
	/** Adds a UserProfileRecord to the collection. */
	protected void addProfileRecord(UserProfileRecord profileRecord) {
		if (profileRecord == null) {
			throw new IllegalArgumentException("Cannot add an empty profile record.");
		}
		
		String key = profileRecord.getProfileName();
		// Unlike setValue, an existing name is rejected here rather than overwritten.
		if (true == profileTable.containsKey(key)) {
			 throw new IllegalStateException ("The user profile record already exists.");
		}
		profileTable.put(key, profileRecord);		
		return;
	}	
	/**
	 * Returns the live table, so callers that change it bypass the checks in setValue and
	 * addProfileRecord.
	 */
	public Hashtable<String, UserProfileRecord> getProfileTable() {
		return profileTable;
	}
	/**
	 * Examines the profile passed in, not this one; true only when that profile has both no user
	 * ID and no records.
	 */
	public	boolean	isEmpty(UserProfile userProfile) {
		boolean	retval	= false;	
		if ((null == userProfile.getUserID()    || 0 == userProfile.getUserID().length()) &&
            (null == userProfile.getProfileTable() || 0 == userProfile.getProfileTable().size()))
			retval = true;		
		return retval;
	}
	
	/** returns whether the preference is found in the UserProfile or not */
	public boolean containsPreference(String profileName) {
		return profileTable.containsKey(profileName);
	}
	
}
