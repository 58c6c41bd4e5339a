/*
 * Maps File_Accessor_Setup, where each row ties one File_Accessor to an asset type and marks it
 * active or not. Accessor_ID is hard-linked to the accessor table. No indices or seed rows are
 * declared. Both constructors build Asset_Type and Active in the same order, after the Accessor_ID
 * field initializer.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QFileAccessorSetupTable extends QIdTable<QFileAccessorSetupTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "File_Accessor_Setup";
   public static final QFileAccessorSetupTable TABLE = new QFileAccessorSetupTable();
   /**
    * Accessor_ID is required, so every setup row must reference an accessor.
    */
   public final ObjectIDColumn accessorID = this.objectIDColumn("Accessor_ID").build();
   public final ShortColumn assetType;
   public final BooleanColumn active;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastAccessorSetupIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      QFileAccessorTable fileAccessor = new QFileAccessorTable();
      return List.of(QLink.hardLink(this.accessorID, fileAccessor).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // With no index, nothing here stops two setup rows for the same accessor and asset type.
      return Collections.emptyList();
   }

   public QFileAccessorSetupTable(String alias) {
      super(QFileAccessorSetupTable.class, alias, "File_Accessor_Setup");
      // Asset_Type is required and has no default, unlike Accessor_Type on QFileAccessorTable,
      // which defaults to 0.
      this.assetType = this.shortColumn("Asset_Type").build();
      this.active = this.booleanColumn("Active").build();
   }

   /**
    * This mirrors the alias constructor; keep both in step.
    */
   public QFileAccessorSetupTable() {
      super(QFileAccessorSetupTable.class, "File_Accessor_Setup");
      this.assetType = this.shortColumn("Asset_Type").build();
      this.active = this.booleanColumn("Active").build();
   }
}
