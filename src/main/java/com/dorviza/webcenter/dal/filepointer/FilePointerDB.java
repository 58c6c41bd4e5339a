/*
 * Maps FilePointer objects to and from the file pointer table and finds a pointer by its file
 * hash. The static mapping pairs each column with a getter and a setter. Some setters run on
 * FilePointer.Builder and some on the object itself. The base class gets the mapping through
 * tableDefinition, and findFirstFileHash reuses it to read rows into objects.
 */
package com.dorviza.webcenter.dal.filepointer;

import com.dorviza.webcenter.core.AObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.filestore.AssetType;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.generated.QFilePointerTable;

import java.util.Optional;

public class FilePointerDB extends AObjectDB<FilePointer, QFilePointerTable> {

    private static final QFilePointerTable TABLE = QFilePointerTable.TABLE;

    /**
     * File size is stored as a double and read back with longValue, so sizes above 2^53 bytes can
     * lose precision on the round trip.
     */
    private static final MappingDefinition<FilePointer> tableDefinition = MappingDefinition.builder(FilePointer.class,TABLE)
        .add(TABLE.locationRef.link(FilePointer::getLocation,FilePointer.Builder::setLocation))
        .add(TABLE.accessorID.link(FilePointer::getAccessorID,FilePointer::setAccessorID))
        .add(TABLE.name.link(FilePointer::getName,FilePointer.Builder::setName))
        .add(TABLE.assetType.link(fp -> {
            AssetType type = fp.getAssetType();
            // The asset type is stored as its numeric type code narrowed to short, and a missing
            // type is written as null.
            return type==null ? null : (short) type.getTypeCode();
        }, FilePointer.Builder::setAssetType))
        .add(TABLE.fileHash.link(FilePointer::getFileHash,FilePointer::setFileHash))
        .add(TABLE.fileSize.link(fp -> (double)fp.getFileSize(),(fp,size) -> fp.setFileSize(size.longValue()) ))
        .build();
    protected FilePointerDB() {
        super(TABLE);
    }

    @Override
    protected MappingDefinition<FilePointer> tableDefinition() {
        return tableDefinition;
    }


    /**
     * Returns an empty Optional when no row has this hash. No ordering is applied, so when several
     * rows share the hash, the database decides which one comes back.
     */
    public Optional<FilePointer> findFirstFileHash(String filehash) {
        return wcrQuery.selectFirst(query -> query.select(tableDefinition).from(TABLE).where(TABLE.fileHash.eq(filehash)));
    }
}
