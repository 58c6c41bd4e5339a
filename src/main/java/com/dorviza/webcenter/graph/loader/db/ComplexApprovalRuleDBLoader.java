/*
 * Finds the approval rule attached to a project, folder, document or document version, loads it in
 * full and stores it on the graph object passed in. Each method calls
 * findByProjectFolderDocumentID with the project ID plus at most one of the folder, document or
 * version IDs, leaving the other slots null. It then passes the hit through
 * BaseObjectPredicates.filter and ruleDB.loadFullRule. The class is a Guice singleton and does not
 * extend AbstractDBLoader, so it holds its own injected context and applies no graph filter
 * predicate.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.configuration.migration.db.ComplexApprovalRuleMigrationDB;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedFolder;
import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.graph.loader.IComplexApprovalRuleLoader;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;

/**
 * Loader for the complex approval rule of an object in the graph.
 * An object may have an explicit approval rule or none at all.
 */
@Singleton
public class ComplexApprovalRuleDBLoader implements IComplexApprovalRuleLoader {
 
    /**
     * App context with injected database connection
     */
    @Inject
    private AppContext ctx;
    /**
     * Data access object for the Approval rule
     */
    @Inject
    private ComplexApprovalRuleMigrationDB ruleDB;
    
    @Override
    public Optional<ComplexApprovalRule> loadProjectRule(Project project) {
        try {
            // Only the project slot is set, so this asks for the project-level rule.
            ComplexApprovalRule rule = ruleDB.findByProjectFolderDocumentID(ctx, project.getObjectID(), null, null, null);
            //if a rule is found, load it
            Optional<ComplexApprovalRule> result = BaseObjectPredicates.filter(rule).map(ruleDB::loadFullRule);
            //decorate the passed project, whether it is a resolved project or a resolved template
            result.ifPresent(r -> {
                // The project may be a resolved project or a resolved template. Each castResolved
                // that matches gets the rule, and an unresolved project is returned without being
                // decorated.
                EntityTypes.project.castResolved(project).ifPresent(p -> p.setApprovalRule(r));
                EntityTypes.template.castResolved(project).ifPresent(p -> p.setApprovalRule(r));
            });
            return result;
        } catch(Exception e) {
            // Any exception in the lookup or the full load, not only SQL ones, is rethrown with
            // the unknown-SQL tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Unlike the project case, a folder that is not resolved is rejected before any query, because
     * its project ID is read from the resolved form.
     */
    @Override
    public Optional<ComplexApprovalRule> loadFolderRule(Folder folder) {
        //cast accordingly
        ResolvedFolder resolvedFolder = EntityTypes.folder.castResolved(folder)
            .orElseThrow(() ->
                new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Not a resolved folder")
        );
        
        try {
            // The project and folder slots together select the folder-level rule.
            ComplexApprovalRule rule = ruleDB.findByProjectFolderDocumentID(ctx, resolvedFolder.getProjectID(), resolvedFolder.getObjectID(), null, null);
            Optional<ComplexApprovalRule> result = BaseObjectPredicates.filter(rule).map(ruleDB::loadFullRule);
            //if found, decorate the object passed
            result.ifPresent(resolvedFolder::setApprovalRule);
            return result;
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }        
    }

    @Override
    public Optional<ComplexApprovalRule> loadDocumentRule(ProjectDoc doc) {
        // The project, document and version IDs come only from a ResolvedProjectDoc, so any other
        // document fails here, outside the try.
        if (!(doc instanceof ResolvedProjectDoc resolvedProjectDoc)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Not a resolved project document");
        }        
        try {
            ComplexApprovalRule rule = ruleDB.findByProjectFolderDocumentID(
                ctx, 
                resolvedProjectDoc.getProjectID(), 
                null, 
                resolvedProjectDoc.getDocumentID(), 
                null
            );
            Optional<ComplexApprovalRule> result = BaseObjectPredicates.filter(rule).map(ruleDB::loadFullRule);
            //if found, decorate the object passed
            result.ifPresent(resolvedProjectDoc::setDocumentApprovalRule);
            return result;
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }        
    }

    @Override
    public Optional<ComplexApprovalRule> loadDocumentVersionRule(ProjectDoc doc) {
        if (!(doc instanceof ResolvedProjectDoc resolvedProjectDoc)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Not a resolved project document");
        }            
        try {
            // Here the version ID goes in the fifth slot, so the rule found belongs to this
            // version rather than to the document.
            ComplexApprovalRule rule = ruleDB.findByProjectFolderDocumentID(
                ctx,
                resolvedProjectDoc.getProjectID(),
                null,
                null,
                resolvedProjectDoc.getVersionID()
            );
            Optional<ComplexApprovalRule> result = BaseObjectPredicates.filter(rule).map(ruleDB::loadFullRule);
            //if found, decorate the object passed
            result.ifPresent(resolvedProjectDoc::setVersionApprovalRule);
            return result;
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }            
    }

}
