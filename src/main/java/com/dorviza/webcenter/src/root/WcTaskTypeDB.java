package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state apart from constants: every method builds its own statements from the
 * AppContext it is given and creates the helper DB objects (checklist, specification, status) per
 * call, so one instance can serve many calls.
 */
public class WcTaskTypeDB extends BaseObjectDB implements IDestroy {

    /**
     * Logger implementation
     */
    private static final Logger _logger = LogMgr.getLogger(WcTaskTypeDB.class);

    /**
     * Base table that load, insert, update, destroy, the blob methods and the soft delete use; the
     * correlated subselects at the end of the class also refer to it as TABLENAME.ID of the outer
     * query.
     */
    public static final String TABLENAME = "WCTask_type";
    public static final String VIEWNAME = "wctask_typesQ";

    /**
     * Database column names
     */
    public class Columns {
        /**
         * Column names of TABLENAME read by loadData and written by setupData; the four XML blob
         * columns are handled only by the image methods and saveSubitems, never by loadData.
         */
        public static final String TYPENAME = "Type_Name";
        public static final String DESCRIPTION = "Description";
        public static final String CREATOR_ID = "Creator_ID";
        public static final String FINISH_IF_COMPLETED = "Finish_if_Compeleted";
        public static final String APPROXIMATE_LENGTH = "Approximate_Length";
        public static final String APPROXIMATE_TIME = "Approximate_Time";
        public static final String PROPERTIES = "Properties";
        public static final String DEF_DOC_ATTR_CAT_ID = "def_doc_attr_cat_id";
        public static final String DEF_DOC_FOLDER_NAME = "def_doc_folder_name";
        public static final String DOC_PREFS = "documents_prefs";
        public static final String DISCUSSION_PREFS = "discussions_prefs";
        public static final String DISCUSSION_CONTEXT = "Discussion_Context";
        public static final String SHOW_DOCUMENT_DISCUSSIONS = "Show_Document_Discussions";
        public static final String WORKFLOW_XML = "Workflow_XML";
        public static final String WORKFLOW_SIGNATURE = "Workflow_Signature";
        public static final String LAYOUT_XML = "Layout_XML";
        /**
         * Set to true by buildUpdateTaskTypeStatement when an attribute used by the type changes,
         * and written as false by setupData when a non-null layout is saved.
         */
        public static final String LAYOUT_XML_DIRTY = "Layout_XML_Dirty";
        public static final String ICON_URL = "Icon_URL";
        public static final String DOCCREATION_SETUP_XML = "DocCreation_Setup_XML";
        public static final String DOCRENDERING_SETUP_XML = "DocRendering_Setup_XML";
        public static final String RESTRICT_ASSIGNEES = "Restrict_Assignees";
        public static final String MAIN_ASSIGNEE_ID = "Main_Assignee_ID";
        public static final String CLEAN_PROJATTRS_BY_EMPTY_SPECS = "Empty_Spec_Clean_ProjAttr";
        public static final String AUTOMATICALLY_DELETED = "Automatically_Deleted";
        public static final String DUEDATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
        /**
         * Stored in seconds: loadData multiplies by 1000 and setupData divides by 1000, so the
         * WcTaskType object always holds milliseconds.
         */
        public static final String DUEDATE_OFFSET = "DueDate_Offset";
        public static final String DUEDATE_EDITABLE = "DueDate_Editable";
        public static final String PASSWORD_REQUIRED = "Passwd_Req_On_Completion";
    }

    /**
     * The same columns as seen through the view, each with the WCTT_ prefix; the view also exposes
     * ID, DELETED, LAST_MODIFIED and HASWORKFLOW, which loadDataFromViewImpl and
     * loadDataAndIconFromView read directly.
     */
    public class ViewColumns {
        public static final String ID = "WCTT_Id";
        public static final String DELETED = "WCTT_Deleted";
        public static final String LAST_MODIFIED = "WCTT_Last_Modified";
        public static final String TYPENAME = "WCTT_type_Name";
        public static final String DESCRIPTION = "WCTT_Description";
        public static final String CREATOR_ID = "WCTT_Creator_ID";
        public static final String FINISH_IF_COMPLETED = "WCTT_Finish_if_Compeleted";
        public static final String APPROXIMATE_LENGTH = "WCTT_Approximate_Length";
        public static final String APPROXIMATE_TIME = "WCTT_Approximate_Time";
        public static final String PROPERTIES = "WCTT_Properties";
        public static final String DEF_DOC_ATTR_CAT_ID = "WCTT_def_doc_attr_cat_id";
        public static final String DEF_DOC_FOLDER_NAME = "WCTT_def_doc_folder_name";
        public static final String DOC_PREFS = "WCTT_documents_prefs";
        public static final String DISCUSSION_PREFS = "WCTT_discussions_prefs";
        public static final String DISCUSSION_CONTEXT = "WCTT_Discussion_Context";
        public static final String SHOW_DOCUMENT_DISCUSSIONS = "WCTT_Show_Document_Discussions";
        public static final String ICON_URL = "WCTT_Icon_URL";
        /**
         * Read as a string and compared with "1" in loadDataAndIconFromView, so any other value,
         * "0" included, gives false.
         */
        public static final String HASWORKFLOW = "WCTT_HasWorkflow";
        public static final String RESTRICT_ASSIGNEES = "WCTT_Restrict_Assignees";
        public static final String MAIN_ASSIGNEE_ID = "WCTT_Main_Assignee_ID";
        public static final String CLEAN_PROJATTRS_BY_EMPTY_SPECS = "WCTT_Empty_Spec_Clean_ProjAttr";
        public static final String AUTOMATICALLY_DELETED = "WCTT_Automatically_Deleted";
        public static final String DUEDATE_ATTRIBUTE_ID = "WCTT_DueDate_Attribute_ID";
        public static final String DUEDATE_OFFSET = "WCTT_DueDate_Offset";
        public static final String DUEDATE_EDITABLE = "WCTT_DueDate_Editable";
        public static final String PASSWORD_REQUIRED = "WCTT_Passwd_Req_On_Completion";
    }

