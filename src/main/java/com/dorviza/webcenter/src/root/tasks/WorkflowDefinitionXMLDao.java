/*
 * Stores and loads a workflow task's definition XML, either inline through WorkflowDefinitionXMLDB
 * or as a datastore file that the DB row references by file pointer. loadXML lets the DB decide,
 * and it calls back into loadFile with a pointer when the XML lives in file storage. moveXML and
 * updateXML push XML to file storage when the base-class gate allows it. Both go through mapFile,
 * which reuses an existing file with the same checksum, so identical definitions end up sharing
 * one stored file.
 */
package com.dorviza.webcenter.src.root.tasks;

import com.dorviza.webcenter.dal.workflowtask.WorkflowBlob;
import com.dorviza.webcenter.dal.workflowtask.WorkflowDefinitionXMLDB;
import com.dorviza.webcenter.dao.interfaces.WorkflowDefinitionDao;
import com.dorviza.webcenter.datastore.StoredData;
import com.dorviza.webcenter.datastore.data.StoredWorkflowVersion;
import com.dorviza.webcenter.datastore.handler.StoredDataHandlers;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProjectWcTask;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class WorkflowDefinitionXMLDao extends AWorkflowXMLDao implements WorkflowDefinitionDao {

	private static final Logger logger = LogMgr.getLogger(WorkflowDefinitionXMLDao.class);

	@Inject
	private WorkflowDefinitionXMLDB db;

	@Override
	public boolean hasXML(ProjectWcTask task) {
		return db.hasXML(task);
	}

	@Override
	public void loadXML(ProjectWcTask task) {
		// The callback gets a file pointer; loadFile reads that datastore entry and sets the
		// task's workflow XML from it.
		db.load(task, fp -> loadFile(task, fp));
	}

	private void loadFile(ProjectWcTask taskData, String filepointer) {
		RemoteFile remoteFile = ctx.fileAPI().getDataStoreEntry(filepointer);
    	StoredData<StoredWorkflowVersion> result = datastore.read(remoteFile, StoredDataHandlers.WORKFLOW_VERSION);
    	taskData.setWorkflowXML(result.getData().getXml());
	}

	@Override
	public boolean moveXML(ProjectWcTask taskData) {
		if (!canMoveToFileStorage(taskData)) {
			return false;
		}

		// Empty means the DB holds no XML for this task; the method then returns false and writes
		// nothing.
		Optional<byte[]> xml = db.loadXML(taskData);

		if (xml.isEmpty()) {
			return false;
		}

		String filePointer = mapFile(xml.get());;

		// Replaces the task's DB entry with the file pointer, whether it is newly written or
		// reused.
		db.upsert(taskData, filePointer);
		return true;
	}

	/**
	 * Checksums the stored form before writing anything. Example: when two tasks carry
	 * byte-identical definitions, the second lookup finds the first file's hash, returns its
	 * object ID, and writes no new file.
	 */
	private String mapFile(byte[] xml) {
		StoredWorkflowVersion data = new StoredWorkflowVersion();
		data.setXml(xml);
		StoredData<StoredWorkflowVersion> dataToSave = StoredDataHandlers.WORKFLOW_VERSION.create(data);
		String checksum = datastore.calculateChecksum(dataToSave);
		Optional<FilePointer> existing = filepointerDB.findFirstFileHash(checksum);
		if (existing.isPresent()) {
			return existing.get().getObjectID();
		}

		return writeFile(dataToSave, "workflow version");
	}

	@Override
	public void updateXML(ProjectWcTask taskData) {
		// If the filter yields nothing, the upsert at the end stores null for the task.
		Optional<byte[]> xml = WorkflowBlob.filter(taskData.getWorkflowXML());
		if (xml.isPresent() && canMoveToFileStorage(taskData)) {
			try {
				String filePointer = mapFile(xml.get());
				db.upsert(taskData, filePointer);
				return;
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to persist the workflow definition xml to file storage", e);
			}
		}
		db.upsert(taskData, xml.orElse(null));
	}

}
