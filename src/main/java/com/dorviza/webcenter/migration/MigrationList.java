/*
 * Collects lists for migration export and turns them, with their source and log documents, into
 * one XML string. The caller adds lists first, which records the document IDs they reference. The
 * caller then loads those documents and passes them in, along with the ListManager project and its
 * folders. Cascading configs and linked attributes can also be supplied before generateExportXml
 * runs. Document sections are grouped by ListManager folder; each list is then written by the
 * import/export handler. Two instances can be merged, with this instance's entries winning.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.migration.xml.WcListImportExportHandler;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.util.XmlWriter;
import com.dorviza.webcenter.utils.MigrationExportData;
import com.dorviza.webcenter.utils.MigrationExportUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public class MigrationList {

	/**
	 * Lists to export, keyed by list object ID.
	 */
	private Map<String, WcList> actualLists = new HashMap<>();

	/**
	 * All source Documents for all the lists exported. Keys are IDs
	 */
	private Map<String, DocVersionView> sourceDocuments;

	/**
	 * All log Documents for all the lists exported
	 */
	private Map<String, DocVersionView> logDocuments;

	/**
	 * All source Document IDs for all the lists exported
	 */
	private Set<String> sourceDocumentIDs = new HashSet<>();

	/**
	 * All log Document IDs for all the lists exported
	 */
	private Set<String> logDocumentIDs = new HashSet<>();

	/**
	 * Folders of the ListManager project, keyed by folder ID
	 */
	private Map<String, Folder> projectLMFolders;

	/**
	 * Set by setListManagerInfo; its object ID is passed as the project ID when document sections
	 * are written.
	 */
	private Project listManagerProject;

	/**
	 * Map for list IDs and their associated Cascading list configs
	 */
	private Map<String, List<CascadingListConfig>> cascadingConfigs;
	/**
	 * Attributes keyed by cascading config object ID, the key getLinkedAttributesForList uses. The
	 * whole map is handed to the export handler.
	 */
	private Map<String, List<Attribute>> linkedAttrMap;

	/**
	 * Returns the XML representing this class.
	 */
	public String generateExportXml(HttpServletRequest request, HttpSession session, HttpServletResponse response,
			String loginID) throws XmlException, IOException {

		// Both document maps must be set and setListManagerInfo must have run, otherwise no
		// XML is produced.
		if (sourceDocuments == null || logDocuments == null
				|| projectLMFolders == null) {
			throw new InvalidParameterException(
					"The XML cannot be generated until all the List dependencies are loaded successfully");
		}

		StringBuilder xml = new StringBuilder();
		xml.append(Xml.getBeginTag("lists"));

		// The same instance is passed to both document sections, so any names it records during
		// the source section are still present for the log section.
		ConvertedNames convertedNames = new ConvertedNames();
		MigrationExportData exportData = new MigrationExportData(response, session);

		if (CollectionUtils.checkForValue(sourceDocuments)) {
			addDocumentListXML(request, exportData, listManagerProject.getObjectID(), convertedNames, xml,
					"source_documents", sourceDocuments);
		}

		if (CollectionUtils.checkForValue(logDocuments)) {
			addDocumentListXML(request, exportData, listManagerProject.getObjectID(), convertedNames, xml,
					"log_documents", logDocuments);
		}

		// The lambda attaches the cascading config and linked attribute maps to the handler's
		// export context. Either map stays null unless it was set or obtained through its getter.
		WcListImportExportHandler handler = new WcListImportExportHandler(exportContext -> exportContext
				.withCascadingConfigs(cascadingConfigs).withAttributes(linkedAttrMap));
		XmlWriter writer = new XmlWriter(xml);
		// HashMap iteration, so lists appear in no fixed order, not in the order they were added.
		for (WcList list : actualLists.values()) {
			handler.handleExport(writer, exportData, list);
		}
		xml.append(Xml.getEndTag("lists"));
		return xml.toString();

	}

	/**
	 * Groups the documents by ListManager folder ID, one ProjectDocFolderView per distinct ID, and
	 * writes them inside sourceTag. For example, three documents, two in folder F1 and one in F2,
	 * give two entries, with F1 holding two documents.
	 */
	private void addDocumentListXML(HttpServletRequest request, MigrationExportData exportData, String projectID,
			ConvertedNames convertedNames, StringBuilder xml, String sourceTag, Map<String, DocVersionView> dvvMap)
			throws XmlException, IOException {
		Map<String, ProjectDocFolderView> folderMap = new HashMap<>();
		for (DocVersionView dvv : dvvMap.values()) {
			String folderID = getFolderID(dvv);
			if (!folderMap.containsKey(folderID)) {
				ProjectDocFolderView pdfv = new ProjectDocFolderView();
				if (IdGenerator.isIDFormat(folderID)) {
					pdfv.setFolder(projectLMFolders.get(folderID));
				} else {
					Folder f = new Folder();
					f.setName("root");
					pdfv.setFolder(f);
				}
				// Each folder gets its own new list, so documents are only appended to their own
				// folder's entry.
				pdfv.setDocVersionCheckoutList(new Vector<>());
				folderMap.put(folderID, pdfv);
			}
			folderMap.get(folderID).getDocVersionCheckoutList().add(dvv);
		}
		xml.append(Xml.getBeginTag(sourceTag));
		xml.append(MigrationExportUtil.dumpDocsinXML(exportData, request, projectID, folderMap.values(), convertedNames,
				new HashSet<String>()));
		xml.append(Xml.getEndTag(sourceTag));
	}

	/**
	 * Adds the details of the list to this class.
	 */
	public void add(WcList list) {
		ListType listType = WcList.calculateListType(list);
		switch (listType) {
			case CUSTOM_LIST:
				if (!CollectionUtils.checkForValue(list.getListColumns())) {
					throw new InvalidParameterException(
							String.format(
									"Error while handling referred custom List '%s': Custom list has no column definitions.",
									list.getName()));
				}
				// Custom lists are stored with their document data cleared; the caller's object
				// itself is changed.
				list.clearDocumentData();
				break;
			case SCRIPTABLE_VIEW_LIST:
				throw new InvalidParameterException(
						String.format(
								"Error while handling referred List '%s': Export of scriptable view List is not supported, please use the Named Configuration functionality.",
								list.getName()));
			default:
				break;
		}
		// Keyed by object ID, so adding the same list again replaces the earlier entry.
		this.actualLists.put(list.getObjectID(), list);
		// Only IDs in ID format are recorded. These sets tell the caller which documents to load
		// and pass back.
		if (IdGenerator.isIDFormat(list.getSourceDocumentId())) {
			sourceDocumentIDs.add(list.getSourceDocumentId());
		}
		if (IdGenerator.isIDFormat(list.getLogFileDocumentId())) {
			logDocumentIDs.add(list.getLogFileDocumentId());
		}
	}

	public Set<String> getSourceDocumentIDs() {
		return sourceDocumentIDs;
	}

	public Set<String> getLogDocumentIDs() {
		return logDocumentIDs;
	}

	/**
	 * Replaces any earlier map and keys each document by its document object ID; if two views
	 * share an ID, the last one wins.
	 */
	public void setSourceDocuments(List<DocVersionView> sourceDocuments) {
		this.sourceDocuments = new HashMap<>();
		for (DocVersionView dvv : sourceDocuments) {
			this.sourceDocuments.put(dvv.getDoc().getObjectID(), dvv);
		}
	}

	/**
	 * Returns a new list, so changing it does not affect the stored map.
	 */
	public List<DocVersionView> getSourceDocuments() {
		return new ArrayList<>(sourceDocuments.values());
	}

	public void setLogDocuments(List<DocVersionView> logDocuments) {
		this.logDocuments = new HashMap<>();
		for (DocVersionView dvv : logDocuments) {
			this.logDocuments.put(dvv.getDoc().getObjectID(), dvv);
		}
	}

	public List<DocVersionView> getLogDocuments() {
		return new ArrayList<>(logDocuments.values());
	}

	public void setListManagerInfo(Project project, Collection<Folder> folders) {
		listManagerProject = project;
		if (CollectionUtils.checkForValue(folders)) {
			projectLMFolders = new HashMap<>();
			for (Folder folder : folders) {
				projectLMFolders.put(folder.getObjectID(), folder);
			}
		} else {
			// An empty map is still set when there are no folders, because generateExportXml
			// requires projectLMFolders to be non-null.
			projectLMFolders = new HashMap<>();
		}
	}

	/**
	 * Finds the project named ListManager in the document's projects and looks up that project's
	 * first folder in projectLMFolders. If several match, the last wins; the result is null when
	 * none match or the folder is unknown.
	 */
	public String getFolderName(DocVersionView dvv) {
		String folderName = null;
		for (Project project : dvv.getProjectList()) {
			if (Objects.equals(project.getName(), "ListManager")) {
				Folder folder = projectLMFolders.get(((Folder) project.getFolderList().get(0)).getObjectID());
				folderName = (folder != null) ? folder.getName() : null;
			}
		}
		return folderName;
	}

	/**
	 * Same lookup as getFolderName but returns the folder's object ID. addDocumentListXML groups
	 * documents by this value.
	 */
	public String getFolderID(DocVersionView dvv) {
		String folderName = null;
		for (Project project : dvv.getProjectList()) {
			if (Objects.equals(project.getName(), "ListManager")) {
				Folder folder = projectLMFolders.get(((Folder) project.getFolderList().get(0)).getObjectID());
				folderName = (folder != null) ? folder.getObjectID() : null;
			}
		}
		return folderName;
	}

	public Map<String, WcList> getWcListMap() {
		return this.actualLists;
	}

	/**
	 * Lists and documents from mList are added only when their key is absent here; the ID sets are
	 * unioned. Both instances need their document maps set. Cascading configs, linked attributes
	 * and folders are not merged.
	 */
	public void mergeMigrationList(MigrationList mList) {
		if (mList == null) {
			return;
		}
		for (String key : mList.actualLists.keySet()) {
			if (!this.actualLists.containsKey(key)) {
				this.actualLists.put(key, mList.actualLists.get(key));
			}
		}
		for (String sourceDocID : mList.sourceDocumentIDs) {
			this.sourceDocumentIDs.add(sourceDocID);
		}
		for (String logDocID : mList.logDocumentIDs) {
			this.logDocumentIDs.add(logDocID);
		}
		for (String key : mList.sourceDocuments.keySet()) {
			if (!this.sourceDocuments.containsKey(key)) {
				this.sourceDocuments.put(key, mList.sourceDocuments.get(key));
			}
		}
		for (String key : mList.logDocuments.keySet()) {
			if (!this.logDocuments.containsKey(key)) {
				this.logDocuments.put(key, mList.logDocuments.get(key));
			}
		}
	}

	/**
	 * Created on first use so callers can fill the map directly.
	 */
	public Map<String, List<CascadingListConfig>> getCascadingConfigsMap() {
		if (cascadingConfigs == null) {
			cascadingConfigs = new HashMap<>();
		}
		return cascadingConfigs;
	}

	public Map<String, List<Attribute>> getRefrencedAttributeToConfigsMap() {
		if (linkedAttrMap == null) {
			linkedAttrMap = new HashMap<>();
		}
		return linkedAttrMap;
	}

	/**
	 * Appends each config under its list ID, so calling this again adds to the existing entries
	 * rather than replacing them.
	 */
	public void setCascadingConfigs(List<CascadingListConfig> configs) {
		for (CascadingListConfig config : configs) {
			List<CascadingListConfig> curListConfigs = getCascadingConfigsMap().computeIfAbsent(config.getListID(),
					k -> new ArrayList<>());
			curListConfigs.add(config);
		}
	}

	/**
	 * Gathers the object IDs of the configs for every list into one set, so an ID that appears
	 * twice is counted once.
	 */
	public Set<String> getAllCascadingListConfigIDs() {
		Set<String> IDs = new HashSet<>();
		getCascadingConfigsMap().values().forEach(confList ->
				IDs.addAll(confList.stream().map(conf -> conf.getObjectID()).collect(Collectors.toSet())));
		return IDs;

	}

	public void setLinkedAttributesMap(Map<String, List<Attribute>> map) {
		// Stores the given map itself, so later changes the caller makes to it are seen at export.
		this.linkedAttrMap = map;
	}

	/**
	 * Selects the linked attributes for one list's configs. For example, if list L has configs C1
	 * and C2 and only C1 has attributes, the result is {C1: its attributes}. Both maps must be
	 * non-null.
	 */
	private Map<String, List<Attribute>> getLinkedAttributesForList(String listID) {
		Map<String, List<Attribute>> map = new HashMap<>();
		if (cascadingConfigs.get(listID) != null) {
			cascadingConfigs.get(listID).forEach(
					(config) -> {
						if (linkedAttrMap.get(config.getObjectID()) != null) {
							map.put(config.getObjectID(), linkedAttrMap.get(config.getObjectID()));
						}
					}
			);
		}
		return map;
	}
}
