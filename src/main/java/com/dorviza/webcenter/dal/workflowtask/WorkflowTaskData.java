/*
 * Carries one task's workflow and report XML, each either as inline bytes or as a file-pointer
 * string, between the table mappings and the stores. The XML setters store null for a null or
 * empty array, and the Optional accessors apply the same filter, so callers get an empty Optional
 * in both cases. The Builder writes the fields directly and skips the setter check, but reads
 * through the accessors are still filtered.
 */
package com.dorviza.webcenter.dal.workflowtask;

import java.util.Optional;

public class WorkflowTaskData {

	private String taskId;

	private byte[] workflowXML;
	private byte[] reportXML;

	private String workflowFilePointer;
	private String reportFilePointer;

	public void setTaskId(String id) {
		this.taskId = id;
	}

	public String getTaskId() {
		return this.taskId;
	}

	public void setWorkflowXML(byte[] workflowXML) {
		this.workflowXML = WorkflowBlob.checkForValue(workflowXML) ? workflowXML : null;
	}

	public Optional<byte[]> workflowXML() {
		return WorkflowBlob.filter(this.workflowXML);
	}

	public Optional<byte[]> reportXML() {
		return WorkflowBlob.filter(this.reportXML);
	}

	public void setReportXML(byte[] reportXML) {
		this.reportXML = WorkflowBlob.checkForValue(reportXML) ? reportXML : null;
	}

	public String getWorkflowFilePointer() {
		return workflowFilePointer;
	}

	public void setWorkflowFilePointer(String workflowFilePointer) {
		this.workflowFilePointer = workflowFilePointer;
	}

	public String getReportFilePointer() {
		return reportFilePointer;
	}

	public void setReportFilePointer(String reportFilePointer) {
		this.reportFilePointer = reportFilePointer;
	}

	public static Builder builder(String taskID) {
		return new Builder(taskID);
	}
	
	public static class Builder {
		/**
		 * The builder holds a single instance and build returns that same object, so builder calls
		 * made after build still change it.
		 */
		WorkflowTaskData result = new WorkflowTaskData();

		public Builder(String taskID) {
			result.taskId = taskID;
		}

		public Builder reportFilePointer(String fp) {
			result.reportFilePointer = fp;
			return this;
		}
		
		public Builder workflowFilePointer(String fp) {
			result.workflowFilePointer = fp;
			return this;
		}
		
		public Builder reportXML(byte [] xml) {
			result.reportXML = xml;
			return this;
		}
		
		public Builder workflowXML(byte [] xml) {
			result.workflowXML = xml;
			return this;
		}
		
		public WorkflowTaskData build() {
			return result;
		}
	}
}