    /**
     * @param formatter = the SQL select formatter to help build statement
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
        // This method has no implementation
    }

    /**
     * @param rs     - result set
     * @param object - base object
     * @return whether data loaded successfully or not
     * @see com.dorviza.webcenter.src.root.BaseObjectDB#loadData(java.sql.ResultSet,
     * com.dorviza.webcenter.src.root.BaseObject)
     */
    @Override
    public boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
        // Base-class fields are loaded first, and the task-type columns are read only when that
        // step reports success; a false result is passed back with none of the fields below set by
        // this method.
        boolean retval = false;
        retval = super.loadData(rs, object);
        if (retval) {
            try {
                // The cast requires object to be a WcTaskType; any other BaseObject raises
                // ClassCastException, which the RuntimeException handler below logs and rethrows.
                WcTaskType taskType = (WcTaskType) object;
                taskType.setCreatorID(JdbcUtility.getString(rs, Columns.CREATOR_ID));
                taskType.setTaskTypeName(JdbcUtility.getString(rs, Columns.TYPENAME));
                taskType.setApproximateLengthOfTask(JdbcUtility.getInt(rs, Columns.APPROXIMATE_LENGTH));
                taskType.setApproximateTime(JdbcUtility.getInt(rs, Columns.APPROXIMATE_TIME));
                taskType.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
                taskType.setFinishIfCompleted(JdbcUtility.getBoolean(rs, Columns.FINISH_IF_COMPLETED));
                taskType.setProperties(JdbcUtility.getInt(rs, Columns.PROPERTIES));
                taskType.setDefDocAttrCatID(JdbcUtility.getString(rs, Columns.DEF_DOC_ATTR_CAT_ID));
                taskType.setDefDocFolderName(JdbcUtility.getString(rs, Columns.DEF_DOC_FOLDER_NAME));
                taskType.setDocumentPrefs(JdbcUtility.getInt(rs, Columns.DOC_PREFS));
                taskType.setDiscussionPrefs(JdbcUtility.getInt(rs, Columns.DISCUSSION_PREFS));
                taskType.setShowDocumentDiscussions(JdbcUtility.getBoolean(rs, Columns.SHOW_DOCUMENT_DISCUSSIONS));
                taskType.setDiscussionContext(JdbcUtility.getInt(rs, Columns.DISCUSSION_CONTEXT));
                taskType.setIconURL(JdbcUtility.getString(rs, Columns.ICON_URL));
                // The layout dirty flag comes from the table row; the view loader does not read
                // it.
                taskType.setLayoutXMLDirty(JdbcUtility.getBoolean(rs, Columns.LAYOUT_XML_DIRTY));
                taskType.setRestrictAssignees(JdbcUtility.getBoolean(rs, Columns.RESTRICT_ASSIGNEES));
                taskType.setMainAssigneeID(JdbcUtility.getID(rs, Columns.MAIN_ASSIGNEE_ID));
                taskType.setCleanProjAttrsByEmptySpecs(JdbcUtility.getBoolean(rs, Columns.CLEAN_PROJATTRS_BY_EMPTY_SPECS));
                taskType.setAutomaticallyDeleted(JdbcUtility.getBoolean(rs, Columns.AUTOMATICALLY_DELETED));
                taskType.setDueDateAttributeID(JdbcUtility.getID(rs, Columns.DUEDATE_ATTRIBUTE_ID));
                // Worked example: a stored offset of 3600 seconds becomes 3,600,000 ms on the
                // object, and setupData turns it back into 3600.
                taskType.setDueDateOffset(rs.getLong(Columns.DUEDATE_OFFSET) * 1000);
                taskType.setDueDateEditable(JdbcUtility.getBoolean(rs, Columns.DUEDATE_EDITABLE));
                taskType.setUserSignoffOnCompletion(JdbcUtility.getInt(rs, Columns.PASSWORD_REQUIRED));
                // Only the signature is read with the row; the workflow XML bytes are fetched
                // separately by loadWorkflowXML, loadWorkflowInfo or loadSetupByID.
                taskType.setWorkflowSignature(JdbcUtility.getString(rs, Columns.WORKFLOW_SIGNATURE));
                taskType.successfulUpdate();
            } catch (SQLException ex) {
                // Logged under the method name and rethrown as is, so callers still receive the
                // original exception type.
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;

    }

    /**
     * @param rs       - result set
     * @param taskType - task type
     * @return whether data load was successfully or not
     */
    public boolean loadDataFromView(ResultSet rs, BaseObject taskType) throws SQLException {
        // Returns true or throws: retval becomes true only after the view fields are set, and a
        // runtime failure is logged and rethrown rather than turned into false.
        boolean retval = false;
        try {
            // View rows carry the id, deleted flag and modification time under WCTT_ names, so the
            // shared reader sets them itself instead of going through super.loadData as the table
            // loader does.
            loadDataFromViewImpl(rs, taskType);
            taskType.successfulUpdate();
            retval = true;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadDataFromView", ex);
            throw ex;
        }
        return retval;
    }

    /**
     * @param rs         - result set
     * @param taskType   - task type
     * @param iconURL    - icon URL
     * @param isWorkFlow - workflow flag
     * @return retval - whether data loaded successfully or not
     * @throws RuntimeException
     * @throws SQLException     - on sql error
     */
    public boolean loadDataAndIconFromView(ResultSet rs, BaseObject taskType, boolean iconURL, boolean isWorkFlow)
            throws RuntimeException, SQLException {
        boolean retval = false;
        try {
            // The icon URL and the workflow flag are read only when the matching argument is true;
            // with both false this loads the same fields as loadDataFromView.
            loadDataFromViewImpl(rs, taskType);
            if (iconURL)
                ((WcTaskType) taskType).setIconURL(JdbcUtility.getString(rs, ViewColumns.ICON_URL));
            if (isWorkFlow)
                ((WcTaskType) taskType).setIsWorkflow((JdbcUtility.getString(rs, ViewColumns.HASWORKFLOW)).equals("1"));
            // successfulUpdate runs after the optional fields, so it is called once per row
            // whatever the flags are.
            taskType.successfulUpdate();
            retval = true;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadDataAndIconFromView", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadDataAndIconFromView", ex);
            throw ex;
        }
        return retval;
    }

