/*
 * Loads file pointers from the file-store table by id. Key lookups are not supported here, so
 * callers have to address file pointers by id.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.filestore.FilePointerDB;
import com.dorviza.webcenter.graph.loader.IFilePointerLoader;
import com.google.inject.Inject;

import java.sql.SQLException;

public class FilePointerDBLoader extends AbstractDBLoader<FilePointer> implements IFilePointerLoader  {

    @Inject
    private FilePointerDB db;

    @Override
    protected FilePointer loadById(final String id) throws SQLException {
        FilePointer result = new FilePointer();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    protected FilePointer loadByKey(final String key) throws SQLException {
        return null;
    }

}
