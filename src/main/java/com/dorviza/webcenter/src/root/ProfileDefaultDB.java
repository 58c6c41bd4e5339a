/*
 * Reads and writes named default settings kept as name/value rows in one table, and holds a static
 * ProfileDefault as an in-process copy of them. Every single-setting write goes through
 * updateProfile, which runs an UPDATE matched on the name and calls insert when no row matched,
 * then copies the value into the static cache. There are two load/update pairs. One fills a
 * ProfileDefault row by row through loadData. The other fills a TypeAwareProperties set and
 * compares values in encrypted form using hash. Static readers such as areArchivedProjectsHidden
 * see stored values only after populateProfileDefaultCache or an update has run; before that the
 * cache is a freshly constructed ProfileDefault.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database interface for saving default service profile settings
 *
 * @global
 */
public class ProfileDefaultDB {
    private static final Logger log = LogMgr.getLogger(ProfileDefaultDB.class);

    /**
     * Shared by all instances and threads. updateProfile changes it key by key, update(ctx,
     * ProfileDefault) replaces it with the caller's object, and populateProfileDefaultCache
     * refills it in place.
     */
    private static ProfileDefault _profileDefaultCache = new ProfileDefault();

    /* Key used to encrypt and decrypt the stored property values (placeholder) */
    public static final byte[] hash = new byte[] { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };
    
    /**
     * The class used to get data from ResultSet
     */
    protected JdbcUtility _jdbcUtil = new JdbcUtility();


    /**
     * The table name of ProfileDefault table
     */
    public static final String TABLENAME = "profile_defaults";

    /**
     * The column names of the profile_defaults table
     *
     * @global
     */
    public class Columns {
        /**
         * Used both as the SQL column name and as the ResultSet label that JdbcUtility.getString
         * reads, so it must match the table exactly.
         */
        public final static String NAME = "DefaultName";
        /**
         * Holds the stored value text; the TypeAwareProperties methods write it in encrypted form.
         */
        public final static String VALUE = "Value";
    }

