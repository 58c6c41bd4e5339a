package com.dorviza.webcenter.structuredcontent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * The place (project and folder) of a structured content document, used when it and the
 * documents it references are copied into another project: the copies go into the folder of the
 * same name, and the referenced documents of the same project (the document's local branch) are
 * copied with it.
 */
public class StructuredContentBranchMgr
{
	private final DocVersion docVersion;
	private final ProjectDoc projectDoc = new ProjectDoc();

	/** The document version and its placement in the first project that uses it (none when no project does). */
	public StructuredContentBranchMgr(AppContext ctx, DocVersion docVersion) throws SQLException
	{
		this.docVersion = docVersion;
		List<Project> projectList = new ArrayList<>();
		new ProjectMgrDB().loadProjectsUsingDocVersion(ctx, docVersion.getObjectID(), projectList);
		if (!projectList.isEmpty()) {
			new ProjectDocDB().load(ctx, projectList.get(0).getObjectID(), docVersion.getDocumentID(), projectDoc);
		}
	}

	public StructuredContentBranchMgr(AppContext ctx, String docVersionId) throws SQLException
	{
		this(ctx, DocVersionMgrDB.getDocVersionByID(ctx, docVersionId));
	}

	public DocVersion getDocVersion()
	{
		return docVersion;
	}

	/** The folder of project projectId that has the name of this document's folder, if any. */
	public Optional<String> getTargetFolderIDWithSameName(AppContext ctx, String projectId) throws SQLException
	{
		if (!projectDoc.isLoaded()) {
			return Optional.empty();
		}
		Folder folder = new Folder();
		if (!new FolderDB().load(ctx, projectDoc.getFolderID(), folder)) {
			return Optional.empty();
		}
		return new FolderDB().loadByFolderNameAndProject(ctx, folder.getName(), projectId).map(Folder::getObjectID);
	}

	/**
	 * The document versions referenced from docVersionId that sit in this document's project,
	 * which are copied along with it; the referenced documents of other projects are shared and
	 * stay.
	 */
	public Set<String> getChildLocalDocumentsToCopy(AppContext ctx, String docVersionId) throws SQLException
	{
		Set<String> result = new LinkedHashSet<>();
		if (!projectDoc.isLoaded()) {
			return result;
		}
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		for (String referencedId : new DocumentDB().getReferencedDocVersionIDs(ctx, docVersionId).orElse(List.of())) {
			List<Project> projectList = new ArrayList<>();
			projectMgrDB.loadProjectsUsingDocVersion(ctx, referencedId, projectList);
			if (projectList.stream().anyMatch(project -> projectDoc.getProjectID().equals(project.getObjectID()))) {
				result.add(referencedId);
			}
		}
		return result;
	}
}
