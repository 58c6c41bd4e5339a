/*
 * Stores per-user settings as name/value rows in the user_profile table and reads them back,
 * either all at once through view_user_profile or one setting at a time. The bulk path is load,
 * then save: load fills a UserProfile with records flagged loaded and unmodified. save then walks
 * the modified records and checks each against ProfileDefault through compareToDefault, so that
 * only values that differ from the default stay stored, and finally reloads the profile. insert,
 * update and setupData plug into BaseObjectDB's generic write path, while the
 * SingleUserProfileValue methods build their own UPDATE or INSERT statement for one setting name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserProfileDB extends BaseObjectDB {

    public static final String TABLENAME = "user_profile"; // NOI18N
    public static final String VIEWNAME = "view_user_profile"; // NOI18N

    /**
     * Column names of the physical table, used for writes and for the per-record lookup in
     * loadUserProfileRecord.
     */
    public class Columns {

        public static final String USER_ID = "user_Id"; // NOI18N
        public static final String NAME = "Profile_Name"; // NOI18N
        public static final String VALUE = "Value"; // NOI18N
    }

    /**
     * Column names of the view read by load and loadData. User_ID holds the same string as
     * Columns.USER_ID, which is why load can filter the view with Columns.USER_ID.
     */
    public class ViewColumns {

        public static final String User_ID = "user_Id"; // NOI18N
        public static final String UserName = "userName"; // NOI18N
        public static final String ProfileName = "profile_name"; // NOI18N
        public static final String ProfileValue = "profile_value"; // NOI18N
    }
    /**
     * Shared by every method here, which log failures at SEVERE before rethrowing them unchanged.
     */
    private static final Logger _logger = LogMgr.getLogger(UserProfileDB.class);

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {

        String userId = ((UserProfileRecord) base).getUserID();

        // Only one record per user and profile name is kept, so look for an existing one first
        UserProfileRecord existsObject = new UserProfileRecord();
        // existsObject is filled from the table, including its ObjectID and deleted flag, which
        // decide the branch below.
        boolean retval = this.loadUserProfileRecord(ctx, userId, ((UserProfileRecord) base).getProfileName(), existsObject);

        if (retval) {
            if (existsObject != null && existsObject.isDeleted()) {
                // It was deleted, just reuse the existing object
                String objectId = existsObject.getObjectID();

                // mark as active
                this.unmarkAsDeleted(ctx, objectId, UserProfileDB.TABLENAME);

                // now update the record
                base.setObjectID(objectId);
                super.update(ctx, UserProfileDB.TABLENAME, base);
            } else {
                // insert should only be called if the UserProfileRecord is not in the DB
                throw new Exception("What are we doing here?");
            }
        } else {
            // No matching row exists, so a new one is written under the caller-supplied Id.
            super.insert(ctx, UserProfileDB.TABLENAME, Id, base);
        }
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, UserProfileDB.TABLENAME, base);
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        formatter.addIdField(UserProfileDB.Columns.USER_ID, ((UserProfileRecord) object).getUserID());
        formatter.addStringField(UserProfileDB.Columns.NAME,
                ((UserProfileRecord) object).getProfileName(), true);
        formatter.addStringField(Columns.VALUE, ((UserProfileRecord) object).getProfileValue(), false);
        formatter.addBooleanField("Deleted", object.isDeleted());
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject profileRecord) throws SQLException {
        boolean retval = false;

        // Base fields are read first; if the base reports failure, the view columns are not read
        // and false is returned.
        retval = super.loadData(rs, profileRecord);

        if (retval) {
            try {
                ((UserProfileRecord) profileRecord).setUserID(JdbcUtility.getString(rs, ViewColumns.User_ID));
                ((UserProfileRecord) profileRecord).setUserName(JdbcUtility.getString(rs, ViewColumns.UserName));
                ((UserProfileRecord) profileRecord).setProfileName(JdbcUtility.getString(rs, ViewColumns.ProfileName));
                ((UserProfileRecord) profileRecord).setProfileValue(JdbcUtility.getID(rs, ViewColumns.ProfileValue));

                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }

        return retval;
    }

    // load
    public boolean load(AppContext ctx, String UserId, UserProfile userProfile)
            throws SQLException {
        userProfile.clear();

        boolean retval = false;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();

        formatter.setView(VIEWNAME);

        formatter.addIdWhereField(UserId, Columns.USER_ID, (short) 1);

        String statementString = formatter.getStatement();

        try {
            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    UserProfileRecord profileRecord = new UserProfileRecord();

                    // retval ends up holding only the result for the last row.
                    retval = loadData(rs, profileRecord);

                    if (retval == true) {
                        profileRecord.setLoaded(true);
                        profileRecord.setModified(false);
                        userProfile.addProfileRecord(profileRecord);
                    }
                }
                // The user ID and loaded flag are set even when no rows match. A user with no
                // stored settings therefore gets an empty but loaded profile, while the method
                // returns false.
                userProfile.setUserID(UserId);
                userProfile.setLoaded(true);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "load", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "load", ex);
            throw ex;
        }

        return retval;
    }

    // loadUserProfileRecord
    public boolean loadUserProfileRecord(AppContext ctx, String UserId, String Name,
            UserProfileRecord userProfileRecord) throws SQLException {
        userProfileRecord.clear();

        boolean retval = false;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();

        formatter.setView(UserProfileDB.TABLENAME);

        formatter.addIdWhereField(UserId, Columns.USER_ID, (short) 1);

        formatter.addStringWhereField(Name, Columns.NAME);

        String statementString = formatter.getStatement();

        try {
            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    // Clearing on each row means that if duplicates exist, the last row read wins
                    // rather than fields being mixed.
                    userProfileRecord.clear();
                    super.loadData(rs, userProfileRecord);
                    userProfileRecord.setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
                    userProfileRecord.setProfileName(JdbcUtility.getString(rs, Columns.NAME));
                    userProfileRecord.setProfileValue(JdbcUtility.getID(rs, Columns.VALUE));
                    // true means at least one row matched; the record keeps its cleared state when
                    // none did.
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadUserProfileRecord", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadUserProfileRecord", ex);
            throw ex;
        }
        return retval;
    }

    // save
    public void save(AppContext ctx, UserProfile userProfile) throws SQLException, Exception {
        try {
            ProfileDefault defaults = new ProfileDefault();
            ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
            // Defaults are loaded once per save and reused for every record in the loop.
            defaultsDB.load(ctx, defaults);

            String userId = userProfile.getUserID();
            Hashtable<String, UserProfileRecord> profileTable = userProfile.getProfileTable();

            Enumeration<String> keys = profileTable.keys();

            while (keys.hasMoreElements()) {
                String profileName = keys.nextElement();
                UserProfileRecord profileRecord = profileTable.get(profileName);
                // Stamped before any write, because insert and setupData read the user ID from the
                // record itself rather than from the profile.
                profileRecord.setUserID(userId);

                if (profileRecord.isModified()) {
                    boolean isEqualToDefault = UserProfileDB.compareToDefault(profileRecord, defaults);

                    if (profileRecord.isLoaded()) {
                        if (!isEqualToDefault) {
                            update(ctx, profileRecord);
                        } else {
                            // A stored value set back to its default has its row removed, so the
                            // default applies again through absence.
                            destroy(ctx, profileRecord.getObjectID(), UserProfileDB.TABLENAME);
                        }
                    } else {
                        if (!isEqualToDefault) {
                            // Only insert a record not in DB but different from default
                            String id = ctx.getIdGenerator().getNextUserProfileID(ctx.getSiteID());
                            insert(ctx, id, profileRecord);
                        }
                    }
                }
            }
            // Reloading replaces the in-memory records with what is now in the database. Newly
            // inserted rows then carry their IDs and the loaded flag, and destroyed ones
            // disappear, so a second save does not insert them again.
            userProfile.clear();
            userProfile.setUserID(userId);

            this.load(ctx, userId, userProfile);

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "save", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "save", ex);
            throw ex;
        }
    }

    /**
     * Returns true only when the name is one of the listed keys, matched case-insensitively, and
     * the value equals that key's default, also ignoring case. For example, a WC_UNIT value of
     * "ABC" against a default of "abc" counts as equal, so save does not keep it. An unlisted name
     * logs a warning and returns false, so save always stores it. A null name or value, or a null
     * default for a matched key, throws NullPointerException.
     */
    public static boolean compareToDefault(UserProfileRecord profileRecord, ProfileDefault defaults) {
        boolean res = false;

        String profileName = profileRecord.getProfileName();
        String profileValue = profileRecord.getProfileValue();

        if (profileName.compareToIgnoreCase("WC_LANGUAGE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileLanguage()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_UNIT") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileUnit()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_THUMBNAIL_ROWS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileRows()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_THUMBNAIL_COLUMNS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileColumns()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_THUMBNAIL_PROJECT_ROWS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileProjectRows()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_THUMBNAIL_PROJECT_COLUMNS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileProjectColumns()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_LIST_LAYOUT_ROWS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileListRows()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_SHOWTHUMBNAIL") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileShowThumbnail()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_CLEAR_CART_ON_LOGOUT") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileClearCartOnLogout()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_SHOWGRID") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileShowGrid()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_SHOWPROJECTGRID") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileShowProjectGrid()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_DOC_SHOW_GRID") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileDocShowGrid()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_DOC_LIST_ROWS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileDocLayoutListRows()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_PROJECT_LIST_ROWS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileProjectLayoutListRows()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_DOC_GRID_ROWS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileDocLayoutGridRows()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_DOC_GRID_COLS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileDocLayoutGridCols()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_DOC_CARD_CARDS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileDocLayoutCards()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_HOMEPAGE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileHomepage()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_FAV_PROJECT_SORTING") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileFavouriteProjectSorting()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_I_AM_IN_PROJECT_SORTING") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileIAmInProjectSorting()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_TEMPLATE_MGMNT_SORTING") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileTemplateMgmntSorting()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_PROJECT_MGMNT_SORTING") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileProjectMgmntSorting()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_TASKS_DUE_SORTING") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileTasksDueSorting()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_DOCS_TO_APPROVE_SORTING") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileDocsToApproveSorting()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_SHOW_NON_STARTED_TASKS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileShowNonStartedTasks()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_USE_ADV_SEARCH_CHARS") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileUseAdvancedSearchChars()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_MENU_CONFIG") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getProfileMenuConfiguration()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_VIEWER_TYPE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getViewerType()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_VIEWER_APPLET") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getViewerApplet()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_VIEWER_STYLE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getViewerStyle()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_VIEWER_ANNOTATION_COLOR") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getViewerAnnotationColor()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_VIEWER_VIEW_QUALITY") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getViewerQuality()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_COLLADA_VIEWER_TYPE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getColladaViewerType()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_WORKFLOW_EDITOR_TYPE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getWorkflowEditorType()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_ACAD_OPEN_TYPE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getACADOpenType()) == 0;
        } else if (profileName.compareToIgnoreCase("WC_MULTIDOC_UPLOAD_PAGE_MODE") == 0) {
            res = profileValue.compareToIgnoreCase(defaults.getMultiDocUploadPageMode()) == 0;
        } else {
            _logger.log(Level.WARNING, "compareToDefault - missing key: " + profileName);
        }
        return res;
    }

    /**
     * Removes all of this user's rows by the user_Id foreign key, leaving no per-user values
     * stored.
     */
    public void restoreDefaultProfile(AppContext ctx, String UserId) throws SQLException {
        destroyByForeignKey(ctx, UserProfileDB.Columns.USER_ID, UserId, UserProfileDB.TABLENAME);
    }

    /**
     * Returns the value of one setting, or null when no row matches. If several rows match, the
     * last one read is returned. Deleted rows count only when alsoDeleted is true.
     */
    public String loadUserProfileValueByKey(AppContext ctx, String key, String userID, boolean alsoDeleted)
            throws SQLException {
        String valueString = null;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // Only the value column is selected, so only Columns.VALUE can be read from the result.
        formatter.addResultField(UserProfileDB.Columns.VALUE);
        formatter.setView(UserProfileDB.TABLENAME);
        formatter.addStringWhereField(key, UserProfileDB.Columns.NAME,
                (short) 1, (short) 4);
        formatter.addIdWhereField(userID, UserProfileDB.Columns.USER_ID, (short) 1);

        if (alsoDeleted == false) {
            formatter.addNotDeletedWhereField();
        }

        // form the sql
        String statementString = formatter.getStatement();

        // The full SQL text is logged at INFO on every call.
        _logger.log(Level.INFO, "loadUserProfileValueByKey", statementString);

        try {
            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery(statementString)) {
                try {
                    while (rs.next()) {
                        valueString = JdbcUtility.getString(rs, UserProfileDB.Columns.VALUE);
                    }
                } catch (RuntimeException ex) {
                    _logger.log(Level.SEVERE, "loadUserProfileValueByKey", ex);
                    throw ex;
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadUserProfileValueByKey", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadUserProfileValueByKey", ex);
            throw ex;
        }

        return (valueString);
    }

    /**
     * Works as an upsert: it first updates the value for this user and name, clearing the deleted
     * flag and refreshing last_modified. If no row changed, it inserts a new one. It rejects a
     * null or empty value before touching the database. It returns the UPDATE text even when the
     * insert path ran.
     */
    public String updateSingleUserProfileValue(AppContext ctx, String profileName, String profileValue, String userID)
            throws SQLException, Exception {

        if (profileValue == null || profileValue.length() == 0) {
            throw new Exception("User Profile value cannot be empty.");
        }

        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();

        formatter.setView(TABLENAME);
        formatter.addStringField(Columns.VALUE, profileValue, false);
        formatter.addTimestampField("last_modified");
        formatter.addBooleanField("Deleted", false);
        formatter.addStringWhereField(profileName, Columns.NAME, (short) 1, (short) 4);
        formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);

        // The statement text is built here, before insertSingleUserProfileValue builds its own
        // statement, so the string returned is always the UPDATE.
        String statementString = formatter.getUpdateStatement();

        try (Statement s = ctx.getConnection().createStatement()) {
            int rowsChanged = s.executeUpdate(statementString);
            // Zero rows changed means no row exists for this user and name, deleted or not,
            // because the update sets Deleted=false and does not filter on it.
            if (rowsChanged == 0) {
                insertSingleUserProfileValue(ctx, profileName, profileValue, userID);
            }
        }

        return statementString;

    }

    /**
     * Writes a new row with a freshly generated ID. Deleted and last_modified are not set here, so
     * they take whatever the table supplies. It returns true whenever the statement runs without
     * throwing.
     */
    public boolean insertSingleUserProfileValue(AppContext ctx, String key, String value, String userID)
            throws SQLException, Exception {

        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();

        formatter.setView(TABLENAME);

        String id = ctx.getIdGenerator().getNextUserProfileID(ctx.getSiteID());

        formatter.addIdField("ID", id);
        formatter.addStringField(UserProfileDB.Columns.NAME, key, false);
        formatter.addIdField(UserProfileDB.Columns.USER_ID, userID);
        formatter.addStringField(UserProfileDB.Columns.VALUE, value, false);

        // form the sql
        String statementString = formatter.getInsertStatement();

        _logger.log(Level.INFO, "insertSingleUserProfileValue", statementString);

        try (Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "insertSingleUserProfileValue", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "insertSingleUserProfileValue", ex);
            throw ex;
        }

        return true;
    }

    /**
     * Marks the setting as deleted rather than removing the row, which lets
     * updateSingleUserProfileValue and insert revive it later. Returns false when no row matched
     * this user and name. Database errors propagate without being logged here.
     */
    public boolean deleteSingleUserProfileValue(AppContext ctx, String profileName, String userID)
            throws SQLException {

        String statementString = "";

        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();

        formatter.setView(TABLENAME);

        formatter.addBooleanField("Deleted", true);

        formatter.addStringWhereField(profileName, Columns.NAME, (short) 1, (short) 4);
        formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);

        statementString = formatter.getUpdateStatement();

        try (Statement s = ctx.getConnection().createStatement()) {
            int rowsChanged = s.executeUpdate(statementString);
            if (rowsChanged == 0) {
                return false;
            } else {
                return true;
            }
        }
    }
}
