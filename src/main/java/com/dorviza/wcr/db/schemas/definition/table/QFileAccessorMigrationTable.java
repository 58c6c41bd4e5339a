/*
 * Maps File_Accessor_Migration, which records the state of a migration whose source is one
 * File_Accessor row: Paused, Completed and Cleaned flags plus optional Error text. Source_ID is
 * hard-linked to the accessor table. No index or seed rows are declared. Both constructors build
 * the same four columns after Source_ID.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QFileAccessorMigrationTable extends QIdTable<QFileAccessorMigrationTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "File_Accessor_Migration";
   public static final QFileAccessorMigrationTable TABLE = new QFileAccessorMigrationTable();
   /**
    * Source_ID is required and built in a field initializer, ahead of the flags and Error, which
    * the constructor body builds.
    */
   public final ObjectIDColumn sourceID = this.objectIDColumn("Source_ID").build();
   public final BooleanColumn paused;
   public final BooleanColumn completed;
   public final BooleanColumn cleaned;
   public final TextColumn error;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastAccessorMigrationIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      QFileAccessorTable fileAccessor = new QFileAccessorTable();
      // The link targets a new QFileAccessorTable on each call; it is the same table that
      // QFileAccessorSetupTable links to.
      return List.of(QLink.hardLink(this.sourceID, fileAccessor).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // No index on Source_ID is declared, so nothing here limits a source accessor to one
      // migration row.
      return Collections.emptyList();
   }

   public QFileAccessorMigrationTable(String alias) {
      super(QFileAccessorMigrationTable.class, alias, "File_Accessor_Migration");
      // Paused, Completed and Cleaned are three separate, non-nullable columns with no default set
      // here. The code shown does not tie their values to one another.
      this.paused = this.booleanColumn("Paused").build();
      this.completed = this.booleanColumn("Completed").build();
      this.cleaned = this.booleanColumn("Cleaned").build();
      // Error is the only nullable column. It is a text column with no size, unlike the sized
      // string columns elsewhere.
      this.error = this.textColumn("Error").nullable().build();
   }

   /**
    * This duplicates the alias constructor's setup; change both together.
    */
   public QFileAccessorMigrationTable() {
      super(QFileAccessorMigrationTable.class, "File_Accessor_Migration");
      this.paused = this.booleanColumn("Paused").build();
      this.completed = this.booleanColumn("Completed").build();
      this.cleaned = this.booleanColumn("Cleaned").build();
      this.error = this.textColumn("Error").nullable().build();
   }
}
