/*
 * Defines Saved_Searches: a user's named search with a type, optional XML criteria and title, a
 * scope type and two short settings. The owning user is a hard link to the users table. A unique
 * index keeps names distinct per user. Saved_Search_Visibility links back here through its
 * savedSearchID. There is no seed data.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QSavedSearchesTable extends QIdTable<QSavedSearchesTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "Saved_Searches";
   public static final QSavedSearchesTable TABLE = new QSavedSearchesTable();
   public final ObjectIDColumn userId = this.objectIDColumn("User_Id").build();
   /**
    * Name has size 120, Type 32 and Title 240. Of all the columns, only XMLCriteria and Title call
    * nullable().
    */
   public final StringColumn name = this.stringColumn("Name").size(120).build();
   public final StringColumn type = this.stringColumn("Type").size(32).build();
   /**
    * XMLCriteria is a text column with no declared size, unlike the sized string columns around
    * it.
    */
   public final TextColumn xMLCriteria = this.textColumn("XMLCriteria").nullable().build();
   /**
    * scope_type is the one lower-case column name here. It defaults to 1, while the two short
    * columns below default to 0.
    */
   public final IntColumn scopeType = this.intColumn("scope_type").defaultValue(1).build();
   public final ShortColumn smartNameContext = this.shortColumn("Smart_Name_Context").defaultValue(0).build();
   public final StringColumn title = this.stringColumn("Title").size(240).nullable().build();
   public final ShortColumn conditionalFormatting = this.shortColumn("Conditional_Formatting").defaultValue(0).build();

   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastSavedSearchIndex;
   }

   public List<QLink> foreignKeys() {
      QUsersTable usersTable = new QUsersTable();
      // The user link is the only foreign key; it is a hard link on the required userId column.
      return List.of(QLink.hardLink(this.userId, usersTable).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // The unique index is on (userId, name), both required columns. So one user cannot hold two
      // saved searches with the same name, while different users may reuse a name.
      return List.of(QIndex.builder("uniqueUserNames").columns(this.userId, this.name).unique().build());
   }

   public QSavedSearchesTable(String alias) {
      super(QSavedSearchesTable.class, alias, "Saved_Searches");
   }

   public QSavedSearchesTable() {
      super(QSavedSearchesTable.class, "Saved_Searches");
   }
}
