package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A document that a document version references through a document reference attribute: its
 * name, version, the instance it fills, the properties of the reference and the values of the
 * attributes the content sheets and reports show. Subclasses say what kind of content it holds;
 * a plain instance is any other referenced document.
 */
public class ReferencedContentDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	private String docRefId;
	private String documentName;
	private String docVersionId;
	private int versionNumber;
	private int revisionNumber;
	private String instanceId;
	private Map<String, BaseAttrValue> referenceProperties = new HashMap<>();
	private Map<String, String> requiredAttributes = new HashMap<>();

	/** Id of the document reference (the link between the parent version and this document). */
	public String getDocRefId() {
		return docRefId;
	}

	public void setDocRefId(String docRefId) {
		this.docRefId = docRefId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocVersionId() {
		return docVersionId;
	}

	public void setDocVersionId(String docVersionId) {
		this.docVersionId = docVersionId;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	/** Instance sequence of the reference, as a decimal string. */
	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/** Reference properties by name. */
	public Map<String, BaseAttrValue> getReferenceProperties() {
		return referenceProperties;
	}

	public void setReferenceProperties(Map<String, BaseAttrValue> referenceProperties) {
		this.referenceProperties = referenceProperties;
	}

	/** Values of the required attributes of the document, by attribute name. */
	public Map<String, String> getRequiredAttributes() {
		return requiredAttributes;
	}

	public void setRequiredAttributes(Map<String, String> requiredAttributes) {
		this.requiredAttributes = requiredAttributes;
	}

	/**
	 * The attributes one kind of referenced document loads with it: their names, and the ids the
	 * names were looked up to.
	 */
	protected static class RequiredAttrs {
		private final List<String> names = new ArrayList<>();
		private volatile List<String> ids = new ArrayList<>();

		List<String> getNames() {
			return names;
		}

		List<String> getIds() {
			return ids;
		}

		void setIds(List<Attribute> attributes) {
			ids = attributes == null ? new ArrayList<>()
					: attributes.stream().map(Attribute::getObjectID).collect(Collectors.toList());
		}
	}
}
