/*
 * Remote contract for homepage sections and their layout, bound under the JNDI name below. A
 * section has role groups attached, and its placement is held as setups at three levels: default,
 * company and user, each with load, save and delete calls. Default setups also carry a column and
 * an index within it. A separate simplified-GUI flag is stored at site, company and user level,
 * with clear calls for the lower two.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface HomepageSectionTM {

	public static final String JNDI_NAME = "webcenter/ejb/HomepageSectionTM";
	
	HomepageSection loadSectionById(String sessionId, String id) throws WebCenterRemoteException;
	Vector<HomepageSectionRole> loadRoleGroupsBySectionId(String sessionId, String id) throws WebCenterRemoteException;
	Vector<HomepageSection> loadAllHomepageSections(String sessionId, boolean activeOnly) throws WebCenterRemoteException; 
	Vector<HomepageSection> loadAllHomepageSectionsForUser(String sessionId, String userID, boolean loadRoles) throws WebCenterRemoteException;
	Vector<HomepageSectionSetup> loadDefaultHomepageSetup(String userId) throws WebCenterRemoteException;
	Vector<HomepageSectionSetup> loadDefaultHomepageSetupForUser(String sessionId, String userId) throws WebCenterRemoteException;
	Vector<UserHomepageSectionSetup> loadUserHomepageSetup(String sessionId, String userId) throws WebCenterRemoteException;
	Vector<CompanyHomepageSectionSetup> loadCompanyHomepageSetup(String sessionId, String companyId) throws WebCenterRemoteException;
	Vector<HomepageSectionSetup> loadHomepageForUser(String sessionId, String userId) throws WebCenterRemoteException;
	HomepageSectionSetup loadDefaultHomepageSectionSetupByID(String userId, String id) throws WebCenterRemoteException;
	/**
	 * Returns the last used index in one column as a short, which a caller can use to place a new
	 * default setup after it.
	 */
	short getLastDefaultHPSectionSetupIndexByColumn(String sessionId, short column) throws WebCenterRemoteException ;
	void saveDefaultHomepageSectionSetup(String userId, HomepageSectionSetup setup) throws WebCenterRemoteException;
	void saveSiteDefaultShowSimplifiedGUIFlag(String sessionId, boolean value) throws WebCenterRemoteException;
	void saveCompanyDefaultShowSimplifiedGUIFlag(String sessionId, boolean value, String companyId) throws WebCenterRemoteException;
	/**
	 * Unlike the site and company savers, this takes the user value as a String, and a matching
	 * clear call exists for it.
	 */
	void saveUserShowSimplifiedGUIFlag(String sessionId, String userId, String value) throws WebCenterRemoteException;
	
	
	void clearCompanyDefaultShowSimplifiedGUIFlag(String sessionId, String companyId) throws WebCenterRemoteException;
	
	void clearUserShowSimplifiedGUIFlag(String sessionId, String userId) throws WebCenterRemoteException;
	/**
	 * Readers exist for site, company and user; both per-user readers take only session and user
	 * IDs and return a plain boolean.
	 */
	boolean getSiteDefaultShowSimplifiedGUIFlag(String sessionId) throws WebCenterRemoteException;
	
	boolean getCompanyDefaultShowSimplifiedGUIFlag(String sessionId, String companyId) throws WebCenterRemoteException;
	boolean getShowSimplifiedGUIFlagForUser(String sessionId, String userId) throws WebCenterRemoteException;
	boolean getDefaultShowSimplifiedGUIFlagForUser(String sessionId, String userId) throws WebCenterRemoteException;
	/**
	 * Saves a whole vector of user setups in one call, while company and default setups are saved
	 * one at a time.
	 */
	void saveUserHomepageSectionSetup(String sessionId, Vector<UserHomepageSectionSetup> toSave) throws WebCenterRemoteException;
	void saveCompanyHomepageSectionSetup(String sessionId, CompanyHomepageSectionSetup ptc) throws WebCenterRemoteException;
	void deleteHomePageSection(String sessionId, String id) throws WebCenterRemoteException;
	void deleteHomePageSectionRoleGroup(String sessionId, String homePageId, String groupId) throws WebCenterRemoteException;
	void deleteAllHomepageSectionsForUser(String sessionId, String userId) throws WebCenterRemoteException;
	HomepageSection saveHomepageSection(String sessionId, HomepageSection homepage) throws WebCenterRemoteException;  
	HomepageSectionRole addRole(String sessionId, HomepageSectionRole role) throws WebCenterRemoteException;
	HomepageSectionSetup addDefaultHomepageSectionSetup(String userId, HomepageSectionSetup defaultHPSS) throws WebCenterRemoteException;
	void deleteDefaultHomePageSectionSetup(String userId, String id) throws WebCenterRemoteException;
	void deleteUserHomePageSectionSetup(String sessionId, String id) throws WebCenterRemoteException;
	void deleteCompanyHomePageSectionSetup(String userId, String id) throws WebCenterRemoteException;
	/**
	 * Default setups can be looked up by section alone or by section and column, with the column
	 * given as a short as elsewhere.
	 */
	HomepageSectionSetup loadDefaultHPSectionSetupBySectionIDAndColumn(String sessionId, String sectionId,
			short column) throws WebCenterRemoteException;
	HomepageSectionSetup loadDefaultHPSectionSetupBySectionID(String userId, String sectionId) throws WebCenterRemoteException;
	CompanyHomepageSectionSetup loadCompanyHPSectionSetupBySectionIDAndCompanyID(String sessionId, String sectionId,
			String companyId) throws WebCenterRemoteException;
	
	void handleGroupRoleRemovalConsistence(String sessionId, String groupID) throws WebCenterRemoteException;

	UserHomepageSectionSetup loadUserHPSectionSetupBySectionIDAndUserID(String sessionId, String sectionId, String userId) throws WebCenterRemoteException;
	
	/**
	 * Accepts a vector of HomepageSectionSetup or any subtype and returns it typed as plain
	 * HomepageSectionSetup.
	 */
	Vector<HomepageSectionSetup> filterOutInvalidHPSectionsForUser(String sessionId, String userId, Vector<? extends HomepageSectionSetup> hpSections) throws WebCenterRemoteException;
	
	/**
	 * The two preference methods take no session ID, and saveBlockPreferences declares no checked
	 * WebCenterRemoteException.
	 */
	Vector<HomePageUserPrefs> loadPreferencesByUserId(String userId) throws WebCenterRemoteException;
    
	void saveBlockPreferences(HomePageUserPrefs homepageUserPrefs)  ;

}
