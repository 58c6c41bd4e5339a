/*
 * Persists per-user SSO settings, one row per user and SSO instance, with the config column
 * encrypted and decrypted against the row's object ID. Records can be fetched by instance and
 * user, by a set of users, or by a reverse-lookup pattern, and the allowDeleted flag decides
 * whether soft-deleted rows are included. Two hard-delete helpers log how many rows they removed:
 * one purges soft-deleted rows up to a cutoff, and the other removes all rows for given instances.
 * filterUserAllowed joins against the instance table to turn a list of enabled instance IDs into
 * the ones this user may use.
 */
package com.dorviza.webcenter.dal.sso;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUtil;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.StoreTrait;
import com.dorviza.webcenter.generated.QSsoInstanceConfigTable;
import com.dorviza.webcenter.generated.QSsoUserConfigTable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class SSOUserConfigDB extends ABaseObjectDB<SSOUserConfigRecord, QSsoUserConfigTable> implements
        StoreTrait<SSOUserConfigRecord> {
    private final Logger logger = LogMgr.getLogger(SSOUserConfigDB.class);

    private static final QSsoUserConfigTable ssoUserconfig = QSsoUserConfigTable.TABLE;
    /**
     * The read side uses SSOUtil.decryptConfig, whereas the instance table's mapping uses
     * decryptInstanceConfig. The write side uses encryptConfig in both mappings.
     */
    private static final MappingDefinition<SSOUserConfigRecord> tableDefinition = MappingDefinition
            .builder(SSOUserConfigRecord.class, ssoUserconfig)
                .add(ssoUserconfig.ssoId.link(SSOUserConfigRecord::getSsoId,
                        SSOUserConfigRecord::setSsoId))
                .add(ssoUserconfig.userId.link(SSOUserConfigRecord::getUserId,
                        SSOUserConfigRecord::setUserId))
                .add(ssoUserconfig.reverseLookup.link(SSOUserConfigRecord::getReverseLookup,
                        SSOUserConfigRecord::setReverseLookup))
                .add(ssoUserconfig.config
                        .link(obj-> SSOUtil.encryptConfig(obj.getObjectID(), obj.getConfig()),
                                (obj, dbConfig) -> obj.setConfig(SSOUtil.decryptConfig(obj.getObjectID(), dbConfig))))
                .add(ssoUserconfig.allow.link(SSOUserConfigRecord::getAllow,
                        SSOUserConfigRecord::setAllow))
            .build();

    protected SSOUserConfigDB() {
        super(ssoUserconfig);
    }

    @Override
    protected MappingDefinition<SSOUserConfigRecord> tableDefinition() {
        return tableDefinition;
    }

    @Override
    protected String getIndexName(){
        return "LastSsoUserConfigIndex";
    }

    public Optional<SSOUserConfigRecord> findByInstanceIDAndUserID(String instanceID, String userID, boolean allowDeleted) {
        return wcrQuery.selectOne(query -> {
            // The base clause matches on both instance ID and user ID. selectOne wraps the result
            // in an Optional, which is empty when no row matches.
            WCRSelectClause<SSOUserConfigRecord> baseWhere = query
                        .select(tableDefinition())
                        .from(ssoUserconfig)
                        .where(ssoUserconfig.ssoId.eq(instanceID).and(ssoUserconfig.userId.eq(userID)));

            // The not-deleted condition is added only when allowDeleted is false, so passing true
            // may return a soft-deleted row.
            if (!allowDeleted) {
                return  baseWhere.where(ssoUserconfig.deleted.isFalse());
            }
            return baseWhere;
        });
    }

    public List<SSOUserConfigRecord> findAllInstancesByUserID(List<String> userIDs, boolean allowDeleted) {
        return wcrQuery.select(query -> {
                    // Matches any row whose user ID is in the list, across every SSO instance.
                    WCRSelectClause<SSOUserConfigRecord> baseWhere = query
                        .select(tableDefinition())
                        .from(ssoUserconfig)
                        .where(ssoUserconfig.userId.in(userIDs));

            if (!allowDeleted) {
                return  baseWhere.where(ssoUserconfig.deleted.isFalse());
            }
            return baseWhere;
        });
    }

    public void destroyDeleted(Timestamp time ) {
        // This is a physical delete, not a soft delete. It removes flagged rows last modified at
        // or before the cutoff, and the logged count is the number of rows the delete affected.
        long result = wcrQuery.delete(query -> query
                .delete(ssoUserconfig)
                .where(ssoUserconfig.deleted.isTrue().and(ssoUserconfig.lastModified.lte(time)))
        );
        logger.log(Level.INFO, "deleted {0} SSO_USER_CONFIG record(s), with deleted flag set", result);
    }

    public void destroyByInstanceConfig(List<SSOInstanceConfigRecord> instanceConfigs) {
        // The object IDs of the given instance records become the ssoId set. Every user row
        // pointing at those instances is removed, whatever its own deleted flag.
        long result = wcrQuery.delete(query -> query
                .delete(ssoUserconfig)
                .where(ssoUserconfig.ssoId.in(instanceConfigs.stream()
                        .map(BaseObject::getObjectID)
                        .collect(Collectors.toList())))
        );
        logger.log(Level.INFO, "deleted {0} SSO_USER_CONFIG record(s), with SSO_INSTANCE_CONFIG for which deleted flag is set", result);
    }

    public Collection<SSOUserConfig> lookup(String objectID, String lookup) {
        // The lookup string is passed straight to LIKE, so any wildcards must come from the
        // caller. The results are copied into a new ArrayList the caller may modify.
        return new ArrayList<>(wcrQuery.select(query -> query
                .select(tableDefinition())
                .from( ssoUserconfig)
                .where( ssoUserconfig.ssoId.eq(objectID)
                        .and(
                                ssoUserconfig.reverseLookup.like(lookup)
                                        .and(ssoUserconfig.deleted.isFalse())
                        )
                )));
    }

    // A user-level allow flag overrides the instance default; the instance flag applies only when none is set
    public List<String> filterUserAllowed(String userID, List<String> enabledSSOIIDs) {
        QSsoInstanceConfigTable ssoInstanceConfig = QSsoInstanceConfigTable.TABLE;
        // The left join keeps instances the user has no row for, and soft-deleted user rows fail
        // the join condition, so both count as a null user allow. For example, an instance with
        // allow true and no user row is kept. An instance with allow true whose user row says
        // false is dropped. An instance with allow false whose user row says true is kept. Results
        // are limited to enabledSSOIIDs, ordered by ascending priority, and returned unmodifiable.
        return Collections.unmodifiableList(wcrQuery.select(query -> query
                .select(ssoInstanceConfig.id)
                .from(ssoInstanceConfig)
                .leftJoin( ssoUserconfig).on(ssoUserconfig.userId.eq(userID)
                        .and(ssoInstanceConfig.id.eq(ssoUserconfig.ssoId)
                                .and(ssoUserconfig.deleted.isFalse()))
                )
                .where(ssoInstanceConfig.id.in(enabledSSOIIDs).and(
                        ssoUserconfig.allow.isTrue().or(
                                ssoUserconfig.allow.isNull().and(
                                        ssoInstanceConfig.allow.isTrue()
                                )
                        )))
                .orderBy(ssoInstanceConfig.priority.asc())
        ));
    }
}
