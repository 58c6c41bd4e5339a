/*
 * Runs one import of rows into a list's database table and records the outcome in a log document.
 * The public updateList optionally flushes the table, resolves the input file from the given
 * version, hands control to the subclass's updateList, and then appends a summary to the log
 * document. Subclasses pass each parsed row to writeListRow. It looks for an existing row by the
 * list's unique-ID columns, or by all list columns when none are set, then inserts or updates it
 * and counts inserts, updates and errors. Error texts gathered through setErrorMsg end up in that
 * summary.
 */
package com.dorviza.webcenter.list;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public abstract class ListWriter {
    private static final Logger log = LogMgr.getLogger(ListWriter.class);
    protected final WcList wcList;

    /**
     * Compared with the StringBuilder length, so it counts characters, not bytes. The check runs
     * before each append, so a single long message can still push the text past this cap.
     */
    private final int MAXERRORMSG = 1048576; //max errormsg is 1MB
    protected RemoteFile _inputDoc;
    /**
     * Collects distinct error messages for the summary that closeListWriter writes to the log
     * document.
     */
    private StringBuilder logMsg;
    private int rowsUpdated = 0;
    private int rowsCreated = 0;
    private int rowsError = 0;
    /**
     * Set in the constructor, so the reported duration runs from construction to closeListWriter,
     * not only the subclass work.
     */
    private long startTime = 0;
    private final WcListMgrDB wcListMgrDB = new WcListMgrDB();
    private final AppContext ctx;
    /**
     * Shared with the caller, which can clear it to stop the run; subclasses check it while
     * processing rows.
     */
    protected final AtomicBoolean isRunning;

    protected ListWriter(AppContext ctx, WcList list, AtomicBoolean isRunning) {
        this.ctx = ctx;
        this.isRunning = isRunning;
        wcList = list;
        logMsg = new StringBuilder();
        startTime = System.currentTimeMillis();
    }

    /**
     * If flushing fails, only a short note is logged and the exception is rethrown; no input file
     * is resolved and no summary is written. closeListWriter runs in a finally block, so a summary
     * is written even when the subclass throws.
     */
    public final void updateList(DocVersion docVersion) throws Exception {
        if (wcList.getFlushData()) {
            try {
                wcListMgrDB.flushDataInList(ctx, wcList.getWcrDatabaseTable());
            } catch (SQLException e) {
                String logInfo = "\n---------------------------------------------------------------------------------------------------------\n";
                logInfo += "Updating list: " + wcList.getName() + "\n";
                logInfo += "Encoutered critical issue when flushing the list data: " + e.getMessage() + "\n";
                writeLogInfo(logInfo);
                throw e;
            }
        }
        // Must come before the subclass call, which reads _inputDoc, and before closeListWriter,
        // which prints it.
        initInputDoc(docVersion);

        try {
            updateList(isRunning);
        } finally {
            closeListWriter();
        }
    }

    /**
     * Implementations read _inputDoc, call writeListRow for each row, and may use the flag to stop
     * early.
     */
    protected abstract void updateList(AtomicBoolean isRunning) throws Exception;

    /**
     * Builds the run summary, including collected errors, and appends it to the log document.
     */
    private final void closeListWriter() throws Exception {
        String listWriterSummary = "";
        listWriterSummary += "\n---------------------------------------------------------------------------------------------------------\n";
        listWriterSummary += "Updating list: " + wcList.getName() + "\n";
        listWriterSummary += "Date: " + new Date().toString() + ",\n";
        listWriterSummary += "Input document: " + _inputDoc.toString() + "\n";
        listWriterSummary += "Database table: " + wcList.getWcrDatabaseTable() + "\n";
        listWriterSummary += "Number of rows inserted: " + rowsCreated + "\n";
        listWriterSummary += "Number of rows updated: " + rowsUpdated + "\n";
        listWriterSummary += "Number of errors: " + rowsError + "\n";
        // Elapsed time in fractional seconds, e.g. 2500 ms gives 2.5.
        double timeSecs = (System.currentTimeMillis() - startTime) / 1000.0;
        listWriterSummary += "Duration: " + timeSecs + " secs \n";
        listWriterSummary += logMsg.toString();

        writeLogInfo(listWriterSummary);

        // The modification date changes only when at least one row was inserted or updated; a run
        // with 0 inserts, 0 updates and 3 errors leaves it unchanged.
        if ((rowsUpdated + rowsCreated) > 0) {
            wcListMgrDB.updateModificationDate(ctx, wcList.getObjectID());
        }
    }

    /**
     * Writes the string to the logDocument - object wcList.getLogFileDocumentId()
     */
    private void writeLogInfo(String logInfo) throws Exception {
        // Appends to the latest version of the log document, so each run adds its text after
        // earlier entries instead of replacing them.
        String docID = wcList.getLogFileDocumentId();
        //get latest version
        DocumentDB docDB = new DocumentDB();
        DocVersion docVersion = new DocVersion();
        docDB.loadLatestVersion(ctx, docID, docVersion);

        try (
                // write to document
                OutputStream fos = initDoc(docVersion).openAppendableOutputStream()
        ) {
            IOUtils.write(logInfo, fos, "UTF-8");
        }
    }

    private RemoteFile initDoc(DocVersion docVersion) throws FileDoesNotExistException {
        return ctx.fileAPI().getDocVersionFile(docVersion);
    }

    /**
     * Adds the error message in the log document that will be associated with the list.
     * See wcList.getLogFileDocumentId() for the logDocument
     */
    protected void setErrorMsg(String errMsg) {
        // A message already contained in the log, even as part of a longer message, is skipped, so
        // repeated failures appear once.
        if (logMsg.length() < MAXERRORMSG && !logMsg.toString().contains(errMsg)) {
            logMsg.append("\n" + errMsg);
        }
    }

    private void initInputDoc(DocVersion docVersion) throws Exception {
        _inputDoc = initDoc(docVersion);
    }

    /**
     * Builds one exact-match criterion per unique-ID column: key is the column name and value is
     * the row's value, or "" when the row lacks it. When present, the value is also stored under
     * the column name itself. Example: column "id" with id=7 gives {key=id, value=7,
     * exact_match=1, id=7}; a missing id gives {key=id, value="", exact_match=1}.
     */
    protected void writeListRow(Properties dataRow) throws SQLException, ParserConfigurationException, SAXException, IOException {
        //unique id columns of the list
        Vector<String> primaryCols = new Vector<>(wcList.getUniqueIDColumns());
        Vector<Properties> values = new Vector<Properties>();
        for (int i = 0; i < primaryCols.size(); i++) {
            Properties primaryKeys = new Properties();
            primaryKeys.put("key", primaryCols.get(i));
            String value = dataRow.getProperty(primaryCols.get(i));
            if (value != null) {
                primaryKeys.put(primaryCols.get(i), value);
            } else {
                value = "";
            }
            primaryKeys.put("value", value);
            primaryKeys.put("exact_match", "1");
            values.add(primaryKeys);
        }
        writeListRow(values, dataRow);
    }

    private void writeListRow(Vector<Properties> primaryKeys, Properties dataRow) throws SQLException, ParserConfigurationException, SAXException, IOException {
        //unique id columns of the list
        Vector<String> primaryCols = new Vector<>(wcList.getUniqueIDColumns());
        // With no unique-ID columns, the criteria passed in are discarded and rebuilt from every
        // list column, so an existing row matches only when all its columns equal the new row's.
        if (VectorUtils.isEmptyOrNull(primaryCols)) {
            //Take all columns of the list
            primaryCols = new Vector<>(wcList.getListColumns());
            primaryKeys = new Vector<Properties>();
            for (int i = 0; i < primaryCols.size(); i++) {
                String listColumn = primaryCols.elementAt(i);
                String value = dataRow.getProperty(listColumn);
                if (value == null) {
                    value = "";
                }
                Properties props = new Properties();
                props.put("key", listColumn);
                props.put("value", value);
                props.put("exact_match", "1");
                primaryKeys.add(props);
            }
        }
        // The left part of the result is the number of matching rows, which decides between insert
        // and update.
        Pair<Integer, Vector<Properties>> rows = wcListMgrDB.selectDataRowIntoList(ctx, primaryCols, primaryKeys, null, wcList.getWcrDatabaseTable(), 1);

        int nrRows = rows.getLeft();

        try {
            // Zero matches inserts; any positive count updates using the same criteria that were
            // used for the lookup.
            if (nrRows == 0) {
                //do insert
                wcListMgrDB.insertDataRowIntoList(ctx, dataRow, wcList.getWcrDatabaseTable());
                rowsCreated++;
            } else {
                //do update
                wcListMgrDB.updateDataRowIntoList(ctx, dataRow, primaryKeys, wcList.getWcrDatabaseTable());
                rowsUpdated++;
            }
        } catch (SQLException e) {
            setErrorMsg(e.getMessage());
            log.log(Level.SEVERE, "writeListRow, list : " + wcList.getName() + ", details: " + e.getMessage());
            rowsError++;
        }
    }

    public final boolean isRunning() {
        return isRunning.get();
    }
}
