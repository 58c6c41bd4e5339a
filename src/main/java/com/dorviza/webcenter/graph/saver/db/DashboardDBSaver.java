/*
 * Persists imported dashboards and keeps their category-dashboard links in step through
 * CategoryDashboardDBSaver, sanitizing HTML blocks in the JSON configuration before every insert
 * or update. Created and changed events are submitted inside insert and update themselves rather
 * than in event hooks. Placeholders get a new dashboard ID and are marked deleted at once.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.dashboard.DashboardHTMLSanitizer;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardCreatedByImportEvent;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IDashboardSaver;
import com.google.inject.Inject;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardDBSaver extends AbstractDBSaver<Dashboard> implements IDashboardSaver {

    @Inject
    private DashboardDB db;

    @Inject
    private CategoryDashboardDBSaver categoryDashboardDBSaver;

    @Override
    public Dashboard insertPlaceholder(EntityReference ref, Optional<Dashboard> sourceData) throws Exception {
        Dashboard dashboard = createEmpty(ref, sourceData);
        db.insert(
            ctx, ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID()), dashboard);

        db.markAsDeleted(ctx, dashboard.getObjectID());

        return dashboard;
    }

    @Override
    public Dashboard update(Dashboard data, ImportData<Dashboard> existing) throws Exception {
        sanitizeConfiguration(data);
        // The stored object ID is copied onto the incoming dashboard so db.update targets the
        // existing row.
        String objectId = existing.getData().getObjectID();
        data.setObjectID(objectId);
        db.update(ctx, data);
        // Links are saved against the stored dashboard, after the dashboard row itself is updated.
        categoryDashboardDBSaver.saveCategoryDashboards(data, existing.getData());
        eventBus.submitEvent(new DashboardChangedByImportEvent(ctx, operator, comment, existing.getData(), data));
        return data;
    }

    @Override
    public Dashboard insert(Dashboard data) throws Exception {
        sanitizeConfiguration(data);
        String objectId = ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID());
        db.insert(ctx, objectId, data);
        // Null means no stored dashboard, so all of its links are treated as new.
        categoryDashboardDBSaver.saveCategoryDashboards(data, null);
        eventBus.submitEvent(new DashboardCreatedByImportEvent(ctx, operator, data, comment));

        return data;
    }

    private void sanitizeConfiguration(Dashboard dashboard) {
        String rawConfig = dashboard.getConfiguration();
        // Null or empty configurations are skipped. Because the JSON is parsed and re-serialized,
        // the saved string is the JSONObject output, whose formatting can differ from the input
        // even when no HTML changes.
        if (rawConfig != null && !rawConfig.isEmpty()) {
            try {
                JSONObject configJson = new JSONObject(rawConfig);
                DashboardHTMLSanitizer.sanitizeHTMLBlocks(configJson, false, true);
                dashboard.setConfiguration(configJson.toString());
            } catch (JSONException e) {
                // A configuration that is not valid JSON is left unchanged
            }
        }
    }
}
