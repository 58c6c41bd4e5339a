/*
 * Base for the workflow XML DAOs that move a workflow task's stored XML into file storage once the
 * task ends. The task-completed and workflow-canceled event handlers pass the affected task to the
 * subclass's moveXML. Subclasses call canMoveToFileStorage to decide whether a move is allowed,
 * and writeFile to store data through the datastore and get back the file ID they record.
 */
package com.dorviza.webcenter.src.root.tasks;

import com.dorviza.webcenter.dal.filepointer.FilePointerDB;
import com.dorviza.webcenter.datastore.DataStoreBean;
import com.dorviza.webcenter.datastore.StoredData;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowCanceledEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.filestore.AssetType;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

abstract class AWorkflowXMLDao extends EventBusWatcherSpecificEvents {

	@Inject
	protected AppContext ctx;

	@Inject
    protected DataStoreBean datastore;

	@Inject
	protected FilePointerDB filepointerDB;

	/**
	 * True only when a non-default storage accessor is active, the task is a workflow task, and
	 * that task is completed or cancelled. Any other task keeps its XML where it is.
	 */
	protected boolean canMoveToFileStorage(ProjectWcTask taskData) {
		if (!hasFileStorageLocation()) {
			return false;
		}

		// Only for workflow tasks
		if (!taskData.isWorkflowTask()) {
			return false;
		}

		// Only when the workflow task is completed or cancelled
		return taskData.isCompleted() || taskData.isCancelled();
	}

	protected boolean hasFileStorageLocation() {
		// File storage counts as configured only when the active accessor differs from the default
		// one. While the two match, every move and file write through canMoveToFileStorage is
		// skipped.
		return !AssetType.WORKFLOW_BLOB_STORAGE.getDefaultAccessorID().equals(AssetType.WORKFLOW_BLOB_STORAGE.getActiveAccessorID());
	}

	/**
	 * When no file is given, a blank workflow blob is created. The remote ID is read before
	 * writing so it can be returned on success. If the write throws, the file is deleted and the
	 * error is rethrown as a WebCenterRemoteException naming fileDescription.
	 */
	protected String writeFile(StoredData<?> data, @Nullable RemoteFile file, String fileDescription) {
		if (file == null) {
			file = ctx.fileAPI().createBlankWorkflowBlob();
		}
		String filepointerID = file.getRemoteID();
		try {
			datastore.write(file, data);
		} catch (Exception e) {
			// This deletes whichever file was used, including one the caller passed in.
			file.delete(ctx);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to write the %s xml to file".formatted(fileDescription), e);
		}
		return filepointerID;
	}

	protected String writeFile(StoredData<?> data, String fileDescription) {
		return writeFile(data, null, fileDescription);
	}

	public abstract boolean moveXML(ProjectWcTask taskData);

	@Override
	public void onWorkflowCanceledEvent(WorkflowCanceledEvent event) {
		// The boolean from moveXML is discarded; false only means nothing was moved for this task.
		moveXML(event.getTask());
	}

	@Override
	public void onTaskCompletedEvent(TaskCompletedEvent event) {
		// Uses the task as it stands after completion, so the completed state is what
		// canMoveToFileStorage checks.
		moveXML(event.getNewTask());
	}

}
