/*
 * Defines the sso_user_config table for the query DSL. Each instance builds its own column objects
 * through the inherited builders, and foreignKeys and indices read those same fields. Every row
 * ties a required ssoId and userId to an optional reverse-lookup string, binary config and ALLOW
 * flag. TABLE is a shared unaliased instance, and the constructors create aliased or plain copies.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QSsoUserConfigTable extends QIdTable<QSsoUserConfigTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "sso_user_config";
    /**
     * TABLE_NAME is a compile-time constant, so it already holds its value when this static
     * instance runs the constructor during class initialization.
     */
    public static final QSsoUserConfigTable TABLE = new QSsoUserConfigTable();

    public final ObjectIDColumn ssoId = objectIDColumn("sso_id").build();
    public final ObjectIDColumn userId = objectIDColumn("user_id").build();
    /**
     * Holds at most 1024 characters and may be null; it is the second column of the
     * SSOU_REVERSE_LOOKUP index below.
     */
    public final StringColumn reverseLookup = stringColumn("reverse_lookup").size(1024).nullable().build();
    public final BinaryColumn config = binaryColumn("config").nullable().build();
    public final BooleanColumn allow = booleanColumn("ALLOW").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // The base table gets its own IntColumn of QSitesTable from here; this table answers with
        // lastSsoUserConfigIndex.
        return sites.lastSsoUserConfigIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Each call builds fresh unaliased target tables rather than reusing their TABLE
        // singletons.
        QSsoInstanceConfigTable ssoInstanceConfig = new QSsoInstanceConfigTable();
        QUsersTable users = new QUsersTable();
        return List.of(
            QLink.hardLink(ssoId, ssoInstanceConfig).build(),
            QLink.hardLink(userId, users).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Both indices lead with ssoId, so a lookup on ssoId plus reverseLookup, or on ssoId plus
        // userId, can use the matching index.
        return List.of(
            QIndex.builder("SSOU_REVERSE_LOOKUP").columns(ssoId, reverseLookup).build(),
            QIndex.builder("SSOU_SSOI_AND_USR").columns(ssoId, userId).build()
        );
    }

    public QSsoUserConfigTable(String alias) {
        super(QSsoUserConfigTable.class, alias, TABLE_NAME);
    }

    public QSsoUserConfigTable() {
        super(QSsoUserConfigTable.class, TABLE_NAME);
    }

}
