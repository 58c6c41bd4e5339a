/*
 * Persists imported folders and announces them on the event bus. Inserts take a new folder ID from
 * the site's ID generator, while updates overwrite the folder's row. Both then save the folder's
 * approval rule, and the created and changed hooks submit events keyed by the folder's project ID.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.migration.db.FolderMigrationDB;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IFolderSaver;
import com.dorviza.webcenter.graph.saver.db.nested.ComplexApprovalRuleDBSaver;
import com.dorviza.webcenter.src.root.Folder;
import com.google.inject.Inject;

public class FolderDBSaver extends AbstractDBSaver<Folder> implements IFolderSaver {

    @Inject
    private FolderMigrationDB db;

    @Inject
    ComplexApprovalRuleDBSaver approvalRuleSaver;

    @Override
    public Folder update(Folder newData, ImportData<Folder> existing) throws Exception {

        db.update(ctx, newData);

        // A placeholder is not real prior data, so the rule is saved as if the folder had none,
        // just as on insert.
        approvalRuleSaver.saveFolderRule(newData, existing.isPlaceHolder() ? null : existing.getData());

        return newData;
    }

    @Override
    public Folder insert(Folder data) throws Exception {

        db.insert(ctx, ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID()), data);

        approvalRuleSaver.saveFolderRule(data, null);

        return data;
    }

    @Override
    public void onCreate(Folder folder) {
        eventBus.submitEvent(
                new FolderAddedEvent(ctx, operator, folder.getProjectID(), folder));
    }

    @Override
    public void onUpdate(Folder folder, Folder oldFolder) {
        // The event carries both the old and the new folder so listeners can compare them.
        eventBus.submitEvent(new FolderChangedEvent(ctx, operator, folder.getProjectID(), oldFolder, folder));
    }
}
