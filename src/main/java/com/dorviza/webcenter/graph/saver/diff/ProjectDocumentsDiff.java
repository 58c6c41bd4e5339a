package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectDoc;

/**
 * Pairs the documents of a project by the document.
 */
public class ProjectDocumentsDiff extends ListDiff<ProjectDoc> {

	@Override
	protected Object key(ProjectDoc item) {
		return item.getDocumentID();
	}
}
