/*
 * Stores and reads download presets in the Download_Presets table on top of BaseObjectDB. insert,
 * update and destroy pass the table name to the base class. setupData supplies the column values
 * for a write, and loadData copies a row back into a DownloadPresetsData once the base class
 * accepts it. The three query methods each take the SqlSelectFormatter held by the AppContext,
 * clear it, build a select on the table and run it on the context's connection. Any SQLException
 * they hit is logged and turned into a WebCenterRemoteException.
 */
package com.dorviza.webcenter.downloadpresets;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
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
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Database access for download presets. */
public class DownloadPresetsDB extends BaseObjectDB<DownloadPresetsData> implements IDestroy
{
    private static final Logger logger = LogMgr.getLogger(DownloadPresetsDB.class);

    public static final String TABLENAME = "Download_Presets";

    /**
     * Column names shared by setupData and loadData, so a column added to one needs the matching
     * entry in the other. ID is only read, never set by setupData.
     */
    public static class Columns
    {
        public static final String ID = "ID";

        public static final String PRESET_NAME = "Preset_Name";

        public static final String GRAPHIC = "Graphic";

        public static final String IMAGE = "Image";

        public static final String OTHER = "Other";

        public static final String GRAPHIC_EXTENSIONS = "Graphic_Extensions";

        public static final String IMAGE_EXTENSIONS = "Image_Extensions";

        public static final String OTHER_EXTENSIONS = "Other_Extensions";

        public static final String FORMAT = "Output_Format";

        public static final String SCALE = "Scale";

        public static final String DIMENSION = "Dimension";

        public static final String FACTOR = "Factor";

        public static final String UNIT = "Unit";
    }

    /**
     * Inserts a new Download Preset in the database.
     * 
     * @param ctx
     *        a reference to the application context
     * @param parentID
     *        the id
     * @param prodContent
     *        the download preset object
     * @throws SQLException
     * @throws Exception
     */
    @Override
    public void insert(AppContext ctx, String parentID, DownloadPresetsData prodContent)
        throws SQLException, Exception
    {
        // The base insert takes the table name before the parent id; the parent id is passed
        // through untouched.
        super.insert(ctx, TABLENAME, parentID, prodContent);
    }

    @Override
    public void update(AppContext ctx, DownloadPresetsData prodContent) throws SQLException, Exception
    {
        super.update(ctx, TABLENAME, prodContent);
    }

    /**
     * Removes the download preset record from the database.
     * 
     * @param ctx
     *        a reference to the application context
     * @param objectId
     *        the object id
     * @throws SQLException
     * @throws Exception
     */
    @Override
    public void destroy(AppContext ctx, String objectId) throws SQLException, Exception
    {
        // The base destroy takes the object id before the table name, the reverse of the order
        // insert uses.
        super.destroy(ctx, objectId, TABLENAME);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
        // no extra result fields
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, DownloadPresetsData object)
    {
        // Sets every column except ID from the object. The format value goes to the Output_Format
        // column.
        formatter.addStringField(Columns.PRESET_NAME, object.getName(), false);
        formatter.addShortField(Columns.GRAPHIC, object.getGraphic());
        formatter.addShortField(Columns.IMAGE, object.getImage());
        formatter.addShortField(Columns.OTHER, object.getOther());

        formatter.addStringField(Columns.GRAPHIC_EXTENSIONS, object.getGraphicExtensions(), false);
        formatter.addStringField(Columns.IMAGE_EXTENSIONS, object.getImageExtensions(), false);
        formatter.addStringField(Columns.OTHER_EXTENSIONS, object.getOtherExtensions(), false);

        formatter.addStringField(Columns.FORMAT, object.getFormat(), false);
        // Scale and factor are written as ints, while the three access fields above are shorts
        // holding the DownloadPresetsConstants codes.
        formatter.addIntField(Columns.SCALE, object.getScale());

        formatter.addStringField(Columns.DIMENSION, object.getDimension(), false);
        formatter.addIntField(Columns.FACTOR, object.getFactor());
        formatter.addStringField(Columns.UNIT, object.getUnit(), false);


    }

    @Override
    protected boolean loadData(ResultSet rs, DownloadPresetsData object)
        throws SQLException
    {
        // Row fields are copied only when the base class accepts the row. On false the object is
        // left as it was, and the callers below either skip it (loadPage) or return null
        // (getPresetById).
        final boolean retval = super.loadData(rs, object);
        if (retval)
        {
            object.setObjectID(JdbcUtility.getID(rs, Columns.ID));

            object.setName(JdbcUtility.getString(rs, Columns.PRESET_NAME));

            object.setGraphic(JdbcUtility.getShort(rs, Columns.GRAPHIC));
            object.setImage(JdbcUtility.getShort(rs, Columns.IMAGE));
            object.setOther(JdbcUtility.getShort(rs, Columns.OTHER));

            object.setGraphicExtensions(JdbcUtility.getString(rs, Columns.GRAPHIC_EXTENSIONS));
            object.setImageExtensions(JdbcUtility.getString(rs, Columns.IMAGE_EXTENSIONS));
            object.setOtherExtensions(JdbcUtility.getString(rs, Columns.OTHER_EXTENSIONS));

            object.setFormat(JdbcUtility.getString(rs, Columns.FORMAT));
            object.setScale(JdbcUtility.getInt(rs, Columns.SCALE));

            object.setDimension(JdbcUtility.getString(rs, Columns.DIMENSION));
            object.setFactor(JdbcUtility.getInt(rs, Columns.FACTOR));
            object.setUnit(JdbcUtility.getString(rs, Columns.UNIT));
        }
        return retval;
    }

