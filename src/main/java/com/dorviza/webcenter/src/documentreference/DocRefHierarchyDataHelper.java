package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.src.root.DocVersion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The document versions found while walking document references down from a document, each once,
 * to a depth of at most maxDepth levels (depth 0 is the references of the document itself).
 */
public class DocRefHierarchyDataHelper {

	private final int maxDepth;
	private final Map<String, DocVersion> docVersions = new LinkedHashMap<>();

	public DocRefHierarchyDataHelper(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	/** Whether the references at this depth are still walked. */
	public boolean goDeeper(int depth) {
		return depth < maxDepth;
	}

	public boolean containsDocVerID(String docVerID) {
		return docVersions.containsKey(docVerID);
	}

	public void add(String docVerID, DocVersion docVersion) {
		docVersions.put(docVerID, docVersion);
	}

	/** The versions found, in the order they were found. */
	public Map<String, DocVersion> getDocVersions() {
		return docVersions;
	}
}
