/*
 * Defines SC_Annotation_Version, whose rows tie an annotation to a document version and carry a
 * binary JSON_data payload. Both ID columns hard-link to their tables: one to the annotation table
 * in this package, the other to the document version table. It has no seed data and no indices. As
 * with the other table classes, TABLE is a shared unaliased instance and the String constructor
 * adds an alias.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QSCAnnotationVersionTable extends QIdTable<QSCAnnotationVersionTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "SC_Annotation_Version";
   public static final QSCAnnotationVersionTable TABLE = new QSCAnnotationVersionTable();
   /**
    * annotationID and docVersionID are both required. Nothing here stops one annotation from
    * having several version rows for the same document version, since indices() is empty.
    */
   public final ObjectIDColumn annotationID = this.objectIDColumn("Annotation_ID").build();
   public final ObjectIDColumn docVersionID = this.objectIDColumn("DocVersion_ID").build();
   /**
    * The payload is declared as a binary column, not a text column, despite its name; it is not
    * nullable.
    */
   public final BinaryColumn jSONData = this.binaryColumn("JSON_data").build();

   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastSCAnnotationVersionIndex;
   }

   /**
    * The link to QSCAnnotationTable makes this table depend on that one. Both links are hard
    * links, built from new instances on each call.
    */
   public List<QLink> foreignKeys() {
      QSCAnnotationTable scAnnotationTable = new QSCAnnotationTable();
      QDocVersionTable docVersionTable = new QDocVersionTable();
      return List.of(QLink.hardLink(this.annotationID, scAnnotationTable).build(), QLink.hardLink(this.docVersionID, docVersionTable).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      return Collections.emptyList();
   }

   /**
    * The literal here and in the no-argument constructor must stay equal to TABLE_NAME.
    */
   public QSCAnnotationVersionTable(String alias) {
      super(QSCAnnotationVersionTable.class, alias, "SC_Annotation_Version");
   }

   public QSCAnnotationVersionTable() {
      super(QSCAnnotationVersionTable.class, "SC_Annotation_Version");
   }
}
