/*
 * Holds one attribute definition as a mutable value object: name, description, unit type,
 * restricted set, the object kinds it applies to as bit flags, a default expression, document
 * reference settings, BOM and count flags, and language and right-to-left data. Most setters
 * compare the new value with the current one and set the inherited _Modified flag only on a real
 * change, so saving code can tell whether anything differs. clear and copy reset or overwrite the
 * fields, and compareTo decides equality on a subset of them. Several type checks test the unit
 * type ID against fixed strings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;

import java.io.Serializable;

public class Attribute extends BaseObject implements Serializable {
	private static final long serialVersionUID = -5288003889675818748L;

	/**
	 * Distinct power-of-two flags combined by addition, which equals a bitwise OR here because no
	 * bits overlap: DocsAndProjects is 4 + 8 = 12 and All is 4 + 8 + 16 = 28.
	 */
	public static class AttributeTypes {
		public static final int Projects = 4;
		public static final int Docs = 8;
		public static final int Tasks = 16;
		public static final int DocsAndProjects = Projects + Docs;
		public static final int All = Projects + Docs + Tasks;
	}

	/**
	 * Short codes stored in _docReferenceMode; both the constructor and clear start at
	 * LatestVersion (0).
	 */
	public static class DocReferenceMode implements Serializable {
		private static final long serialVersionUID = -3115508807997004048L;
		public static final short LatestVersion = 0;
		public static final short SelectedVersion = 1;
		public static final short SelectedRevision = 2;
	}

	protected String _Name;
	protected String _Description;
	protected String _Unit_Type_ID;
	protected String _RSetID;
	protected String _RSetName;
	/**
	 * A bit set of AttributeTypes flags, read by the isTaskAttribute, isDocAttribute and
	 * isProjectAttribute masks.
	 */
	protected int _Type;
	protected String _DefaultExpression;
	protected short _docReferenceMode;
	protected String _referenceCategoryID;
	protected String _referenceCategoryName;
	protected boolean _includeInBOM;
	protected boolean _includeInBOMEditable;
	protected boolean _showCount;
	protected String _languageTag = "";
	protected String _translatedTag = "";

	/**
	 * Only takes effect for the unit type ID 00001_0000000001; isRightToLeft and setRightToLeft
	 * ignore it for any other type.
	 */
	protected boolean _isRTL = false;

	public Attribute() {
		_Name = "";
		_Description = "";
		_Unit_Type_ID = "";
		_RSetID = "";
		_RSetName = "";
		// A new attribute applies to documents and projects (12) but not to tasks.
		_Type = AttributeTypes.DocsAndProjects;
		_DefaultExpression = "";
		_docReferenceMode = DocReferenceMode.LatestVersion;
		_referenceCategoryID = "";
		_referenceCategoryName = "";
		_includeInBOM = false;
		_includeInBOMEditable = false;
		_showCount = false;
		_languageTag = "";
		_translatedTag = "";
		_isRTL = false;

	}

	/**
	 * Clear all fields to initial state of a empty object.
	 */
	public void clear() {
		super.clear();
		_Name = "";
		_Description = "";
		_Unit_Type_ID = "";
		_RSetID = "";
		_Type = AttributeTypes.DocsAndProjects;
		_DefaultExpression = "";
		_docReferenceMode = DocReferenceMode.LatestVersion;
		_referenceCategoryID = "";
		_referenceCategoryName = "";
		// clear starts these three flags at true, whereas the constructor starts them at false.
		_includeInBOM = true;
		_includeInBOMEditable = true;
		_showCount = true;
		_languageTag = "";
		_translatedTag = "";
		_isRTL = false;
	}

	/**
	 * Copy values from the specified object to this object.
	 *
	 * @param copyObject
	 *            The source object.
	 */
	public void copy(Attribute copyObject) {
		// The source must hold a non-null name, description and unit type ID, because new String
		// throws on null.
		super.copy(copyObject);
		_Name = new String(copyObject.getName());
		_Description = new String(copyObject.getDescription());
		_Unit_Type_ID = new String(copyObject.getUnitTypeID());
		_RSetID = copyObject.getRestrictedSetID();
		_RSetName = copyObject.getRestrictedSetName();
		_Type = copyObject.getType();
		_DefaultExpression = copyObject.getDefaultExpression();
		_docReferenceMode = copyObject.getDocReferenceMode();
		_referenceCategoryID = copyObject.getReferenceCategoryID();
		_referenceCategoryName = copyObject.getReferenceCategoryName();
		_includeInBOM = copyObject.getIncludeInBom();
		_includeInBOMEditable = copyObject.getIncludeInBomEditable();
		_showCount = copyObject.getShowCount();
		_languageTag = copyObject.getLanguageTag();
		_translatedTag = copyObject.getTranslatedTag();
		// Reads through isRightToLeft, so the copy gets false whenever the source's unit type ID
		// is not 00001_0000000001, even if the source's own flag is set.
		_isRTL = copyObject.isRightToLeft();
	}

	/**
	 * Get the name (Tag) of the attribute.
	 *
	 * @return String The name of the attribute.
	 */
	public String getName() {
		return _Name;
	}

	/**
	 * Set the name (Tag) of the attribute. Sets the modified flag if a value is
	 * set other than the actual value of the attribute.
	 *
	 * @param newName
	 *            The new name (Tag) of the attribute.
	 */
	public void setName(String newName) {
		// A null name is ignored, which keeps _Name non-null so the compareTo on the next line and
		// in compareTo(Attribute) never sees null.
		if (null == newName) {
			return;
		}
		// String.compareTo returns 0 only for equal strings, so setting the same name again leaves
		// _Modified unchanged.
		if (0 != newName.compareTo(_Name)) {
			_Name = newName;
			_Modified = true;
		}
	}

	/**
	 * Get the description of the attribute.
	 *
	 * @return String The description of the attribute.
	 */
	public String getDescription() {
		return _Description;
	}

	/**
	 * Set the description of the attribute. Sets the modified flag if a value
	 * is set other than the actual value of the attribute.
	 *
	 * @param newDescription
	 *            The new description of the attribute.
	 */
	public void setDescription(String newDescription) {
		if (null == newDescription) {
			return;
		}
		if (0 != newDescription.compareTo(_Description)) {
			_Description = newDescription;
			_Modified = true;
		}
	}

	public String getRestrictedSetID() {
		return _RSetID;
	}

	public String getRestrictedSetName() {
		return _RSetName;
	}

	public String getUnitTypeID() {
		return _Unit_Type_ID;
	}

	public void setRestrictedSetID(String rsetID) {
		if (null != rsetID) {
			if (0 != rsetID.compareTo(_RSetID)) {
				_RSetID = rsetID;
				_Modified = true;
			}
		}
	}

	public void setRestrictedSetName(String rsetName) {
		if (null != rsetName) {
			if (0 != rsetName.compareTo(_RSetName)) {
				_RSetName = rsetName;
				_Modified = true;
			}
		}
	}

	public void setUnitTypeID(String type) {
		if (null != type) {
			if (0 != type.compareTo(_Unit_Type_ID)) {
				_Unit_Type_ID = type;
				_Modified = true;
			}
		}
	}

	/**
	 * Compare two Attribute objects for equality.
	 *
	 * @param attr
	 *            The second Attribute object.
	 * @return true If both Attributes are equal, else false.
	 */
	public boolean compareTo(Attribute attr) {
		boolean retval = false;

		retval = super.compareTo(attr);
		// Field checks run only if the base comparison passes; the reference category, document
		// reference mode, BOM and count flags, restricted set name and translated tag are not
		// compared, so attributes differing only there count as equal.
		if (retval) {
			retval = (0 == _Name.compareTo(attr.getName())) && (0 == _Description.compareTo(attr.getDescription()))
					&& (0 == _Unit_Type_ID.compareTo(attr.getUnitTypeID()))
					&& (0 == _RSetID.compareTo(attr.getRestrictedSetID())) && _Type == attr.getType()
					&& 0 == _DefaultExpression.compareTo(attr.getDefaultExpression())
					&& StringUtils.equals(_languageTag, attr.getLanguageTag())
					&& _isRTL == attr.isRightToLeft();
		}

		return retval;
	}

	public int getType() {
		return _Type;
	}

	public void setType(int type) {
		if (_Type != type) {
			_Type = type;
			_Modified = true;
		}
	}

	public boolean isTaskAttribute() {
		// Masking tests one flag regardless of the others: with _Type 28 (All), 28 & 16 = 16, so
		// this is true; with the default 12, 12 & 16 = 0, so it is false.
		return (_Type & AttributeTypes.Tasks) == AttributeTypes.Tasks;
	}

	public boolean isDocAttribute() {
		return (_Type & AttributeTypes.Docs) == AttributeTypes.Docs;
	}

	public boolean isProjectAttribute() {
		return (_Type & AttributeTypes.Projects) == AttributeTypes.Projects;
	}

	public boolean isRS() {
		return StringUtils.checkForValue(_RSetID);
	}

	public String getDefaultExpression() {
		return _DefaultExpression;
	}

	public String getLanguageTag() {
		return _languageTag;
	}

	public void setDefaultExpression(String defaultExpression) {
		if (null != defaultExpression) {
			if (0 != defaultExpression.compareTo(_DefaultExpression)) {
				_DefaultExpression = defaultExpression;
				_Modified = true;
			}
		}
	}

	public void setTranslatedTag(String value) {
		// Unlike the other setters, this stores null as given and does not touch _Modified.
		_translatedTag = value;
	}

	public String getTranslatedTag() {
		return _translatedTag;
	}

	public void setLanguageTag(String value) {
		if (null != value) {
			// The null check on _languageTag comes first because compareTo against a null field
			// would throw; unlike the name setter, a null argument is accepted and clears the tag,
			// which also marks the object modified.
			if (_languageTag == null || 0 != value.compareTo(_languageTag)) {
				_languageTag = value;
				_Modified = true;
			}
		} else {
			if (value == null && _languageTag != null) {
				_languageTag = null;
				_Modified = true;
			}
		}
	}

	public void setReferenceCategoryID(String refCatID) {
		if (null != refCatID) {
			// Same pattern as setLanguageTag: null is stored and counts as a change when a value
			// was present.
			if (_referenceCategoryID == null || 0 != refCatID.compareTo(_referenceCategoryID)) {
				_referenceCategoryID = refCatID;
				_Modified = true;
			}
		} else {
			if (refCatID == null && _referenceCategoryID != null) {
				_referenceCategoryID = null;
				_Modified = true;
			}
		}
	}

	public String getReferenceCategoryID() {
		return _referenceCategoryID;
	}

	public void setReferenceCategoryName(String refCatName) {
		if (null != refCatName) {
			if (_referenceCategoryName == null || 0 != refCatName.compareTo(_referenceCategoryName)) {
				_referenceCategoryName = refCatName;
				_Modified = true;
			}
		} else {
			if (refCatName == null && _referenceCategoryName != null) {
				_referenceCategoryName = null;
				_Modified = true;
			}
		}
	}

	public String getReferenceCategoryName() {
		return _referenceCategoryName;
	}

	public short getDocReferenceMode() {
		return _docReferenceMode;
	}

	public void setDocReferenceMode(short option) {
		// Any short is accepted; nothing limits it to the DocReferenceMode codes.
		if (_docReferenceMode != option) {
			_docReferenceMode = option;
			_Modified = true;
		}
	}

	public void setIncludeInBom(boolean option) {
		if (_includeInBOM != option) {
			_includeInBOM = option;
			_Modified = true;
		}
	}

	public boolean getIncludeInBom() {
		return _includeInBOM;
	}

	public void setIncludeInBomEditable(boolean option) {
		if (_includeInBOMEditable != option) {
			_includeInBOMEditable = option;
			_Modified = true;
		}
	}

	public boolean getIncludeInBomEditable() {
		return _includeInBOMEditable;
	}

	public void setShowCount(boolean option) {
		if (_showCount != option) {
			_showCount = option;
			_Modified = true;
		}
	}

	public boolean getShowCount() {
		return _showCount;
	}

	public boolean isDocReferenceType() {
		// These type checks call equals on _Unit_Type_ID and rely on it being non-null, which
		// setUnitTypeID keeps by ignoring null and copy keeps because new String rejects null.
		return _Unit_Type_ID.equals("00001_0000000022");
	}

	public boolean isDateAttributeType() {
		return _Unit_Type_ID.equals("00001_0000000020");
	}

	public boolean isTextAttributeType() {
		return _Unit_Type_ID.equals("00001_0000000001");
	}

	public boolean isRichTextAttributeType() {
		return _Unit_Type_ID.equals("00001_0000000021");
	}

	public boolean isRightToLeft() {
		if (_Unit_Type_ID.equals("00001_0000000001")) {
			return _isRTL;
		}
		return false;
	}

	public void setRightToLeft(boolean rtl) {
		// A change is recorded only while the unit type ID is 00001_0000000001, so when setting
		// both values, setUnitTypeID must be called first; for other types this call has no
		// effect.
		if (_Unit_Type_ID.equals("00001_0000000001") && _isRTL != rtl) {
			_isRTL = rtl;
			_Modified = true;
		}
	}
}
