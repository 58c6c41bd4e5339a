package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.audittrail.AuditTrailResultWrapper;
import com.dorviza.webcenter.audittrail.document.DocumentHistoryView;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;

/** archiving of project history */
public interface WebCenterColdStorageTM {
	String JNDI_NAME = "WebCenterColdStorageTM";

	/* returns true if cold storage archive directory exists and is accessible in read mode for the application   */
	boolean isArchiveAvailable();
	/* moves the project history older than the given number of days to the archive */
	int archiveProjectHistory(int ageInDays);

	AuditTrailResultWrapper<ProjectHistoryView> loadProjectHistory(ProjectHistoryFilter filter);
	AuditTrailResultWrapper<ProjectHistoryView> loadTaskHistory(HistoryFilter filter);
	AuditTrailResultWrapper<DocumentHistoryView> loadDocumentHistory(HistoryFilter filter);
	String loadProjectHistoryEventFullValue(String minEventID);
}
