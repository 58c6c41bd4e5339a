package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * The value of one attribute on an owner (a document version, a project, a task). The value is
 * kept as a string; several values of a multi-value attribute are joined with " | ". A document
 * reference attribute holds its references instead.
 */
public class BaseAttrValue extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The timestamp that stands for "no time". */
	public static final Timestamp zeroTime = new Timestamp(0);

	/** Joins the values of a multi-value attribute in the stored string. */
	public static final String MULTI_VALUE_SEPARATOR = " | ";
	private static final String MULTI_VALUE_SPLITREGEX = "\\s\\|\\s";
	/** The unit type of attributes whose value is XML. */
	public static final String XML_UNIT_TYPE_ID = "00001_0000000021";

	protected String _OwnerID = "";
	protected String _AttributeID = "";
	protected transient Attribute _Attribute = null;
	protected String _StringValue = "";
	protected boolean _UsesXmlValue = false;
	protected Vector<DocumentReferenceAttributeView> _DocReferences = new Vector<DocumentReferenceAttributeView>();

	@Override
	public void clear()
	{
		super.clear();
		_OwnerID = "";
		_AttributeID = "";
		_Attribute = null;
		_StringValue = "";
		_UsesXmlValue = false;
		_DocReferences = new Vector<DocumentReferenceAttributeView>();
	}

	/** The kind of owner, as each subclass says (a document version's value is 1); -1 for none. */
	public int getAttrValueType()
	{
		return -1;
	}

	/**
	 * Copies ID, owner, attribute, value and references (deep) of base.
	 */
	public void copy(BaseAttrValue base)
	{
		super.copy(base);
		_OwnerID = base._OwnerID;
		_AttributeID = base._AttributeID;
		_Attribute = base._Attribute;
		_StringValue = base._StringValue;
		_UsesXmlValue = base._UsesXmlValue;
		_DocReferences = deepCopy(base._DocReferences, false);
		_Modified = true;
	}

	/**
	 * Takes the value of other (string, XML flag and references) and keeps this one's identity.
	 */
	public void updateValue(BaseAttrValue other)
	{
		setStringValue(other.getValueAsString());
		setUsesXmlValue(other.getUsesXmlValue());
		if (other.isDocRefValueType() || other.hasDocReferences())
			updateDocReferences(other.getDocReferences());
	}

	public String getAttributeID()
	{
		return _AttributeID;
	}

	public void setAttributeID(String newID)
	{
		if (null != newID && !newID.equals(_AttributeID)) {
			_AttributeID = newID;
			_Attribute = null;
			_Modified = true;
		}
	}

	/** Sets the ID as given, null included, leaving the attribute and the modified flag alone. */
	public void setAttributeIDUnchecked(String newID)
	{
		_AttributeID = newID;
	}

	/** Sets the ID and takes the attribute out of attributes, where it is keyed by its ID. */
	public void setAttributeID(String newID, Hashtable<String, Attribute> attributes)
	{
		setAttributeID(newID);
		if (null != attributes && null != newID)
			_Attribute = attributes.get(newID);
	}

	/** The attribute; read from the attribute cache when it was not set. */
	public Attribute getAttribute()
	{
		if (null == _Attribute && null != _AttributeID && 0 != _AttributeID.length())
			_Attribute = AttributeDB.getAttribute(_AttributeID);
		return _Attribute;
	}

	public void setAttribute(Attribute attribute)
	{
		_Attribute = attribute;
		if (null != attribute && null != attribute.getObjectID())
			_AttributeID = attribute.getObjectID();
	}

	public boolean getUsesXmlValue()
	{
		return _UsesXmlValue;
	}

	public void setUsesXmlValue(boolean usesXmlValue)
	{
		if (_UsesXmlValue != usesXmlValue) {
			_UsesXmlValue = usesXmlValue;
			_Modified = true;
		}
	}

	// The value //////////////////////////////////////////////////////////////

	public String getValueAsString()
	{
		return null == _StringValue ? "" : _StringValue;
	}

	/**
	 * With withDocReferences, a document reference attribute gives the version IDs it refers to;
	 * any other value is given as stored.
	 */
	public String getValueAsString(boolean withDocReferences)
	{
		return getValueAsString(withDocReferences, MULTI_VALUE_SEPARATOR);
	}

	/**
	 * As getValueAsString(boolean), the values of a multi-value attribute joined with separator.
	 */
	public String getValueAsString(boolean withDocReferences, String separator)
	{
		if (withDocReferences && isDocRefValueType())
			return String.join(separator, docVersionIDs());
		return String.join(separator, splitValues(getValueAsString()));
	}

	public void setStringValue(String newValue)
	{
		if (null == newValue)
			newValue = "";
		if (0 != newValue.compareTo(getValueAsString())) {
			_StringValue = newValue;
			_Modified = true;
		}
	}

	/**
	 * True when the value is empty; with checkDocReferences, a document reference attribute is
	 * empty when no reference is left that is not deleted.
	 */
	public boolean isEmptyValue(boolean checkDocReferences)
	{
		if (checkDocReferences && isDocRefValueType()) {
			for (DocumentReferenceAttributeView ref : _DocReferences)
				if (!ref.isDeleted())
					return false;
			return true;
		}
		return 0 == getValueAsString().trim().length();
	}

	/** True when the attribute is a document reference attribute. */
	public boolean isDocRefValueType()
	{
		Attribute attribute = getAttribute();
		return null != attribute && attribute.isDocReferenceType();
	}

	/** True when value is one of the values of this multi-value attribute. */
	public boolean containsStringAsValue(String value)
	{
		return null != value && splitValues(getValueAsString()).contains(value);
	}

	/** Adds value to the values of this multi-value attribute unless it is there already. */
	public void addStringAsMultiValue(String value)
	{
		if (null == value || 0 == value.length() || containsStringAsValue(value))
			return;
		List<String> values = splitValues(getValueAsString());
		values.add(value);
		setStringValue(String.join(MULTI_VALUE_SEPARATOR, values));
	}

	/** Removes value from the values of this multi-value attribute. */
	public void removeStringAsMultiValue(String value)
	{
		List<String> values = splitValues(getValueAsString());
		if (values.remove(value))
			setStringValue(String.join(MULTI_VALUE_SEPARATOR, values));
	}

	/** The first of the values in a multi-value string; null stays null. */
	public static String returnSingleValue(String value)
	{
		if (null == value)
			return null;
		List<String> values = splitValues(value);
		return values.isEmpty() ? "" : values.get(0);
	}

	private static List<String> splitValues(String value)
	{
		List<String> values = new ArrayList<String>();
		if (null == value || 0 == value.length())
			return values;
		for (String piece : value.split(MULTI_VALUE_SPLITREGEX))
			values.add(piece);
		return values;
	}

	/**
	 * What changed from old to this value, for the history; empty when nothing did. A null old
	 * value gives the whole value.
	 */
	public String getChangedValueString(BaseAttrValue old, String unitTypeID)
	{
		if (hasDocReferences() || (null != old && old.hasDocReferences())) {
			StringBuilder changes = new StringBuilder();
			for (DocumentReferenceAttributeView ref : _DocReferences) {
				DocumentReferenceAttributeView oldRef = null == old ? null : findReference(old._DocReferences, ref.getObjectID());
				String change = ref.getChangedValueString(oldRef, null != old);
				if (null != change && 0 != change.length())
					changes.append(0 == changes.length() ? "" : ", ").append(change);
			}
			if (null != old)
				for (DocumentReferenceAttributeView oldRef : old._DocReferences)
					if (!oldRef.isDeleted() && null == findReference(_DocReferences, oldRef.getObjectID()))
						changes.append(0 == changes.length() ? "" : ", ").append(oldRef.getHistoryDocString(DocumentReferenceAttributeView.DOC_DEL_STR));
			return changes.toString();
		}
		if (null == old || !getValueAsString().equals(old.getValueAsString()))
			return getValueAsString();
		return "";
	}

	// Document references ////////////////////////////////////////////////////

	public Vector<DocumentReferenceAttributeView> getDocReferences()
	{
		return _DocReferences;
	}

	public void setDocReferences(Vector<DocumentReferenceAttributeView> docReferences)
	{
		_DocReferences = null == docReferences ? new Vector<DocumentReferenceAttributeView>() : docReferences;
		_Modified = true;
	}

	public boolean hasDocReferences()
	{
		return !_DocReferences.isEmpty();
	}

	public void addDocReference(DocumentReferenceAttributeView docReference)
	{
		_DocReferences.add(docReference);
		_Modified = true;
	}

	public List<DocumentReferenceAttributeView> getDocReferencesSortedByOrder()
	{
		List<DocumentReferenceAttributeView> sorted = new ArrayList<DocumentReferenceAttributeView>(_DocReferences);
		sorted.sort(Comparator.comparingInt(DocumentReferenceAttributeView::getOrder));
		return sorted;
	}

	/** Copies of the references not marked deleted, sorted by their order. */
	public List<DocumentReferenceAttributeView> getADeepCopyOfNoneDeletedDocReferencesSortedByOrder()
	{
		List<DocumentReferenceAttributeView> copies = deepCopy(getDocReferencesSortedByOrder(), true);
		return copies;
	}

	public void updateDocReferences(List<DocumentReferenceAttributeView> newReferences)
	{
		updateDocReferences(newReferences, false);
	}

	/**
	 * Makes newReferences the references of this value. A new reference with the ID of a
	 * current one replaces its content. Current references missing from newReferences are
	 * dropped, or with keepRemovedAsDeleted kept and marked deleted. Nothing changes when the
	 * lists hold the same references.
	 */
	public void updateDocReferences(List<DocumentReferenceAttributeView> newReferences, boolean keepRemovedAsDeleted)
	{
		if (null == newReferences)
			newReferences = new Vector<DocumentReferenceAttributeView>();
		Vector<DocumentReferenceAttributeView> updated = new Vector<DocumentReferenceAttributeView>();
		boolean changed = false;
		for (DocumentReferenceAttributeView newRef : newReferences) {
			DocumentReferenceAttributeView current = findReference(_DocReferences, newRef.getObjectID());
			if (null != current && current != newRef) {
				current.copy(newRef);
				updated.add(current);
				changed = true;
			} else {
				updated.add(newRef);
				changed |= null == current;
			}
		}
		for (DocumentReferenceAttributeView current : _DocReferences) {
			if (updated.contains(current))
				continue;
			changed = true;
			if (keepRemovedAsDeleted && null != current.getObjectID() && 0 != current.getObjectID().length()) {
				current.setDeleted(true);
				updated.add(current);
			}
		}
		if (changed)
			setDocReferences(updated);
	}

	/**
	 * Sets references given by document version (as the SDK sends them, without reference IDs):
	 * an incoming reference to a version this value already refers to (with strictCompare: the
	 * same version and document name) takes the place of that reference, keeping its ID; the
	 * others are added. With merge the current references no incoming one matched stay, without
	 * it they are kept marked deleted. A matched reference takes over all fields of the incoming
	 * one (mergeProperties, which would narrow that, is 0 with every caller).
	 */
	public void updateDocReferencesByDocVerID(Vector<DocumentReferenceAttributeView> newReferences, boolean merge,
			boolean strictCompare, int mergeProperties)
	{
		List<DocumentReferenceAttributeView> unmatched = new ArrayList<DocumentReferenceAttributeView>(_DocReferences);
		Vector<DocumentReferenceAttributeView> updated = new Vector<DocumentReferenceAttributeView>();
		for (DocumentReferenceAttributeView newRef : null == newReferences ? new Vector<DocumentReferenceAttributeView>() : newReferences) {
			DocumentReferenceAttributeView current = null;
			for (DocumentReferenceAttributeView ref : unmatched)
				if (Objects.equals(ref.getDocVersionID(), newRef.getDocVersionID())
						&& (!strictCompare || Objects.equals(ref.getDocumentName(), newRef.getDocumentName()))) {
					current = ref;
					break;
				}
			if (null == current) {
				updated.add(newRef);
			} else {
				unmatched.remove(current);
				current.copyDocRefAttribute(newRef);
				updated.add(current);
			}
		}
		if (merge)
			updated.addAll(unmatched);
		updateDocReferences(updated, true);
	}

	/** The version IDs of the references not marked deleted, in their order, joined with ", ". */
	public String getDocVersionIDs()
	{
		return String.join(", ", docVersionIDs());
	}

	private List<String> docVersionIDs()
	{
		List<String> ids = new ArrayList<String>();
		for (DocumentReferenceAttributeView ref : getDocReferencesSortedByOrder())
			if (!ref.isDeleted())
				ids.add(ref.getDocVersionID());
		return ids;
	}

	private static DocumentReferenceAttributeView findReference(List<DocumentReferenceAttributeView> refs, String id)
	{
		if (null == id || 0 == id.length())
			return null;
		for (DocumentReferenceAttributeView ref : refs)
			if (id.equals(ref.getObjectID()))
				return ref;
		return null;
	}

	private static Vector<DocumentReferenceAttributeView> deepCopy(List<DocumentReferenceAttributeView> refs,
			boolean skipDeleted)
	{
		Vector<DocumentReferenceAttributeView> copies = new Vector<DocumentReferenceAttributeView>();
		for (DocumentReferenceAttributeView ref : refs)
			if (!skipDeleted || !ref.isDeleted())
				copies.add(ref.clone());
		return copies;
	}

	// Sets of values /////////////////////////////////////////////////////////

	/** The value of attribute attrID in values; null when there is none. */
	public static <T extends BaseAttrValue> T lookUpAttribute(String attrID, Vector<T> values)
	{
		if (null == attrID || null == values)
			return null;
		for (T value : values)
			if (null != value && attrID.equals(value.getAttributeID()))
				return value;
		return null;
	}

	/**
	 * True when the two sets give an attribute different values: a value or reference that one
	 * holds and the other does not, or two values that differ. Empty and missing values are alike.
	 */
	public static boolean areAttrValueSetsDifferent(Vector<? extends BaseAttrValue> first,
			Vector<? extends BaseAttrValue> second)
	{
		return isAnyValueDifferent(first, second) || isAnyValueDifferent(second, first);
	}

	private static boolean isAnyValueDifferent(Vector<? extends BaseAttrValue> values,
			Vector<? extends BaseAttrValue> others)
	{
		if (null == values)
			return false;
		for (BaseAttrValue value : values) {
			if (null == value)
				continue;
			BaseAttrValue other = null == others ? null : lookUpAttribute(value.getAttributeID(), new Vector<BaseAttrValue>(others));
			String text = value.getValueAsString().trim();
			String otherText = null == other ? "" : other.getValueAsString().trim();
			if (!text.equals(otherText))
				return true;
			String refs = String.join(",", value.docVersionIDs());
			String otherRefs = null == other ? "" : String.join(",", other.docVersionIDs());
			if (!refs.equals(otherRefs))
				return true;
		}
		return false;
	}
}
