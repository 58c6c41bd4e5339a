/*
 * Describes the Download_User_Permissions table for the query layer: each row ties one download
 * format to one user and carries a Granted flag. The shared TABLE instance covers default use, and
 * the alias constructor builds a copy under another alias. foreignKeys hard-links both id columns
 * to the formats and users tables. indices makes each format/user pair unique.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDownloadUserPermissionsTable extends QIdTable<QDownloadUserPermissionsTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "Download_User_Permissions";
   public static final QDownloadUserPermissionsTable TABLE = new QDownloadUserPermissionsTable();
   /**
    * Java runs field initializers after super returns and before the constructor body, so
    * Format_Id and User_Id are built before Granted.
    */
   public final ObjectIDColumn formatId = this.objectIDColumn("Format_Id").build();
   public final ObjectIDColumn userId = this.objectIDColumn("User_Id").build();
   public final BooleanColumn granted;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastDownloadUserPermIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      QDownloadFormatsTable downloadFormats = new QDownloadFormatsTable();
      QUsersTable users = new QUsersTable();
      return List.of(QLink.hardLink(this.formatId, downloadFormats).build(), QLink.hardLink(this.userId, users).build());
   }

   public Optional<QDataList> defaultData() {
      // No seed rows are declared, so the table starts empty.
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // The unique index over (Format_Id, User_Id) allows one permission row per format and user
      // pair.
      return List.of(QIndex.builder("downloaduserperm").columns(this.formatId, this.userId).unique().build());
   }

   public QDownloadUserPermissionsTable(String alias) {
      super(QDownloadUserPermissionsTable.class, alias, "Download_User_Permissions");
      // The '1' default appears only in the description text; this builder sets no defaultValue,
      // unlike Timeout on QExternalAPITable.
      this.granted = this.booleanColumn("Granted").description("Default value: '1'").build();
   }

   /**
    * The two constructors build the same column; change both together, or aliased and unaliased
    * instances will describe different columns.
    */
   public QDownloadUserPermissionsTable() {
      super(QDownloadUserPermissionsTable.class, "Download_User_Permissions");
      this.granted = this.booleanColumn("Granted").description("Default value: '1'").build();
   }
}
