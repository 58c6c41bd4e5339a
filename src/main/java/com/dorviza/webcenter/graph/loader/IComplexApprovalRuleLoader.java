package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;

import java.util.Optional;

/**
 * Loads the complex approval rule set on a project, folder, document or document version, and
 * keeps it on the resolved object.
 */
public interface IComplexApprovalRuleLoader {

	Optional<ComplexApprovalRule> loadProjectRule(Project project);

	Optional<ComplexApprovalRule> loadFolderRule(Folder folder);

	Optional<ComplexApprovalRule> loadDocumentRule(ProjectDoc doc);

	Optional<ComplexApprovalRule> loadDocumentVersionRule(ProjectDoc doc);
}
