/*
 * Runs one phase of consistency checks for a named database description. run loads the XML
 * resource through the class loader of the database object's class, parses it with JDOM, and
 * executes the trimmed text of every check element whose when attribute equals the phase, all on
 * one borrowed connection that the finally block returns. A failing statement is reported to the
 * database's alerter and the loop goes on; a missing resource ends the run quietly.
 */
package com.barco.bg.core.server.gen.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Consistency checker: runs the "check" statements of com/dorviza/wf/swft/db/&lt;name&gt;.xml whose
 * "when" attribute equals the phase it was made for. A failing statement is reported and the
 * rest still run.
 */
public class DB_TCChecker implements Runnable {
    private final DB_TDB iDB;
    private final String iName;
    /**
     * Phase compared with each check's when attribute; a check without that attribute never
     * matches.
     */
    private final String iWhen;

    public DB_TCChecker(DB_TDB db, String name, String when) {
        iDB = db;
        iName = name;
        iWhen = when;
    }

    @Override
    public void run() {
        String res = "com/dorviza/wf/swft/db/" + iName + ".xml";
        // Uses the loader of the concrete database class, so resources packaged with a subclass
        // are found; the stream closes even on the early return.
        try (InputStream in = iDB.getClass().getClassLoader().getResourceAsStream(res)) {
            if (in == null) {
                return;
            }
            Document doc = new SAXBuilder().build(in);
            List<?> checks = doc.getRootElement().getChildren("check");
            // Borrowed only after parsing succeeds, so a malformed document never takes a
            // connection.
            Connection con = iDB.BorrowConnection();
            try {
                for (Object o : checks) {
                    Element c = (Element) o;
                    if (iWhen.equals(c.getAttributeValue("when"))) {
                        // Each check gets its own Statement, closed before the next one runs.
                        try (Statement st = con.createStatement()) {
                            st.execute(c.getTextTrim());
                        }
                        catch (Exception e) {
                            // The alerter is fetched each time; when it is null, failures pass
                            // silently.
                            if (iDB.GetAlerter() != null) {
                                iDB.GetAlerter().Alert("Check failed: " + c.getTextTrim(), e);
                            }
                        }
                    }
                }
            }
            finally {
                iDB.ReturnConnection(con);
            }
        }
        catch (Exception e) {
            // Reached for parse errors, a failed borrow and anything else outside the
            // per-statement catch, reported with the document name.
            if (iDB.GetAlerter() != null) {
                iDB.GetAlerter().Alert("Consistency check " + iName + " failed", e);
            }
        }
    }
}
