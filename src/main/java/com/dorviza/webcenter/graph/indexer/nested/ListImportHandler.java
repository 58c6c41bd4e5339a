package com.dorviza.webcenter.graph.indexer.nested;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.migration.ListLogFileImporter;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.graph.saver.IListSaver;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcList;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Finds or creates the log file document of an imported list in the target ListManager project or
 * template.
 */
public class ListImportHandler {
	
	@Inject
	IListLoader listLoader;
	@Inject
	IListSaver listSaver;
	
	private static final String LOG_FILE_EXTENSION = ".log";
	private static final String UNABLE_TO_CREATE_LOG_FILE = "Unable to create log file for the list: %s";
	/**
	 * Bounds the name search to 100 candidates: name.log, then name_1.log up to name_99.log.
	 */
	private static final int MAX_LOG_FILE_INDEX = 100;

	/**
	 * Returns the ID of the target folder matching the source's log folder, or null if there is none.
	 * @param sourceReference
	 * @param importer
	 */
	private String getTargetLogFolderID(EntityReference sourceReference, DependencyImporter importer) {
		// If the list has several outgoing folders, which one is used is unspecified.
		Optional<EntityReference> sourceLogFolder = importer.getSourceGraph().outgoing(sourceReference)
				.filter(ref -> ref.getType() == EntityType.FOLDER).findAny();

		if (sourceLogFolder.isPresent()) {
			EntityReference ref = sourceLogFolder.get();
			// A source folder that has not yet been imported to the target also yields null.
			Optional<EntityReference> targetLogFolder = importer.tryGetTargetById(ref.getType(), ref.getId());
			if (targetLogFolder.isPresent()) {
				return targetLogFolder.get().getId();
			}
		}
		return null;
	}
	
	public String getLogFileDocId(EntityReference sourceReference, WcList data, DependencyImporter importer) {
		
		// Check if the list currently exists in the database to only update the Log file doc instead of making a new one
		Optional<EntityReference> optReference = importer.tryGetTargetById(EntityType.LIST,data.getObjectID());
		
		// The existing log document is reused only when the list was already imported and its log
		// ID has a value; otherwise a new one is created.
		if (optReference.isPresent()) {
			Optional<ImportData<WcList>> existingListData = importer.tryGetTargetObject(EntityType.LIST, optReference.get().getId());
			if (existingListData.isPresent()) {
				// if the log file doc has been manually deleted, create a new one.
				String logFileDocId = existingListData.get().getData().getLogFileDocumentId();
				if (StringUtils.checkForValue(logFileDocId)) {
					return logFileDocId;
				}
			}
		}

		// No existing log file document, so create one
		return createLogFile(sourceReference, data, importer);
	}
	
	/**
	 * Uploads the Log file document and returns its document ID, or null if no List Manager is found.
	 * @param data
	 * @param importer
	 */
	private String createLogFile(EntityReference sourceReference, WcList data, DependencyImporter importer) {
		
		// Without a ListManager project or template in the target, no log file is created and the
		// caller gets null.
		Optional<Project> optListManager = getListManagerFromTarget(importer);
		if(!optListManager.isPresent()) {
			return null;
		}
		Project listManager = optListManager.get();
		
		String logFileName = generateLogFileName(data, listManager);
		
		DocVersion logDocVersion = EntityTypes.documentVersion.newInstance();
		logDocVersion.setDocTypeID("00001_0000000005");
		logDocVersion.setOrigFileName(logFileName);
		
		Document doc = EntityTypes.document.newInstance();
		doc.setName(logFileName);

		String folderID = getTargetLogFolderID(sourceReference, importer);

		// A failed file import throws, naming the list, before anything is saved through
		// listSaver.
		RemoteFile remoteFile =
				importer.getInstance( ListLogFileImporter.class )
					.importFile(null, logDocVersion)
					.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
							String.format(UNABLE_TO_CREATE_LOG_FILE, data.getName())));
		
		listSaver.createLogFile(doc, logDocVersion, folderID, listManager, remoteFile);

		// Read after createLogFile has saved the document.
		return doc.getObjectID();
    }

	/**
	 * A project named exactly "ListManager" is preferred; a template with that name is only
	 * searched when no such project exists.
	 */
	private Optional<Project> getListManagerFromTarget(DependencyImporter importer) {
		// Note the ListManager template can be associated with the list manager project in the Webcenter
		return importer.tryGetTargetObjects(EntityTypes.project).stream()
				.map(ImportData::getData)
				.filter(project -> "ListManager".equals(project.getName()))
				.findAny()
				.or(() -> importer.tryGetTargetObjects(EntityTypes.template).stream()
						.map(ImportData::getData)
						.filter(project -> "ListManager".equals(project.getName()))
						.findAny());
	}

	private String generateLogFileName(WcList data, Project listManager) {
		boolean duplicateName = true;
		int i = 0;
		String logFileName = null;

		// Example: if "Orders.log" and "Orders_1.log" already exist in the List Manager, the
		// result is "Orders_2.log".
		while (duplicateName && i < MAX_LOG_FILE_INDEX) {
			logFileName = i > 0
					? String.format("%s_%d%s", data.getName(), i, LOG_FILE_EXTENSION)
					: String.format("%s%s", data.getName(), LOG_FILE_EXTENSION);
			duplicateName = listLoader.hasLogFileWithName(logFileName, listManager.getObjectID());
			i++;
		}
		
		// All 100 candidate names are taken, so the import stops rather than overwrite an existing
		// log file.
		if (duplicateName) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
					"The creation of the List log file failed, make sure a new log file can be uploaded to the List Manager project "
							+ "(docname: " + data.getName() + "_[1-"+(MAX_LOG_FILE_INDEX - 1)+"])");
		}
		
		return logFileName;
	}

}
