/*
 * Stores and looks up content-stream records of document versions, each identified by the
 * combination of document version id, node name, content id and content version. store is the
 * entry point for writes: it searches by that key including deleted rows, stamps the current time,
 * then either updates the matching row or inserts a new one through the private helpers. Deletion
 * is soft: markAsDeleted only sets the deleted flag, and every public finder filters such rows
 * out. Every key-based lookup, update and delete builds its condition from the same uniqueFields
 * method, so all of them agree on what identifies a row.
 */
package com.dorviza.webcenter.dal.documentversionsubdata;

import com.dorviza.webcenter.core.AObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QDocVersionCloudContentStreamTable;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.querydsl.core.types.dsl.BooleanExpression;

import jakarta.annotation.Nullable;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

public class DocVersionCloudContentStreamDB extends AObjectDB<DocVersionContentStream, QDocVersionCloudContentStreamTable> {

    private static final QDocVersionCloudContentStreamTable dvccsTable = QDocVersionCloudContentStreamTable.TABLE;

    /**
     * Built with customBuilder rather than the table-bound builder; an empty nodeName Optional is
     * written as a null column value.
     */
    private static final MappingDefinition<DocVersionContentStream> tableDefinition = MappingDefinition.customBuilder(DocVersionContentStream.class)
            .add(dvccsTable.lastModified.link(DocVersionContentStream::lastModified, DocVersionContentStream::setLastModified))
            .add(dvccsTable.deleted.link(DocVersionContentStream::deleted, DocVersionContentStream::setDeleted))
            .add(dvccsTable.docVersionID.link(DocVersionContentStream::documentVersionID, DocVersionContentStream::setDocumentVersionID))
            .add(dvccsTable.filePointerID.link(DocVersionContentStream::filePointerID, DocVersionContentStream::setFilePointerID))
            .add(dvccsTable.nodeName.link(obj -> obj.nodeName().orElse(null), DocVersionContentStream::setNodeName))
            .add(dvccsTable.contentID.link(DocVersionContentStream::contentID, DocVersionContentStream::setContentID))
            .add(dvccsTable.contentVersion.link(DocVersionContentStream::contentVersion, DocVersionContentStream::setContentVersion))
            .build();

    protected DocVersionCloudContentStreamDB() {
        super(dvccsTable);
    }

    @Override
    protected MappingDefinition<DocVersionContentStream> tableDefinition() {
        return tableDefinition;
    }

    /**
     * All non-deleted streams of one version, in no order set by the query.
     */
    public List<DocVersionContentStream> findForVersion(String docversionID) {
        return wcrQuery.select(query ->
                query.select(tableDefinition).from(dvccsTable)
                        .where(dvccsTable.docVersionID.eq(docversionID)
                                .and(dvccsTable.deleted.isFalse())));
    }

    /**
     * Unlike find, the node name only has to start with nodeNamePrefix, so "img/" matches "img/a"
     * and "img/b/c" as long as content id and version match exactly.
     */
    public List<DocVersionContentStream> findContentStreamsByNodeNamePrefix(String docversionID, String nodeNamePrefix, String contentID, int version) {
        return wcrQuery.select(query ->
                query.select(tableDefinition).from(dvccsTable)
                        .where(dvccsTable.docVersionID.eq(docversionID)
                                .and(dvccsTable.nodeName.startsWith(nodeNamePrefix))
                                .and(dvccsTable.contentID.eq(contentID))
                                .and(dvccsTable.contentVersion.eq(version))
                                .and(dvccsTable.deleted.isFalse())));
    }

    /**
     * includeDeleted decides whether the deleted filter is added to the key condition; store
     * passes true and the public overload passes false.
     */
    private Optional<DocVersionContentStream> find(String docVersionID, @Nullable String nodeName, String contentID, int version, boolean includeDeleted) {
        return wcrQuery.selectOne(query ->
        {
            BooleanExpression where = uniqueFields(docVersionID, nodeName, contentID, version);
            if (!includeDeleted) where = where.and(dvccsTable.deleted.isFalse());

            return query.select(tableDefinition).from(dvccsTable)
                    .where(where);
        });
    }

    public Optional<DocVersionContentStream> find(String docVersionID, @Nullable String nodename, String contentID, int version) {
        return find(docVersionID, nodename, contentID, version, false);
    }

    // Deleted records are considered too, so a re-stored stream revives the existing row
    public long store(DocVersionContentStream stream) {
        Optional<DocVersionContentStream> versionRecord = this.find(stream.documentVersionID(), stream.nodeName().orElse(null),
                stream.contentID(), stream.contentVersion(), true);
        // The timestamp is set on the caller's object before either write path, so the caller sees
        // the new value afterward.
        stream.setLastModified(new Timestamp(System.currentTimeMillis()));
        // An existing row, deleted or not, is overwritten with every mapped column of the stream,
        // including its deleted flag.
        if (versionRecord.isPresent()) return update(stream);
        else return insert(stream);
    }


    private long insert(DocVersionContentStream contentStream) {
        return wcrQuery.insert(query ->
                query.insert(dvccsTable).populate(contentStream, tableDefinition())
        );
    }

    /**
     * Populates every mapped column and matches the row by the stream's own key, so the key
     * columns are rewritten with equal values.
     */
    private long update(DocVersionContentStream contentStream) {
        return wcrQuery.update(query ->
                query.update(dvccsTable)
                        .populate(contentStream, tableDefinition())
                        .where(uniqueFields(contentStream))
        );
    }

    /**
     * Only the deleted flag changes and lastModified keeps its previous value; returns the count
     * reported by the update.
     */
    public long markAsDeleted(DocVersionContentStream contentStream) {
        return wcrQuery.update(query ->
                query.update(dvccsTable)
                        .set(dvccsTable.deleted, true)
                        .where(uniqueFields(contentStream)));
    }

    /**
     * Reads the key from the stream, turning an empty node name into null.
     */
    private BooleanExpression uniqueFields(DocVersionContentStream contentStream) {
        return uniqueFields(contentStream.documentVersionID(), contentStream.nodeName().orElse(null),
                contentStream.contentID(), contentStream.contentVersion());
    }

    /**
     * The four equalities together form the row key used by find, update and markAsDeleted.
     */
    private BooleanExpression uniqueFields(String docVersionId, @Nullable String nodeName, String contentID, int contentVersion) {
        return dvccsTable.docVersionID.eq(docVersionId)
                .and(dvccsTable.nodeName.eq(nodeName))
                .and(dvccsTable.contentID.eq(contentID))
                .and(dvccsTable.contentVersion.eq(contentVersion));
    }
}
