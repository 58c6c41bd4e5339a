/*
 * Stateless bean that resolves text content languages. The full master and translation language
 * lists are read from the list manager lists MASTER_TEXT_LANGUAGE and TRANSLATION_LANGUAGE and
 * kept in static fields shared by every instance in the class loader. getAllLanguages refreshes
 * that cache whenever a list's modification timestamp is newer than the last load, then builds
 * TextContentLanguage objects from the rows. The document and project lookups read attributes with
 * the same two names, split each value on " | " and match every description against the full set.
 * A document side with no such attribute falls back to its single linked project's languages.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class ContentLanguagesTMBean
 */

@Stateless(mappedName = "webcenter/ejb/ContentLanguagesTM")
@LocalBean
@Remote({ContentLanguagesTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentLanguagesTMBean implements ContentLanguagesTM {

	// Used for the optional-column checks, the list rows and the lists' modification times.
	@EJB protected ListManagerTMBean _listmgrTm = null;

	@EJB protected ProjectTMBean _projectTMBean = null;

    @EJB protected DocumentMgrTMBean _documentMgrTMBean = null;

	private static Logger logger = LogMgr.getLogger(ContentLanguagesTMBean.class);

	// Static, so every bean instance shares it; reloadLanguageListData replaces both vectors as a
	// whole and never edits them in place.
	private static Vector<Properties> masterLangListCache = null;

	private static Vector<Properties> translatedLangListCache = null;

	// Time of the last successful load; null forces a reload, and isLangListDataReloadRequired
	// sets it back to null when a list cannot be found.
	private static Date langListDataLastLoadTime = null;

	private static final String MASTER_TEXT_LANGUAGE = "MASTER_TEXT_LANGUAGE";
	private static final String TRANSLATION_LANGUAGE = "TRANSLATION_LANGUAGE";

	/**
	 * Reloads the cached master and translation language lists when they changed.
	 */
	private void reloadLanguageListData() throws WebCenterRemoteException {

		// Without a reload the existing caches are served as they are.
		if (isLangListDataReloadRequired()) {
			Vector<Properties> newMasterLangList = null;
			Vector<Properties> newTranslatedLangList = null;

			// Taken before the lists are read, so a list changed during the read has a
			// modification time after this value and is reloaded on the next call.
			Date loadTime = new Date();

			Vector<String> masterListColumns = new Vector<String>();
			Vector<String> translationListColumns = new Vector<String>();

			masterListColumns.addElement("LANGUAGE_CODE");
			masterListColumns.addElement("DESCRIPTOR");
            masterListColumns.addElement("FLAG_FILENAME");
            masterListColumns.addElement("LANGUAGE_INDEX");
			// Cloned before the optional columns are added, so DIRECTION and FONT_FAMILY are
			// checked for each list on its own.
			translationListColumns = (Vector<String>) masterListColumns.clone();

			// Optional columns are requested only if the list has them; otherwise the rows lack
			// those keys and getAllLanguages sets direction and font family to null.
			if(_listmgrTm.validateColumnExistsLocal(MASTER_TEXT_LANGUAGE, "DIRECTION"))
				masterListColumns.addElement("DIRECTION");
			if(_listmgrTm.validateColumnExistsLocal(MASTER_TEXT_LANGUAGE, "FONT_FAMILY"))
				masterListColumns.addElement("FONT_FAMILY");
			if(_listmgrTm.validateColumnExistsLocal(TRANSLATION_LANGUAGE, "DIRECTION"))
				translationListColumns.addElement("DIRECTION");
			if(_listmgrTm.validateColumnExistsLocal(TRANSLATION_LANGUAGE, "FONT_FAMILY"))
				translationListColumns.addElement("FONT_FAMILY");

			Vector<Properties> masterProperties = new Vector<Properties>();
			Pair<Integer, Vector<Properties>> pairMasterLang;

			try {
				// getRight holds the rows, one Properties per list entry, keyed by the requested
				// column names.
				pairMasterLang = _listmgrTm.getListDataByLocal(MASTER_TEXT_LANGUAGE, masterListColumns, masterProperties, null, -1);
				newMasterLangList = pairMasterLang.getRight();

			} catch (WebCenterRemoteException e) {
				// Any list manager failure is reported as a missing list; nothing has been cached
				// yet, so the old cache stays.
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List " + MASTER_TEXT_LANGUAGE + " does not exist");
			}

			try {
				Vector<Properties> translatedProperties = new Vector<Properties>();
				Pair<Integer, Vector<Properties>> pairTranslatedLang;
				pairTranslatedLang = _listmgrTm.getListDataByLocal(TRANSLATION_LANGUAGE, translationListColumns, translatedProperties, null, -1);

				newTranslatedLangList = pairTranslatedLang.getRight();

			} catch (WebCenterRemoteException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List " + TRANSLATION_LANGUAGE + " does not exist");
			}

			// Assigned only after both lists loaded, so a failure on either list leaves the
			// previous caches and load time untouched.
			masterLangListCache = newMasterLangList;
			translatedLangListCache = newTranslatedLangList;
			langListDataLastLoadTime = loadTime;
		}
	}

	/**
	 * Returns TRUE of the cached language list data should be reloaded.
	 * The check is, whether the language list table data was changed
	 * in the Database after the last cache loading time.
	 *
	 * @return TRUE if cached data is not valid anymore
	 */
	private final boolean isLangListDataReloadRequired () throws WebCenterRemoteException {

		// First call in this class loader, or a call after a failed lookup.
		if (langListDataLastLoadTime == null)
			return true;


    	long masterListModifyTime = 0;
    	long translatedListModifyTime = 0;

    	try {
	    	Timestamp masterListModifyTimestamp = _listmgrTm.getListByNameLocal(MASTER_TEXT_LANGUAGE).getModTimeStamp();
	    	masterListModifyTime = masterListModifyTimestamp.getTime();
    	} catch (WebCenterRemoteException e) {
    		// Cleared so the next call reloads no matter what timestamps it sees.
    		langListDataLastLoadTime = null;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List " + MASTER_TEXT_LANGUAGE + " does not exist");
    	}

    	try {
	    	Timestamp translatedListModifyTimestamp = _listmgrTm.getListByNameLocal(TRANSLATION_LANGUAGE).getModTimeStamp();
	    	translatedListModifyTime = translatedListModifyTimestamp.getTime();
    	} catch (WebCenterRemoteException e) {
    		langListDataLastLoadTime = null;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List " + TRANSLATION_LANGUAGE + " does not exist");
    	}

    	// A reload needs both modification times non-zero and at least one later than the last
    	// load. Example: loaded at 1000 ms, master changed at 1500, translation at 800: 1000 <
    	// 1500, so reload. With either time at 0 the answer is false.
    	if (   (masterListModifyTime != 0 && translatedListModifyTime != 0)
    		&& (    langListDataLastLoadTime.getTime() < masterListModifyTime
    			 || langListDataLastLoadTime.getTime() < translatedListModifyTime
    		   )
    	   )
		{
			return true;
		}

		return false;
	}


    /* (non-Javadoc)
	 * @see com.dorviza.webcenter.src.root.ContentLanguagesTM#getAllLanguages()
	 */
	@Override
	public TextContentLanguageSet getAllLanguages(){

		// Declared without a throws clause, so WebCenterRemoteException is unchecked here and
		// errors from the reload reach the caller unchanged.
		reloadLanguageListData();

		Vector<TextContentLanguage> allMasterLanguages = new Vector<TextContentLanguage>();
		// Each cached row becomes a new TextContentLanguage; a missing optional column gives null
		// for direction or font family.
		for (Properties rowData: masterLangListCache) {
			TextContentLanguage textContentLanguage = new TextContentLanguage();
			textContentLanguage.setLanguageCode(rowData.getProperty("LANGUAGE_CODE"));
			textContentLanguage.setDescriptor(rowData.getProperty("DESCRIPTOR"));

			textContentLanguage.setFlagName(rowData.getProperty("FLAG_FILENAME"));
			textContentLanguage.setLanguageIndex(rowData.getProperty("LANGUAGE_INDEX"));

			textContentLanguage.setDirection(rowData.getProperty("DIRECTION"));
			textContentLanguage.setFontFamily(rowData.getProperty("FONT_FAMILY"));

			allMasterLanguages.add(textContentLanguage);
		}

		Vector<TextContentLanguage> allTranslationLanguages = new Vector<TextContentLanguage>();
		// Same mapping for the translation list, whose optional columns were checked on their own.
		for (Properties rowData: translatedLangListCache) {
			TextContentLanguage textContentLanguage = new TextContentLanguage();
			textContentLanguage.setLanguageCode(rowData.getProperty("LANGUAGE_CODE"));
			textContentLanguage.setDescriptor(rowData.getProperty("DESCRIPTOR"));

			textContentLanguage.setFlagName(rowData.getProperty("FLAG_FILENAME"));
			textContentLanguage.setLanguageIndex(rowData.getProperty("LANGUAGE_INDEX"));

			textContentLanguage.setDirection(rowData.getProperty("DIRECTION"));
			textContentLanguage.setFontFamily(rowData.getProperty("FONT_FAMILY"));

			allTranslationLanguages.add(textContentLanguage);
		}

		TextContentLanguageSet textContentLanguageSet = new TextContentLanguageSet();
		textContentLanguageSet.setMasterLanguages(allMasterLanguages);
		textContentLanguageSet.setTranslationLanguages(allTranslationLanguages);

		return textContentLanguageSet;
	}

	/**
	 * All master and/or translation languages by language code (useLangCodeAsKey) or by
	 * descriptor. Translation languages come after the master languages and win on a clash.
	 */
	public Map<String, TextContentLanguage> getLanguagesAsKeyMap(boolean useLangCodeAsKey, boolean needMaster, boolean needTranslation) {
		// The HashMap overwrites on equal keys, so the entry added last for a key is kept.
		TextContentLanguageSet allLanguages = getAllLanguages();
		List<TextContentLanguage> languages = new ArrayList<TextContentLanguage>();
		if (needMaster)
			languages.addAll(allLanguages.getMasterLanguages());
		if (needTranslation)
			languages.addAll(allLanguages.getTranslationLanguages());
		Map<String, TextContentLanguage> tcLangMap = new HashMap<String, TextContentLanguage>();
		for (TextContentLanguage tcLang : languages) {
			tcLangMap.put(useLangCodeAsKey ? tcLang.getLanguageCode() : tcLang.getDescriptor(), tcLang);
		}
		return tcLangMap;
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.src.root.ContentLanguagesTM#getDocumentLanguages(java.lang.String, java.lang.String)
	 */
	@Override
	public TextContentLanguageSet getDocumentLanguages(String userIdentity, String docVersionId){

		TextContentLanguageSet allLanguages = getAllLanguages();

		// A null view means the document version was not found and ends the call with an
		// exception.
		DocVersionView docVersionView = _documentMgrTMBean.loadDocVersionViewById(userIdentity, docVersionId, false, true);
		if(null == docVersionView)
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Document with version id: " + docVersionId + " is not found.");

		// Attribute values of this document version, looked up through the document's object ID.
		Vector<DocVerAttrValue> docVerAttrValues = _documentMgrTMBean.loadAttributeByCategoryLocal(docVersionView.getDoc().getObjectID(), docVersionId);

		// null means no attribute of that name was seen. That differs from an empty list, which
		// means the attribute existed but no description matched, and only null triggers the
		// project fallback below.
		List<TextContentLanguage> docMasterLanguages = null;
		List<TextContentLanguage> docTranslationLanguages = null;

		for (DocVerAttrValue docVerAttrValue : docVerAttrValues) {
			boolean isMasterAttribute = false;

			// Entries without an attribute definition are logged and skipped.
			if (!(docVerAttrValue != null && docVerAttrValue.getAttribute() != null)) {
				logger.log(Level.SEVERE, "Could not get a document attribute for attribute with id: " + docVerAttrValue.getAttributeID());
				continue;
			}

			String attName = docVerAttrValue.getAttribute().getName();
			if (attName.equals(MASTER_TEXT_LANGUAGE)) {
				isMasterAttribute = true;
				// A new list each time the attribute appears, so a later attribute of the same
				// name replaces earlier matches.
				docMasterLanguages = new ArrayList<TextContentLanguage>();
			} else if (attName.equals(TRANSLATION_LANGUAGE)) {
				isMasterAttribute = false;
				docTranslationLanguages = new ArrayList<TextContentLanguage>();
			} else
				continue;

			// Multiple values are joined with " | " and the regex splits on space, pipe, space:
			// "English | French" becomes ["English", "French"].
			String allLangDesc = docVerAttrValue.getValueAsString(false, " | ");

			String[] langDescriptions = allLangDesc.split("\\s\\|\\s");
			for (String description : langDescriptions) {
				// Descriptions for which getLanguageByDescription returns null are dropped without
				// a log.
				TextContentLanguage langauge = allLanguages.getLanguageByDescription(description, isMasterAttribute);
				if (null != langauge) {
					if (isMasterAttribute)
						docMasterLanguages.add(langauge);
					else
						docTranslationLanguages.add(langauge);
				}
			}
		}

		TextContentLanguageSet languageSet = new TextContentLanguageSet();
		languageSet.setMasterLanguages(docMasterLanguages);
		languageSet.setTranslationLanguages(docTranslationLanguages);

		// get fallback languages for doc (if any) from the linked Project
		if (languageSet.getMasterLanguages() == null || languageSet.getTranslationLanguages() == null) {

			Vector<Project> projects = docVersionView.getProjectList();
			// With no linked project, null sides are returned as null.
			if (projects.size() <= 0) // Doc is not linked in project
				return languageSet;
			else if (projects.size() == 1) // Doc is linked in one project
			{
				// Project languages fill only the null sides, so a document can take its master
				// languages from itself and its translation languages from the project.
				TextContentLanguageSet projLanguageSet = getProjectLanguages(projects.get(0).getObjectID());

				if (languageSet.getMasterLanguages() == null)
					languageSet.setMasterLanguages(projLanguageSet.getMasterLanguages());

				if (languageSet.getTranslationLanguages() == null)
					languageSet.setTranslationLanguages(projLanguageSet.getTranslationLanguages());
			} else if (projects.size() > 1) // Logical error, the document version has multiple projects linked!
			{
				// More than one linked project is refused rather than merged.
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The passed document version is linked into multiple projects, this is not supported.");
			}
		}

		return languageSet;
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.src.root.ContentLanguagesTM#getProjectLanguages(java.lang.String)
	 */
	@Override
	public TextContentLanguageSet getProjectLanguages(String projectId){

		// An ID for which StringUtils.checkForValue reports no value is refused before any lookup.
		if(false == StringUtils.checkForValue(projectId))
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "A projectId is a needed and can not be null.");

		TextContentLanguageSet allLanguages = getAllLanguages();

		List<TextContentLanguage> masterLanguages = null;
		List<TextContentLanguage> translationLanguages = null;

		// Loads all of the project's attribute values, with null for the category argument.
		Vector<ProjectAttribute> prjtAttributeList = _projectTMBean.loadAttributeByCategoryLocal(projectId, null);

		// Same parsing as in getDocumentLanguages, except that a side without an attribute is
		// returned as null, with no fallback.
		for (ProjectAttribute projAttribute : prjtAttributeList) {
			boolean isMasterAttribute = false;

			if(projAttribute != null && projAttribute.getAttribute() != null) {
				String attName = projAttribute.getAttribute().getName();
				if (attName.equals(MASTER_TEXT_LANGUAGE)) {
					isMasterAttribute = true;
					masterLanguages = new ArrayList<TextContentLanguage>();
				} else if (attName.equals(TRANSLATION_LANGUAGE)) {
					isMasterAttribute = false;
					translationLanguages = new ArrayList<TextContentLanguage>();
				} else
					continue;

				String allLangDesc = projAttribute.getValueAsString(false, " | ");

				String[] langDescriptions = allLangDesc.split("\\s\\|\\s");
				for (String description : langDescriptions) {
					TextContentLanguage langauge = allLanguages.getLanguageByDescription(description, isMasterAttribute);
					if (null != langauge) {
						if (isMasterAttribute)
							masterLanguages.add(langauge);
						else
							translationLanguages.add(langauge);
					}
				}
			} else {
				// Entries without an attribute definition are logged and left out of both sides.
				logger.log(Level.SEVERE, "Could not get a project attribute for attribute with id: " + projAttribute.getAttributeID());
			}
		}

		TextContentLanguageSet languageSet = new TextContentLanguageSet();
		languageSet.setMasterLanguages(masterLanguages);
		languageSet.setTranslationLanguages(translationLanguages);

		return languageSet;
	}

	/**
	 * The languages in their sorted order, master and translation apart: those selected (the given
	 * set, or without one the project's) under masterSelected and translationSelected, all of the
	 * system under masterEntire and translationEntire.
	 */
	public Map<String, Set<TextContentLanguage>> getSortedMasterAndTranslationLanguageSets(String projectId, TextContentLanguageSet selected) {
		// A given set wins; the project's languages are loaded only when selected is null.
		TextContentLanguageSet selectedSet = selected != null ? selected : getProjectLanguages(projectId);
		TextContentLanguageSet allLanguages = getAllLanguages();
		Map<String, Set<TextContentLanguage>> sets = new HashMap<String, Set<TextContentLanguage>>();
		// The four fixed keys are the only entries in the map.
		sets.put("masterSelected", sortedSet(selectedSet.getMasterLanguages()));
		sets.put("translationSelected", sortedSet(selectedSet.getTranslationLanguages()));
		sets.put("masterEntire", sortedSet(allLanguages.getMasterLanguages()));
		sets.put("translationEntire", sortedSet(allLanguages.getTranslationLanguages()));
		return sets;
	}

	// The order is that of the input list, with duplicates removed by TextContentLanguage
	// equality; a null list becomes an empty set, so callers never get null.
	private static Set<TextContentLanguage> sortedSet(List<TextContentLanguage> languages) {
		return languages == null ? new LinkedHashSet<TextContentLanguage>() : new LinkedHashSet<TextContentLanguage>(languages);
	}
}