    @Override
    protected void saveSubitems(AppContext ctx, DownloadPresetsData object)
        throws SQLException, Exception
    {
        // nop
    }

    /**
     * Loads a list of download presets.
     * 
     * @param ctx
     *        a reference to the application context
     * @param page
     *        the page number
     * @param pageSize
     *        the number of records to return
     * @return the list of records sorted by name, with the native format preset first
     */
    public List<DownloadPresetsData> loadPage(AppContext ctx, int page, int pageSize)
    {
        // The formatter comes from the context and may still hold fields from an earlier query, so
        // it is cleared before the view and order are set.
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();
        formatter.setView(TABLENAME);
        // Paging follows ID order, so which presets land on a page depends on their ids, not their
        // names. The name sort below only reorders rows already on this page.
        formatter.addOrderByField(Columns.ID);

        final String query = formatter.getPagedStatement(page, pageSize);

        final List<DownloadPresetsData> dataList = new ArrayList<DownloadPresetsData>();
        DownloadPresetsData nativeFormat = null;

        // Try-with-resources closes the result set and statement even on failure; the connection
        // comes from ctx and is not closed here.
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query);)
        {
            while (rs.next())
            {
                final DownloadPresetsData data = new DownloadPresetsData();
                if (loadData(rs, data))
                {
                    // The native-format preset is matched by name ignoring case and kept out of
                    // the list. If one page held more than one such row, the last one read would
                    // be kept.
                    if (DownloadPresetsConstants.NATIVE_FORMAT.equalsIgnoreCase(data.getName()))
                        nativeFormat = data;
                    else
                        dataList.add(data);
                }
            }
            // sorting
            dataList.sort(Comparator.comparing(DownloadPresetsData::getName, String.CASE_INSENSITIVE_ORDER));
            // Native format
            if (nativeFormat != null)
            {
                // Inserting the native preset at index 0 after sorting keeps it first whatever its
                // name. For example, a page with Web, Native Format and Print yields Native
                // Format, Print, Web. It appears only on the page whose id range contains its row.
                dataList.add(0, nativeFormat);
            }
        }
        catch (final SQLException exception)
        {
            logger.log(Level.SEVERE, "Failed to load page:  " + query, exception);
            // The SQLException is logged with the failing query text and rethrown as
            // WebCenterRemoteException, which this method does not declare, so callers see no
            // checked SQL error.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, exception);
        }
        return dataList;
    }

    /**
     * Gets data of the download preset.
     * 
     * @param ctx
     *        reference to the context
     * @param presetId
     *        the preset id to load
     * @return The download preset data object, or null if not found
     */
    public DownloadPresetsData getPresetById(AppContext ctx, String presetId)
    {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        // Filters on the given preset id; only the first row returned is read.
        formatter.addIdWhereField(presetId, Columns.ID, (short) 1);
        final String query = formatter.getStatement();

        DownloadPresetsData presetsData = null;

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query);)
        {
            if (rs.next())
            {
                presetsData = new DownloadPresetsData();
                // successfulUpdate is called only on an object that loaded. A row the base class
                // rejects gives null, the same as no row at all.
                if (loadData(rs, presetsData))
                {
                    presetsData.successfulUpdate();
                }
                else
                {
                    presetsData = null;
                }
            }
        }
        catch (final SQLException exception)
        {
            logger.log(Level.SEVERE, "Failed to load page:  " + query, exception);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, exception);
        }
        return presetsData;
    }

    /**
     * Returns true if a non-deleted preset with presetName already exists.
     * 
     * @param ctx
     *        the ctx
     * @param presetName
     *        the preset name
     * @return boolean
     */
    public boolean isPresetAlreadyExist(AppContext ctx, String presetName)
    {
        final SqlSelectFormatter select = ctx.getSqlSelectFormatter();
        select.clear();
        select.setView(TABLENAME);
        // Only the ID column is selected, and the where clause keeps rows with this preset name
        // that are not flagged Deleted.
        select.addResultField(Columns.ID, (short) 9);
        select.addStringWhereField(presetName, Columns.PRESET_NAME);
        select.addBooleanWhereField(false, "Deleted");

        boolean res = false;


        final String query = select.getStatement();
        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query);)
        {
            if (rs.next())
            {
                // The result is true when a matching row exists and its first column, read as an
                // int, is above zero. If no row matches, the result stays false.
                res = JdbcUtility.getInt(rs, 1) > 0;
            }
        }
        catch (final SQLException exception)
        {
            logger.log(Level.SEVERE, "isPresetAlreadyExist:Failed to fetch data:  " + query, exception);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, exception);
        }
        return res;
    }

}