    /**
     * Insert a new profileDefaults type value.
     *
     * @param ctx
     *            the application context.
     * @return <code>true</code> if the insertion was successful
     */
    public boolean insert(AppContext ctx,String key,String value)
            throws SQLException, Exception {
        // Failures are reported only by exception: the method returns true whenever it gets past
        // the finally block.
        Statement s = null;
        ResultSet rs = null;
        String statementString = "";
        try {
            // The context's formatter is cleared before use, so no fields from an earlier
            // statement built on the same formatter carry over into this INSERT.
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringField(Columns.NAME, key, false);
            formatter.addStringField(Columns.VALUE, value, false);
            statementString = formatter.getInsertStatement();
            // A fresh statement is created on the context connection for each insert and closed in
            // the finally block. Close errors are swallowed so they never replace an exception
            // already being thrown.
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                    statementString, ex);
            throw ex;
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                    statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException x) {
            }
        }

        return true;
    }

    /**
     * Load the value stored for a key.
     * 
     * @param ctx
     *            The application context.
     * @param key
     *            the key to load.
     * @return the value for the given key
     * @exception SQLException
     *                will be ThrowException with the error while doing the SQL
     *                query
     */
    public String loadKey(AppContext ctx, String key) throws SQLException {
        Statement s = null;
        ResultSet rs = null;
        String statementString = "";

        String valueString = null;

        try {
            try {
                // Builds a SELECT of only the value column for rows whose name matches key. The
                // where arguments are the same as in updateProfile, so a lookup matches names the
                // same way an update does.
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                formatter.addResultField(Columns.VALUE);
                formatter.addStringWhereField(key,Columns.NAME, (short) 1, (short) 4);
                formatter.setView(TABLENAME);

                statementString = formatter.getStatement();
                s = ctx.getConnection().createStatement();
                rs = s.executeQuery(statementString);
                // Only the first row is read. With no matching row the result stays null; with
                // several, which one wins depends on the order the database returns them in.
                if (rs.next())
                    valueString = JdbcUtility.getString(rs, Columns.VALUE);
                
                // a stored delete separator stands for an empty value
                if (valueString!=null) {
                	// The comparison ignores case. A row whose value equals
                	// NameGenerator.deleteSeparator yields "", while a missing row yields null, so
                	// callers can tell a cleared setting from an absent one.
                	if (valueString.equalsIgnoreCase(NameGenerator.deleteSeparator))
                		valueString = "";
                }
            } catch (SQLException ex) {
                log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                        statementString, ex);
                throw ex;
            }
        } finally {
            // Unlike the other methods, close errors here are logged and rethrown. A throw from
            // this finally block replaces any SQLException already propagating from the query.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException ex) {
                log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                        statementString, ex);
                throw ex;
            }
        }

        return (valueString);
    }

    /**
     * Load all default values.
     *
     * @param ctx
     *            used for all SQL queries.
     * @throws SQLException
     *             error during sql operation.
     * @return a map with all default names and values.
     */
    public Hashtable<String,String> loadKeys(AppContext ctx) throws SQLException {
        String statementString = "";
        Hashtable<String,String> values = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            // Selects both columns of every row, with no where clause, so the map mirrors the
            // whole table.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField(Columns.VALUE);
            formatter.addResultField(Columns.NAME);
            formatter.setView(TABLENAME);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // The map is created only after the query has run, so no partial map is ever returned:
            // any failure propagates as an exception instead.
            values = new Hashtable<String,String>();
            try {
                while (rs.next()) {
                    String value = JdbcUtility.getString(rs, Columns.VALUE);
                    String key = JdbcUtility.getString(rs, Columns.NAME);
                    // A later row with the same name overwrites an earlier one. Hashtable rejects
                    // null, so if getString yields null for either column the put throws
                    // NullPointerException. That exception is logged here and again by the outer
                    // catch before it propagates.
                    values.put(key, value);
                }
            }
            catch (Exception ex) {
                log.logp(Level.SEVERE, "ProfileDefaultDB", "loadData", ex.getMessage());
                throw ex;
            }
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                    statementString, ex);
            throw ex;
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                    statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException x) {
            }
        }

        return values;
    }



    /**
     * Load the data from the current line of the ResultSet.
     * 
     * @param rs
     *            The ResultSet to load the data from.
     * @param jdbcUtil
     *            The utility to use to get the data from the ResultSet columns.
     * @param profile
     *            The ProfileDefault object to fill with the data.
     * @return true if the loaded was successful.
     * @exception SQLException
     *                will be ThrowException with the error while doing the SQL
     *                query
     */
    protected boolean loadData(ResultSet rs, JdbcUtility jdbcUtil,
            ProfileDefault profile) throws SQLException {
        boolean retval = true;

        if (retval) {
            try {
                // Reads the name and value of the row the caller has already moved to with next();
                // updateProfileValue decides which profile field the name maps to.
                String columnName = JdbcUtility.getString(rs,Columns.NAME);
                String value = JdbcUtility.getString(rs,Columns.VALUE);
                profile.updateProfileValue(columnName,value);
            } catch (SQLException ex) {
                log.logp(Level.SEVERE, "ProfileDefaultDB", "loadData", ex
                        .getMessage());
                throw ex;
            }
            
        }
        return retval;
    }

    /**
     * Get the default profile settings from the database.
     * 
     * @param ctx
     *            used to access the database.
     * @param profile
     *            the profile object to fill.
     * @return true if all rows were loaded successfully.
     * @throws SQLException  SQL problem
     * @exception SQLException
     *                will be ThrowException with the error while doing the SQL
     *                query
     */
    public boolean load(AppContext ctx, ProfileDefault profile)
            throws SQLException {
        boolean retval = true;

        // The profile is reset before any rows are applied, and the same object is then filled in
        // place.
        profile.clear();
        Statement s = null;
        ResultSet rs = null;
        String statementString = "";
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("last_modified");
            formatter.addResultField(Columns.NAME);
            formatter.addResultField(Columns.VALUE);

            formatter.setView(TABLENAME);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Every row is handed to loadData. The &= keeps retval false once any row returns
            // false, but later rows are still processed.
            while (rs.next())
                retval &= loadData(rs, _jdbcUtil, profile);

            // The loaded and modified flags are set only after all rows succeed. On an exception
            // the profile is left cleared with its flags as they were.
            profile.setLoaded(true);
            profile.setModified(false);
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                    statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "load",
                    statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException x) {
            }
        }

        return (retval);
    }



    /**
     * @return a cached version of ProfileDefault
     */
    public static ProfileDefault getCachedProfileDefault() {
    	// Returns the shared instance itself rather than a snapshot. Callers therefore see later
    	// changes made by updateProfile, and any change a caller makes shows up in the cache too.
    	return _profileDefaultCache;
    }


    /**
     * Save the profile settings in the database.
     *
     * @param ctx
     *            used to access the database.
     * @param profile  settings
     * @throws SQLException  SQL problem
     * @exception SQLException
     *                will be ThrowException with the error while doing the SQL
     *                query
     */
    public void update(AppContext ctx, ProfileDefault profile) throws SQLException,Exception {

        // Holds the last statement that returned successfully. If an updateProfile call throws,
        // the assignment never happens, so the log shows the statement before the failing one.
        String statementString = "";
        try {
            // When the profile is not marked modified, nothing is written and the cache is not
            // replaced.
            if (profile.isModified()) {
                // Each setting is written by its own updateProfile call, and this method opens no
                // transaction of its own. A failure part way through therefore leaves the earlier
                // keys written. updateProfile rejects null with IllegalArgumentException, so any
                // getter returning null stops the whole update at that key.
                statementString = updateProfile(ctx, "WC_THUMBNAIL_COLUMNS",
                        profile.getProfileColumns());
                statementString = updateProfile(ctx, "WC_THUMBNAIL_ROWS",
                        profile.getProfileRows());

                statementString = updateProfile(ctx,
                        "WC_THUMBNAIL_PROJECT_COLUMNS", profile
                                .getProfileProjectColumns());
                statementString = updateProfile(ctx,
                        "WC_THUMBNAIL_PROJECT_ROWS",
                        profile.getProfileProjectRows());

                statementString = updateProfile(ctx, "WC_LIST_LAYOUT_ROWS",
                        profile.getProfileListRows());

                statementString = updateProfile(ctx, "WC_UNIT", profile
                        .getProfileUnit());

                statementString = updateProfile(ctx, "WC_LANGUAGE", profile
                        .getProfileLanguage());

                statementString = updateProfile(ctx, "WC_SHOWTHUMBNAIL",
                        profile.getProfileShowThumbnail());

                statementString = updateProfile(ctx, "WC_CLEAR_CART_ON_LOGOUT",
                        profile.getProfileClearCartOnLogout());

                statementString = updateProfile(ctx, "WC_SHOWGRID", profile
                        .getProfileShowGrid());

                statementString = updateProfile(ctx, "WC_SHOWPROJECTGRID",
                        profile.getProfileShowProjectGrid());

                statementString = updateProfile(ctx, "WC_DOC_SHOW_GRID",
                        profile.getProfileDocShowGrid());

                statementString = updateProfile(ctx, "WC_DOC_LIST_ROWS",
                        profile.getProfileDocLayoutListRows());

                statementString = updateProfile(ctx, "WC_PROJECT_LIST_ROWS",
                        profile.getProfileProjectLayoutListRows());

                statementString = updateProfile(ctx, "WC_DOC_GRID_ROWS",
                        profile.getProfileDocLayoutGridRows());

                statementString = updateProfile(ctx, "WC_DOC_GRID_COLS",
                        profile.getProfileDocLayoutGridCols());

                statementString = updateProfile(ctx, "WC_DOC_CARD_CARDS",
                        profile.getProfileDocLayoutCards());

                statementString = updateProfile(ctx, "WC_HOMEPAGE",
                        profile.getProfileHomepage());

                statementString = updateProfile(ctx,
                        "WC_FAV_PROJECT_SORTING",
                        profile.getProfileFavouriteProjectSorting());
                statementString = updateProfile(ctx,
                        "WC_I_AM_IN_PROJECT_SORTING",
                        profile.getProfileIAmInProjectSorting());
                statementString = updateProfile(ctx,
                        "WC_TEMPLATE_MGMNT_SORTING", profile
                                .getProfileTemplateMgmntSorting());
                statementString = updateProfile(ctx,
                        "WC_PROJECT_MGMNT_SORTING", profile
                                .getProfileProjectMgmntSorting());
                statementString = updateProfile(ctx,
                        "WC_TASKS_DUE_SORTING", profile
                                .getProfileTasksDueSorting());
                statementString = updateProfile(ctx,
                        "WC_DOCS_TO_APPROVE_SORTING", profile
                                .getProfileDocsToApproveSorting());
                statementString = updateProfile(ctx,
                        "WC_SHOW_NON_STARTED_TASKS", profile
                                .getProfileShowNonStartedTasks());

                statementString = updateProfile(ctx,
                        "WC_USE_ADV_SEARCH_CHARS", profile.getProfileUseAdvancedSearchChars());
                statementString = updateProfile(ctx,
                    "WC_SEARCH_DATEATTRS_SHOW_TIME", profile.getProfileSearchDateAttrsShowTime());

                statementString = updateProfile(ctx, "WC_MENU_CONFIG",
                        profile.getProfileMenuConfiguration());

                statementString = updateProfile(ctx, "WC_HOST_URL",
                        profile.getSiteHostURL());
                statementString = updateProfile(ctx, "WC_HOST_URL_INTERNAL",
                        profile.getSiteHostInternalURL());

                statementString = updateProfile(ctx,
                        "WC_SEND_REMINDER_NOTIFICATIONS", profile
                                .getAdminPrefSendReminder());

                statementString = updateProfile(ctx,
                        "WC_RESEND_REMINDER_NOTIFICATIONS", profile
                                .getAdminPrefResendReminder());
                statementString = updateProfile(ctx,
                        "WC_RESEND_REMINDER_INTERVAL_DAYS", profile
                                .getAdminPrefResendReminderIntervalDays());

                // Numeric settings are stored as their decimal text; for example, a short of 2 is
                // written as "2".
                statementString = updateProfile(ctx,
                        "WC_SEND_TASK_REMINDER_TYPE", new Short(
                                profile.getAdminPrefTaskDueDateReminderType())
                                .toString());

                // project auto naming
                statementString = updateProfile(ctx,
                        "WC_PROJECT_AUTONAME_PREFIX", profile
                                .getProjectAutoNamePrefix());
                statementString = updateProfile(ctx,
                        "WC_PROJECT_AUTONAME_SUFFIX", profile
                                .getProjectAutoNameSuffix());
                statementString = updateProfile(ctx,
                        "WC_PROJECT_AUTONAME_COUNTER_LENGTH", new Integer(
                                profile.getProjectAutoNameCounterLength())
                                .toString());
                statementString = updateProfile(ctx,
                        "WC_PROJECT_AUTONAME_FORCE", new Integer(profile
                                .getProjectAutoNameOption()).toString());

                statementString = updateProfile(ctx, "WC_HP_APPROVAL_FILTER",
                        profile.getHomepageApprovalAssigneeFilter());

                statementString = updateProfile(ctx, "WC_HP_TASK_FILTER",
                        profile.getHomepageTaskAssigneeFilter());


                statementString = updateProfile(ctx,
                        "WC_VIEWER_ANNOTATION_COLOR", profile
                        .getViewerAnnotationColor());
                statementString = updateProfile(ctx, "WC_VIEWER_APPLET",
                        profile.getViewerApplet());
                statementString = updateProfile(ctx, "WC_VIEWER_TYPE",
                        profile.getViewerType());
                statementString = updateProfile(ctx, "WC_VIEWER_STYLE",
                        profile.getViewerStyle());
                statementString = updateProfile(ctx, "WC_VIEWER_ANNOTATE",
                        profile.getViewerAnnotate());
                statementString = updateProfile(ctx,
                        "WC_VIEWER_ANNOTATE_ALLOW_USERS", profile.getViewerAnnotateAllowUsers());
                statementString = updateProfile(ctx, "WC_VIEWER_VIEW_QUALITY",
                        profile.getViewerQuality());
                statementString = updateProfile(ctx,
                        "WC_VIEWER_LOGOUT_IF_INACTIVE", profile
                                .getViewerLogoutIfInactive());
                statementString = updateProfile(ctx, "WC_COLLADA_VIEWER_TYPE",
                        profile.getColladaViewerType());
                statementString = updateProfile(ctx,
                        "WC_WORKFLOW_EDITOR_TYPE", profile
                                .getWorkflowEditorType());

                // Pharma
                statementString = updateProfile(ctx, "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES",
                        profile.getPharmaNoChangeApprovedDocAttributes());
                statementString = updateProfile(ctx, "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES",
                        profile.getPharmaNoChangeInactiveProjAttributes());
                statementString = updateProfile(ctx, "WC_PHARMA_NODOCUMENTOPERATIONSINACTIVEPROJ",
                        profile.getPharmaNoDocumentOperationsInactiveProj());
                statementString = updateProfile(ctx, "WC_PHARMA_NOFORCEAPPROVAL",
                        profile.getPharmaNoForceApproval());
                statementString = updateProfile(ctx, "WC_PHARMA_CONDAPPROVAL_INSETUP",
                        profile.getPharmaAllowConditionalApprovalInSetup());
                statementString = updateProfile(ctx, "WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS",
                        profile.getPharmaNoInviteInactiveProjMembers());
                statementString = updateProfile(ctx, "WC_PHARMA_NOREMOVEAPPROVEDDOCS",
                        profile.getPharmaNoRemoveApprovedDocs());
                statementString = updateProfile(ctx, "WC_PHARMA_NOFORCEREJECTION",
                        profile.getPharmaNoForceRejection());

                // Invite by Group - role assignment
                statementString = updateProfile(ctx, "WC_INVITE_GROUP_ROLE_ASSIGNMENT_DEFAULT",
                        profile.getRoleAssignInviteGroupDefault());


                statementString = updateProfile(ctx, "WC_BOM_DEFAULT",
                        profile.getBomDefault());

                statementString = updateProfile(ctx, "WC_PROJECT_DEFAULT_PAGE",
                        profile.getProjectDefaultsPage());

                statementString = updateProfile(ctx, "WC_DOCUMENT_DEFAULT_PAGE",
                        profile.getDocumentDefaultsPage());

                statementString = updateProfile(ctx, "WC_APPROVAL_RESTART_NEW_UPLOAD",
                        profile.getApprovalRestartUponUploadOption());
                statementString = updateProfile(ctx, "WC_APPROVAL_RESTART_UPLOADER_CAN_OVERWRITE",
                        profile.getApprovalRestartUploaderCanOverrule());

                statementString = updateProfile(ctx, "WC_APPROVAL_BLOCK_WHEN_ANNOTATED",
                		profile.getApprovalBlockWhenAnnotated());

                statementString = updateProfile(ctx, "WC_VIEWER_APPROVAL_COMMENT_TYPE",
                		profile.getViewerApprovalCommentType());
                
                // Approval step reasons for rejection
                statementString = updateProfile(ctx, "WC_APPROVAL_REASONS_FOR_REJECTION_LIST_ID",
                		profile.getApprovalReasonsForRejectionListID());

                statementString = updateProfile(ctx, "WC_ACAD_OPEN_TYPE",
                        profile.getACADOpenType());

                statementString = updateProfile(ctx, "WC_DOCVER_UPLOAD_RAISE_REV",
                        profile.getEnableDocVersionUploadRaiseRevision());

                statementString = updateProfile(ctx, "WC_MULTIDOC_UPLOAD_PAGE_MODE",
                    profile.getMultiDocUploadPageMode());


                statementString = updateProfile(ctx, "WC_PCM_LANG_EDITOR_PREFIX",
                        profile.getPcmLangEditorRolePrefix());
                statementString = updateProfile(ctx, "WC_PCM_LANG_APPRVR_PREFIX",
                        profile.getPcmLangApproverRolePrefix());
                statementString = updateProfile(ctx, "WC_PCM_RAISE_REVISION",
                        profile.getPcmRaiseRevision());

                statementString = updateProfile(ctx, "WC_DEFAULT_USER_TEMPLATE",
                        profile.getDefaultUserTemplateId());

                statementString = updateProfile(ctx, "WC_DEFAULT_DELEGATION_TYPE",
                        profile.getDelegationRestriction());
                statementString = updateProfile(ctx, "WC_DELEGATION_DELEGATOR_MAILS",
                        profile.getDelegatorReceivesEmail());

                statementString = updateProfile(ctx, "WC_PHARMA_NOREMOVEDISCUSSIONMESSAGESTHREADS",
                        profile.getPharmaNoRemoveDiscussionMessagesThreads());

                statementString = updateProfile(ctx, "WC_HIDE_APPROVAL_OUTSIDE_VIEWER",
                    profile.getHideApprovalOutsideViewer());

                statementString = updateProfile(ctx, "WC_DAM_USE_PROXY_SERVLET",
                    profile.getDAMUseProxyServlet());
                statementString = updateProfile(ctx, "WC_SHOW_DISCUSSIONS_IN_VIEWER",
                    profile.getShowDiscussionsInViewer());
                // These names come from ProfileDefault constants rather than literals, so the
                // names written here match the ones ProfileDefault itself uses.
                statementString = updateProfile(ctx, ProfileDefault.VIEWER_WORKSPACE,
                    profile.getViewerWorkspace());
                statementString = updateProfile(ctx, ProfileDefault.VIEWER_WORKSPACE_UNREGISTERED_USER,
                    profile.getViewerWorkspaceUnregisteredUser());
                // The later settings are written only when loaded or set, so an absent one keeps
                // answering its default.
                for (java.util.Map.Entry<String, String> setting : profile.getMoreSettings().entrySet())
                    statementString = updateProfile(ctx, setting.getKey(), setting.getValue());


                // The cache now becomes the caller's object itself. Later changes the caller makes
                // to profile therefore show up to every static reader without another update.
                _profileDefaultCache = profile;
            }
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "update",
                    statementString, ex);
            throw ex;
        } catch (Exception exc) {
            log.logp(Level.SEVERE, "ProfileDefaultDB", "update",
                    statementString, exc);
            throw exc;
        }
    }

    /**
     * Perform an update for the given default name and value; inserts the
     * value when no row was updated.
     *
     * @return the update statement that was executed
     * @exception SQLException
     *                will be ThrowException with the error while doing the SQL
     *                query
     */

    public String updateProfile(AppContext ctx, String profileName,
            String profileValue) throws SQLException {

        // Only null is rejected, and this happens before any SQL runs; an empty string is written
        // as is. IllegalArgumentException is unchecked, so it escapes through callers that catch
        // only SQLException.
        if (profileValue == null)
            throw new IllegalArgumentException("Profile value cannot be empty.");

        Statement s = null;
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();

        formatter.setView(ProfileDefaultDB.TABLENAME);
        formatter.addStringField(Columns.VALUE, profileValue, false);
        // Every successful update also stamps last_modified, which the two load methods select.
        formatter.addTimestampField("last_modified");
        // The name is matched with the same where arguments loadKey uses, so a value written here
        // can be read back by loadKey.
        formatter.addStringWhereField(profileName, Columns.NAME,
                (short) 1, (short) 4);

        // The statement text is fixed here, before insert clears and reuses the context's update
        // formatter. The returned string is therefore always this UPDATE, even when an INSERT
        // actually stored the row.
        String statementString = formatter.getUpdateStatement();

        int rowsChanged;
        // Try-with-resources closes this statement after the fallback insert has finished,
        // including when insert throws.
        try(Statement s_ = ctx.getConnection().createStatement()) {
        	s=s_;
            rowsChanged = s.executeUpdate(statementString);
            // Zero changed rows means no row exists for this name, so insert adds one. For
            // example, a first save of a new key updates 0 rows and then inserts (key, value).
            if (rowsChanged == 0) {
                try {
                    insert(ctx, profileName, profileValue);
                }
                catch (SQLException e) {
                    throw e;
                }
                catch (Exception e) {
                    // insert declares Exception, so checked exceptions other than SQLException are
                    // wrapped to fit this method's signature.
                    throw new RuntimeException(e);
                }
            }
            // The cache is updated only after the database write succeeded. It changes whichever
            // object the cache field refers to at this moment.
            _profileDefaultCache.updateProfileValue(profileName, profileValue);
            return statementString;
        }             
    }


    /**
     * Fills config with stored values for the keys config already holds, matching names regardless
     * of case. It returns true only when every one of those keys had a row.
     */
    public boolean load(AppContext ctx, TypeAwareProperties config) throws SQLException
    {
    	Statement s = null;
        ResultSet rs = null;
        String statementString = "";
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("last_modified");
            formatter.addResultField(Columns.NAME);
            formatter.addResultField(Columns.VALUE);

            formatter.setView(TABLENAME);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            
            // first encrypt the properties, because we will be 
            // getting encrypted values from the database!
            TypeAwareProperties temp = config.encrypt(hash);
            // Maps each key's upper-case form to its original spelling so a match can put the
            // value back under the caller's key. For example, requested "wc_unit" and stored
            // "WC_UNIT" both give "WC_UNIT". If two requested keys differ only in case, only the
            // later one stays in the map.
            TreeMap<String,String> requestedKeys = new TreeMap<String,String>();
            for (String key : temp.keySet())
            	requestedKeys.put(key.toUpperCase(), key);
            
            while (rs.next())
            {
                String key = JdbcUtility.getString(rs,Columns.NAME);
                String value = JdbcUtility.getString(rs,Columns.VALUE);
                // Removing the entry means each requested key is filled at most once, so the first
                // matching row wins. Whatever is left in the map afterwards is the set of keys
                // that had no row.
                String jvmKey = requestedKeys.remove(key.toUpperCase());
                if (jvmKey!=null)
                	temp.put(jvmKey, value);
            }
            
            // Values from the table are in encrypted form, so temp is decrypted with hash into
            // config. Keys with no row keep the value temp was built with from config.
            temp.decrypt(hash, config);
            // For example, with three requested keys and only two matching rows, one entry is left
            // and the result is false.
            return requestedKeys.isEmpty();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, null, "load", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            log.logp(Level.SEVERE, null, "load", statementString, ex);
            throw ex;
        } finally {
            // The two closes sit in separate try blocks, so a failure closing the result set does
            // not skip closing the statement.
            try {
                if (rs != null)
                    rs.close();
            } catch (SQLException x) {
            }
            try {
                if (s != null)
                    s.close();
            } catch (SQLException x) {
            }
        }
    }
    
    
    /**
     * Writes every key of profile, in encrypted form, but only when the table is missing one of
     * them or holds a different value. All writes run inside a sub-transaction that is rolled back
     * on failure.
     */
    public void update(AppContext ctx, TypeAwareProperties profile) throws SQLException
    {
    	// updateTest starts from profile's entries and is then overwritten with stored values.
    	// Comparing it with profile afterwards shows whether the table differs from what is about
    	// to be written.
    	TypeAwareProperties updateTest = new TypeAwareProperties(profile);
    	// Obtained on the context connection before any SQL runs, and closed in finally on every
    	// path.
    	SubTransaction subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
    	try {
    		// A false result from load means at least one key has no row yet, so a write is needed
    		// even if every stored value matches.
    		boolean hasChanges = !load(ctx, updateTest);
    		hasChanges |= !profile.equals(updateTest);
    		if (hasChanges)
    		{
    			// Encrypting produces the form that load expects to read back. Reassigning the
    			// parameter leaves the caller's object untouched, and every key is rewritten, not
    			// only the ones that changed.
    			profile = profile.encrypt(hash);
    			for (String key : profile.keySet()) {
    				// Each write goes through updateProfile, which also copies the encrypted value
    				// into the static ProfileDefault cache under the same key.
    				updateProfile(ctx, key, profile.get(key, String.class));
    			}
    		}
    	} catch (SQLException ex) {
    		log.logp(Level.SEVERE, null, "update", "exception thrown, will rollback an tethrow", ex);
    		// Only SQLException and RuntimeException are caught here, which also covers the
    		// RuntimeException wrappers thrown by updateProfile. The sub-transaction is rolled
    		// back before the exception is rethrown.
    		subTransaction.rollback();
    		throw ex;
    	} catch(RuntimeException ex) {
    		log.logp(Level.SEVERE, null, "update", "exception thrown, will rollback an tethrow", ex);
    		subTransaction.rollback();
    		throw ex;
    	} finally {
    		subTransaction.close();
    	}
    }
    
    /**
     * Archived projects are hidden from a user who is no administrator unless the cached profile
     * makes them visible to non-administrators ("1").
     */
    public static boolean areArchivedProjectsHidden(boolean isAdmin) {
        // Gives false for any administrator. For a non-administrator it gives false only when the
        // cached value is exactly "1", so null or any other value gives true; "1".equals also
        // avoids a NullPointerException on null.
        return !isAdmin && !"1".equals(_profileDefaultCache.getArchivedProjectVisibleNonAdmins());
    }

    public static void populateProfileDefaultCache(AppContext ctx) throws SQLException,Exception {
			// Loads into the existing cache object in place. load first clears that object, so
			// static readers running at the same moment can see cleared values until every row has
			// been applied.
			final ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
			profileDefaultDB.load(ctx, _profileDefaultCache);
    }
}
