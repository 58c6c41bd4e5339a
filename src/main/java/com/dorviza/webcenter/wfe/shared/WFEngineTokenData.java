package com.dorviza.webcenter.wfe.shared;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IHumanReadable;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_IPackable;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Token data of a workflow task, kept as a Hashtable of strings and nested Hashtables that can be
 * converted to and from XML and written through the BG streams. Files, subtasks and errors are
 * nested tables keyed by a prefix and a counter.
 */
public class WFEngineTokenData implements BG_IHumanReadable, BG_IPackable {
    private static final long serialVersionUID = 1421746759512286392L;
    private static DocumentBuilder sDocBuilder;

    /**
     * A hashtable that contains the token data.
     * <p/>
     * There are key/value pairs that are reserved for task specific
     * processing. These are:
     * <ul>
     * <li>status: the status of the task
     * <li>trigger: the trigger that was selected
     * <li>outputs: a comma separated list of outputs that were selected
     * <li>taskid: the unique id of the task
     * <li>files: a hashtable containing id and name of each file in the task
     * <li>subtasks: a hashtable containing all subtasks for this task
     * </ul>
     */
    private Hashtable<String, Object> iData;

    /*
     * default constructor
     */
    public WFEngineTokenData() {
        iData = new Hashtable<String, Object>();
    }

    public WFEngineTokenData(Element el) {
        this();
        // Reads the child elements of el; the name of el itself is not stored.
        fromXML(el);
    }

    /**
     * Nothing is ignored here, but only String and nested Hashtable values survive the copy.
     */
    public WFEngineTokenData(Hashtable copy) {
        this();
        ArrayList<String> keysToIgnore = new ArrayList<String>();
        parseHashtable(copy, iData, keysToIgnore);
    }

    public WFEngineTokenData(WFEngineTokenData copy) {
        this(copy, false);
    }

    /**
     * Copies everything except subtasks, status and timer, and also files when ignorefiles is
     * true. The same keys are skipped inside nested tables too.
     */
    public WFEngineTokenData(WFEngineTokenData copy, boolean ignorefiles) {
        this();
        ArrayList<String> keysToIgnore = new ArrayList<String>();
        keysToIgnore.add("subtasks");
        keysToIgnore.add("status");
        keysToIgnore.add("timer");
        if (ignorefiles) {
            keysToIgnore.add("files");
        }
        parseHashtable(copy.getData(), iData, keysToIgnore);
    }

    /**
     * Returns the live table, not a copy, so changes made through it change the token.
     */
    public Hashtable<String, Object> getData() {
        return iData;
    }

