/*
 * Tests the SSO config DAOs against an in-memory H2 database built from the schema script, with
 * Guice injecting an AppContext over the connection. The user-config test writes through
 * SSOUserConfigDB and reads the raw column with column() to see that the bytes differ from the
 * plaintext. It then loads through the DAO, which must give the plaintext back. The instance test
 * stores a built-in and an ordinary instance, and checks that single and batch updates both pass
 * over the built-in id.
 */
package com.dorviza.webcenter.dal.sso;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUtil;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Guice;
import com.google.inject.Injector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The SSO config DAOs on the H2 stand-in with the shipped schema: configs stored encrypted, the built-in instance kept. */
class SSOConfigDBTest {
    private static final String USER_CONFIG_ID = "00001_0000000201";
    private static final String INSTANCE_ID = "00001_0000000010";
    private static final String BUILT_IN_ID = "00001_0000000003";

    private Connection con;
    private Injector injector;

    @BeforeEach
    void setUp() throws Exception {
        con = DriverManager.getConnection("jdbc:h2:mem:sso;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
        con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
        AppContext ctx = new AppContext(con, 1);
        injector = Guice.createInjector(b -> b.bind(AppContext.class).toInstance(ctx));
    }

    @AfterEach
    void tearDown() throws Exception {
        con.close();
    }

    /**
     * Reads the first column of the first row of a one-parameter query. The result of next() is
     * not checked, so a missing row fails at getObject.
     */
    private Object column(String sql, String id) throws Exception {
        try (PreparedStatement st = con.prepareStatement(sql)) {
            st.setString(1, id);
            ResultSet rs = st.executeQuery();
            rs.next();
            return rs.getObject(1);
        }
    }

    @Test
    void userConfigIsStoredEncryptedWithItsIdAndReadBack() throws Exception {
        byte[] plain = "user=jdoe;token=s3cr3t".getBytes(StandardCharsets.UTF_8);
        SSOUserConfigRecord record = new SSOUserConfigRecord();
        record.setObjectID(USER_CONFIG_ID);
        record.setSsoId(INSTANCE_ID);
        record.setUserId("00001_0000000001");
        record.setReverseLookup("jdoe");
        record.setConfig(plain);
        // The instance row goes in first, since the user config names it as its SSO id.
        injector.getInstance(SSOInstanceConfigDB.class).insert(instance(INSTANCE_ID, "token"));
        SSOUserConfigDB db = injector.getInstance(SSOUserConfigDB.class);
        db.insert(record);

        byte[] stored = (byte[]) column("SELECT config FROM sso_user_config WHERE Id = ?", USER_CONFIG_ID);
        // ISO-8859-1 maps every byte to one character, so any byte sequence can be searched for
        // the secret.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("s3cr3t"));
        // Decrypting with an id other than the record's own does not give the plaintext back.
        assertFalse(Arrays.equals(plain, SSOUtil.decryptConfig("00001_0000000202", stored)));

        // The DAO hands back the decrypted config, equal byte for byte to what was stored.
        SSOUserConfigRecord loaded = db.findByInstanceIDAndUserID(INSTANCE_ID, "00001_0000000001", false).orElseThrow();
        assertArrayEquals(plain, loaded.getConfig());
        // The reverse lookup value "jdoe" is found with the pattern "jd%".
        assertEquals(1, db.lookup(INSTANCE_ID, "jd%").size());
    }

    private static SSOInstanceConfigRecord instance(String id, String name) {
        SSOInstanceConfigRecord r = new SSOInstanceConfigRecord();
        r.setObjectID(id);
        r.setTypeClass("com.dorviza.wcr.sso.TokenAuth");
        r.setName(name);
        r.setPriority(1);
        return r;
    }

    @Test
    void theBuiltInInstanceIsLeftOutOfUpdates() throws Exception {
        SSOInstanceConfigDB db = injector.getInstance(SSOInstanceConfigDB.class);
        db.batchInsert(List.of(instance(BUILT_IN_ID, "built-in"), instance(INSTANCE_ID, "token")));

        // Updating the built-in instance on its own changes no row; in the batch, only the
        // ordinary instance is counted.
        assertEquals(0, db.update(instance(BUILT_IN_ID, "changed")));
        assertEquals(1, db.batchUpdate(List.of(instance(BUILT_IN_ID, "changed"), instance(INSTANCE_ID, "changed"))));
        // The built-in row keeps its name after both update attempts.
        assertEquals("built-in", column("SELECT name FROM sso_instance_config WHERE Id = ?", BUILT_IN_ID));
        assertEquals("changed", column("SELECT name FROM sso_instance_config WHERE Id = ?", INSTANCE_ID));
    }
}
