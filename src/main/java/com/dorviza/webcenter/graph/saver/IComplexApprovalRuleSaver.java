/*
 * Routes an imported object's approval rules to the matching update method by runtime type. Only
 * the resolved subclasses carry rule data, so each default method first tests the new object's
 * type. It passes the existing object only when it is resolved the same way, and null otherwise.
 * It unwraps the optional rule to null. Implementations supply the five update methods. A document
 * gets two calls, its document rule first and then its version rule.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.data.ResolvedFolder;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;

/**
 * Saves the approval rules an import carries on projects, templates, folders, documents and
 * versions. A null rule means the source has none at that level. Objects that are not resolved
 * (they carry no rule data) are left alone.
 */
public interface IComplexApprovalRuleSaver {

    void updateRule(ResolvedProject project, ResolvedProject existing, ComplexApprovalRule rule);

    void updateRule(ResolvedTemplate template, ResolvedTemplate existing, ComplexApprovalRule rule);

    void updateRule(ResolvedFolder folder, ResolvedFolder existing, ComplexApprovalRule rule);

    void updateDocumentRule(ResolvedProjectDoc doc, ResolvedProjectDoc existing, ComplexApprovalRule rule);

    void updateVersionRule(ResolvedProjectDoc doc, ResolvedProjectDoc existing, ComplexApprovalRule rule);

    /**
     * Tested as a resolved project first, then as a resolved template; any other project makes no
     * call.
     */
    default <T extends Project> void saveProjectRule(T project, T existing) {
        if (project instanceof ResolvedProject p) {
            // An existing object that is null or not of the same resolved type is passed as null.
            updateRule(p, existing instanceof ResolvedProject e ? e : null, p.getApprovalRule().orElse(null));
        } else if (project instanceof ResolvedTemplate t) {
            updateRule(t, existing instanceof ResolvedTemplate e ? e : null, t.getApprovalRule().orElse(null));
        }
    }

    default void saveFolderRule(Folder folder, Folder existing) {
        if (folder instanceof ResolvedFolder f) {
            updateRule(f, existing instanceof ResolvedFolder e ? e : null, f.getApprovalRule().orElse(null));
        }
    }

    default void saveDocumentRules(ProjectDoc doc, ProjectDoc existing) {
        if (doc instanceof ResolvedProjectDoc d) {
            // The existing document is narrowed once and handed to both updates.
            ResolvedProjectDoc e = existing instanceof ResolvedProjectDoc r ? r : null;
            updateDocumentRule(d, e, d.getDocumentApprovalRule().orElse(null));
            updateVersionRule(d, e, d.getVersionApprovalRule().orElse(null));
        }
    }
}
