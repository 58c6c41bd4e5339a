/*
 * Collects referencing objects into two vectors chosen by the blocking flag. The totals are kept
 * apart from the vectors: adding items never changes a total, so callers set it with
 * setTotalNrItems. resetDependencies empties one side and zeroes its total. XML is written either
 * split into blocking and non-blocking sections, each with a total attribute (writeToXML), or as
 * one flat list (writeToSDKXML). The type indexes TYPE_TAGS, so both writers fail with
 * ArrayIndexOutOfBoundsException for any type outside 0 to 3 once an item exists.
 */
package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.src.util.Xml;

import java.io.Serializable;
import java.util.Vector;

/**
 * The objects of one kind (0 documents, 1 projects, 2 tasks, 3 document sub versions) that reference a
 * document through a document reference attribute, split into the blocking ones (that stop a change of the
 * document) and the others, each side with the total number found (a clipped query reads fewer).
 */
public class DocRefDependencyItems implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These are indexed by type, so their order must match the numbering in the class comment.
	 */
	private static final String[] TYPE_TAGS = { "documents", "projects", "tasks", "doc_subversions" };
	private static final String NON_BLOCKING_DOCS = "non_blocking_docs";
	private static final String TOTAL_ATTR = "total";

	/** One referencing object. */
	public class DocRefDependencyItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String objectID;
		private final String objectName;
		private final String attrID;
		private final String projectID;
		private final String docID;

		DocRefDependencyItem(String objectID, String objectName, String attrID, String projectID, String docID) {
			this.objectID = objectID;
			this.objectName = objectName;
			this.attrID = attrID;
			this.projectID = projectID;
			this.docID = docID;
		}

		public String getObjectID() { return objectID; }
		public String getObjectName() { return objectName; }
		public String getAttrID() { return attrID; }
		public String getProjectID() { return projectID; }
		public String getDocID() { return docID; }

		/**
		 * The ID and the attribute ID are always written. The name is left out when it is null,
		 * and the project is written only when asked for and present.
		 */
		private String toXML(boolean withProject) {
			StringBuilder xml = new StringBuilder(Xml.getBeginTag(DocRefDependency.ITEM));
			xml.append(Xml.getFieldXml(DocRefDependency.ID_TAG, objectID));
			if (objectName != null) {
				xml.append(Xml.getFieldXml(DocRefDependency.NAME_TAG, objectName));
			}
			xml.append(Xml.getFieldXml(DocRefDependency.ATTRID_TAG, attrID));
			if (withProject && projectID != null) {
				xml.append(Xml.getFieldXml(DocRefDependency.PROJECTID_TAG, projectID));
			}
			return xml.append(Xml.getEndTag(DocRefDependency.ITEM)).toString();
		}
	}

	private final int type;
	private final Vector<DocRefDependencyItem> blocking = new Vector<>();
	private final Vector<DocRefDependencyItem> nonBlocking = new Vector<>();
	private int totalBlocking;
	private int totalNonBlocking;

	public DocRefDependencyItems(int type) {
		this.type = type;
	}

	public void addDependencyItem(String objectID, String objectName, String attrID, boolean isBlocking) {
		addDependencyItem(objectID, objectName, attrID, null, null, isBlocking);
	}

	/** A document version item: the version, its document and the project that holds it. */
	public void addDependencyItem(String docVersionID, String docID, String projectID, String attrID, boolean isBlocking) {
		addDependencyItem(docVersionID, null, attrID, projectID, docID, isBlocking);
	}

	/**
	 * Items are appended in call order, and duplicates are not checked.
	 */
	public void addDependencyItem(String objectID, String objectName, String attrID, String projectID, String docID,
			boolean isBlocking) {
		(isBlocking ? blocking : nonBlocking).add(new DocRefDependencyItem(objectID, objectName, attrID, projectID, docID));
	}

	public void resetDependencies(boolean isBlocking) {
		(isBlocking ? blocking : nonBlocking).clear();
		// Emptying a side also zeroes its total, so an older total cannot outlive the items it
		// counted.
		setTotalNrItems(isBlocking, 0);
	}

	public void setTotalNrItems(boolean isBlocking, int total) {
		if (isBlocking) {
			totalBlocking = total;
		} else {
			totalNonBlocking = total;
		}
	}

	public boolean hasDependencies() {
		return hasDependencies(true) || hasDependencies(false);
	}

	public boolean hasDependencies(boolean isBlocking) {
		return !(isBlocking ? blocking : nonBlocking).isEmpty();
	}

	public Vector<DocRefDependencyItem> getBlockingDependencies() {
		return blocking;
	}

	public Vector<DocRefDependencyItem> getNonBlockingDependencies() {
		return nonBlocking;
	}

	/** The items of each side under its tag, with the side's total. */
	public String writeToXML() {
		// The result is the empty string when both vectors are empty, even if non-zero totals were
		// set.
		if (!hasDependencies()) {
			return "";
		}
		StringBuilder xml = new StringBuilder(Xml.getBeginTag(TYPE_TAGS[type]));
		writeSide(xml, DocRefDependency.BLOCKING_DOCS, blocking, totalBlocking);
		writeSide(xml, NON_BLOCKING_DOCS, nonBlocking, totalNonBlocking);
		return xml.append(Xml.getEndTag(TYPE_TAGS[type])).toString();
	}

	/** All items, without the blocking split. */
	public String writeToSDKXML() {
		if (!hasDependencies()) {
			return "";
		}
		StringBuilder xml = new StringBuilder(Xml.getBeginTag(TYPE_TAGS[type]));
		for (DocRefDependencyItem item : blocking) {
			// Only type 2, tasks, writes the project ID of its items. Blocking items come first
			// and non-blocking after, with no marker between them.
			xml.append(item.toXML(type == 2));
		}
		for (DocRefDependencyItem item : nonBlocking) {
			xml.append(item.toXML(type == 2));
		}
		return xml.append(Xml.getEndTag(TYPE_TAGS[type])).toString();
	}

	private void writeSide(StringBuilder xml, String tag, Vector<DocRefDependencyItem> items, int total) {
		// An empty side writes no section. For example, a type with only non-blocking items yields
		// only the non_blocking_docs element.
		if (items.isEmpty()) {
			return;
		}
		// The attribute is never below the number of items held. With a total of 50 and 20 items
		// read it writes 50, and with a total left at 0 and 3 items it writes 3.
		xml.append(Xml.getBeginTagWithAttribute(tag, TOTAL_ATTR, Math.max(total, items.size())));
		for (DocRefDependencyItem item : items) {
			xml.append(item.toXML(type == 2));
		}
		xml.append(Xml.getEndTag(tag));
	}
}
