/*
 * Reads approval rules that resolved entities already carry, with no store lookup. Each method
 * casts its input to the resolved form and returns that form's rule. An input that does not cast
 * gives an empty Optional.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedFolder;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.loader.IComplexApprovalRuleLoader;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;

import java.util.Optional;

public class InMemoryComplexApprovalRuleLoader implements IComplexApprovalRuleLoader {
    @Override
    public Optional<ComplexApprovalRule> loadProjectRule(Project project) {
        // The project cast is tried first. If it succeeds, its rule is returned even when that
        // rule is empty. The template rule is used only when the project cast fails, although the
        // orElse argument is evaluated either way.
        return EntityTypes.project.castResolved(project)
            .map(ResolvedProject::getApprovalRule)
            .orElse(EntityTypes.template.castResolved(project)
                .map(ResolvedTemplate::getApprovalRule)
                .orElse(Optional.empty()));
    }

    @Override
    public Optional<ComplexApprovalRule> loadFolderRule(Folder folder) {
        return EntityTypes.folder.castResolved(folder)
            .flatMap(ResolvedFolder::getApprovalRule);
    }

    @Override
    public Optional<ComplexApprovalRule> loadDocumentVersionRule(ProjectDoc doc) {
        // The version rule and the document rule are two separate getters on the same resolved
        // document, read by this method and by loadDocumentRule.
        return ResolvedProjectDoc.safeCast(doc)
            .flatMap(ResolvedProjectDoc::getVersionApprovalRule);
    }

    @Override
    public Optional<ComplexApprovalRule> loadDocumentRule(ProjectDoc doc) {
        return ResolvedProjectDoc.safeCast(doc)
            .flatMap(ResolvedProjectDoc::getDocumentApprovalRule);
    }
}