    /**
     * Only String and Hashtable values are copied; values of any other type are dropped. The
     * ignore list applies at every depth, so ignoring "status" also strips "status" from each
     * nested file or subtask table. Nested tables are rebuilt, so the copy shares no table with
     * the source. Every key must be a String or the cast fails.
     */
    @SuppressWarnings("rawtypes")
    private static void parseHashtable(Hashtable from, Hashtable to, ArrayList<String> ignoreKeys) {
        Enumeration keys = from.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (ignoreKeys.contains(key)) {
                continue;
            }

            Object value = from.get(key);
            if (value instanceof String) {
                to.put(key, value);
            } else if (value instanceof Hashtable) {
                Hashtable h = new Hashtable();
                parseHashtable((Hashtable) value, h, ignoreKeys);
                to.put(key, h);
            }
        }
    }

    /*
     * sets the status of this task
     */
    public void setStatus(String status) {
        iData.put("status", status);
    }

    /**
     * saves the outcome of the task
     */
    public void setTrigger(String trigger, Vector<String> outputs) {
        iData.put("trigger", trigger);
        // Joins the outputs with commas, e.g. ["a","b"] gives "a,b"; an empty vector gives "". A
        // null vector throws.
        StringBuffer buf = new StringBuffer();
        for (String output : outputs) {
            buf.append(output);
            buf.append(",");
        }
        // Drops the trailing comma left by the loop.
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        iData.put("outputs", buf.toString());
    }
    
    public String getStatus() {
        return (String) iData.get("status");
    }

    /*
     * sets the task timer
     */
    public void setTaskTimer(String timer) {
        iData.put("timer", timer);
    }

    /*
     * gets the task timer
     */
    public String getTaskTimer() {
        return (String) iData.get("timer");
    }

    /**
     * saves the taskID of this particular instance of the task in the
     * Workflow Engine.
     *
     * @param taskID the internal identifier of the task in the current process
     */
    public void setTaskID(String taskID) {
        iData.put("taskid", taskID);
    }


    public String getTaskID() {
        return (String) iData.get("taskid");
    }

    /**
     * saves the projectID of this particular instance of the task in the
     * Workflow Engine.
     *
     * @param projectID the identifier of the project of the current task instance
     */
    public void setProjectID(String projectID) {
        iData.put("projectid", projectID);
    }

    /**
     * retrieves the project id of this particular instance of the task in the
     * Workflow Engine.
     *
     * @return String representing the projectID of the current task instance
     */
    public String getProjectID() {
        return (String) iData.get("projectid");
    }

    /**
     * add a file to the list of files of the current task.
     *
     * @param fileid   the file identifier in the repository to be saved with the token
     * @param filename the name of the file that will be saved with the token
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void addFile(String fileid, String filename) {
        Object files = iData.get("files");
        Hashtable h = new Hashtable();
        if (files instanceof Hashtable) {
            h = (Hashtable) files;
        }
        // The key is "file" plus the entry count before adding, so the third file added to an
        // empty list is stored as "file2"; if that key is taken, the next free number is used.
        // Ids are not checked for duplicates.
        int taskNumber = h.size();
        while (h.containsKey("file" + Integer.toString(taskNumber))) {
            taskNumber++;
        }
        Hashtable<String, String> newfile = new Hashtable<String, String>();
        newfile.put("id", fileid);
        newfile.put("name", filename);
        h.put("file" + Integer.toString(taskNumber), newfile);
        iData.put("files", h);
    }

    /**
     * remove a file from the list of files of the current task
     *
     * @param versionid the file identifier in the repository
     */
    public void removeFile(String versionid) {
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable file = (Hashtable) h.get(key);
                String fileid = (String) file.get("id");
                // Every file entry must carry an "id". The match ignores case, and only the first
                // hit in the table's enumeration order is removed.
                if (fileid.equalsIgnoreCase(versionid)) {
                    h.remove(key);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the id and name of the first entry whose id matches versionid, ignoring case. The
     * "processed" flag is kept. Nothing changes when no entry matches.
     */
    public void updateFile(String versionid, String newVersionId, String docName) {
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable file = (Hashtable) h.get(key);
                String fileid = (String) file.get("id");
                if (fileid.equalsIgnoreCase(versionid)) {
                    file.put("id", newVersionId);
                    file.put("name", docName);
                    return;
                }
            }
        }
    }

    /**
     * Set a file as being processed by this task.
     * @param versionid The id of the file
     * @param processed true if the file has been processed otherwise false
     */
    public void setFileProcessed(String versionid, boolean processed) {
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable file = (Hashtable) h.get(key);
                String fileid = (String) file.get("id");
                if (fileid.equalsIgnoreCase(versionid)) {
                    // Stored as the string "1" or "0", since the table holds only strings and
                    // nested tables.
                    if (processed)
                        file.put("processed", "1");
                    else
                        file.put("processed", "0");
                    return;
                }
            }
        }
    }

    /**
     * see if a file has been processed.
     * @param versionid the file id to check
     * @return true if the file has been processed otherwise false
     */
    public boolean isFileProcessed(String versionid) {
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable file = (Hashtable) h.get(key);
                String fileid = (String) file.get("id");
                if (fileid.equalsIgnoreCase(versionid)) {
                    String processed = (String) file.get("processed");
                    // Only the string "1" counts as processed; a missing flag or an unknown id
                    // gives false.
                    if (processed != null && "1".equals(processed))
                        return true;
                    else
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * get the processed state of each file.
     * @return a list with a processed flag for each file
     */
    public List<Boolean> getFilesProcessed() {
        // The order follows the Hashtable's enumeration, not the order in which files were added.
        List<Boolean> retval = new ArrayList<Boolean>();
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable file = (Hashtable) h.get(key);
                String processed = (String) file.get("processed");
                if (processed != null && "1".equals(processed))
                    retval.add(true);
                else
                    retval.add(false);
            }
        }
        return retval;
    }

    /**
     * check if all the files of this task have been processed.
     * @return boolean (true if all files handled else false)
     */
    public boolean allFilesProcessed() {
        // With no files at all this returns true.
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable file = (Hashtable) h.get(key);
                String processed = (String) file.get("processed");
                if (processed == null || !"1".equals(processed))
                    return false;
            }
        }
        return true;
    }

    public Vector<String> getFiles() {
        Vector<String> retval = new Vector<String>();
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            if (h != null) {
                Enumeration keys = h.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    Hashtable file = (Hashtable) h.get(key);
                    retval.add((String) file.get("id"));
                }
            }
        }
        return retval;
    }

    public String getFileName(String docVersionId) {
        String retval = null;
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            if (h != null) {
                Enumeration keys = h.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    Hashtable file = (Hashtable) h.get(key);
                    String id = (String) file.get("id");
                    // Unlike the other file lookups, this compares ids case-sensitively. It
                    // returns null when no id matches.
                    if (id.equals(docVersionId)) {
                        return (String) file.get("name");
                    }
                }
            }
        }
        return retval;
    }

    public Vector<String> getFileNames() {
        Vector<String> retval = new Vector<String>();
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            Hashtable h = (Hashtable) files;
            if (h != null) {
                Enumeration keys = h.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    Hashtable file = (Hashtable) h.get(key);
                    retval.add((String) file.get("name"));
                }
            }
        }
        return retval;
    }


    /**
     * A file of the token with its name and the properties set on it by setFileProperty.
     */
    public record FileWithDetails(String id, String name, Hashtable<String, String> properties) {
        public Optional<String> getProperty(String key) {
            return Optional.ofNullable(properties.get(key));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Hashtable<String, Object> findFile(String versionid) {
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            for (Object file : ((Hashtable) files).values()) {
                if (((String) ((Hashtable) file).get("id")).equalsIgnoreCase(versionid)) {
                    return (Hashtable<String, Object>) file;
                }
            }
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Hashtable<String, Object> subTable(Hashtable<String, Object> h, String key) {
        Object t = h.get(key);
        if (!(t instanceof Hashtable)) {
            t = new Hashtable<String, Object>();
            h.put(key, t);
        }
        return (Hashtable<String, Object>) t;
    }

    /**
     * Sets a property on a file of the token; nothing happens for a file that is not in it. The key
     * must be a valid XML name.
     */
    public void setFileProperty(String versionid, String key, String value) {
        Hashtable<String, Object> file = findFile(versionid);
        if (file != null) {
            subTable(file, "properties").put(key, value);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<FileWithDetails> getFilesWithName() {
        List<FileWithDetails> retval = new ArrayList<>();
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            for (Object f : ((Hashtable) files).values()) {
                Hashtable file = (Hashtable) f;
                Hashtable<String, String> properties = new Hashtable<>();
                if (file.get("properties") instanceof Hashtable p) {
                    properties.putAll(p);
                }
                retval.add(new FileWithDetails((String) file.get("id"), (String) file.get("name"), properties));
            }
        }
        return retval;
    }

    /**
     * Marks every file of the token as not processed.
     */
    public void resetFileProcessed() {
        for (String versionid : getFiles()) {
            setFileProcessed(versionid, false);
        }
    }

    /**
     * Records subVersionId as a not yet processed sub file of the token's file sourceVersionId.
     */
    public void addSubFile(String sourceVersionId, String subVersionId) {
        Hashtable<String, Object> file = findFile(sourceVersionId);
        if (file != null) {
            Hashtable<String, Object> subfiles = subTable(file, "subfiles");
            Hashtable<String, Object> sub = new Hashtable<>();
            sub.put("id", subVersionId);
            sub.put("processed", "0");
            subfiles.put("sub" + subfiles.size(), sub);
        }
    }

    /**
     * Sets the processed flag of a sub file and returns the ID of its source file, or null when
     * no file of the token has it as sub file.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public String updateSubFile(String subVersionId, boolean processed) {
        Object files = iData.get("files");
        if (files instanceof Hashtable) {
            for (Object f : ((Hashtable) files).values()) {
                Hashtable file = (Hashtable) f;
                if (file.get("subfiles") instanceof Hashtable subfiles) {
                    for (Object sub : subfiles.values()) {
                        Hashtable s = (Hashtable) sub;
                        if (((String) s.get("id")).equalsIgnoreCase(subVersionId)) {
                            s.put("processed", processed ? "1" : "0");
                            return (String) file.get("id");
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Marks the file processed when all its sub files are processed.
     */
    @SuppressWarnings("rawtypes")
    public void checkSubFilesProcessed(String sourceVersionId) {
        Hashtable<String, Object> file = findFile(sourceVersionId);
        if (file != null && file.get("subfiles") instanceof Hashtable subfiles) {
            for (Object sub : subfiles.values()) {
                if (!"1".equals(((Hashtable) sub).get("processed"))) {
                    return;
                }
            }
            setFileProcessed(sourceVersionId, true);
        }
    }

    public void setPackshotProperty(String key, String value) {
        subTable(iData, "packshot").put(key, value);
    }

    public String getPackshotProperty(String key) {
        return iData.get("packshot") instanceof Hashtable<?, ?> h ? (String) h.get(key) : null;
    }

    public void setConvertProperty(String key, String value) {
        subTable(iData, "convert").put(key, value);
    }

    public String getConvertProperty(String key) {
        return iData.get("convert") instanceof Hashtable<?, ?> h ? (String) h.get(key) : null;
    }

    /**
     * add a subtask to the list of subtasks. Each subtask is uniquely identified
     * by its taskid. If an existing subtask is being updated it's name and status
     * will be updated as well as its owner.
     *
     * @param taskID   the identifier of the subtask
     * @param taskName the name of the subtask
     * @param status   the current status of the subtask
     * @param owner    the owner of the subtask
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addOrUpdateSubTask(String taskID, String taskName, String status, String owner) {
        Object subTasks = iData.get("subtasks");
        Hashtable h = new Hashtable();
        if (subTasks instanceof Hashtable) {
            h = (Hashtable) subTasks;
        }
        Hashtable<String, String> subtask = null;
        Enumeration keys = h.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Hashtable<String, String> task = (Hashtable<String, String>) h.get(key);
            String subTaskID = task.get("taskid");
            // Existing subtasks are matched on taskid ignoring case, so every entry must carry a
            // "taskid". On a match the stored taskid takes the casing passed in here.
            if (subTaskID.equalsIgnoreCase(taskID)) {
                subtask = task;
                break;
            }
        }
        if (subtask == null) {
            subtask = new Hashtable<String, String>();
            // A new entry is keyed "subtask" plus the current count, e.g. "subtask0" for the
            // first, or the next free number if that key is taken.
            int taskNumber = h.size();
            while (h.containsKey("subtask" + Integer.toString(taskNumber))) {
                taskNumber++;
            }
            h.put("subtask" + Integer.toString(taskNumber), subtask);
        }
        // Hashtable rejects null values, so none of the four arguments may be null.
        subtask.put("taskid", taskID);
        subtask.put("name", taskName);
        subtask.put("status", status);
        subtask.put("owner", owner);
        iData.put("subtasks", h);
    }

    /**
     * retrieve the list of subtasks from the token data
     *
     * @return a vector of hashtables containing all information about a subtask
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Vector<Hashtable<String, String>> getSubtasks() {
        Vector<Hashtable<String, String>> retval = new Vector<Hashtable<String, String>>();
        Object subTasks = iData.get("subtasks");
        if (subTasks instanceof Hashtable) {
            Hashtable h = (Hashtable) subTasks;
            if (h != null) {
                Enumeration keys = h.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    Hashtable<String, String> task = (Hashtable<String, String>) h.get(key);
                    // Each returned table is a fresh copy, so editing it does not change the
                    // token. All four fields must be present in the stored subtask, because
                    // putting null into a Hashtable throws.
                    Hashtable<String, String> taskDetail = new Hashtable<String, String>();
                    taskDetail.put("name", task.get("name"));
                    taskDetail.put("taskid", task.get("taskid"));
                    taskDetail.put("status", task.get("status"));
                    taskDetail.put("owner", task.get("owner"));
                    retval.add(taskDetail);
                }
            }
        }
        return retval;
    }

    /**
     * remove a single subtask from the list of subtasks
     *
     * @param subTaskID a unique identifier of the subtask
     */
    @SuppressWarnings({"rawtypes"})
    public void removeSubTask(String subTaskID) {
        Object subTasks = iData.get("subtasks");
        if (subTasks instanceof Hashtable) {
            Hashtable h = (Hashtable) subTasks;
            Enumeration keys = h.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Hashtable subTask = (Hashtable) h.get(key);
                String taskID = (String) subTask.get("taskid");
                if (taskID.equalsIgnoreCase(subTaskID)) {
                    h.remove(key);
                    return;
                }
            }
        }
    }

    /**
     * removes all subtasks from the list of subtasks
     */
    public void removeAllSubTasks() {
        iData.remove("subtasks");
    }

    /**
     * adds an error to the list of errors in the token. The error consists
     * of a number and an arbitrary message string.
     *
     * @param number  the number of the error
     * @param message the message of the error
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addError(int number, String message) {
        Object errors = iData.get("errors");
        Hashtable h = new Hashtable();
        if (errors instanceof Hashtable) {
            h = (Hashtable) errors;
        }
        // The key is "error" plus the current count, e.g. "error1" for the second error.
        int errorNumber = h.size();
        Hashtable error = new Hashtable();
        error.put("id", Integer.toString(number));
        // A null message is stored as "" because Hashtable does not accept null values.
        error.put("message", (message == null) ? "" : message);
        h.put("error" + Integer.toString(errorNumber), error);
        iData.put("errors", h);
    }

    /*
     * XML and hash conversion methods follow here:
     */
    public void fromXML(Element el) {
        Xml2Hash(iData, el);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void Xml2Hash(Hashtable h, Element el) {
        // An element with child elements becomes a nested table; otherwise its text content is
        // stored as a string. Attributes are ignored, text beside child elements is dropped, and
        // when sibling names repeat only the last one is kept.
        Node n = el.getFirstChild();
        while (n != null) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = n.getNodeName();
                if (hasChildNodes((Element) n)) {
                    Hashtable nodeHash = new Hashtable();
                    Xml2Hash(nodeHash, (Element) n);
                    h.put(nodeName, nodeHash);
                } else {
                    h.put(nodeName, n.getTextContent());
                }
            }
            n = n.getNextSibling();
        }
    }

    private static boolean hasChildNodes(Element el) {
        Node n = el.getFirstChild();
        while (n != null) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
            n = n.getNextSibling();
        }
        return false;
    }

    /**
     * appends the tokendata as a "tokendata" element to the given root element
     *
     * @param root the element to append the tokendata to
     */
    public void toXML(Element root) {
        // The data goes under a "tokendata" child. Pass that child, not root, to fromXML to read
        // it back, since fromXML reads only the children of the element it is given.
        Element tokenData = root.getOwnerDocument().createElement("tokendata");
        Hash2XML(tokenData, iData);
       	root.appendChild(tokenData);
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void Hash2XML(Element root, Hashtable<String, Object> h) {
        // Each key becomes an element name, so keys must be valid XML names. Values that are
        // neither String nor Hashtable become empty elements. An empty nested table is written as
        // an empty element, and Xml2Hash reads that back as the string "", not as a table.
        Enumeration<String> k = h.keys();
        while (k.hasMoreElements()) {
            String key = k.nextElement();
            Object value = h.get(key);
            Element elmt = root.getOwnerDocument().createElement(key);
            if (value instanceof String) {
                elmt.setTextContent((String) value);
            } else if (value instanceof Hashtable) {
            	Hash2XML(elmt, (Hashtable) value);
            } 
           	root.appendChild(elmt);
        }
    }

    /*
     * methods required for BG serialization:
     */

    public void BG_WriteTo(PrintWriter s) throws IOException {
        BG_THumanReadableOutputStream BGOut = new BG_THumanReadableOutputStream(s);
        BGOut.IncrementIndent();
        BGOut.WriteObject(iData);
        BGOut.DecrementIndent();
    }

    public void BG_ReadFrom(StreamTokenizer s) throws IOException, BG_EHRSyntaxError {
        BG_THumanReadableInputStream BGIn = new BG_THumanReadableInputStream(s);
        // Replaces the whole table with whatever the stream holds; the cast requires that to be a
        // Hashtable.
        iData = (Hashtable) BGIn.ReadObject();
    }

    public final void BG_Pack(BG_IOutputStream BGOut) throws IOException {
        BGOut.WriteObject(iData);
    }

    public final void BG_UnPack(BG_IInputStream BGIn) throws IOException {
        // Replaces the whole table; the packed object must be a Hashtable.
        iData = (Hashtable) BGIn.ReadObject();
    }
}
