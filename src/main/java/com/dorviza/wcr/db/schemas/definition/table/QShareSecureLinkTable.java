/*
 * Defines Share_Secure_Link: a share created by someone, sent to an email address, with a link
 * expiry and an optional verification code and code expiry. It declares no foreign keys, no
 * indices and no seed data. Share_Secure_Link_Documents points here through its shareId hard link.
 * TABLE is the shared instance, and the alias constructor makes aliased ones.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QShareSecureLinkTable extends QIdTable<QShareSecureLinkTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Share_Secure_Link";
    public static final QShareSecureLinkTable TABLE = new QShareSecureLinkTable();
    /**
     * Created_By is a string of size 60, not an ID column, so it carries no link to the users
     * table.
     */
    public final StringColumn createdBy = stringColumn("Created_By").size(60)
            .build();
    public final StringColumn email = stringColumn("Email").size(256)
            .build();
    /**
     * Link_Expiration is required, unlike Code_Expiration below.
     */
    public final TimestampColumn linkExpiration = timestampColumn("Link_Expiration")
            .build();
    /**
     * The verification code is stored as an ObjectID column and is nullable, as is its expiry. So
     * a link can exist with neither value set.
     */
    public final ObjectIDColumn verificationCode = objectIDColumn("Verification_Code")
            .nullable().build();
    public final TimestampColumn codeExpiration = timestampColumn("Code_Expiration")
            .nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the share secure link column of QSitesTable. It is distinct from the one the
        // documents table returns.
        return sites.lastShareSecureLinkIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Returns an empty list because this table links to no other table. The dependency runs
        // the other way, from the documents table.
        return Collections.emptyList();
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QShareSecureLinkTable(String alias) {
        super(QShareSecureLinkTable.class, alias, "Share_Secure_Link");
    }

    /**
     * Table name is "Share_Secure_Link", no alias given.
     */
    public QShareSecureLinkTable() {
        super(QShareSecureLinkTable.class, "Share_Secure_Link");
    }

}
