package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database logic to load, save and delete RemoteFile objects.
 */
public class RemoteFileDB {
    private static final Logger logger = LogMgr.getLogger(RemoteFileDB.class);

    /**
     * Applies the Deleted flag by default, so a file whose accessor or pointer is flagged deleted
     * is reported as not existing.
     */
    RemoteFile getRemoteFileByFilePointerID(AppContext ctx, String filePointerID) throws FileDoesNotExistException {
        return getRemoteFileByFilePointerID(ctx, filePointerID, true);
    }

    /**
     * Loads a RemoteFile by its filepointer ID. The second parameter
     * is used to overrule the use of the <code>Deleted</code> flag.
     * @param ctx application context
     * @param filePointerID filepointer ID to load
     * @param applyDeletedFlag should the load query take into account the <code>Deleted</code> flag?
     * @return the loaded RemoteFile
     * @throws FileDoesNotExistException when the filepointer does not exist, or is marked as deleted
     */
    RemoteFile getRemoteFileByFilePointerID(AppContext ctx, String filePointerID, boolean applyDeletedFlag) throws FileDoesNotExistException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may still hold an earlier query, so it is
        // cleared before fields are added.
        formatter.clear();
        AccessorDB accessorDB = new AccessorDB();
        // The prefixes keep accessor and file pointer columns apart in the joined row. loadData
        // must be called with the same prefixes used in setupResultFieldsWithPrefix.
        String accessorPrefix = "acc";
        FilePointerDB filePointerDB = new FilePointerDB();
        String filePointerPrefix = "fp";
        accessorDB.setupResultFieldsWithPrefix(formatter,accessorPrefix);
        filePointerDB.setupResultFieldsWithPrefix(formatter,filePointerPrefix);

        formatter.setView(FilePointerDB.TABLENAME);

        // Each file pointer row is joined to its accessor through the pointer's accessor ID
        // column.
        formatter.addJoin(
                "File_Accessor",//TODO: get table name from somewhere solid
                "File_Accessor",
                FilePointerDB.TABLENAME+"."+FilePointerDB.Columns.ACCESSOR_ID,
                "File_Accessor.ID",
                (short) 0);

        //just make sure neither the accessor nor the filepointer is deleted
        if (applyDeletedFlag)
            formatter.addBooleanWhereField(false, "File_Accessor.Deleted");
        // Without the flag, rows marked deleted on either table are still loaded.
        if (applyDeletedFlag)
            formatter.addBooleanWhereField(false,FilePointerDB.TABLENAME +"."+    "Deleted");

        formatter.addIdWhereField(filePointerID, FilePointerDB.TABLENAME +"."+    "ID");

        try (Statement statement = ctx.getConnection().createStatement();
             ResultSet rs = statement.executeQuery(formatter.getStatement())) {
            // The ID condition selects at most one pointer, so only the first row is read.
            if (rs.next()) {
                Accessor acc = accessorDB.loadData(rs, accessorPrefix);
                FilePointer fp = filePointerDB.loadData(rs, filePointerPrefix);
                return new RemoteFile(acc, fp);
            }
            else {
                // Also reached when the row exists but is excluded by the Deleted conditions.
                throw new FileDoesNotExistException("RemoteFile object corresponding to filepointerID: " + filePointerID + " was not found in the DB");
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "RemoteFileDB::getRemoteFileByFilePointerID");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }


    /**
     * Creates and registers a new remote file for the given asset type.
     * For the creation it determines the correct {@link Accessor} to use.
     * @param ctx application context
     * @param assetType asset type
     * @param filename filename to use
     * @return the prepared, created remote file
     */
    RemoteFile createRemoteFileOfType(AppContext ctx, AssetType assetType, String filename) {
        Accessor accessor = getAccessorFor(ctx, assetType);
        return createRemoteFileUsingAccessor(ctx, accessor, assetType, filename);
    }

    /**
     * Creates a file pointer using the provided accessor object.
     * @param ctx                application context
     * @param accessor            the accessor to use
     * @param assetType           the asset type to link with
     * @param filename            filename to use
     * @return the prepared, created remote file
     */
    RemoteFile createRemoteFileUsingAccessor(AppContext ctx, Accessor accessor, AssetType assetType, String filename) {
        // The pointer is created first and then registered through insert. No content is written
        // here.
        FilePointer filePointer = new FilePointerDB().createNewFilePointer(ctx, accessor, assetType, filename);
        RemoteFile remoteFile = new RemoteFile(accessor,filePointer);
        insert(ctx, remoteFile);
        return remoteFile;
    }


    /**
     * Get the active accessor for the asset type.
     * @param ctx application context
     * @param type the asset for which to request the accessor
     * @return the accessor object
     */
    Accessor getAccessorFor(AppContext ctx, AssetType type) {
        // Uses the asset type's active accessor ID, so new files always go to the currently active
        // accessor.
        return new AccessorDB().load(ctx, type.getActiveAccessorID());
    }

    /**
     * Insert the fileinformation only. Doesn't persist any content - that should be done separately.
     * @param ctx application context
     * @param uploadedFile the remote file to store
     * 
     * @throws WebCenterRemoteException if failure - see nested exception
     */
    public void insert(AppContext ctx, RemoteFile uploadedFile) 
    {
       try {
            FilePointer filePointer = uploadedFile.getFilePointer();
            // Checks the object ID format before anything is written to the database.
            if (!IdGenerator.isIDFormat(filePointer.getObjectID()))
                throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "RemoteFileDB::insert can only be used with a valid ObjectID");

            new FilePointerDB().insert(ctx, filePointer.getObjectID(), filePointer);

            // If the transaction rolls back, the hook deletes any content already written for this
            // pointer, so no data remains without a row.
            ctx.getConnection().onTransactionRollback(() ->uploadedFile.deleteDocumentData());
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "RemoteFileDB::insert");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "RemoteFileDB::insert");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
