/*
 * Stores and loads a workflow task's report XML, either inline through WorkflowReportXMLDB or as a
 * datastore file referenced by a file pointer. It is read the same way as the definition XML, but
 * writes differ. moveXML always writes a new file, without a checksum lookup. updateXML overwrites
 * the task's existing report file when there is one, so the recorded pointer stays the same.
 */
package com.dorviza.webcenter.src.root.tasks;

import com.dorviza.webcenter.dal.workflowtask.WorkflowBlob;
import com.dorviza.webcenter.dal.workflowtask.WorkflowReportXMLDB;
import com.dorviza.webcenter.dao.interfaces.WorkflowReportDao;
import com.dorviza.webcenter.datastore.StoredData;
import com.dorviza.webcenter.datastore.data.StoredWorkflowReport;
import com.dorviza.webcenter.datastore.handler.StoredDataHandlers;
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
public class WorkflowReportXMLDao extends AWorkflowXMLDao implements WorkflowReportDao {

	private static final Logger logger = LogMgr.getLogger(WorkflowReportXMLDao.class);

	@Inject
	private WorkflowReportXMLDB db;

	@Override
	public void loadXML(ProjectWcTask task) {
		db.load(task, fp -> loadFromFile(task, fp));
	}

	private void loadFromFile(ProjectWcTask taskData, String filepointer) {
		RemoteFile remoteFile = ctx.fileAPI().getDataStoreEntry(filepointer);
    	StoredData<StoredWorkflowReport> result = datastore.read(remoteFile, StoredDataHandlers.WORKFLOW_REPORT);
    	taskData.setWfReportXML(result.getData().getXml());
	}

	@Override
	public boolean moveXML(ProjectWcTask taskData) {
		if (!canMoveToFileStorage(taskData)) {
			return false;
		}

		// Empty means there is no report XML in the DB to move, so the method returns false.
		Optional<byte[]> xml = db.loadXML(taskData);
		if (xml.isEmpty()) {
			return false;
		}

		StoredWorkflowReport report = new StoredWorkflowReport();
		report.setXml(xml.get());
		// Every move creates a fresh blob; identical reports are not shared.
		String filePointer = writeFile(StoredDataHandlers.WORKFLOW_REPORT.create(report), "report");
		db.upsert(taskData, filePointer);

		return true;
	}

	@Override
	public void updateXML(ProjectWcTask taskData) {
		Optional<byte[]> xml = WorkflowBlob.filter(taskData.getWfReportXML());
		if (xml.isPresent() && canMoveToFileStorage(taskData)) {
			try{
				StoredWorkflowReport report = new StoredWorkflowReport();
				report.setXml(xml.get());
				// If the task already has a file pointer, that entry is overwritten in place;
				// otherwise writeFile creates a blank blob. A failed write deletes the existing
				// entry before the catch below falls back to inline storage.
				RemoteFile file = db.getFilePointer(taskData)
						.map(ctx.fileAPI()::getDataStoreEntry)
						.orElse(null);
				String filePointer = writeFile(StoredDataHandlers.WORKFLOW_REPORT.create(report), file, "report");
				db.upsert(taskData, filePointer);
				return;
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to persist the workflow report xml to file storage", e);
			}

		}
		// Reached when there is no XML, when moving is not allowed, or after a failed file write;
		// absent XML is stored as null.
		db.upsert(taskData, xml.orElse(null));
	}

}
