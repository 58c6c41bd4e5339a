/*
 * Stores named dashboard scripts in their table and reads back the rows not flagged as deleted.
 * The mapping definition converts between object and column forms: context and type are written by
 * name and read back with fromString, and the script body is compressed on write and decompressed
 * on read through DashboardScriptUtil. Insert and update reject a script whose type is UNKNOWN
 * before calling the base implementation. The load methods filter on the deleted flag in SQL.
 */
package com.dorviza.webcenter.dal.dashboardscript;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.config.WCRUpdateClause;
import com.dorviza.webcenter.core.ANamedBaseObjectDB;
import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.dashboardscript.DashboardScriptUtil;
import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.generated.QDashboardScriptsTable;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class DashboardScriptDB extends ANamedBaseObjectDB<DashboardScript, QDashboardScriptsTable> {

    private static final QDashboardScriptsTable dashboardScript = QDashboardScriptsTable.TABLE;
    /**
     * Kept as its own field because the same link goes into the mapping definition and is also
     * handed to the base constructor.
     */
    private static final BindingLink<DashboardScript, String> NAME = dashboardScript.name.link(DashboardScript::getName, DashboardScript::setName);

    /**
     * On write, getContext() and getType() are dereferenced, so both must be set before a script
     * is stored.
     */
    private static final MappingDefinition<DashboardScript> tableDefinition = MappingDefinition.builder(DashboardScript.class, dashboardScript)
            .add(NAME)
            .add(dashboardScript.description.link(DashboardScript::getDescription, DashboardScript::setDescription))
            .add(dashboardScript.context.link(script -> script.getContext().getContextName(), (script, ctx) -> script.setContext(DashboardContext.fromString(ctx))))
            .add(dashboardScript.type.link(script -> script.getType().getTypeName(), (script, type) -> script.setType(DashboardScriptType.fromString(type))))
            .add(dashboardScript.script.link(script -> DashboardScriptUtil.compressScript(script.getScript()), (script, dbBytes) -> script.setScript(DashboardScriptUtil.decompressScript(dbBytes))))
            .build();

    public DashboardScriptDB() {
        super(dashboardScript, NAME);
    }

    @Override
    protected String getIndexName() {
        return "LastDashboardScriptIndex";
    }

    @Override
    protected MappingDefinition<DashboardScript> tableDefinition() {
        return tableDefinition;
    }

    @Override
    public long insert(DashboardScript obj) {
        // Checked before super.insert, so no row is written for an UNKNOWN type.
        if (obj.getType() == DashboardScriptType.UNKNOWN) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "Cannot insert Dashboard Script of Type Unknown");
        }
        return super.insert(obj);
    }

    @Override
    public long update(DashboardScript obj) {
        // The same guard as insert, applied before super.update.
        if (obj.getType() == DashboardScriptType.UNKNOWN) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "Cannot update Dashboard Script of Type Unknown");
        }
        return super.update(obj);
    }

    public List<DashboardScript> loadAll() {
        return wcrQuery.select(query -> query.select(tableDefinition)
                .from(dashboardScript)
                .where(dashboardScript.deleted.isFalse()));
    }

    public Optional<DashboardScript> loadByName(String name) {
        // Throws before any query is built when StringUtils.checkForValue rejects the name.
        if (!StringUtils.checkForValue(name)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "Cannot load Dashboard Script with an empty name ");
        }
        return wcrQuery.selectOne(query -> query.select(tableDefinition)
                .from(dashboardScript)
                .where(dashboardScript.name.eq(name).and(dashboardScript.deleted.isFalse()))
        );
    }

    public List<DashboardScript> loadAllByIds(Collection<String> itemsToLoad) {
        // Null and empty input return an immutable empty list without querying, so no IN clause is
        // built over zero ids.
        if (itemsToLoad == null || itemsToLoad.isEmpty()) {
            return Collections.emptyList();
        }
        return wcrQuery.select(query -> query.select(tableDefinition())
                .from(dashboardScript)
                .where(dashboardScript.id.in(itemsToLoad).and(dashboardScript.deleted.isFalse()))
        );
    }

    @Deprecated(forRemoval = true)
    public long markSelectedAsDeleted(Collection<String> ids) {
        // Returns 0 without issuing a statement when CollectionUtils.checkForValue rejects the
        // collection.
        if (!CollectionUtils.checkForValue(ids)) {
            return 0;
        }
        // Taken once, so every row in the batch gets the same lastModified value.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        return wcrQuery.update(query -> {
            WCRUpdateClause update = query.update(dashboardScript);

            // One batch entry per id, each flagging the row as deleted
            for (String id : ids) {
                // Each id adds its own where-and-set entry; for ids {a, b} the update carries two
                // batch entries, and the method returns what wcrQuery.update reports for them.
                update.where(dashboardScript.id.eq(id))
                        .set(dashboardScript.deleted, true)
                        .set(dashboardScript.lastModified, now)
                        .addBatch();
            }
            return update;
        });
    }
}
