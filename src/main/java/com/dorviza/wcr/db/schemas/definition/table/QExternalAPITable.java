/*
 * Maps the ExternalAPI table, one row per external API with its name, description, base URL,
 * authentication method and timeout. It declares no foreign keys, indices or seed rows.
 * ExternalAPI_Configuration rows point to it through API_ID. getSiteIndex ties it to the
 * lastExternalAPIIndex column of the sites table. Both constructors build the same five columns in
 * the same order.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QExternalAPITable extends QIdTable<QExternalAPITable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "ExternalAPI";
   public static final QExternalAPITable TABLE = new QExternalAPITable();
   public final StringColumn name;
   public final StringColumn description;
   public final StringColumn baseurl;
   public final StringColumn authenticationMethod;
   public final IntColumn timeout;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastExternalAPIIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      // No outgoing links are declared; the dependency runs the other way, from
      // ExternalAPI_Configuration.
      return Collections.emptyList();
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      return Collections.emptyList();
   }

   public QExternalAPITable(String alias) {
      super(QExternalAPITable.class, alias, "ExternalAPI");
      // Name and Description are required, while Baseurl and Authentication_Method are nullable,
      // so a row needs only a name and a description.
      this.name = this.stringColumn("Name").size(50).build();
      this.description = this.stringColumn("Description").size(256).build();
      this.baseurl = this.stringColumn("Baseurl").size(256).nullable().build();
      this.authenticationMethod = this.stringColumn("Authentication_Method").size(50).nullable().build();
      // Timeout is the only column here with a default: 30 when an insert supplies no value.
      this.timeout = this.intColumn("Timeout").defaultValue(30).build();
   }

   /**
    * This duplicates the alias constructor's column setup; change both together.
    */
   public QExternalAPITable() {
      super(QExternalAPITable.class, "ExternalAPI");
      this.name = this.stringColumn("Name").size(50).build();
      this.description = this.stringColumn("Description").size(256).build();
      this.baseurl = this.stringColumn("Baseurl").size(256).nullable().build();
      this.authenticationMethod = this.stringColumn("Authentication_Method").size(50).nullable().build();
      this.timeout = this.intColumn("Timeout").defaultValue(30).build();
   }
}
