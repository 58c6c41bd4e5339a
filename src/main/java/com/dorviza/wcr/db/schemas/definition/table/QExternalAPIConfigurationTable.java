/*
 * Maps the ExternalAPI_Configuration table, where each row holds a typed, named string setting for
 * one ExternalAPI row, with an Is_Secret flag. API_ID is hard-linked to the API table. No indices
 * or seed rows are declared, so nothing here stops two rows for the same API from sharing a name.
 * Both constructors build the same four columns in the same order, after API_ID, which a field
 * initializer builds.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QExternalAPIConfigurationTable extends QIdTable<QExternalAPIConfigurationTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "ExternalAPI_Configuration";
   public static final QExternalAPIConfigurationTable TABLE = new QExternalAPIConfigurationTable();
   /**
    * API_ID is not nullable, so every setting row must name an API.
    */
   public final ObjectIDColumn aPIID = this.objectIDColumn("API_ID").build();
   public final StringColumn type;
   public final StringColumn name;
   public final StringColumn value;
   public final BooleanColumn isSecret;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastExternalAPIConfigurationIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      // A new QExternalAPITable is built on each call rather than reusing its TABLE instance.
      QExternalAPITable externalAPI = new QExternalAPITable();
      return List.of(QLink.hardLink(this.aPIID, externalAPI).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // No index is declared, including none on API_ID or Name.
      return Collections.emptyList();
   }

   public QExternalAPIConfigurationTable(String alias) {
      super(QExternalAPIConfigurationTable.class, alias, "ExternalAPI_Configuration");
      this.type = this.stringColumn("Type").size(50).nullable().build();
      this.name = this.stringColumn("Name").size(50).nullable().build();
      // Value allows up to 1024 characters, while Type and Name are capped at 50 each; a longer
      // setting needs this width raised in both constructors.
      this.value = this.stringColumn("Value").size(1024).nullable().build();
      // Is_Secret is the only constructor-built column here without nullable(), so every insert
      // needs a value for it unless the database supplies one.
      this.isSecret = this.booleanColumn("Is_Secret").build();
   }

   /**
    * The body repeats the alias constructor; the two must stay in step.
    */
   public QExternalAPIConfigurationTable() {
      super(QExternalAPIConfigurationTable.class, "ExternalAPI_Configuration");
      this.type = this.stringColumn("Type").size(50).nullable().build();
      this.name = this.stringColumn("Name").size(50).nullable().build();
      this.value = this.stringColumn("Value").size(1024).nullable().build();
      this.isSecret = this.booleanColumn("Is_Secret").build();
   }
}
