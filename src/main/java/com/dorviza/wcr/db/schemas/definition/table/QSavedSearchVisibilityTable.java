/*
 * Defines Saved_Search_Visibility, where each row attaches one saved search to an optional group,
 * company and location. All four ID columns hard-link to their tables. A single unique index spans
 * all four columns. There is no seed data. TABLE is the shared instance, and the alias constructor
 * yields separately aliased copies.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QSavedSearchVisibilityTable extends QIdTable<QSavedSearchVisibilityTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "Saved_Search_Visibility";
   public static final QSavedSearchVisibilityTable TABLE = new QSavedSearchVisibilityTable();
   public final ObjectIDColumn savedSearchID = this.objectIDColumn("Saved_Search_ID").build();
   /**
    * Only savedSearchID is required; the group, company and location columns each call nullable().
    */
   public final ObjectIDColumn groupID = this.objectIDColumn("Group_ID").nullable().build();
   public final ObjectIDColumn companyID = this.objectIDColumn("Company_ID").nullable().build();
   public final ObjectIDColumn locationID = this.objectIDColumn("Location_ID").nullable().build();

   protected IntColumn getSiteIndex(QSitesTable sites) {
      // Returns the visibility column of QSitesTable. It is distinct from the one
      // QSavedSearchesTable returns.
      return sites.lastSSVisibilityIndex;
   }

   public List<QLink> foreignKeys() {
      QSavedSearchesTable savedSearchesTable = new QSavedSearchesTable();
      QGroupsTable groupsTable = new QGroupsTable();
      QCompaniesTable companiesTable = new QCompaniesTable();
      QLocationsTable locationsTable = new QLocationsTable();
      // All four links are hard links, including the three on nullable columns, in the same order
      // as the column declarations.
      return List.of(QLink.hardLink(this.savedSearchID, savedSearchesTable).build(), QLink.hardLink(this.groupID, groupsTable).build(), QLink.hardLink(this.companyID, companiesTable).build(), QLink.hardLink(this.locationID, locationsTable).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // The unique index covers the columns in the order savedSearchID, groupID, companyID,
      // locationID. Three of these four columns are nullable, so how rows holding NULL compare
      // under this index rests on the database.
      return List.of(QIndex.builder("SSVIS_SS_GRP_COM_LOC_UI").columns(this.savedSearchID, this.groupID, this.companyID, this.locationID).unique().build());
   }

   public QSavedSearchVisibilityTable(String alias) {
      super(QSavedSearchVisibilityTable.class, alias, "Saved_Search_Visibility");
   }

   public QSavedSearchVisibilityTable() {
      super(QSavedSearchVisibilityTable.class, "Saved_Search_Visibility");
   }
}
