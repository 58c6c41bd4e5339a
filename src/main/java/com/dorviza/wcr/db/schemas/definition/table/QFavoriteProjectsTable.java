/*
 * Maps Favorite_Projects: one row per project a user has marked as a favourite, with the time it
 * was added. Both id columns are hard-linked, to the projects and users tables. indices declares
 * three indexes: a unique one on the project/user pair, one on user alone, and one on the deleted
 * flag together with user. Added_Date takes the current date by default.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QFavoriteProjectsTable extends QIdTable<QFavoriteProjectsTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "Favorite_Projects";
   public static final QFavoriteProjectsTable TABLE = new QFavoriteProjectsTable();
   /**
    * Project_Id and User_Id are built in field initializers, so they come before Added_Date, which
    * the constructor body builds.
    */
   public final ObjectIDColumn projectId = this.objectIDColumn("Project_Id").build();
   public final ObjectIDColumn userId = this.objectIDColumn("User_Id").build();
   public final TimestampColumn addedDate;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastFavoritesIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      QProjectsTable projects = new QProjectsTable();
      QUsersTable users = new QUsersTable();
      return List.of(QLink.hardLink(this.projectId, projects).build(), QLink.hardLink(this.userId, users).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // The unique (Project_Id, User_Id) index allows one row per project and user. The deleted
      // column used in the third index is not declared here; it comes from the QIdTable base.
      return List.of(QIndex.builder("projectid").columns(this.projectId, this.userId).unique().build(), QIndex.builder("fproject_userid_index").columns(this.userId).build(), QIndex.builder("index_102_15_00").columns(this.deleted, this.userId).build());
   }

   public QFavoriteProjectsTable(String alias) {
      super(QFavoriteProjectsTable.class, alias, "Favorite_Projects");
      // Added_Date defaults to the current date, so inserts may leave it out.
      this.addedDate = this.timestampColumn("Added_Date").defaultCurrentDate().build();
   }

   /**
    * This mirrors the alias constructor; keep the two in step.
    */
   public QFavoriteProjectsTable() {
      super(QFavoriteProjectsTable.class, "Favorite_Projects");
      this.addedDate = this.timestampColumn("Added_Date").defaultCurrentDate().build();
   }
}
