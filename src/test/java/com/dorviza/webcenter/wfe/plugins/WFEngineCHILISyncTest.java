/*
 * Checks CHILIBean.getChiliId against an in-memory H2 database in SQL Server mode, loaded from the
 * webcenter schema script. A Chili_Setup row named Packaging, a CHILI_SETUP attribute and a
 * Doc_Attributes row give version 00001_0000000101 the value Packaging. That version gets the
 * setup's id. Version 00001_0000000102 has no attribute row and gets ChiliSetup.DEFAULT_ID.
 * AppContext wraps the open connection the bean reads through.
 */
package com.dorviza.webcenter.wfe.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.chili.CHILIBean;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * The CHILI sync node's rule: a document version is synced on the setup its CHILI_SETUP attribute
 * names, otherwise on the default setup.
 */
class WFEngineCHILISyncTest {

    @Test
    void aVersionIsSyncedOnTheSetupItsChiliSetupAttributeNames() throws Exception {
        // An H2 in-memory database lives only while a connection to it is open, so the
        // try-with-resources block bounds its lifetime.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:chilisync;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE")) {
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
            // Only the rows the lookup reads: no document, version or attribute category behind them.
            con.createStatement().execute("SET REFERENTIAL_INTEGRITY FALSE");
            con.createStatement().execute("INSERT INTO Chili_Setup (Id, Environment, User_Login, User_Passwd, Name) "
                    + "VALUES ('00001_0000000007', 'env', 'user', 'pwd', 'Packaging')");
            con.createStatement().execute("INSERT INTO Attributes (Id, AttributeName, Unit_Type_id) "
                    + "VALUES ('00001_0000009001', 'CHILI_SETUP', '00001_0000000001')");
            // The attribute value is the setup's Name, Packaging, while the lookup is expected to
            // return that setup's Id.
            con.createStatement().execute("INSERT INTO Doc_Attributes (Id, Doc_Id, Version_Id, Attr_Id, Attr_Value) "
                    + "VALUES ('00001_0000009002', '00001_0000000100', '00001_0000000101', '00001_0000009001', 'Packaging')");
            AppContext ctx = new AppContext(con, 1);
            CHILIBean bean = new CHILIBean();
            assertEquals("00001_0000000007", bean.getChiliId(ctx, "00001_0000000101"));
            // A version without a CHILI_SETUP row falls back to the default setup id.
            assertEquals(ChiliSetup.DEFAULT_ID, bean.getChiliId(ctx, "00001_0000000102"));
            con.createStatement().execute("DROP ALL OBJECTS");
        }
    }
}
