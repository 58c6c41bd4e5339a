/*
 * Maps File_Accessor, the table that File_Accessor_Setup and File_Accessor_Migration rows both
 * hard-link to. Each row has a short type code, a required Config text and an optional Name. The
 * table declares no links, indices or seed rows of its own. getSiteIndex ties it to
 * lastFileAccessorIndex of the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QFileAccessorTable extends QIdTable<QFileAccessorTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "File_Accessor";
   public static final QFileAccessorTable TABLE = new QFileAccessorTable();
   public final ShortColumn accessorType;
   public final TextColumn config;
   public final StringColumn name;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastFileAccessorIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      // No outgoing links are declared; the setup and migration tables link into this one.
      return Collections.emptyList();
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      return Collections.emptyList();
   }

   public QFileAccessorTable(String alias) {
      super(QFileAccessorTable.class, alias, "File_Accessor");
      // Accessor_Type defaults to 0 when an insert supplies none; the meaning of each code value
      // is not defined here.
      this.accessorType = this.shortColumn("Accessor_Type").defaultValue((short)0).build();
      // Config is required text with no size, while Name is nullable and capped at 256 characters.
      this.config = this.textColumn("Config").build();
      this.name = this.stringColumn("Name").size(256).nullable().build();
   }

   /**
    * This duplicates the alias constructor; a column change must be made in both.
    */
   public QFileAccessorTable() {
      super(QFileAccessorTable.class, "File_Accessor");
      this.accessorType = this.shortColumn("Accessor_Type").defaultValue((short)0).build();
      this.config = this.textColumn("Config").build();
      this.name = this.stringColumn("Name").size(256).nullable().build();
   }
}
