/*
 * Reads and writes SSO instance configuration records through a column mapping, in which the
 * config column is encrypted on write and decrypted on read, both keyed by the record's object ID.
 * Query helpers return priority-ordered live instances, the IDs of enabled token-auth instances,
 * soft-deleted rows up to a cutoff, and whether the table is empty. The single-record update,
 * store and batch update paths all check the same object-ID guard, so the built-in instance is
 * never rewritten through this class.
 */
package com.dorviza.webcenter.dal.sso;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUtil;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.StoreTrait;
import com.dorviza.webcenter.generated.QSsoInstanceConfigTable;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SSOInstanceConfigDB extends ABaseObjectDB<SSOInstanceConfigRecord, QSsoInstanceConfigTable> implements
        StoreTrait<SSOInstanceConfigRecord> {
    private static final QSsoInstanceConfigTable ssoInstanceConfig = QSsoInstanceConfigTable.TABLE;
    /**
     * The config value is stored as SSOUtil.encryptConfig output and read back through
     * decryptInstanceConfig. Both calls take the record's object ID, so a row's stored config only
     * decrypts against that same ID.
     */
    private static final MappingDefinition<SSOInstanceConfigRecord> tableDefinition = MappingDefinition
            .builder(SSOInstanceConfigRecord.class, ssoInstanceConfig)
            .add(ssoInstanceConfig.typeclass.link(SSOInstanceConfigRecord::getTypeClass,
                    SSOInstanceConfigRecord::setTypeClass))
            .add(ssoInstanceConfig.name.link(SSOInstanceConfigRecord::getName,
                    SSOInstanceConfigRecord::setName))
            .add(ssoInstanceConfig.priority.link(SSOInstanceConfigRecord::getPriority,
                    SSOInstanceConfigRecord::setPriority))
            .add(ssoInstanceConfig.enabled.link(SSOInstanceConfigRecord::isEnabled,
                    SSOInstanceConfigRecord::setEnabled))
            .add(ssoInstanceConfig.listed.link(SSOInstanceConfigRecord::isListed,
                    SSOInstanceConfigRecord::setListed))
            .add(ssoInstanceConfig.bypass.link(SSOInstanceConfigRecord::isBypass,
                    SSOInstanceConfigRecord::setBypass))
            .add(ssoInstanceConfig.config
                    .link(obj-> SSOUtil.encryptConfig(obj.getObjectID(), obj.getConfig()),
                            (obj, dbConfig) -> obj.setConfig(SSOUtil.decryptInstanceConfig(obj.getObjectID(), dbConfig))))
            .add(ssoInstanceConfig.allow.link(SSOInstanceConfigRecord::getAllow,
                    SSOInstanceConfigRecord::setAllow))
            .build();

    protected SSOInstanceConfigDB() {
        super(ssoInstanceConfig);
    }

    @Override
    protected MappingDefinition<SSOInstanceConfigRecord> tableDefinition() {
        return tableDefinition;
    }

    @Override
    protected String getIndexName(){
        return "LastSsoInstanceConfigIndex";
    }

    public boolean isLDAPMigrationRequired() {
        // The count has no deleted filter, so this returns true only when the table holds no rows
        // at all. Even a soft-deleted instance makes it false.
        return wcrQuery.count(query -> query.select(ssoInstanceConfig.id).from(ssoInstanceConfig)) == 0;
    }

    public List<SSOInstanceConfigRecord> fetchDeletedModifiedSince(Timestamp time) {
        // The filter is lte, so this selects soft-deleted rows whose last modification is at or
        // before the given time, not after it.
        return wcrQuery.select(query ->
                query.select(tableDefinition())
                        .from(ssoInstanceConfig)
                        .where(ssoInstanceConfig.deleted.isTrue().and(ssoInstanceConfig.lastModified.lte(time)))
        );
    }

    public List<SSOInstanceConfigRecord> fetchInstancesByPriority(){
        // Disabled instances are still returned here. Only soft-deleted rows are excluded, and the
        // rest are ordered with the lowest priority value first.
        return wcrQuery.select(query ->
                query.select(tableDefinition())
                        .from(ssoInstanceConfig)
                        .orderBy(ssoInstanceConfig.priority.asc())
                        .where(ssoInstanceConfig.deleted.isFalse())
        );
    }

    public List<String> filterTokenAuthentication() {
        // The type class is matched by exact string equality. Only IDs of live, enabled rows are
        // returned, wrapped as an unmodifiable list.
        return Collections.unmodifiableList(wcrQuery.select(query -> query
                .select(ssoInstanceConfig.id)
                .from( ssoInstanceConfig)
                .where( ssoInstanceConfig.typeclass.eq("com.dorviza.wcr.sso.TokenAuth")
                        .and(ssoInstanceConfig.deleted.isFalse().and(ssoInstanceConfig.enabled.isTrue()))
                )));
    }

    @Override
    public long update(SSOInstanceConfigRecord obj) {
        // Returns 0 for the protected record instead of throwing, so callers must check the count
        // to detect the skip.
        if (allowUpdatesTo(obj)) {
            return super.update(obj);
        }
        return 0; //No update was made
    }

    @Override
    public long store(SSOInstanceConfigRecord obj) {
        // The explicit StoreTrait.super call picks the interface's default store over any
        // inherited one, and it still goes through the same guard.
        if (allowUpdatesTo(obj)) {
            // Call the store in StoreTrait
            return StoreTrait.super.store(obj);
        }
        return 0; //No update was made
    }

    @Override
    public long batchUpdate(Collection<SSOInstanceConfigRecord> objects){
        // The protected record is dropped from the batch before delegating, so the returned count
        // covers only the remaining records.
        return super.batchUpdate(
                objects.stream()
                        .filter(this::allowUpdatesTo)
                        .collect(Collectors.toList())
        );
    }

    // The built-in instance with this object ID must not be modified
    private boolean allowUpdatesTo(SSOInstanceConfigRecord instanceConfig) {
        return !Objects.equals(instanceConfig.getObjectID(), "00001_0000000003");
    }
}
