/*
 * Checks which rows the cold storage selection queries return, and in what order. Each test opens
 * an in-memory H2 database in SQL Server mode, runs the schema script, switches off referential
 * integrity, and binds an AppContext over that connection in Guice; ProjectHistoryDB and ProjectDB
 * are taken from there. insert() stores each row's date as a whole-day offset from a cutoff three
 * days before now. A row exactly at the cutoff (offset 0) is expected to be left out, as are rows
 * after it.
 */
package com.dorviza.webcenter.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.dal.history.ProjectHistoryDB;
import com.dorviza.webcenter.dal.project.ProjectDB;
import com.dorviza.webcenter.enums.StandardProjectStatus;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.mysema.commons.lang.CloseableIterator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the cold storage takes from the live tables, on the H2 stand-in with the shipped schema: the
 * project history older than the cutoff (oldest first), and for the project offload the projects
 * (no templates) in the archived status last modified before the cutoff (least recently modified
 * first).
 */
class ColdStorageSelectionTest {
    /**
     * The same status id is written into the rows and passed as the selection argument.
     */
    private static final String ARCHIVED = StandardProjectStatus.ARCHIVED.getId();

    /**
     * Rows sit at whole-day offsets from this value. For example, -2 is five days ago and 2 is one
     * day ago, so only negative offsets fall before the cutoff.
     */
    private final Instant cutoff = Instant.now().truncatedTo(ChronoUnit.SECONDS).minus(3, ChronoUnit.DAYS);
    private Connection con;
    private Injector injector;

    @BeforeEach
    void setUp() throws Exception {
        // The named in-memory database is shared by connections of this JVM; NON_KEYWORDS=VALUE
        // lets H2 accept VALUE as an identifier.
        con = DriverManager.getConnection("jdbc:h2:mem:coldstorage;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
        con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
        // Without this, the history and project rows could not name ids such as projects, events
        // or managers that are never inserted.
        con.createStatement().execute("SET REFERENTIAL_INTEGRITY FALSE");
        AppContext ctx = new AppContext(con, 1);
        injector = Guice.createInjector(b -> b.bind(AppContext.class).toInstance(ctx));
    }

    @AfterEach
    void tearDown() throws Exception {
        // Closing the only connection discards the in-memory database, so the next test starts
        // again from the schema script.
        con.close();
    }

    /** Each row: an id, the other values, and last the offset in days from the cutoff of its date. */
    private void insert(String sql, Object[]... rows) throws Exception {
        try (PreparedStatement st = con.prepareStatement(sql)) {
            for (Object[] row : rows) {
                // Every element but the last is bound positionally. For example,
                // {"00001_0000000003", -7} binds the id, then sets the last parameter to cutoff
                // minus 7 days.
                for (int i = 0; i < row.length - 1; i++)
                    st.setObject(i + 1, row[i]);
                st.setTimestamp(row.length, Timestamp.from(cutoff.plus((Integer) row[row.length - 1], ChronoUnit.DAYS)));
                st.executeUpdate();
            }
        }
    }

    @Test
    void historyToArchiveIsOlderThanTheCutoffInDateThenIdOrder() throws Exception {
        // Two rows share offset -2 and are inserted as id 2 then id 1; they are expected back as 1
        // then 2, after the -7 row. Offsets 0 and 2 are not before the cutoff and are left out.
        insert("INSERT INTO Project_History (Id, Project_id, Event_id, Operator_id, New_Value, Event_Date)"
                + " VALUES (?, '00001_0000000100', '00001_0000000266', '00001_0000000001', 'x', ?)",
                new Object[] {"00001_0000000003", -7}, new Object[] {"00001_0000000002", -2}, new Object[] {"00001_0000000001", -2},
                new Object[] {"00001_0000000004", 0}, new Object[] {"00001_0000000005", 2});

        List<String> ids = new ArrayList<>();
        try (CloseableIterator<ProjectHistory> events = injector.getInstance(ProjectHistoryDB.class).getEventsToArchive(Timestamp.from(cutoff))) {
            events.forEachRemaining(e -> ids.add(e.getObjectID()));
        }
        assertEquals(List.of("00001_0000000003", "00001_0000000001", "00001_0000000002"), ids);
    }

    @Test
    void projectsToOffloadAreOldArchivedProjects() throws Exception {
        // Only 101 and 102 qualify: 103 is a template, 104 was modified after the cutoff, and 105
        // has another status.
        insert("INSERT INTO Projects (Id, ProjectName, Manager_Id, IsTemplate, Status_id, Last_Modified) VALUES (?, ?, '00001_0000000001', ?, ?, ?)",
                new Object[] {"00001_0000000101", "old archived", 0, ARCHIVED, -2},
                new Object[] {"00001_0000000102", "older archived", 0, ARCHIVED, -9},
                new Object[] {"00001_0000000103", "archived template", 1, ARCHIVED, -9},
                new Object[] {"00001_0000000104", "recently archived", 0, ARCHIVED, 1},
                new Object[] {"00001_0000000105", "old active", 0, "00001_0000000001", -9});
        ProjectDB db = injector.getInstance(ProjectDB.class);

        // The count must match the number of rows the selection below returns.
        assertEquals(2, db.countOffloadRecords(Timestamp.from(cutoff), ARCHIVED));
        List<String> selected = new ArrayList<>();
        try (CloseableIterator<EntityReference> projects = db.selectOffloadRecords(Timestamp.from(cutoff), ARCHIVED)) {
            projects.forEachRemaining(p -> {
                assertEquals(EntityType.PROJECT, p.getType());
                // The key carries the project name, so id and name are checked together.
                selected.add(p.getId() + " " + p.getKey());
            });
        }
        // The least recently modified project (-9) comes before the one at -2.
        assertEquals(List.of("00001_0000000102 older archived", "00001_0000000101 old archived"), selected);
    }
}
