/*
 * Tests the ABaseObjectDB behaviour through AvatarDB. The injected AppContext also carries a
 * SitesIdGenerator over the same connection, so an insert with an empty id takes its id from the
 * Sites counter. rows() counts directly in the Avatar table, bypassing the DAO. That shows a
 * deleted row is still present, and that a refused batch destroy removed nothing.
 */
package com.dorviza.webcenter.dal.user;

import com.dorviza.webcenter.src.root.Avatar;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.task.migration.basic.db.SitesIdGenerator;
import com.google.inject.Guice;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The ABaseObjectDB rules through AvatarDB, its @Inject fields filled by Guice, on the H2 stand-in with the shipped schema. */
class AvatarDBTest {
    private static final String ADMIN = "00001_0000000001";

    private Connection con;
    private AvatarDB db;

    @BeforeEach
    void setUp() throws Exception {
        con = DriverManager.getConnection("jdbc:h2:mem:avatar;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
        con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
        AppContext ctx = new AppContext(con, 1);
        // Without this generator, an insert with an empty id would have nothing to take an id
        // from.
        ctx.setIdGenerator(new SitesIdGenerator(con));
        db = Guice.createInjector(b -> b.bind(AppContext.class).toInstance(ctx)).getInstance(AvatarDB.class);
    }

    @AfterEach
    void tearDown() throws Exception {
        con.close();
    }

    private static Avatar avatar(String id, String fileName) {
        Avatar a = new Avatar();
        a.setObjectID(id);
        a.setUserId(ADMIN);
        a.setFilePointerId("00001_0000000900");
        a.setFileName(fileName);
        return a;
    }

    /**
     * Counting with plain SQL sees rows the DAO hides, such as ones marked as deleted.
     */
    private int rows(String id) throws Exception {
        try (PreparedStatement st = con.prepareStatement("SELECT COUNT(*) FROM Avatar WHERE ID = ?")) {
            st.setString(1, id);
            ResultSet rs = st.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void insertLoadAndUpdate() {
        db.insert(avatar("00001_0000000101", "me.png"));
        Avatar loaded = db.loadByID("00001_0000000101").orElseThrow();
        assertEquals(ADMIN, loaded.getUserId());
        assertEquals("me.png", loaded.getFileName());

        loaded.setFileName("new.png");
        assertEquals(1, db.update(loaded));
        assertEquals("new.png", db.loadByID("00001_0000000101").orElseThrow().getFileName());
    }

    @Test
    void insertWithoutIdTakesTheSiteCounter() throws Exception {
        // The empty id makes insert assign one. The expected id is built from site 1 and the
        // counter value read after the insert, and it is written back into the object.
        Avatar a = avatar("", "new.png");
        db.insert(a);
        ResultSet counter = con.createStatement().executeQuery("SELECT LastAvatarIndex FROM Sites WHERE Id = 1");
        counter.next();
        assertEquals(IdGenerator.buildId(1, counter.getInt(1)), a.getObjectID());
        assertEquals(1, rows(a.getObjectID()));
    }

    @Test
    void markAsDeletedKeepsTheRowButHidesIt() throws Exception {
        Avatar a = avatar("00001_0000000102", "gone.png");
        db.insert(a);
        // The row stays in the table, but neither load by id nor load by user finds it.
        db.markAsDeleted(a);
        assertTrue(db.loadByID("00001_0000000102").isEmpty());
        assertTrue(db.loadByUserID(ADMIN).isEmpty());
        assertEquals(1, rows("00001_0000000102"));
    }

    @Test
    void batchInsertThenDestroyRejectsTheWholeBatchOnOneBadId() throws Exception {
        // An empty batch inserts nothing and returns 0.
        assertEquals(0, db.batchInsert(List.of()));
        db.batchInsert(List.of(avatar("00001_0000000103", "a.png"), avatar("00001_0000000104", "b.png")));
        assertEquals(2, db.loadByIDs(List.of("00001_0000000103", "00001_0000000104")).size());

        // One malformed id makes the whole call throw, and 103 is still there afterwards.
        assertThrows(WebCenterRemoteException.class, () -> db.destroyByObjectIDs(List.of("00001_0000000103", "bad")));
        assertEquals(1, rows("00001_0000000103"));

        // The return value counts the rows destroyed.
        assertEquals(2, db.destroyByObjectIDs(List.of("00001_0000000103", "00001_0000000104")));
        assertEquals(0, rows("00001_0000000104"));
    }

    @Test
    void invalidIdsAreRejectedBeforeAnyQuery() {
        // Both the short id "42" and the empty id on update are refused with the same exception
        // type.
        assertThrows(WebCenterRemoteException.class, () -> db.loadByID("42"));
        assertThrows(WebCenterRemoteException.class, () -> db.update(avatar("", "x.png")));
    }
}
