/*
 * Extends the generic project saving with handling of a template's configuration setup and its
 * rules setup. After the base class has written the project row, update compares the stored config
 * setup with the one carried by the resolved template and routes to onUpdate, onRemove or onInsert
 * on TemplateConfigSetupDBSaver. It then passes rules to RulesSetupDBSaver. Insert adds a config
 * setup only when one is present. Placeholders are written with a minimal insert and then marked
 * deleted.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.graph.saver.ITemplateSaver;
import com.dorviza.webcenter.graph.saver.db.nested.RulesSetupDBSaver;
import com.dorviza.webcenter.graph.saver.db.nested.TemplateConfigSetupDBSaver;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.TemplateConfigSetup;
import com.dorviza.webcenter.src.root.TemplateConfigSetupDB;
import com.google.inject.Inject;

import java.util.Optional;

public class TemplateDBSaver extends GenericProjectDBSaver<Template> implements ITemplateSaver {
    
    @Inject
    ITemplateLoader loader;
    @Inject
    TemplateConfigSetupDBSaver templateConfigSetupDBSaver;
    @Inject
    RulesSetupDBSaver rulesSetupDBSaver;
    
    @Inject
    private TemplateConfigSetupDB templateConfigDb;
    
    
    @Override
    public Template insertPlaceholder(EntityReference ref, Optional<Template> sourceData) throws Exception {
        Template project = createEmpty(ref, sourceData);
        project.setCreatorID(operator.getUserID());
        // minimalInsert is used for the empty template, and the row is then flagged deleted so it
        // serves only as a reference target until real data arrives.
        db.minimalInsert(ctx, ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()), project);
        db.markAsDeleted(ctx, project.getObjectID());
        return project;
    }
    
    
    @Override
    public Template update(EntityReference sourceReference, Template newData, ImportData<Template> existing)
            throws Exception {
        // The base update runs first, so the project row is saved before its dependent config and
        // rules.
        super.update(sourceReference, newData, existing);
        
        // A placeholder is treated as having no stored config setup, so any incoming setup takes
        // the create branch below.
        Optional<TemplateConfigSetup> existingConfigSetup = existing.isPlaceHolder()
                                                            ? Optional.empty()
                                                            : templateConfigDb.findByTemplateId(
                                                                    ctx,
                                                                    existing.getData().getObjectID());
        
        // This is empty when newData is not a resolved template or the resolved template carries
        // no configuration, and in either case an existing setup is removed.
        Optional<TemplateConfigSetup> newConfigSetup =
                EntityTypes.template.castResolved(newData).flatMap(ResolvedTemplate::getTemplateConfiguration);
        
        if (existingConfigSetup.isPresent()) {
            // Both branches that save an incoming setup first set its template ID to the object ID
            // of newData, so the saved setup belongs to this template.
            if (newConfigSetup.isPresent()) {
                // modify existing
                newConfigSetup.get().setTemplateID(newData.getObjectID());
                templateConfigSetupDBSaver.onUpdate(newConfigSetup.get(), existingConfigSetup.get());
            } else {
                // remove existing
                templateConfigSetupDBSaver.onRemove(existingConfigSetup.get());
            }
        } else if (newConfigSetup.isPresent()) {
            // create new
            newConfigSetup.get().setTemplateID(newData.getObjectID());
            templateConfigSetupDBSaver.onInsert(newConfigSetup.get());
        }
        
        // Rules get null as the earlier version for a placeholder, matching the config handling
        // above.
        rulesSetupDBSaver.saveRulesSetup(newData, existing.isPlaceHolder() ? null : existing.getData());
        return newData;
    }
    
    
    @Override
    public Template insert(EntityReference sourceReference, Template newData) throws Exception {
        // The base insert comes first, because the object ID read below for the config setup
        // belongs to the project row it creates.
        super.insert(sourceReference, newData);
        Optional<TemplateConfigSetup> newConfigSetup =
                EntityTypes.template.castResolved(newData).flatMap(ResolvedTemplate::getTemplateConfiguration);
        if (newConfigSetup.isPresent()) {
            // create new
            newConfigSetup.get().setTemplateID(newData.getObjectID());
            templateConfigSetupDBSaver.onInsert(newConfigSetup.get());
        }
        
        // The single-argument form is used because a new template has no earlier rules to compare
        // with.
        rulesSetupDBSaver.saveRulesSetup(newData);
        return newData;
    }
    
}
