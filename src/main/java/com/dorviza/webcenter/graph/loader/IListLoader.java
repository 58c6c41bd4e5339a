package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.WcList;

import java.util.Optional;

/**
 * Loader for lists, and for the documents of the list manager project that hold their log files.
 */
public interface IListLoader extends IEntityLoader<WcList> {

	/** The list manager project, when there is one. */
	Optional<Project> getListManager();

	Optional<ProjectDoc> loadByProjectIdAndDocId(String projectId, String documentId);

	/** Whether the list manager project already holds a document of that name. */
	boolean hasLogFileWithName(String logFileName, String listManagerProjectID);
}
