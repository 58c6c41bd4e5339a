/*
 * Maps the ExternalWeb_Configurations table, one row per named URL with a short type code. It has
 * no foreign keys or seed rows. Its only index makes Name unique, and getSiteIndex ties it to
 * lastExternalWebConfigIndex of the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QExternalWebConfigurationsTable extends QIdTable<QExternalWebConfigurationsTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "ExternalWeb_Configurations";
   public static final QExternalWebConfigurationsTable TABLE = new QExternalWebConfigurationsTable();
   public final StringColumn name;
   public final StringColumn url;
   public final ShortColumn type;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastExternalWebConfigIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      return Collections.emptyList();
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // The unique index covers Name alone. Name is nullable, and how many null names a unique
      // index admits depends on the database engine.
      return List.of(QIndex.builder("externalwebconfignameindex").columns(this.name).unique().build());
   }

   public QExternalWebConfigurationsTable(String alias) {
      super(QExternalWebConfigurationsTable.class, alias, "ExternalWeb_Configurations");
      this.name = this.stringColumn("Name").size(256).nullable().build();
      // Url is the only required column and allows 512 characters, twice the Name width.
      this.url = this.stringColumn("Url").size(512).build();
      // Type defaults to 0 but is still nullable, so readers must handle both null and 0.
      this.type = this.shortColumn("Type").defaultValue((short)0).nullable().build();
   }

   /**
    * This mirrors the alias constructor; keep both in step.
    */
   public QExternalWebConfigurationsTable() {
      super(QExternalWebConfigurationsTable.class, "ExternalWeb_Configurations");
      this.name = this.stringColumn("Name").size(256).nullable().build();
      this.url = this.stringColumn("Url").size(512).build();
      this.type = this.shortColumn("Type").defaultValue((short)0).nullable().build();
   }
}
