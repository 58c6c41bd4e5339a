package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The definition of a project to create from another project or template: the source, the new
 * project's id, name, manager, customer and location, and what is copied.
 */
public class CopyProject extends BaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the bill of materials of the source is copied.
	 */
	public static class CopyBOM implements Serializable {
		private static final long serialVersionUID = 1L;
		private boolean _CopyBOM = false;

		public boolean isCopyBOM() {
			return _CopyBOM;
		}

		public void setCopyBOM(boolean value) {
			_CopyBOM = value;
		}
	}

	protected String _FromProjectID = "";
	protected String _NewProjectId = "";
	protected String _ProjectName = "";
	protected String _ManagerId = "";
	protected boolean _NewPMisGroup = false;
	protected String _CustomerId = "";
	protected String _LocationId = "";
	protected boolean _CopyAll = false;
	protected CopyBOM _CopyBOM = new CopyBOM();

	/**
	 * Copies everything of the source project.
	 */
	public void setCopyAll() {
		_CopyAll = true;
		_CopyBOM.setCopyBOM(true);
		_Modified = true;
	}

	public boolean isCopyAll() { return _CopyAll; }
	/** The source's documents are copied with every project copy (TemplateDB.copyProject). */
	public boolean isCopyDocs() { return true; }
	public CopyBOM getCopyBOM() { return _CopyBOM; }
	public String getFromProjectID() { return _FromProjectID; }
	public String getNewProjectId() { return _NewProjectId; }
	public String getProjectName() { return _ProjectName; }
	public String getManagerId() { return _ManagerId; }
	public boolean isNewPMisGroup() { return _NewPMisGroup; }
	public String getCustomerId() { return _CustomerId; }
	public String getLocationId() { return _LocationId; }

	public void setFromProjectID(String value) {
		_FromProjectID = value;
		_Modified = true;
	}

	public void setNewProjectId(String value) {
		_NewProjectId = value;
		_Modified = true;
	}

	public void setProjectName(String value) {
		_ProjectName = value;
		_Modified = true;
	}

	public void setManagerId(String value) {
		_ManagerId = value;
		_Modified = true;
	}

	public void setNewPMisGroup(boolean value) {
		_NewPMisGroup = value;
		_Modified = true;
	}

	public void setCustomerId(String value) {
		_CustomerId = value;
		_Modified = true;
	}

	public void setLocationId(String value) {
		_LocationId = value;
		_Modified = true;
	}
}
