package com.dorviza.webcenter.filestore;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages VIEW_LOCATION database objects - database representation of the location of view files and annotations for a certain asset version
 * The actual View Location is stored in the File_Accessor database table this only saves where those files are
 */
public class ViewLocationDB extends IPointerDB<ViewFileLocation>
{
    private final static Logger logger = LogMgr.getLogger(ViewLocationDB.class);


    /**
     * Names of the database columns
     */
    public static class Columns
    {
        public static final String DV_ID = "Doc_Version_ID";
        public static final String ACCESSORID = "Accessor_ID";
        public static final String LOCATIONREF = "Location_Ref";
    }

    /**
     * Name of the database table this service uses
     */
    public static final String TABLENAME = "VIEW_LOCATION";

    /**
     * Load a view file location for a given document version ID
     *
     * @param ctx
     *            Global application context
     * @param docVersionID
     *            Document Version ID
     * @return Specific ViewFileLocation database object.
     */
    public Optional<ViewFileLocation> loadViewFilesLocation(AppContext ctx, String docVersionID) throws SQLException
    {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context, so it is cleared first to drop fields left over
        // from earlier queries.
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addIdWhereField(docVersionID, Columns.DV_ID);

        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(formatter.getStatement());)
        {
            // Only the first row is used. If several rows exist for the version, which one is
            // returned depends on row order.
            if (rs.next())
            {
                // With an empty prefix, columns are read by their plain names.
                return Optional.of(loadData(rs, ""));
            }
            return Optional.empty();
        }
    }

    /**
     * Update or create a new view file location database object.
     * The actual view file location should be saved on the File_Accessor table.
     * This just saves where those files are
     *
     * @param ctx
     *            Global application context
     * @param docVersionID
     *            Document Version ID that owns the view files
     * @param location
     *            View file location object that contains the information of where the document version is
     *            If an item is missing in the database, a new entry will be created.
     */
    public void saveViewFiles(AppContext ctx, String docVersionID, ViewFileLocation location) throws Exception
    {
        // We assume that there will be ONLY ONE view file location for the document version in the database.
        final Optional<ViewFileLocation> optLocation = loadViewFilesLocation(ctx, docVersionID);
        if (optLocation.isPresent())
        {
            // already exists ==> update
            location.setObjectID(optLocation.get().getObjectID());
            // Reusing the stored object ID makes the update target the existing row.
            update(ctx, location);
        }
        else
        {
            // does not exist ==> create entry in database
            insert(ctx, ctx.getIdGenerator().getNextViewLocationID(ctx.getSiteID()), location);
        }
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ViewFileLocation location)
    {
        formatter.addIdField(Columns.ACCESSORID, location.getAccessorID());
        formatter.addIdField(Columns.DV_ID, location.getDocVersionID());
        formatter.addStringField(Columns.LOCATIONREF, location.getLocationRef(), false);
    }

    @Override
    protected void saveSubitems(AppContext ctx, ViewFileLocation object) throws SQLException, Exception
    {
    }

    @Override
    public void insert(AppContext ctx, String Id, ViewFileLocation base) throws SQLException, Exception
    {
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, ViewFileLocation base) throws SQLException, Exception
    {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    protected String tableName()
    {
        return TABLENAME;
    }

    @Override
    protected String accessorIDColumn()
    {
        return Columns.ACCESSORID;
    }

    @Override
    protected void addExtraExclusionCriteria(SqlSelectFormatter formatter, Accessor sourceAccessor)
    {
        formatter.addIdWhereField(AssetType.ViewFiles.getActiveAccessorID(), Columns.ACCESSORID, (short) 11);
    }

    @Override
    protected ViewFileLocation loadData(ResultSet rs, final String prefix) throws SQLException
    {
        // A prefix without a value reads plain column names. With "vl", DV_ID is read as
        // "vlDoc_Version_ID".
        final Optional<String> prefixValue = StringUtils.checkForValue(prefix) ? Optional.of(prefix) : Optional.empty();

        final ViewFileLocation location = new ViewFileLocation();
        super.loadDataWithPrefix(rs, location, prefix);

        // These names must match the aliases built in setupResultFieldsWithPrefix, or the joined
        // query's columns are not found.
        location.setDocVersionID(JdbcUtility.getID(rs, prefixValue.orElse("") + Columns.DV_ID));
        location.setAccessorID(JdbcUtility.getID(rs, prefixValue.orElse("") + Columns.ACCESSORID));
        location.setLocationRef(JdbcUtility.getString(rs, prefixValue.orElse("") + Columns.LOCATIONREF));
        location.successfulUpdate();
        return location;
    }

    void setupResultFieldsWithPrefix(SqlSelectFormatter formatter, String prefix)
    {
        // Each alias is prefix plus column name, e.g. "vlLocation_Ref". This keeps the view
        // location's ID and Deleted apart from the same-named accessor columns in a joined row.
        final String prefixValue = StringUtils.checkForValue(prefix) ? prefix : "";

        formatter.addResultField(TABLENAME + ".ID", prefixValue + "ID");
        formatter.addResultField(TABLENAME + ".Deleted", prefixValue + "Deleted");
        formatter.addResultField(TABLENAME + ".last_modified", prefixValue + "last_modified");
        formatter.addResultField(TABLENAME + "." + Columns.ACCESSORID, prefixValue + Columns.ACCESSORID);
        formatter.addResultField(TABLENAME + "." + Columns.DV_ID, prefixValue + Columns.DV_ID);
        formatter.addResultField(TABLENAME + "." + Columns.LOCATIONREF, prefixValue + Columns.LOCATIONREF);
    }

    public ViewFileLocationWrapper loadLocationWrapperByID(AppContext ctx, String pointerID) throws FileDoesNotExistException
    {

        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // Two different prefixes let one result row carry both the accessor's and the view
        // location's columns without name clashes.
        final String accessorPrefixValue = "acc";
        final AccessorDB accessorDB = new AccessorDB();
        accessorDB.setupResultFieldsWithPrefix(formatter, accessorPrefixValue);

        final String viewLocationPrefix = "vl";
        setupResultFieldsWithPrefix(formatter, viewLocationPrefix);

        formatter.setView(TABLENAME);

        // Links each view location to its accessor through Accessor_ID = File_Accessor.ID.
        formatter.addJoin("File_Accessor", "File_Accessor", String.format("%s.%s", TABLENAME, Columns.ACCESSORID), String.format("%s.%s", "File_Accessor", "ID"), (short) 0);
        formatter.addIdWhereField(pointerID, String.format("%s.%s", TABLENAME, "ID"));
        // Deleted rows in either table are excluded. A location whose accessor is deleted is
        // therefore reported as not found.
        formatter.addBooleanWhereField(false, String.format("%s.%s", TABLENAME, "Deleted"));
        formatter.addBooleanWhereField(false, String.format("%s.%s", "File_Accessor", "Deleted"));

        try (final Statement s = ctx.getConnection().createStatement();
                final ResultSet rs = s.executeQuery(formatter.getStatement());)
        {
            if (rs.next())
            {
                // The accessor and the location are both read from the same joined row, each with
                // its own prefix.
                final Accessor acc = accessorDB.loadData(rs, accessorPrefixValue);
                final ViewFileLocation location = loadData(rs, viewLocationPrefix);
                return new ViewFileLocationWrapper(acc, location);
            }
            // A missing row raises the checked FileDoesNotExistException. SQL failures instead
            // surface as the unchecked WebCenterRemoteException.
            throw new FileDoesNotExistException(String.format("View File Location object corresponding to pointerID: %s was not found in the DB", pointerID));
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "RemoteFileDB::getRemoteFileByFilePointerID");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
