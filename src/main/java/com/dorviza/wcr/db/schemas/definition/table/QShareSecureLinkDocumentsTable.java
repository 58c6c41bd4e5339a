/*
 * Defines Share_Secure_Link_Documents, whose rows attach a document version and a download URL to
 * a share. shareId hard-links to Share_Secure_Link, and docVersionId to the document version
 * table. A plain index on shareId is the only index. There is no seed data.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QShareSecureLinkDocumentsTable extends QIdTable<QShareSecureLinkDocumentsTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "Share_Secure_Link_Documents";
   public static final QShareSecureLinkDocumentsTable TABLE = new QShareSecureLinkDocumentsTable();
   /**
    * All three columns are required; none calls nullable().
    */
   public final ObjectIDColumn shareId = this.objectIDColumn("Share_Id").build();
   public final ObjectIDColumn docVersionId = this.objectIDColumn("Doc_Version_Id").build();
   /**
    * Download_Url is a text column with no size, so URL length is not capped here as the string
    * columns are.
    */
   public final TextColumn downloadUrl = this.textColumn("Download_Url").build();

   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastShareSecureLinkDocumentsIndex;
   }

   public List<QLink> foreignKeys() {
      QShareSecureLinkTable shareSecureLinkTable = new QShareSecureLinkTable();
      QDocVersionTable docVersionTable = new QDocVersionTable();
      // Each call builds new instances of both target tables. The share link comes first, then the
      // document version link.
      return List.of(QLink.hardLink(this.shareId, shareSecureLinkTable).build(), QLink.hardLink(this.docVersionId, docVersionTable).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // This index on shareId alone is non-unique because unique() is not called, so one share can
      // have many document rows. docVersionId has no index of its own.
      return List.of(QIndex.builder("idx_Share_Secure_Link_Documents_Share_Id").columns(this.shareId).build());
   }

   public QShareSecureLinkDocumentsTable(String alias) {
      super(QShareSecureLinkDocumentsTable.class, alias, "Share_Secure_Link_Documents");
   }

   public QShareSecureLinkDocumentsTable() {
      super(QShareSecureLinkDocumentsTable.class, "Share_Secure_Link_Documents");
   }
}
