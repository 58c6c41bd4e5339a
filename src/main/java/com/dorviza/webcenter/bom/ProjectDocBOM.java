package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * An entry of a project's bill of materials (table Project_Doc_Bom): a document of the project,
 * the revision it was taken at, its count and its place in the list. The details XML tells
 * entries of one document apart; an entry with empty details is the document's plain entry.
 */
public class ProjectDocBOM extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String _ProjectID = "";
	private String _DocumentID = "";
	private double _Count = 1;
	private int _DocOrder = 0;
	private int _Revision = 0;
	private String _DetailsXml = "";
	/** The project the document is moved to when it leaves this BOM; not stored. */
	private String _NewDocumentProjectID = null;

	@Override
	public void clear() {
		super.clear();
		_ProjectID = "";
		_DocumentID = "";
		_Count = 1;
		_DocOrder = 0;
		_Revision = 0;
		_DetailsXml = "";
		_NewDocumentProjectID = null;
	}

	public String getProjectID() { return _ProjectID; }
	public void setProjectID(String projectID) { _ProjectID = projectID; _Modified = true; }

	public String getDocumentID() { return _DocumentID; }
	public void setDocumentID(String documentID) { _DocumentID = documentID; _Modified = true; }

	public double getCount() { return _Count; }
	public void setCount(double count) { _Count = count; _Modified = true; }

	public int getDocOrder() { return _DocOrder; }
	public void setDocOrder(int docOrder) { _DocOrder = docOrder; _Modified = true; }

	public int getRevision() { return _Revision; }
	public void setRevision(int revision) { _Revision = revision; _Modified = true; }

	public String getDetailsXml() { return _DetailsXml; }
	public void setDetailsXml(String detailsXml) { _DetailsXml = null == detailsXml ? "" : detailsXml; _Modified = true; }

	public void setNewDocumentProjectID(String projectID) { _NewDocumentProjectID = projectID; }

	/**
	 * The project the document now lives in: the one it was moved to when set, else the BOM's own
	 * project.
	 */
	public String getDocumentProjectID() {
		return null != _NewDocumentProjectID && !_NewDocumentProjectID.isEmpty() ? _NewDocumentProjectID : _ProjectID;
	}
}
