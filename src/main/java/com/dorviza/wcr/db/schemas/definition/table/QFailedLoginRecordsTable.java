/*
 * Maps the Failed_Login_Records table, one row per failed login, holding when it happened, the
 * user name given, the login method, the failure cause and the client IP address. An optional
 * SSOI_Id points at the SSO instance configuration table. That pointer is the only link here
 * declared with softLink; the other files here use hardLink. No indices or seed rows are declared.
 * Both constructors build the six columns in the same order.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QFailedLoginRecordsTable extends QIdTable<QFailedLoginRecordsTable> {
   private static final long serialVersionUID = 1L;
   public static final String TABLE_NAME = "Failed_Login_Records";
   public static final QFailedLoginRecordsTable TABLE = new QFailedLoginRecordsTable();
   public final TimestampColumn loginTime;
   public final StringColumn userName;
   public final ObjectIDColumn sSOIId;
   public final StringColumn loginMethod;
   public final StringColumn failCause;
   public final StringColumn iPAddress;

   @Override
   protected IntColumn getSiteIndex(QSitesTable sites) {
      return sites.lastFailedLoginRecordIndex;
   }

   @Override
   public List<QLink> foreignKeys() {
      QSsoInstanceConfigTable ssoInstanceConfig = new QSsoInstanceConfigTable();
      // A new QSsoInstanceConfigTable is built on each call. SSOI_Id is declared through softLink
      // and is nullable, so a row may name no SSO instance.
      return List.of(QLink.softLink(this.sSOIId, ssoInstanceConfig).build());
   }

   public Optional<QDataList> defaultData() {
      return Optional.empty();
   }

   public List<QIndex> indices() {
      // No index is declared, including none on Login_Time, User_Name or IP_Address.
      return Collections.emptyList();
   }

   public QFailedLoginRecordsTable(String alias) {
      super(QFailedLoginRecordsTable.class, alias, "Failed_Login_Records");
      // Login_Time defaults to the current date, so inserts may leave it out.
      this.loginTime = this.timestampColumn("Login_Time").defaultCurrentDate().build();
      // User_Name is nullable and allows 500 characters, ten times the width of the other string
      // columns.
      this.userName = this.stringColumn("User_Name").size(500).nullable().build();
      this.sSOIId = this.objectIDColumn("SSOI_Id").nullable().build();
      // Login_Method, Fail_Cause and IP_Address are all required and capped at 50 characters;
      // longer values need the width raised in both constructors.
      this.loginMethod = this.stringColumn("Login_Method").size(50).build();
      this.failCause = this.stringColumn("Fail_Cause").size(50).build();
      this.iPAddress = this.stringColumn("IP_Address").size(50).build();
   }

   /**
    * This duplicates the alias constructor; a column change must be made in both.
    */
   public QFailedLoginRecordsTable() {
      super(QFailedLoginRecordsTable.class, "Failed_Login_Records");
      this.loginTime = this.timestampColumn("Login_Time").defaultCurrentDate().build();
      this.userName = this.stringColumn("User_Name").size(500).nullable().build();
      this.sSOIId = this.objectIDColumn("SSOI_Id").nullable().build();
      this.loginMethod = this.stringColumn("Login_Method").size(50).build();
      this.failCause = this.stringColumn("Fail_Cause").size(50).build();
      this.iPAddress = this.stringColumn("IP_Address").size(50).build();
   }
}
