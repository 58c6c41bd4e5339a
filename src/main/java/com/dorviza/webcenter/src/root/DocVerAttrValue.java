/*
 * Holds an attribute value that belongs to one document version. The document ID is kept in the
 * inherited owner field. The setters ignore null and unchanged values, and set the modified flag
 * only on a real change.
 */
package com.dorviza.webcenter.src.root;

public class DocVerAttrValue extends BaseAttrValue
{
	protected String _versionID = "";

	// methods
	@Override
	public void clear()
	{
		super.clear();
		_versionID = "";
	}

	public void copy(DocVerAttrValue base)
	{
		// The version ID is copied through its setter, so the copy is flagged modified only if the
		// ID differs.
		this.setDocumentVersionID(base.getDocumentVersionID());
		super.copy(base);
	}

	public String getDocumentID()
	{
		return this._OwnerID;
	}

	public void setDocumentID(String newID)
	{
		if (null != newID && 0 != newID.compareTo(_OwnerID))
		{
			_OwnerID = newID;
			_Modified = true;
		}
	}

	public String getDocumentVersionID()
	{
		return this._versionID;
	}

	public void setDocumentVersionID(String newID)
	{
		if (null != newID && 0 != newID.compareTo(_versionID))
		{
			_versionID = newID;
			_Modified = true;
		}
	}
	
	@Override
	public int getAttrValueType()
	{
		return 1;
	}
}
