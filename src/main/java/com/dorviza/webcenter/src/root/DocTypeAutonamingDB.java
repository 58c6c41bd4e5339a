/*
 * Reads and writes per-doctype settings rows in DOCTYPE_AUTONAMING, each keyed by a project ID and
 * a doctype ID; a row with no project ID holds the system setting that project rows can defer to.
 * Row mapping goes through the BaseObjectDB hooks: loadData turns a result row into a
 * DocTypeAutonaming, and setupData turns one back into column values for insert and update. The
 * lookups build their select on the context's SqlSelectFormatter and run it on the context
 * connection. save chooses update or insert from what the project-and-doctype lookup returns.
 * Option value 2 on a project row means the system row's values apply, which
 * loadRealSettingsByProjectIDDocTypeID resolves and isProjectUsingAutonamingForDocType checks
 * through the system prefix.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocTypeAutonamingDB extends BaseObjectDB {

    public static final String TABLENAME = "DOCTYPE_AUTONAMING";
    public static final String CLASSNAME = "DocTypeAutonamingDB";
    private static final Logger _logger = LogMgr.getLogger(DocTypeAutonamingDB.class);

    /**
     * Column names shared by loadData, setupData and the where clauses. The autoname, category and
     * two start-task settings each pair an option column with value columns, and OPTION and
     * CONTEXT name the Autoname_Option and Scope columns.
     */
    public class Columns {

        public static final String PROJECT_ID = "Project_ID";
        public static final String DOCTYPE_ID = "DocType_ID";
        public static final String PREFIX = "Prefix";
        public static final String SUFFIX = "Suffix";
        public static final String COUNTER_LENGTH = "Counter_Length";
        public static final String OPTION = "Autoname_Option";
        public static final String CONTEXT = "Scope";
        public static final String CATEGORYID = "Category_Id";
        public static final String CATEGORYOPTION = "Category_Option";
        public static final String STARTTASK_NEW_TASKTYPEID = "StartTask_New_TaskTypeID";
        public static final String STARTTASK_NEW_OPTION = "StartTask_New_Option";
        public static final String STARTTASK_VERSION_TASKTYPEID = "StartTask_Version_TaskTypeID";
        public static final String STARTTASK_VERSION_OPTION = "StartTask_Version_Option";
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws java.sql.SQLException {
        boolean retval = false;
        // The base class reads its own columns first. The settings columns are read only when that
        // succeeds, and a false result leaves the object as the base left it.
        retval = super.loadData(rs, object);
        if (retval) {
            try {
                // Values are read in column order, but initialize takes each option before its ID
                // (catOption before categoryID, newOption before newTaskTypeID), so keep that
                // argument order if columns are added.
                String projectID     = JdbcUtility.getString(rs, Columns.PROJECT_ID);
                String docTypeID     = JdbcUtility.getString(rs, Columns.DOCTYPE_ID);
                String prefix        = JdbcUtility.getString(rs, Columns.PREFIX);
                String suffix        = JdbcUtility.getString(rs, Columns.SUFFIX);
                int    counterLength = JdbcUtility.getInt(rs, Columns.COUNTER_LENGTH);
                int    option        = JdbcUtility.getInt(rs, Columns.OPTION);
                int    context       = JdbcUtility.getInt(rs, Columns.CONTEXT);
                String categoryID    = JdbcUtility.getString(rs, Columns.CATEGORYID);
                int    catOption     = JdbcUtility.getInt(rs, Columns.CATEGORYOPTION);
                String newTaskTypeID = JdbcUtility.getString(rs, Columns.STARTTASK_NEW_TASKTYPEID);
                int    newOption     = JdbcUtility.getInt(rs, Columns.STARTTASK_NEW_OPTION);
                String versionTaskTypeID = JdbcUtility.getString(rs, Columns.STARTTASK_VERSION_TASKTYPEID);
                int    versionOption     = JdbcUtility.getInt(rs, Columns.STARTTASK_VERSION_OPTION);

                ((DocTypeAutonaming)object).initialize(projectID, docTypeID, prefix, suffix, counterLength, 
                        option, context, catOption, categoryID,
                        newOption, newTaskTypeID,
                        versionOption, versionTaskTypeID);
                retval = true;
           } catch (SQLException ex) {
                // Both catches only log and rethrow, so callers still get the original exception.
                _logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
                throw ex;
           } catch (RuntimeException ex) {
                _logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
                throw ex;
           }
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        // Delegates with this table's name; load, update and insert all pin the table this way, so
        // callers pass only the ID and the object.
        return super.load(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    public void save(AppContext ctx, BaseObject base) throws SQLException, Exception {
        // try to load the DocType Autonaming object based on the ProjectID and DocTypeID
        DocTypeAutonaming settingToBeSaved = (DocTypeAutonaming) base;
        // The lookup throws IllegalArgumentException when the doctype ID is not in ID format. It
        // returns a new object rather than null when no row matches, so the ID-format test on the
        // result is what decides between update and insert.
        DocTypeAutonaming setting = this.loadByProjectIDDocTypeID(ctx, settingToBeSaved.getProjectID(), settingToBeSaved.getDocTypeID());

        // If it is already exists then just update the fields and undelete
        if (setting != null && IdGenerator.isIDFormat(setting.getObjectID())) {
            // Taking the stored object ID makes the update hit the existing row. Clearing the
            // deleted flag revives a soft-deleted row, since setupData writes the Deleted column
            // from this flag.
            settingToBeSaved.setObjectID(setting.getObjectID());
            settingToBeSaved.setDeleted(false);
            this.update(ctx, settingToBeSaved);
        } else { // generate a new DocTypeAutonamingID and insert.
            // A new ID comes from the context's ID generator for the current site.
            String newID = ctx.getIdGenerator().getNextDocTypeAutoNamingIndex(ctx.getSiteID());
            this.insert(ctx, newID, settingToBeSaved);
        }
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {
        super.insert(ctx, TABLENAME, Id, base);
    }
    
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    public DocTypeAutonaming loadByProjectIDDocTypeID(AppContext ctx, String projectID, String docTypeID)
            throws SQLException, IllegalArgumentException, Exception {
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }
        // Any doctype value not in ID format is rejected here, not only null.
        if (!IdGenerator.isIDFormat(docTypeID)) {
            throw new IllegalArgumentException("docTypeID parameter cannot be null");
        }
        DocTypeAutonaming docTypeAutonaming = null;
        boolean retval = false;

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the context, so it is cleared first to drop where fields
            // from any earlier query built on it.
            formatter.clear();
            formatter.setView(TABLENAME);
            this.setupResultFields(formatter);
            
            // A project ID not in ID format, including null, selects the row with no project.
            // setupData leaves the project column out when the project ID is null, which is how
            // such rows are written.
            if (IdGenerator.isIDFormat(projectID)) {
                formatter.addIdWhereField(projectID, Columns.PROJECT_ID, (short) 1);
            } else {
                // no project: match the system setting
                formatter.addStringWhereField(null, Columns.PROJECT_ID, (short) 1, (short) -1);
            }
            formatter.addIdWhereField(docTypeID, Columns.DOCTYPE_ID, (short) 1);
            
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first matching row is read. If loadData returns false, the object is
            // returned without successfulUpdate being called.
            if (rs.next()) {
                docTypeAutonaming = new DocTypeAutonaming();
                retval = this.loadData(rs, docTypeAutonaming);
                if (retval) {
                    docTypeAutonaming.successfulUpdate();
                }
            } else {
                // With no stored row, the defaults depend on the project. A project gets option 2
                // on all four settings so it falls back to the system row, while the system lookup
                // gets option 0. Prefix, suffix and IDs stay as the no-argument constructor sets
                // them.
                docTypeAutonaming = new DocTypeAutonaming();
                if ( IdGenerator.isIDFormat(projectID)) {
                    docTypeAutonaming.setAutoNameOption(2);
                    docTypeAutonaming.setCategoryOption(2);
                    docTypeAutonaming.setStartTaskNewOption(2);
                    docTypeAutonaming.setStartTaskVersionOption(2);
                } else {
                    docTypeAutonaming.setAutoNameOption(0);
                    docTypeAutonaming.setCategoryOption(0);
                    docTypeAutonaming.setStartTaskNewOption(0);
                    docTypeAutonaming.setStartTaskVersionOption(0);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadByProjectID", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadByProjectID", statementString, ex);
            throw ex;
        } finally {
            // The result set is closed before its statement. A failure closing either is
            // swallowed, and if closing the result set throws, the statement close is skipped.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
                // ignore
            }
        }

        return docTypeAutonaming;
    }

    /**
     * The settings that apply to the project and doctype: each option 2 takes the system
     * setting's values, as resolveCategoryID and the autoname lookup of DocumentDB do. Never null
     * unless it throws.
     */
    public DocTypeAutonaming loadRealSettingsByProjectIDDocTypeID(AppContext ctx, String projectID, String docTypeID)
            throws SQLException, IllegalArgumentException, Exception {
        // The early return hands back the loaded project object itself, not a copy, when no
        // setting defers to the system.
        DocTypeAutonaming project = loadByProjectIDDocTypeID(ctx, projectID, docTypeID);
        if (project.getAutoNameOption() != 2 && project.getCategoryOption() != 2
                && project.getStartTaskNewOption() != 2 && project.getStartTaskVersionOption() != 2) {
            return project;
        }
        // The system row is read only when at least one option is 2. If none is stored, the
        // lookup's defaults give option 0 and no prefix, category or task type IDs.
        DocTypeAutonaming system = loadByProjectIDDocTypeID(ctx, null, docTypeID);
        DocTypeAutonaming real = new DocTypeAutonaming(project);
        // For example, with autoname option 2 and category option 1, prefix, suffix, counter
        // length and scope come from the system row, while category option and ID stay the
        // project's. The autoname and start-task options passed stay the project's own, but when
        // category option is 2 the system's category option replaces it.
        DocTypeAutonaming naming = project.getAutoNameOption() == 2 ? system : project;
        DocTypeAutonaming category = project.getCategoryOption() == 2 ? system : project;
        real.initialize(project.getProjectID(), project.getDocTypeID(), naming.getPrefix(), naming.getSuffix(),
                naming.getCounterLength(), project.getAutoNameOption(), naming.getAutoNameScope(),
                category.getCategoryOption(), category.getCategoryID(),
                project.getStartTaskNewOption(), project.getStartTaskNewOption() == 2
                        ? system.getStartTaskNewTaskTypeID() : project.getStartTaskNewTaskTypeID(),
                project.getStartTaskVersionOption(), project.getStartTaskVersionOption() == 2
                        ? system.getStartTaskVersionTaskTypeID() : project.getStartTaskVersionTaskTypeID());
        return real;
    }

    /**
     * This returns empty, not an empty vector, when no rows load. The value "blank" (any case) is
     * treated as no project and reads the system rows.
     */
    public Optional<Vector<DocTypeAutonaming>> loadByProjectID(AppContext ctx, String projectID)
            throws SQLException, IllegalArgumentException, Exception {
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        // "blank" as the projectID loads the settings for blank projects
        boolean isBlankProject = false;
        // Only the literal blank, in any case, applies the profile overrides below. Other values
        // not in ID format read the same system rows without them.
        if (projectID != null && projectID.equalsIgnoreCase("blank")) {
            isBlankProject = true;
            projectID = null;
        }
        Vector<DocTypeAutonaming> autonameList = null;

        ProfileDefaultDB profileDefDB    = new ProfileDefaultDB();
        // Both profile keys are read on every call, even when the overrides will not be used.
        String autonameBlankProjects     = profileDefDB.loadKey(ctx, "WC_DOCTYPE_AUTONAME_BLANK_PROJECT");
        String categoryBlankProjects     = profileDefDB.loadKey(ctx, "WC_DOCTYPE_CATEGORY_BLANK_PROJECT");

        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            this.setupResultFields(formatter);

            if (IdGenerator.isIDFormat(projectID)) {
                // Matches the project column with a string where field, where the single-doctype
                // lookup uses addIdWhereField.
                formatter.addStringWhereField(projectID, Columns.PROJECT_ID, (short) 1, (short) -1);
            } else {
                formatter.addStringWhereField(null, Columns.PROJECT_ID, (short) 1, (short) -1);
            }
            
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Every row for the project is loaded, one per stored doctype; rows whose loadData
            // returns false are skipped.
            while (rs.next()) {
                DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();
                retval = this.loadData(rs, docTypeAutonaming);
                if (retval) {
                    if (autonameList == null) {
                        autonameList = new Vector<DocTypeAutonaming>();
                    }
                    if (isBlankProject) { // transform values based on profiles for blank project tab
                        // A profile value that is missing or "0" forces the option to 0; any other
                        // value keeps the stored option. Only the autoname and category options
                        // are overridden, and start-task options come back as stored.
                        if (autonameBlankProjects == null || autonameBlankProjects.equals("0")) {
                            docTypeAutonaming.setAutoNameOption(0);
                        }
                        if (categoryBlankProjects == null || categoryBlankProjects.equals("0")) {
                            docTypeAutonaming.setCategoryOption(0);
                        }
                    }
                    docTypeAutonaming.successfulUpdate();
                    autonameList.add(docTypeAutonaming);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadByProjectID", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadByProjectID", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
                // ignore
            }
        }
        return Optional.ofNullable(autonameList);
    }

    /**
     * Builds unsaved settings for the given project, one per enabled doctype from the full doctype
     * list. Nothing is written to the table.
     */
    public Vector<DocTypeAutonaming> initializeDefaultDocTypeSettings(AppContext ctx, String projectID)
            throws SQLException, Exception {
        DocTypeListDB docTypeListDB = new DocTypeListDB();
        Vector<DocType> docTypes = new Vector<DocType>();
        docTypeListDB.loadList(ctx, docTypes, null);

        ProfileDefaultDB profileDefDB = new ProfileDefaultDB();

        Vector<DocTypeAutonaming> list = new Vector<DocTypeAutonaming>();

        for (DocType docType : docTypes) {
            if ( !docType.isEnabled() ) continue; // ignore the disabled doctypes when initializing autonaming
            // Each option starts at 2. For a project ID in ID format it stays 2, so the new
            // settings defer to the system row.
            int     autoNameDefaultOption = 2;
            int     categoryDefaultOption = 2;
            int     startTaskNewOption = 2;
            int     startTaskVersionOption = 2;
            // Apply the profile defaults for blank projects
            if ( !IdGenerator.isIDFormat(projectID)) {
                // For a project ID not in ID format, the four profile keys are read again for each
                // doctype, and a missing or "0" value sets that option to 0. For example, autoname
                // key "1" and category key "0" give autoname option 2 and category option 0.
                String autonameBlankProjects     = profileDefDB.loadKey(ctx, "WC_DOCTYPE_AUTONAME_BLANK_PROJECT");
                String categoryBlankProjects     = profileDefDB.loadKey(ctx, "WC_DOCTYPE_CATEGORY_BLANK_PROJECT");
                String startTaskNewBlankProjects = profileDefDB.loadKey(ctx, "WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT");
                String startTaskVersionBlankProjects = profileDefDB.loadKey(ctx,
                        "WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT");
                if ( autonameBlankProjects == null || autonameBlankProjects.equals("0") ) {
                    autoNameDefaultOption = 0;
                }
                if ( categoryBlankProjects == null || categoryBlankProjects.equals("0") ) {
                    categoryDefaultOption = 0;
                }
                if ( startTaskNewBlankProjects == null || startTaskNewBlankProjects.equals("0") ) {
                    startTaskNewOption = 0;
                }
                if ( startTaskVersionBlankProjects == null || startTaskVersionBlankProjects.equals("0") ) {
                    startTaskVersionOption = 0;
                }
            }
            DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();
            // Prefix, suffix, category ID and task type IDs start null, and counter length and
            // scope start at 0; only the options carry defaults.
            docTypeAutonaming.initialize(projectID, docType.getObjectID(),
                    null, null, 0, autoNameDefaultOption, 0,
                    categoryDefaultOption, null,
                    startTaskNewOption, null,
                    startTaskVersionOption, null);
            list.add(docTypeAutonaming);
        }
        return list;
    }

    // -----------------------------------------------------------------------
    // Use the autonaming to check if a project likely used autonaming for this doctype 
    // before the naming was saved.  This is fault tolerant with the doctype_autoname
    // settings may not exist at the project level.
    // -----------------------------------------------------------------------
    public boolean isProjectUsingAutonamingForDocType(AppContext ctx, String projectID, String docTypeId) throws IllegalArgumentException, java.sql.SQLException, Exception {
        boolean usesAutonaming = false;

        // Returns false without a query unless both IDs are in ID format.
        if ( IdGenerator.isIDFormat(docTypeId) && IdGenerator.isIDFormat(projectID)) {
            DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
            // A project with no stored row gets option 2 from the lookup's defaults, so it is
            // judged by the system prefix. This is how the check copes with missing project rows.
            DocTypeAutonaming docTypeAutoname = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, projectID, docTypeId);
            if ( docTypeAutoname != null ) {
                // Option 1 counts as autonaming without checking the prefix. Option 2 counts only
                // when the system row's normalized prefix is non-empty, and any other option gives
                // false.
                if ( docTypeAutoname.getAutoNameOption() == 1 ) {
                    usesAutonaming = true;
                } else if ( docTypeAutoname.getAutoNameOption() == 2 ) {
                    DocTypeAutonaming sysDocTypeAutoname = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, null, docTypeId);
                    String prefix = sysDocTypeAutoname.getPrefixNormalized();
                    if ( prefix != null && prefix.length() > 0 ) {
                        usesAutonaming = true;
                    }
                }
            }
        }

        return usesAutonaming;
    }

    
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        // System settings have a null project ID and are written without the project column; the
        // lookups find them with a null project where field.
        if (((DocTypeAutonaming)object).getProjectID() != null) { // can be null for system setting
            formatter.addIdField(DocTypeAutonamingDB.Columns.PROJECT_ID, ((DocTypeAutonaming) object).getProjectID());
        }
        formatter.addIdField(DocTypeAutonamingDB.Columns.DOCTYPE_ID, ((DocTypeAutonaming) object).getDocTypeID());
        formatter.addStringField(DocTypeAutonamingDB.Columns.PREFIX, ((DocTypeAutonaming) object).getPrefix(), false);
        formatter.addStringField(DocTypeAutonamingDB.Columns.SUFFIX, ((DocTypeAutonaming) object).getSuffix(), false);
        formatter.addIntField(DocTypeAutonamingDB.Columns.COUNTER_LENGTH, ((DocTypeAutonaming) object).getCounterLength());
        formatter.addIntField(DocTypeAutonamingDB.Columns.OPTION, ((DocTypeAutonaming) object).getAutoNameOption());
        formatter.addIntField(DocTypeAutonamingDB.Columns.CONTEXT, ((DocTypeAutonaming) object).getAutoNameScope());

        formatter.addIdField(DocTypeAutonamingDB.Columns.CATEGORYID, ((DocTypeAutonaming) object).getCategoryID());
        formatter.addIntField(DocTypeAutonamingDB.Columns.CATEGORYOPTION, ((DocTypeAutonaming) object).getCategoryOption());

        formatter.addIdField(DocTypeAutonamingDB.Columns.STARTTASK_NEW_TASKTYPEID, ((DocTypeAutonaming) object).getStartTaskNewTaskTypeID());
        formatter.addIntField(DocTypeAutonamingDB.Columns.STARTTASK_NEW_OPTION, ((DocTypeAutonaming) object).getStartTaskNewOption());

        formatter.addIdField(DocTypeAutonamingDB.Columns.STARTTASK_VERSION_TASKTYPEID, ((DocTypeAutonaming) object).getStartTaskVersionTaskTypeID());
        formatter.addIntField(DocTypeAutonamingDB.Columns.STARTTASK_VERSION_OPTION, ((DocTypeAutonaming) object).getStartTaskVersionOption());

        // The deleted flag is written on every insert and update, so the setDeleted(false) in save
        // reaches the row.
        formatter.addBooleanField("Deleted", object.isDeleted());
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
        // No subitem
    }
}