    /**
     * @param rs     - result set
     * @param object - task type
     * @throws RuntimeException
     * @throws SQLException     - on sql error
     */
    private void loadDataFromViewImpl(ResultSet rs, BaseObject object) throws RuntimeException, SQLException {
        // Does not call successfulUpdate; both callers do that themselves after any extra fields
        // they read.
        object.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
        object.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
        // Read straight from the result set rather than through JdbcUtility, so a SQL NULL gives a
        // null timestamp, as JDBC getTimestamp defines.
        object.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

        WcTaskType taskType = (WcTaskType) object;
        taskType.setCreatorID(JdbcUtility.getString(rs, ViewColumns.CREATOR_ID));
        taskType.setTaskTypeName(JdbcUtility.getString(rs, ViewColumns.TYPENAME));
        taskType.setApproximateLengthOfTask(JdbcUtility.getInt(rs, ViewColumns.APPROXIMATE_LENGTH));
        taskType.setApproximateTime(JdbcUtility.getInt(rs, ViewColumns.APPROXIMATE_TIME));
        taskType.setDescription(JdbcUtility.getString(rs, ViewColumns.DESCRIPTION));
        taskType.setFinishIfCompleted(JdbcUtility.getBoolean(rs, ViewColumns.FINISH_IF_COMPLETED));
        taskType.setProperties(JdbcUtility.getInt(rs, ViewColumns.PROPERTIES));
        taskType.setDefDocAttrCatID(JdbcUtility.getString(rs, ViewColumns.DEF_DOC_ATTR_CAT_ID));
        taskType.setDefDocFolderName(JdbcUtility.getString(rs, ViewColumns.DEF_DOC_FOLDER_NAME));
        taskType.setDocumentPrefs(JdbcUtility.getInt(rs, ViewColumns.DOC_PREFS));
        taskType.setDiscussionPrefs(JdbcUtility.getInt(rs, ViewColumns.DISCUSSION_PREFS));
        taskType.setShowDocumentDiscussions(JdbcUtility.getBoolean(rs, ViewColumns.SHOW_DOCUMENT_DISCUSSIONS));
        taskType.setDiscussionContext(JdbcUtility.getInt(rs, ViewColumns.DISCUSSION_CONTEXT));
        taskType.setRestrictAssignees(JdbcUtility.getBoolean(rs, ViewColumns.RESTRICT_ASSIGNEES));
        taskType.setMainAssigneeID(JdbcUtility.getID(rs, ViewColumns.MAIN_ASSIGNEE_ID));
        taskType.setCleanProjAttrsByEmptySpecs(JdbcUtility.getBoolean(rs, ViewColumns.CLEAN_PROJATTRS_BY_EMPTY_SPECS));
        taskType.setAutomaticallyDeleted(JdbcUtility.getBoolean(rs, ViewColumns.AUTOMATICALLY_DELETED));
        taskType.setDueDateAttributeID(JdbcUtility.getString(rs, ViewColumns.DUEDATE_ATTRIBUTE_ID));
        // Seconds in the view, milliseconds on the object, as in loadData.
        taskType.setDueDateOffset(rs.getLong(ViewColumns.DUEDATE_OFFSET) * 1000);
        taskType.setDueDateEditable(JdbcUtility.getBoolean(rs, ViewColumns.DUEDATE_EDITABLE));
        taskType.setUserSignoffOnCompletion(JdbcUtility.getInt(rs, ViewColumns.PASSWORD_REQUIRED));
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeID - task type id
     * @param list       - list receiving the loaded checklist items
     * @return true if checklist is loaded, false otherwise
     * @throws SQLException on SQL error
     */
    public boolean loadChecklist(AppContext ctx, String taskTypeID, Vector<WcTaskTypeChecklistItem> list) throws SQLException {
        // retval ends as the outcome for the last row only: with no rows it stays false, and with
        // rows it reflects whether the final item loaded, even when earlier items were already
        // added to list.
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // Cleared before use so the statement holds only the view and conditions added below
            // and nothing from an earlier query.
            formatter.clear();
            formatter.setView("WCTASK_TYPE_CHECKLIST");
            formatter.addIdWhereField(taskTypeID, "Task_Type_ID", (short) 1);
            // Soft-deleted checklist items are left out of the list.
            formatter.addBooleanWhereField(false, "Deleted");
            // Sorted by display order, and by item name among items sharing the same order.
            formatter.addOrderByField("Display_Order");
            formatter.addOrderByField("Item_Name", (short) 4);
            statementString = formatter.getStatement();

            // A plain Statement runs the finished text, so the id value is part of the SQL string
            // the formatter produced rather than a bound parameter.
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            WcTaskTypeChecklistItem item = null;
            // One item reader serves every row, while each row gets a fresh item object so the
            // list entries stay distinct.
            WcTaskTypeChecklistItemDB itemDB = new WcTaskTypeChecklistItemDB();
            while (rs.next()) {
                item = new WcTaskTypeChecklistItem();
                retval = itemDB.loadData(rs, item);
                // Items whose load reports false are skipped rather than added.
                if (retval)
                    list.add(item);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadChecklist", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadChecklist", ex);
            throw ex;
        } finally {
            // Close failures are ignored so they cannot replace an exception already leaving the
            // try block.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
        // Loads the row with that id from TABLENAME into base through the base-class loader and
        // returns its result.
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Requests the task type with the given id for a FetchHandler.
     */
    @SuppressWarnings("unchecked")
    public FetchResult<BaseObject> load(FetchHandler fh, AppContext ctx, String Id) {
        // The fetch handler gets a fetcher bound to TABLENAME whose makeItem creates the empty
        // WcTaskType objects it fills.
        return fh.requestItem(ctx, Id, new WcTaskTypeFetcher());
    }

    /**
     * Supplies the table name and the object factory that a FetchHandler needs to load task types.
     */
    private class WcTaskTypeFetcher extends BaseObjectDBFetcher {
        public WcTaskTypeFetcher() {
            super(TABLENAME);
        }

        @Override
        protected BaseObject makeItem() {
            return new WcTaskType();
        }
    }

    /**
     * Load linked specifications of the given Task Type
     *
     * @param ctx        - application context object
     * @param taskTypeID - task type id
     * @param list       - specification list
     * @param filterList - filter criteria
     * @return true if data is loaded, otherwise false
     * @throws SQLException on sql error
     */
    public boolean loadSpecifications(AppContext ctx, String taskTypeID, Vector<WcTaskTypeSpecificationView> list,
                                      Vector<Criteria> filterList) throws SQLException {
        // Same retval rule as loadChecklist: it mirrors the load of the last row's specification
        // link and stays false when no row matches.
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("WCTask_Type_SpecificationsQ");
            // The task-type condition always applies; criteria from filterList are added through
            // Filter only when the list is non-null and non-empty.
            formatter.addIdWhereField(taskTypeID, "WCTTA_Task_Type_ID", (short) 1);
            if ((filterList != null) && (filterList.size() > 0)) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }
            // Ordered by the link's display order, then by attribute name among equal orders.
            formatter.addOrderByField("WCTTA_Display_order");
            formatter.addOrderByField("ATTR_AttributeName", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            WcTaskTypeSpecificationView specView = null;
            WcTaskTypeSpecification item = null;
            Attribute spec = null;
            AttributeDB specDB = new AttributeDB();
            WcTaskTypeSpecificationDB itemDB = new WcTaskTypeSpecificationDB();
            // Each view row carries both the link record and the linked attribute, so two readers
            // load two objects from the same row and a WcTaskTypeSpecificationView pairs them.
            while (rs.next()) {
                item = new WcTaskTypeSpecification();
                retval = itemDB.loadViewData(rs, item);
                if (retval) {
                    specView = new WcTaskTypeSpecificationView();
                    spec = new Attribute();
                    // The attribute's load result is not checked; the attribute is marked updated
                    // and added whenever its link record loaded.
                    specDB.loadViewData(rs, spec);
                    spec.successfulUpdate();
                    specView.setSepcification(spec);
                    specView.setTaskTypeSpecification(item);
                    list.add(specView);
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadSpecifications", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadSpecifications", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
        return retval;
    }

    /**
     * Load linked specifications of the given Task Type
     *
     * @param ctx        - application context object
     * @param taskTypeID - task type id
     * @return the loaded specifications
     * @throws SQLException on sql error
     */
    public Vector<WcTaskTypeSpecification> loadSpecifications(AppContext ctx, String taskTypeID) throws SQLException {
        // Reads the link table directly rather than the view and returns a new vector of link
        // records only, without their attributes; the vector is empty, never null, when nothing
        // matches.
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("WCTask_Type_Specification_Map");
            formatter.addIdWhereField(taskTypeID, "Task_Type_ID", (short) 1);
            // Soft-deleted links are excluded through the formatter's not-deleted condition.
            formatter.addNotDeletedWhereField();

            String statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
            Vector<WcTaskTypeSpecification> specs = new Vector<WcTaskTypeSpecification>();
            while (rs.next()) {
                WcTaskTypeSpecification spec = new WcTaskTypeSpecification();
                if (specDB.loadData(rs, spec))
                    specs.add(spec);
            }
            return specs;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadSpecifications", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadSpecifications", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
    }

    /**
     * @param ctx  - application context object
     * @param base - base object
     * @throws SQLException on sql error
     * @see com.dorviza.webcenter.src.root.BaseObjectDB#update(com.dorviza.webcenter.src.util.AppContext,
     * java.lang.String, com.dorviza.webcenter.src.root.BaseObject)
     */
    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        // Updates the row of base in TABLENAME through the base class; the overridden setupData
        // and saveSubitems below supply this type's columns and child records.
        super.update(ctx, TABLENAME, base);
    }

    /**
     * @param ctx
     * @param Id
     * @param workflowXml
     * @return whether data updated successfully, otherwise false
     * @throws SQLException on sql error
     */
    public boolean updateWorkflowXML(AppContext ctx, String Id, byte[] workflowXml) throws SQLException, IOException {
        // A null array is passed on to updateImage as a null stream.
        ByteArrayInputStream workflowStream = null;
        if (workflowXml != null)
            workflowStream = new ByteArrayInputStream(workflowXml);
        int ret = super.updateImage(ctx, TABLENAME, Columns.WORKFLOW_XML, Id, workflowStream);
        // The modification time is stamped only when exactly one row was written; any other count,
        // such as 0, returns false and leaves the timestamp as it was.
        if (ret == 1)
            this.updateTaskTypeModTimeStamp(ctx, Id);
        return (ret == 1);
    }

    private void updateTaskTypeModTimeStamp(AppContext ctx, String Id) throws SQLException {
        // Takes the current time of the JVM clock as the new last-modified value of the row.
        Date today = new Date();
        Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
        this.updateRecordTimestamp(ctx, TABLENAME, Id, lastUpdateTimestamp);
    }

    /**
     * @param ctx  - application context object
     * @param Id:
     * @param path :
     * @return whether data match or not
     * @throws IOException
     * @throws SQLException on sql error
     */
    public boolean loadWorkflowXML(AppContext ctx, String Id, String path) throws IOException, SQLException {
        // Copies the workflow XML blob of task type Id into the file at path; the result is
        // whatever the base-class copy returns.
        return super.loadBlobIntoFile(ctx, TABLENAME, Columns.WORKFLOW_XML, Id, path);
    }

    /**
     * @param ctx - application context object
     * @param Id  :
     * @return byte array containing workflow XML
     * @throws SQLException on sql error
     */
    public byte[] loadWorkflowXML(AppContext ctx, String Id) throws SQLException {
        return super.loadImage(ctx, TABLENAME, Columns.WORKFLOW_XML, Id);
    }

    /**
     * @param ctx - application context object
     * @param Id  :
     * @return Pair containing workflow XML and workflow signature
     * @throws SQLException on sql error
     */
    public Pair<byte[], String> loadWorkflowInfo(AppContext ctx, String Id) throws SQLException {
        // Both values come back as one Pair: first the workflow XML bytes, second the workflow
        // signature string.
        return super.loadBlobAndString(ctx, TABLENAME, Columns.WORKFLOW_XML, Columns.WORKFLOW_SIGNATURE, Id);
    }

    /**
     * Writes the layout XML of task type id; null clears it.
     */
    public void updateLayout(AppContext ctx, String id, byte[] layoutXml) throws SQLException {
        // Unlike updateWorkflowXML and the two setup updates, the written row count is ignored
        // here and the modification time is not stamped.
        updateImage(ctx, TABLENAME, Columns.LAYOUT_XML, id, layoutXml == null ? null : new ByteArrayInputStream(layoutXml));
    }

    /**
     * @param ctx - application context object
     * @param Id  - parent id
     * @return:byte array containing layout XML
     * @throws SQLException on sql error
     */
    public byte[] loadLayoutXML(AppContext ctx, String Id) throws SQLException {
        return super.loadImage(ctx, TABLENAME, Columns.LAYOUT_XML, Id);
    }

    /**
     * @param ctx - application context object
     * @param Id  - parent id
     * @return    - byte array with document creation setup xml data
     * @throws SQLException
     */
    public byte[] loadDocCreationSetupXML(AppContext ctx, String Id) throws SQLException {
        return super.loadImage(ctx, TABLENAME, Columns.DOCCREATION_SETUP_XML, Id);
    }

    /**
     * @param ctx - application context object
     * @param Id  - parent id
     * @param    configXml - configuration XML
     * @return    - whether data updated successfully
     * @throws SQLException
     */
    public boolean updateDocCreationSetupXML(AppContext ctx, String Id, byte[] configXml) throws SQLException, IOException {
        ByteArrayInputStream configXmlStream = null;
        if (configXml != null)
            configXmlStream = new ByteArrayInputStream(configXml);
        // Same rule as updateWorkflowXML: only a single written row stamps the modification time
        // and returns true.
        int ret = super.updateImage(ctx, TABLENAME, Columns.DOCCREATION_SETUP_XML, Id, configXmlStream);
        if (ret == 1)
            this.updateTaskTypeModTimeStamp(ctx, Id);
        return (ret == 1);
    }

    /**
     * @param ctx - application context object
     * @param Id - parent id
     * @return    - byte array with document rendering setup xml data
     * @throws SQLException
     */
    public byte[] loadDocRenderingSetupXML(AppContext ctx, String Id) throws SQLException {
        return super.loadImage(ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, Id);
    }

    /**
     * @param ctx - application context object
     * @param Id  - parent id
     * @param    configXml - configuration XML
     * @return    - whether data updated successfully
     * @throws SQLException
     */
    public boolean updateDocRenderingSetupXML(AppContext ctx, String Id, byte[] configXml) throws SQLException, IOException {
        ByteArrayInputStream configXmlStream = null;
        if (configXml != null)
            configXmlStream = new ByteArrayInputStream(configXml);
        // Same single-row rule as updateDocCreationSetupXML, applied to the rendering setup
        // column.
        int ret = super.updateImage(ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, Id, configXmlStream);
        if (ret == 1)
            this.updateTaskTypeModTimeStamp(ctx, Id);
        return (ret == 1);
    }

    /**
     * @param ctx - application context object
     * @param Id  - parent id
     * @param base - base object
     * @throws NameConflictException on name conflict
     * @throws SQLException on sql error
     * @see com.dorviza.webcenter.src.root.BaseObjectDB#insert(com.dorviza.webcenter.src.util.AppContext,
     * java.lang.String, java.lang.String, com.dorviza.webcenter.src.root.BaseObject)
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception,
            NameConflictException {
        // Inserts base into TABLENAME under the caller's Id through the base class; a name clash
        // surfaces as NameConflictException.
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * @param formatter - SQL update formatter to help creating statement
     * @param object    - base object
     * @see com.dorviza.webcenter.src.root.BaseObjectDB#setupData(com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter,
     * com.dorviza.webcenter.src.root.BaseObject)
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        // Any exception while adding fields is logged and not rethrown, so the caller continues
        // with the fields added up to that point.
        try {
            WcTaskType taskType = ((WcTaskType) object);
            // Deleted is written on every save, so an object flagged deleted in memory stays
            // deleted after update.
            formatter.addBooleanField("Deleted", taskType.isDeleted());
            formatter.addIdField(Columns.CREATOR_ID, taskType.getCreatorID());
            formatter.addStringField(Columns.TYPENAME, taskType.getTaskTypeName(), false);
            formatter.addStringField(Columns.DESCRIPTION, taskType.getDescription(), false);
            formatter.addBooleanField(Columns.FINISH_IF_COMPLETED, taskType.isFinishIfCompleted());
            formatter.addIntField(Columns.APPROXIMATE_LENGTH, taskType.getApproximateLengthOfTask());
            formatter.addIntField(Columns.APPROXIMATE_TIME, taskType.getApproximateTime());
            formatter.addIntField(Columns.PROPERTIES, taskType.getProperties());
            formatter.addStringField(Columns.DEF_DOC_ATTR_CAT_ID, taskType.getDefDocAttrCatID(), false);
            formatter.addStringField(Columns.DEF_DOC_FOLDER_NAME, taskType.getDefDocFolderName(), false);
            formatter.addIntField(Columns.DOC_PREFS, taskType.getDocumentPrefs());
            formatter.addIntField(Columns.DISCUSSION_PREFS, taskType.getDiscussionPrefs());
            formatter.addIntField(Columns.DISCUSSION_CONTEXT, taskType.getDiscussionContext());
            formatter.addBooleanField(Columns.SHOW_DOCUMENT_DISCUSSIONS, taskType.showDocumentDiscussions());
            formatter.addStringField(Columns.ICON_URL, taskType.getIconURL(), false);
            formatter.addBooleanField(Columns.AUTOMATICALLY_DELETED, taskType.isAutomaticallyDeleted());
            // The dirty flag is written as false only when the layout is marked modified and not
            // null; otherwise the column is not in the statement and keeps its stored value.
            if (((WcTaskType) object).isModifiedLayoutXML()) {
                if (taskType.getLayoutXML() != null)
                    formatter.addBooleanField(Columns.LAYOUT_XML_DIRTY, false);
            }
            formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, taskType.getDueDateAttributeID());
            // Milliseconds back to seconds with integer division and an int cast: 90,500 ms is
            // stored as 90, the remaining 500 ms dropped.
            formatter.addIntField(Columns.DUEDATE_OFFSET, (int) (taskType.getDueDateOffset() / 1000));
            formatter.addBooleanField(Columns.DUEDATE_EDITABLE, taskType.getDueDateEditable());
            // The signature column is written only when StringUtils.checkForValue accepts the
            // value; otherwise it is left out and keeps what is stored.
            if (StringUtils.checkForValue(taskType.getWorkflowSignature()))
                formatter.addStringField(Columns.WORKFLOW_SIGNATURE, taskType.getWorkflowSignature(), false);
            formatter.addBooleanField(Columns.RESTRICT_ASSIGNEES, taskType.isRestrictAssignees());
            // The main assignee is kept only while assignees are restricted; otherwise the column
            // is written as null, clearing any earlier assignee.
            if (((WcTaskType) object).isRestrictAssignees())
                formatter.addIdField(Columns.MAIN_ASSIGNEE_ID, taskType.getMainAssigneeID());
            else
                formatter.addStringField(Columns.MAIN_ASSIGNEE_ID, null, false);
            formatter.addBooleanField(Columns.CLEAN_PROJATTRS_BY_EMPTY_SPECS, taskType.doCleanProjAttrsByEmptySpecs());
            formatter.addIntField(Columns.PASSWORD_REQUIRED, taskType.getUserSignoffOnCompletion());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "setupData", ex);
        }
    }

    /**
     * @param ctx    - application context object
     * @param object - base object
     * @throws SQLException on sql error
     * @throws Exception    on exception
     * @see com.dorviza.webcenter.src.root.BaseObjectDB#saveSubitems(com.dorviza.webcenter.src.util.AppContext,
     * com.dorviza.webcenter.src.root.BaseObject)
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
        // Each of the four XML blobs is written only when flagged modified and non-null, so
        // setting a blob to null on the object leaves the stored value as it was; updateLayout is
        // the path that can write a null layout.
        String id = "";
        WcTaskType taskTypeObj = (WcTaskType) object;
        if (taskTypeObj.isModifiedWorkflowXML()) {
            if (taskTypeObj.getWorkflowXML() != null) {
                ByteArrayInputStream workflowStream = new ByteArrayInputStream(taskTypeObj.getWorkflowXML());
                super.updateImage(ctx, TABLENAME, Columns.WORKFLOW_XML, object.getObjectID(), workflowStream);
            }
        }
        if (taskTypeObj.isModifiedLayoutXML()) {
            if (taskTypeObj.getLayoutXML() != null) {
                ByteArrayInputStream layoutStream = new ByteArrayInputStream(taskTypeObj.getLayoutXML());
                super.updateImage(ctx, TABLENAME, Columns.LAYOUT_XML, object.getObjectID(), layoutStream);
            }
        }
        if (taskTypeObj.isModifiedDocCreationConfigXML()) {
            if (taskTypeObj.getDocCreationConfigXML() != null) {
                ByteArrayInputStream docCreationSetup = new ByteArrayInputStream(taskTypeObj.getDocCreationConfigXML());
                super.updateImage(ctx, TABLENAME, Columns.DOCCREATION_SETUP_XML, object.getObjectID(), docCreationSetup);
            }
        }
        if (taskTypeObj.isModifiedDocRenderingConfigXML()) {
            if (taskTypeObj.getDocRenderingConfigXML() != null) {
                ByteArrayInputStream docRenderingSetup = new ByteArrayInputStream(taskTypeObj.getDocRenderingConfigXML());
                super.updateImage(ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, object.getObjectID(), docRenderingSetup);
            }
        }

        // Save checklist items
        WcTaskTypeChecklistItemDB itemDB = new WcTaskTypeChecklistItemDB();
        // New items get a fresh id from the site's id generator; an empty task type id is filled
        // with this type's id, and a zero display order becomes the 1-based list position, so the
        // third item (i = 2) with order 0 is stored with order 3.
        for (int i = 0; i < taskTypeObj.getChecklist().size(); i++) {
            WcTaskTypeChecklistItem item = taskTypeObj.getChecklist().elementAt(i);
            // Null and unmodified entries are skipped; loaded ones are updated in place rather
            // than inserted again.
            if (null != item && item.isModified()) {
                if (item.isLoaded()) {
                    itemDB.update(ctx, item);
                } else {
                    id = ctx.getIdGenerator().getWcTaskTypeCheckID(ctx.getSiteID());

                    // An item that already names a task type keeps it; only an empty id is pointed
                    // at this type.
                    if (item.getTaskTypeID().length() == 0)
                        item.setTaskTypeID(object.getObjectID());

                    if (item.getDisplayOrder() == 0)
                        item.setDisplayOrder(i + 1);
                    itemDB.insert(ctx, id, item);
                }
            }
        }

        // save task type specifications
        for (int i = 0; i < taskTypeObj.getSpecifications().size(); i++) {
            // Specifications follow the checklist rules, except that no display order is assigned.
            WcTaskTypeSpecification spec = taskTypeObj.getSpecifications().elementAt(i);
            WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
            if (null != spec && spec.isModified()) {
                if (spec.isLoaded()) {
                    specDB.update(ctx, spec);
                } else {
                    id = ctx.getIdGenerator().getWcTaskTypeSpecificationID(ctx.getSiteID());

                    if (spec.getTaskTypeID().length() == 0)
                        spec.setTaskTypeID(object.getObjectID());

                    specDB.insert(ctx, id, spec);
                }
            }
        }

        // Save statuses
        WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
        // Add the status "Created"
        addStatus(ctx, "Created", object.getObjectID());
        // Add the status "Completed"
        addStatus(ctx, "Completed", object.getObjectID());
        // Add the status "In Progress"
        addStatus(ctx, "In Progress", object.getObjectID());

        // By this point the three standard statuses are linked on every save, so the type always
        // ends up with Created, Completed and In Progress links; the object's own status records
        // are saved next with the same loaded/new rule as the checklist.
        for (int i = 0; i < taskTypeObj.getStatusList().size(); i++) {
            WcTaskTypeStatus status = taskTypeObj.getStatusList().elementAt(i);
            if (null != status && status.isModified()) {
                if (status.isLoaded()) {
                    statusDB.update(ctx, status);
                } else {
                    id = ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID());
                    if (status.getTaskTypeID().length() == 0)
                        status.setTaskTypeID(object.getObjectID());
                    statusDB.insert(ctx, id, status);
                }
            }
        }

        // Link statuses given by id
        for (int i = 0; i < taskTypeObj.getStatusIDList().size(); i++) {
            // Status ids held without a WcTaskTypeStatus object are linked last through
            // addStatusByID, which also revives a soft-deleted link.
            String statusID = taskTypeObj.getStatusIDList().elementAt(i);
            addStatusByID(ctx, statusID, object.getObjectID());
        }
    }

    /**
     * @param ctx        - application context object
     * @param statusName -
     * @param typeID     - task type id
     * @throws SQLException on sql error
     * @throws Exception    on exception
     */
    private void addStatus(AppContext ctx, String statusName, String typeID) throws SQLException, Exception {
        // Looks up this type's link for the named status: a loaded link is kept, and revived when
        // soft-deleted; otherwise the global status of that name is found and a new link with a
        // fresh id is inserted, so repeated saves add no duplicate links.
        WcTaskTypeStatus typeStatus = null;
        WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
        WcTaskTypeStatusView startedStatus = null;
        startedStatus = statusDB.findStatusByTypeAndName(ctx, typeID, statusName, false);
        if (startedStatus != null && startedStatus.getTypeStatus().isLoaded()) {
            if (startedStatus.getTypeStatus().isDeleted() == true) {
                unmarkAsDeleted(ctx, startedStatus.getTypeStatus().getObjectID(), "WCTask_Type_Status");
            }
        } else {
            typeStatus = new WcTaskTypeStatus();
            WcStatusDB db = new WcStatusDB();
            WcStatus status = db.findStatusByName(ctx, statusName, true);
            typeStatus.setStatusID(status.getObjectID());
            typeStatus.setTaskTypeID(typeID);
            String id = ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID());
            statusDB.insert(ctx, id, typeStatus);
        }
    }

    /**
     * @param ctx      - application context object
     * @param statusID - status id
     * @param typeID   - task type id
     * @throws SQLException on sql error
     * @throws Exception    on exception
     */
    private void addStatusByID(AppContext ctx, String statusID, String typeID) throws SQLException, Exception {
        WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
        // Same reuse rule as addStatus, keyed by status id; when the lookup returns an object that
        // is not loaded, that same object is filled and inserted rather than a new one.
        WcTaskTypeStatus typeStatus = statusDB.findStatusByTypeAndStatusID(ctx, typeID, statusID, false);
        if (typeStatus != null && typeStatus.isLoaded()) {
            if (typeStatus.isDeleted() == true) {
                unmarkAsDeleted(ctx, typeStatus.getObjectID(), "WCTask_Type_Status");
            }
        } else {
            if (typeStatus == null)
                typeStatus = new WcTaskTypeStatus();
            typeStatus.setStatusID(statusID);
            typeStatus.setTaskTypeID(typeID);
            String id = ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID());
            statusDB.insert(ctx, id, typeStatus);
        }
    }

    /**
     * Refuses with SQLForeignKeyException while any task or autonaming entry refers to the type;
     * otherwise runs the full cascading soft delete.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLForeignKeyException, SQLException, Exception {
        if (isInUse(ctx, Id))
            throw new SQLForeignKeyException("Task Type is in use by other objects");
        markAsDeletedForce(ctx, Id);
    }

    private boolean isInUse(AppContext ctx, String Id) throws SQLException {
        // Checks stop at the first reference found: tasks first, then the two DOCTYPE_AUTONAMING
        // columns in turn.
        boolean isInUse = existByForeignKey(ctx, "PROJECT_WCTASKS", "Task_type_ID", Id);
        if (!isInUse)
            isInUse = existByForeignKey(ctx, "DOCTYPE_AUTONAMING", "StartTask_New_TaskTypeID", Id);
        if (!isInUse)
            isInUse = existByForeignKey(ctx, "DOCTYPE_AUTONAMING", "StartTask_Version_TaskTypeID", Id);
        return isInUse;
    }

    public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception {
        // Task detail tables must be marked first: their helper selects this type's tasks that are
        // not yet deleted, so once the PROJECT_WCTASKS rows are marked below it would match none.
        markAsDeletedTaskDiscussionByType(ctx, Id);
        markAsDeletedTaskChecklistByType(ctx, Id);
        markAsDeletedTaskDocumentsByType(ctx, Id);
        markAsDeletedTaskSpecificationsByType(ctx, Id);
        // One Hashtable serves as the foreign-key condition and is cleared before each refill,
        // because the key is spelled Task_type_ID for tasks and Task_Type_ID elsewhere and would
        // otherwise hold both keys.
        Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
        foriegnKeyTable.put("Task_type_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "PROJECT_WCTASKS", null, false);
        foriegnKeyTable.clear();
        foriegnKeyTable.put("Task_Type_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "WCTask_Type_Status", null, false);
        foriegnKeyTable.clear();
        foriegnKeyTable.put("Task_Type_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "WCTASK_TYPE_CHECKLIST", null, false);
        foriegnKeyTable.clear();
        foriegnKeyTable.put("Task_Type_ID", Id);
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "WCTask_Type_Specification_Map", null, false);
        // The task type row itself is marked last, after its tasks, status links, checklist and
        // specification links.
        super.markAsDeleted(ctx, Id, TABLENAME, Columns.TYPENAME, false);
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeId -
     * @throws SQLException on sql error
     * @throws Exception    on exception
     */
    private void markAsDeletedTaskDiscussionByType(AppContext ctx, String taskTypeId) throws SQLException, Exception {
        // Thread messages are marked before the threads; both are found through the task ids of
        // this type.
        markAsDeletedTaskDetails(ctx, taskTypeId, "Project_Wctask_Thread_Messages");
        markAsDeletedTaskDetails(ctx, taskTypeId, "Project_WcTask_Threads");
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeId -
     * @throws SQLException on sql error
     * @throws Exception    on exception
     */
    private void markAsDeletedTaskChecklistByType(AppContext ctx, String taskTypeId) throws SQLException, Exception {
        markAsDeletedTaskDetails(ctx, taskTypeId, "Project_WCTask_Checklist");
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeId -
     * @throws SQLException on sql error
     * @throws Exception    on exception
     */
    private void markAsDeletedTaskDocumentsByType(AppContext ctx, String taskTypeId) throws SQLException, Exception {
        markAsDeletedTaskDetails(ctx, taskTypeId, "Project_WCTask_Documents");
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeId -
     * @throws SQLException on sql error
     * @throws Exception    on exception
     */
    private void markAsDeletedTaskSpecificationsByType(AppContext ctx, String taskTypeId) throws SQLException,
            Exception {
        markAsDeletedTaskDetails(ctx, taskTypeId, "Project_WCTask_Specifications");
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeId -
     * @param tableName  -
     * @throws SQLException on sql error
     * @throws Exception    on exception
     */
    private void markAsDeletedTaskDetails(AppContext ctx, String taskTypeId, String tableName) throws SQLException,
            Exception {
        // Builds a subselect of the ids of undeleted tasks of this type from PROJECT_WCTASKS, then
        // sets Deleted and stamps last_modified on every row of tableName whose Task_id is in that
        // set.
        String statementString = "";
        Statement s = null;
        try {
            SqlSelectFormatter helpFormatter = ctx.getSqlSelectFormatter();
            helpFormatter.clear();
            helpFormatter.addResultField("ID");
            helpFormatter.setView("PROJECT_WCTASKS");
            helpFormatter.addIdWhereField(taskTypeId, "Task_type_ID", (short) 1);
            helpFormatter.addBooleanWhereField(false, "Deleted");
            // The subselect is rendered to text before the update formatter is used, and that text
            // is passed as the where value for Task_id.
            String subStatementString = helpFormatter.getStatement();
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addBooleanField("Deleted", true);
            formatter.addTimestampField("last_modified");
            formatter.addStringWhereField(subStatementString, "Task_id", (short) 9,
                    (short) -1);
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "markAsDeletedTaskDetails", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "markAsDeletedTaskDetails", ex);
            throw ex;
        } finally {
            try {
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException {
        // Delegates to the base-class destroy for TABLENAME; none of the cascading steps of
        // markAsDeletedForce run here.
        super.destroy(ctx, Id, TABLENAME);
    }

    /**
     * @param ctx  - application context object
     * @param name - task type name
     * @return the task type found, or null
     * @throws SQLException on sql error
     */
    /**
     * The task types that are not deleted, each made with makeItem() (a plain WcTaskType when it
     * makes none).
     */
    public List<WcTaskType> loadAllTaskTypes(AppContext ctx) throws SQLException {
        // Selects the whole table, then appends a parameterized deleted condition bound to false;
        // only the view was set after clear(), so the formatter added no where clause of its own.
        List<WcTaskType> result = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        String statementString = formatter.getStatement() + " WHERE " + DELETED + " = ?";
        try (java.sql.PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
            pstmt.setBoolean(1, false);
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    BaseObject item = makeItem();
                    WcTaskType type = item instanceof WcTaskType t ? t : new WcTaskType();
                    // Rows whose loadData reports false are dropped from the result.
                    if (loadData(rs, type)) {
                        result.add(type);
                    }
                }
            }
        } catch (SQLException | RuntimeException ex) {
            // The SQL text itself is logged with the exception before it is rethrown.
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return result;
    }

    /**
     * The XML setups a setup load reads besides the task type row, as bit flags.
     */
    public enum XmlOptions {
        /**
         * Each option is one bit, so options combine with |: WORKFLOW.flag | DOC_CREATION.flag
         * gives 5 and selects those two, while ALL (15) sets all four bits.
         */
        WORKFLOW(1), LAYOUT(2), DOC_CREATION(4), DOC_RENDERING(8), ALL(15);

        public final int flag;

        XmlOptions(int flag) {
            this.flag = flag;
        }

        /**
         * True when any bit of this option is set in flags: LAYOUT.in(6) is 6 & 2 = 2, so true;
         * ALL.in(1) is also true, since one shared bit is enough.
         */
        boolean in(int flags) {
            return (flags & flag) != 0;
        }
    }

    /**
     * Loads the task type Id into taskType with the XML setups that xmlOptions (XmlOptions flags)
     * name. False when there is no such task type.
     */
    public boolean loadSetupByID(AppContext ctx, String Id, WcTaskType taskType, int xmlOptions) throws SQLException {
        // The row is loaded first; when the id does not exist no blob is read and false is
        // returned.
        if (!load(ctx, Id, taskType)) {
            return false;
        }
        // Each selected blob is read with its own call after the row, and setups not selected stay
        // as they are on taskType.
        if (XmlOptions.WORKFLOW.in(xmlOptions)) {
            taskType.setWorkflowXML(loadWorkflowXML(ctx, Id));
        }
        if (XmlOptions.LAYOUT.in(xmlOptions)) {
            taskType.setLayoutXML(loadLayoutXML(ctx, Id));
        }
        if (XmlOptions.DOC_CREATION.in(xmlOptions)) {
            taskType.setDocCreationConfigXML(loadDocCreationSetupXML(ctx, Id));
        }
        if (XmlOptions.DOC_RENDERING.in(xmlOptions)) {
            taskType.setDocRenderingConfigXML(loadDocRenderingSetupXML(ctx, Id));
        }
        return true;
    }

    /**
     * Same as loadSetupByID for the undeleted task type of that name.
     */
    public boolean loadSetupByName(AppContext ctx, String name, WcTaskType taskType, int xmlOptions) throws SQLException {
        WcTaskType found = findByName(ctx, name);
        // False when no undeleted type has that name; otherwise the match is loaded again by its
        // id, so taskType is filled by loadSetupByID rather than taken from findByName's object.
        return found != null && loadSetupByID(ctx, found.getObjectID(), taskType, xmlOptions);
    }

    /**
     * Only the first matching row is loaded; type stays null when no undeleted task type has that
     * name.
     */
    public WcTaskType findByName(AppContext ctx, String name) throws SQLException {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        WcTaskType type = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(name, Columns.TYPENAME, (short) 1,
                    (short) 4);
            // Soft-deleted task types never match, even when their name is equal.
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {
                type = new WcTaskType();
                this.loadData(rs, type);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "findByName", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "findByName", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
        return type;
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeID - task type id
     * @return true if tasks of the given type exist
     * @throws SQLException on sql error
     */
    public boolean isTaskTypeInUse(AppContext ctx, String taskTypeID) throws SQLException {
        // Reads the first column of the first row as an integer and reports true when it is above
        // zero; with no row, count stays 0 and the result is false. It asks the task view only and
        // looks at no autonaming references, unlike isInUse.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        int count = 0;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("project_wctasksQ");
            formatter.addResultField("WCT_Task_Id", (short) 9);
            formatter.addIdWhereField(taskTypeID, "WCTT_Id", (short) 1);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())
                count = JdbcUtility.getInt(rs, 1);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "isTaskTypeInUse", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "isTaskTypeInUse", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
        return count > 0;
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeID - task type id
     * @param filterList - filter criteria
     * @return tasks of the given type
     * @throws SQLException on sql error
     */
    public Vector<ProjectWcTask> loadProjectWcTasksByType(AppContext ctx, String taskTypeID, Vector<Criteria> filterList)
            throws SQLException {
        // Returns a new vector, empty rather than null when nothing matches; each row is loaded
        // through ProjectWcTaskDB.loadDataFromView and kept only when that reports true.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Vector<ProjectWcTask> list = new Vector<ProjectWcTask>();
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("project_wctasksQ");
            // No deleted condition is added here, so any such restriction must come through
            // filterList.
            formatter.addIdWhereField(taskTypeID, "WCTT_Id", (short) 1);

            if ((filterList != null) && (filterList.size() > 0)) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectWcTask task = null;
            ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
            while (rs.next()) {
                task = new ProjectWcTask();
                if (taskDB.loadDataFromView(rs, task))
                    list.addElement(task);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadProjectWcTasksByType", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadProjectWcTasksByType", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
        return list;
    }

    /**
     * @param ctx        - application context object
     * @param taskTypeID - task type id
     * @return number of checklist items of the task type
     * @throws SQLException on sql error
     */
    public int loadTotalChecklistItems(AppContext ctx, String taskTypeID) throws SQLException {
        // Same single-value read as isTaskTypeInUse, limited to undeleted checklist rows of the
        // type; the result is 0 when no row comes back.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        int count = 0;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("WCTASK_TYPE_CHECKLIST");
            formatter.addResultField("ID", (short) 9);
            formatter.addIdWhereField(taskTypeID, "Task_Type_ID",
                    (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())
                count = JdbcUtility.getInt(rs, 1);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadTotalChecklistItems", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadTotalChecklistItems", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }

            catch (SQLException e) {
                // ignore
            }
        }
        return count;
    }


    public Vector<WcTaskType> loadTaskTypes(AppContext ctx, String attributeID) throws SQLException {
        // First collects task types that use the attribute directly as a specification, then those
        // whose specification references a category containing it; the second pass skips types
        // already found, so each type appears once, in first-found order.
        Vector<WcTaskType> taskTypes = new Vector<WcTaskType>();

        // Each subselect is taken as a finished string before loadFromResultSet builds the outer
        // query, so the outer builder's clear() cannot change it.
        String subStatement1stLevel = buildSelectTaskTypeWithspecIDFirstLevel(ctx, attributeID);
        loadFromResultSet(ctx, attributeID, taskTypes, subStatement1stLevel);

        String subStatement2ndLevel = buildSelectTaskTypeWithspecIDSecondLevel(ctx, attributeID);
        loadFromResultSet(ctx, attributeID, taskTypes, subStatement2ndLevel);

        return taskTypes;
    }


    /**
     * Static counterpart of loadTaskTypes: the same two subselects pick the task types whose
     * layout is flagged dirty, each through its own update statement.
     */
    public static void markTaskTypeAsDirty(AppContext ctx, String attributeId) throws SQLException {
        markTaskTypeAsDirtyFirstLevelSpecification(ctx, attributeId);
        markTaskTypeAsDirtySecondLevelAttribute(ctx, attributeId);
    }


    private void loadFromResultSet(AppContext ctx, String attributeID,
                                   Vector<WcTaskType> taskTypes, String selectStatement) throws SQLException {

        Statement s = null;
        ResultSet rs = null;
        String statementString = null;

        // Seeded with the ids already in taskTypes, so HashSet.add returns false for a type found
        // by an earlier pass and that row is not added twice.
        HashSet<String> taskTypeIDs = new HashSet<>();
        for (WcTaskType taskType : taskTypes) {
            taskTypeIDs.add(taskType.getObjectID());
        }

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addBooleanWhereField(false, "Deleted");
            // The subselect refers to TABLENAME.ID of this outer query, so it only works inside an
            // EXISTS over TABLENAME.
            formatter.addExistsStatement(selectStatement);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                WcTaskType taskType = new WcTaskType();
                boolean retval = loadData(rs, taskType);
                if (retval && taskTypeIDs.add(taskType.getObjectID())) {
                    // New entries are flagged loaded and unmodified after their row loaded
                    // successfully.
                    taskType.setLoaded(true);
                    taskType.setModified(false);
                    taskTypes.add(taskType);
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadFromResultSet", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadFromResultSet", ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // ignore
            }
        }
    }

    private static void markTaskTypeAsDirtyFirstLevelSpecification(AppContext ctx, String attributeID) throws SQLException {
        Statement s = null;
        try {
            String selectStatement = buildSelectTaskTypeWithspecIDFirstLevel(ctx, attributeID);
            // The select becomes the EXISTS condition of an update that flags the matching task
            // types.
            String updateStatement = buildUpdateTaskTypeStatement(ctx, selectStatement);
            s = ctx.getConnection().createStatement();
            s.executeUpdate(updateStatement);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "markTaskTypeAsDirtyFirstLevelSpecification", ex);
            throw ex;
        } finally {
            try {
                if (s != null) s.close();
            } catch (SQLException e) { /* ignore */ }
        }
    }

    private static void markTaskTypeAsDirtySecondLevelAttribute(AppContext ctx, String attributeID) throws SQLException {
        Statement s = null;
        try {
            String selectStatement = buildSelectTaskTypeWithspecIDSecondLevel(ctx, attributeID);
            // Same as the first-level method, using the category-based subselect.
            String updateStatement = buildUpdateTaskTypeStatement(ctx, selectStatement);

            s = ctx.getConnection().createStatement();
            s.executeUpdate(updateStatement);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "markCategoryAsDirtySecondLevelAttribute", ex);
            throw ex;
        } finally {
            try {
                if (s != null) s.close();
            } catch (SQLException e) { /* ignore */ }
        }
    }


    private static String buildUpdateTaskTypeStatement(final AppContext ctx, final String selectWhereStatement) {

        // Sets the dirty flag and last_modified only on undeleted task types whose flag is still
        // false, so types already flagged keep their earlier modification time and running both
        // passes touches each type at most once.
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addTimestampField("last_modified");
        formatter.addBooleanField(Columns.LAYOUT_XML_DIRTY, true);
        formatter.addExistsStatement(selectWhereStatement);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addBooleanWhereField(false, Columns.LAYOUT_XML_DIRTY);

        return formatter.getUpdateStatement();
    }


    /**
     * Correlated subselect: a link row in WCTask_Type_Specification_Map joins the outer TABLENAME
     * row through Task_Type_ID = ID, and must name the attribute and not be deleted.
     */
    private static String buildSelectTaskTypeWithspecIDFirstLevel(final AppContext ctx, final String attributeID) {

        SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
        selectFormatter.clear();
        selectFormatter.setView("WCTask_Type_Specification_Map");
        selectFormatter.addStatementWhereField("WCTask_Type_Specification_Map" + "." +
                "Task_Type_ID" + " = " + TABLENAME + "." + "ID");
        selectFormatter.addIdWhereField(attributeID, "Attr_Id", (short) 1);
        // The unqualified Deleted refers to the link table, the only table in this subselect.
        selectFormatter.addBooleanWhereField(false, "Deleted");

        return selectFormatter.getStatement();
    }

    /**
     * Builds a sub-select matching the task types that have a specification whose
     * reference category contains the given attribute.
     *
     * @param ctx         - application context object
     * @param attributeID - attribute id
     * @return the select statement
     */

    private static String buildSelectTaskTypeWithspecIDSecondLevel(final AppContext ctx, final String attributeID) {
        // Join path: a specification attribute (Attributes joined to the map as ttspecmap), its
        // reference category (Categories_inner), and that category's attribute list (acm), which
        // must contain attributeID; the map row is correlated to the outer task type.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        final String TTM1 = "ttspecmap";
        final String ACM = "acm";
        final String CATINNER = "Categories_inner";

        formatter.setView("Attributes");
        formatter.addJoin("WCTask_Type_Specification_Map", TTM1, "Attributes" +
                        "." + "ID", TTM1 + "." + "Attr_Id",
                (short) 0);
        formatter.addJoin("Categories", CATINNER, "Attributes" +
                        "." + "Reference_Category_Id", CATINNER + "." +
                        "ID",
                (short) 0);
        formatter.addJoin("Attribute_Category_Map", ACM, CATINNER +
                        "." + "ID", ACM + "." + "Category_Id",
                (short) 0);
        formatter.addIdWhereField(attributeID, ACM + "." +
                        "Attr_Id", (short) 1);
        formatter.addStatementWhereField(TTM1 + "." + "Task_Type_ID" +
                " = " + TABLENAME + "." + "ID");
        // Deleted is checked on the outer task type, the map row, the category link and the
        // specification attribute.
        formatter.addBooleanWhereField(false, TABLENAME + "." + "Deleted");
        formatter.addBooleanWhereField(false, TTM1 + "." + "Deleted");
        formatter.addBooleanWhereField(false, ACM + "." + "Deleted");
        formatter.addBooleanWhereField(false, "Attributes" + "." + "Deleted");

        return formatter.getStatement();
    }

    public int getAmountOfReferencesToIconURL(AppContext ctx, String iconUrl) throws SQLException {
        // The query text comes from WcStatusDB's helper, given this table's name and its icon
        // column.
        String query = WcStatusDB.getAmountOfReferencesToIconURLQuery(ctx, iconUrl, Columns.ICON_URL, TABLENAME);
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query)) {
            // The count is read from column 1 of the first row; try-with-resources closes the
            // result set and statement even when this throws.
            rs.next();
            return JdbcUtility.getInt(rs, 1);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "WcTaskTypeDB:getAmountOfReferencesToIconURL", e);
            throw e;
        }
    }
}
