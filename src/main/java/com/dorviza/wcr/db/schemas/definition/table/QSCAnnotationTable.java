/*
 * Defines the SC_Annotation table for the query DSL: an ID-keyed table with a creating document
 * version, an author and a short status. The foreign keys are hard links to the document version
 * and users tables. There are no seed rows and no extra indices. TABLE holds a shared instance,
 * and the alias constructor makes separately aliased instances.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QSCAnnotationTable extends QIdTable<QSCAnnotationTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "SC_Annotation";
   public static final QSCAnnotationTable TABLE = new QSCAnnotationTable();
   /**
    * Java runs these initializers in textual order after the superclass constructor returns, so
    * each inherited builder call acts on an already constructed base. Neither ID column calls
    * nullable().
    */
   public final ObjectIDColumn createdInDocVerID = this.objectIDColumn("Created_In_DocVer_ID").build();
   public final ObjectIDColumn authorID = this.objectIDColumn("Author_ID").build();
   /**
    * The declared default of 0 applies when a row gives no status.
    */
   public final ShortColumn status = this.shortColumn("Status").defaultValue(0).build();

   /**
    * Returns this table's own column of QSitesTable. Each table class in this package returns a
    * different column here.
    */
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastSCAnnotationIndex;
   }

   /**
    * Builds fresh target-table instances on every call rather than reusing their TABLE singletons.
    * The list order is the document version link first, then the author link.
    */
   public List<QLink> foreignKeys() {
      QDocVersionTable docVersionTable = new QDocVersionTable();
      QUsersTable usersTable = new QUsersTable();
      return List.of(QLink.hardLink(this.createdInDocVerID, docVersionTable).build(), QLink.hardLink(this.authorID, usersTable).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      return Collections.emptyList();
   }

   /**
    * The name passed to super must equal TABLE_NAME. Both constructors repeat the literal instead
    * of using the constant, so renaming the table means changing all three places.
    */
   public QSCAnnotationTable(String alias) {
      super(QSCAnnotationTable.class, alias, "SC_Annotation");
   }

   public QSCAnnotationTable() {
      super(QSCAnnotationTable.class, "SC_Annotation");
   }
}
