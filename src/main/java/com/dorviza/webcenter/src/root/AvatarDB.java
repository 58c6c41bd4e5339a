package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AvatarDB.java
 * Avatar database interaction class
 */
public class AvatarDB extends BaseObjectDB<Avatar> implements IDestroy {

    // Members ////////////////////////////////////////////////////////////////////////////////
    public static final String TABLE_NAME = "Avatar";

    private static final Logger log = LogMgr.getLogger(AvatarDB.class);

    /**
     * Table columns
     */
    public class Columns {
        public static final String USER_ID = "User_ID";
        public static final String FILE_POINTER_ID = "FP_ID";
        public static final String FILE_NAME = "File_Name";
    }

    // Methods ////////////////////////////////////////////////////////////////////////////////////

    /** Destroy */
    @Override
    public void destroy(AppContext ctx, String avatarObjectId) throws SQLException, Exception {
        BaseObjectDB.destroy(ctx, avatarObjectId, TABLE_NAME);
    }

    /** Insert */
    @Override
    public void insert(AppContext ctx, String id, Avatar avatar) throws SQLException, Exception {
        super.insert(ctx, TABLE_NAME, id, avatar);
    }

    /** Update */
    @Override
    public void update(AppContext ctx, Avatar avatar) throws SQLException, Exception {
        super.update(ctx, TABLE_NAME, avatar);
    }



    /** setupResultFields */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {

    }

    /** setupData */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, Avatar avatar) {
        // Deleted is written on every insert and update, so saving an Avatar also stores its
        // current deleted flag.
        formatter.addBooleanField("Deleted", avatar.isDeleted());
        formatter.addIdField(Columns.USER_ID, avatar.getUserId());
        formatter.addIdField(Columns.FILE_POINTER_ID, avatar.getFilePointerId());
        formatter.addStringField(Columns.FILE_NAME, avatar.getFileName(), false);
    }

    /** saveSubItems */
    @Override
    protected void saveSubitems(AppContext ctx, Avatar avatar) throws SQLException, Exception {

    }

    /**
     * Loads all avatars given a user object id as filter
     *
     * @param ctx
     * @param userObjectId
     * @return
     */
    public List< Avatar > loadAvatarsByUserId(AppContext ctx, String userObjectId) {

        // A query with no matching rows returns an empty list, never null.
        SqlSelectFormatter formatter = getLoadAvatarsByUserIdSqlFormatter(ctx, userObjectId);
        List< Avatar > avatars = new ArrayList< Avatar >();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                Avatar avatar = new Avatar();
                // Only rows that the base loadData accepts are added. Rejected rows are silently
                // skipped.
                if (loadData(rs, avatar)) {
                    avatars.add(avatar);
                }
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, "AvatarDB::loadAvatarsByUserId", e);
            // The method declares no checked exceptions, so the SQL failure is rethrown wrapped as
            // WebCenterRemoteException after being logged.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return avatars;
    }

    /**
     * Gets a SqlSelectFormatter to run a select query and fetch all avatars given
     * a userId.
     *
     * @param ctx
     * @param userObjectId
     * @return
     */
    private SqlSelectFormatter getLoadAvatarsByUserIdSqlFormatter(AppContext ctx, String userObjectId) {

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and is cleared first, so only the conditions added
        // below reach the query.
        formatter.clear();

        formatter.setView(TABLE_NAME);
        // Soft-deleted avatars are excluded, so an avatar marked deleted but not yet cleaned up is
        // never returned.
        formatter.addNotDeletedWhereField();
        formatter.addIdWhereField(userObjectId, Columns.USER_ID);

        return formatter;
    }

    /********************* Should wrap the BaseObjectDB public methods so that no other classes
     * have to be aware of the BaseObjectDB type class ... only the specific classes that extend it
     * should be involved **************************
     */

    /** loadData */
    @Override
    public boolean loadData(ResultSet rs, Avatar avatar) throws SQLException {
        boolean retval = super.loadData(rs, avatar);

        // Avatar fields are read only when the base row load succeeded. On false the avatar is
        // left as the base left it.
        if (retval) {
            avatar.setUserId(JdbcUtility.getString(rs, Columns.USER_ID));
            avatar.setFilePointerId(JdbcUtility.getString(rs, Columns.FILE_POINTER_ID));
            avatar.setFileName(JdbcUtility.getString(rs, Columns.FILE_NAME));

            // These flags are set after the fields, so the object ends up marked loaded and
            // unmodified.
            avatar.setLoaded(true);
            avatar.setModified(false);
        }

        return retval;
    }

    /** load */
    public boolean load(AppContext ctx, String avatarObjectId, Avatar avatar) throws SQLException {
        return super.load(ctx, TABLE_NAME, avatarObjectId, avatar);
    }

    /** markAsDeleted */
    public void markAsDeleted(AppContext ctx, String avatarObjectId) throws SQLException, Exception {
        super.markAsDeleted(ctx, avatarObjectId, TABLE_NAME);
    }

    /**
     * Cleanup
     *
     * @param ctx
     * @param age
     * @param running
     * @throws SQLException
     * @throws Exception
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        // The age is in hours, as converted by BaseMgr.initializedAgeTimeStamp. Each stale row is
        // passed to this class's destroy.
        BaseMgr.cleanup(ctx, age, running, TABLE_NAME, new AvatarDB());
    }

    /**
     * Removes the Avatar from the user. Sets the Avatar_ID column to NULL.
     *
     * @param ctx
     * @param userObjectId
     * @param avatarObjectId
     * @throws java.sql.SQLException
     */
    public void removeAvatarFromUser(AppContext ctx, String userObjectId, String avatarObjectId ) throws SQLException {

        // Use this to set the Avatar_ID column for the rows that match.
        List< Triplet< String, String, Short > > newValues = new ArrayList< Triplet< String, String, Short > >();
        // The new value for Avatar_ID is null.
        newValues.add(new Triplet< String, String, Short >(null, "Avatar_ID", Short.valueOf((short) 8)));

        // Conditions uses this to select the row to update.
        List< Pair< String, String > > conditions = new ArrayList< Pair< String, String > >();
        // Both conditions must match. If the user's Avatar_ID already points at a different
        // avatar, no row changes.
        conditions.add(new Pair< String, String >(avatarObjectId, "Avatar_ID"));
        conditions.add(new Pair< String, String >(userObjectId, "Id"));

        // The update targets the Users table, not the Avatar table, so the avatar row itself is
        // untouched.
        updateByConditions(ctx, "Users", newValues, conditions, true);
    }

}
