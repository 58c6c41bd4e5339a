/*
 * Maps rows of the task specification table to specification objects and back, on top of
 * BaseAttributeDB. Loading reads the base columns first, then the project and task IDs, then the
 * attribute value fields. Saving writes the two IDs before the base fields and, once the row is
 * written, streams any XML value into a separate column. Before an insert, insert looks up the
 * task's current value of the same attribute and passes it, or null, to the base insert together
 * with the new object.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.attributes.TaskAttributeValueLoader;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persists the specification (attribute) values of project tasks in
 * Project_WCTask_Specifications: one row per task and attribute. The values are read through
 * TaskAttributeValueLoader; an XML value is written into Attr_Value_XML after the row.
 */
public class ProjectWcTaskSpecificationDB extends BaseAttributeDB implements IDestroy {

    public static final String TABLENAME = "Project_WCTask_Specifications";

    public static class Columns {
        public static final String PROJECT_ID = "Project_ID";
        public static final String TASK_ID = "Task_ID";
    }

    public ProjectWcTaskSpecificationDB() {
    }

    @Override
    public String getTableName() {
        return TABLENAME;
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected ProjectWcTaskSpecificationView makeItem() {
        return new ProjectWcTaskSpecificationView();
    }

    @Override
    public BaseAttrValue getNewValueObject() {
        return makeItem();
    }

    @Override
    public String getFKColumnName() {
        return "Task_Attr_Id";
    }

    @Override
    public String getNewID(AppContext ctx) throws SQLException {
        // IDs come from the context's ID generator, scoped by the context's site ID.
        return ctx.getIdGenerator().getProjWcTaskAttrValueID(ctx.getSiteID());
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
        // The task columns are read only when the base loader accepted the row; a false result
        // skips them and is returned to the caller as is.
        boolean retval = super.loadData(rs, object);
        if (retval) {
            ProjectWcTaskSpecification spec = (ProjectWcTaskSpecification) object;
            spec.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
            spec.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
            // The attribute value fields are filled after the project and task IDs are set on the
            // same object.
            loadBaseAttrValue(rs, spec);
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Deferred load of the value row Id through the fetch handler.
     */
    public FetchResult<ProjectWcTaskSpecification> load(FetchHandler fh, AppContext ctx, String Id) {
        // This fetcher creates plain ProjectWcTaskSpecification items, unlike makeItem, which
        // creates views; the request is keyed by Id and its outcome comes back through the
        // returned FetchResult.
        return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<ProjectWcTaskSpecification>(TABLENAME) {
            @Override
            protected ProjectWcTaskSpecification makeItem() {
                return new ProjectWcTaskSpecification();
            }
        });
    }

    public ProjectWcTaskSpecification findProjWcTaskAttribute(AppContext ctx, String projectID, String taskID,
            String attrID, boolean applyDeletedFlag) throws SQLException {
        // Delegates with loadAll false, so the basic information of referenced documents is not
        // loaded.
        return findProjWcTaskAttribute(ctx, projectID, taskID, attrID, applyDeletedFlag, false);
    }

    /**
     * The task's value of the attribute, or null when it has none; loadAll loads the basic
     * information of referenced documents too.
     */
    public ProjectWcTaskSpecification findProjWcTaskAttribute(AppContext ctx, String projectID, String taskID,
            String attrID, boolean applyDeletedFlag, boolean loadAll) throws SQLException {
        // The options lambda copies both flags into the loader, and this::makeItem supplies the
        // objects it fills; the lookup goes by task ID and attribute ID, and an empty Optional
        // becomes null.
        return new TaskAttributeValueLoader(options -> {
                options.applyDeletedFlag(applyDeletedFlag);
                options.loadBasicDocumentInfo(loadAll);
            }, this::makeItem)
            .loadTaskAttributeByAttributeID(ctx, taskID, attrID)
            .orElse(null);
    }

    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * Updates the task's stored value of the attribute with base, or inserts base.
     */
    @Override
    public void insert(AppContext ctx, BaseObject base) throws SQLException, Exception {
        ProjectWcTaskSpecification spec = (ProjectWcTaskSpecification) base;
        // The lookup runs with applyDeletedFlag false and loadAll false; whatever it returns,
        // possibly null, goes to the base insert along with base.
        ProjectWcTaskSpecification existObject =
                findProjWcTaskAttribute(ctx, spec.getProjectID(), spec.getTaskID(), spec.getAttributeID(), false);
        super.insert(ctx, existObject, base);
    }

    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        ProjectWcTaskSpecification spec = (ProjectWcTaskSpecification) object;
        // Both ID columns are added ahead of the fields that the superclass's setupData adds.
        formatter.addIdField(Columns.PROJECT_ID, spec.getProjectID());
        formatter.addIdField(Columns.TASK_ID, spec.getTaskID());
        super.setupData(formatter, object);
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
        BaseAttrValue value = (BaseAttrValue) object;
        // Only values flagged as XML get this second write; the value string is encoded as UTF-8
        // and streamed into the XML column of the row keyed by the object's ID, which is why it
        // runs after the row is saved.
        if (value.getUsesXmlValue()) {
            ByteArrayInputStream valueXML =
                    new ByteArrayInputStream(value.getValueAsString().getBytes(StandardCharsets.UTF_8));
            updateImage(ctx, TABLENAME, ValueColumns.ATTRIBUTE_VALUE_XML, object.getObjectID(), valueXML);
        }
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException {
        destroy(ctx, Id, 2, TABLENAME);
    }
}
