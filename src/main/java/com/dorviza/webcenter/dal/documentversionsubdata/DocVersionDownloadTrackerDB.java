/*
 * Maps download-tracker rows, each linking a document version to its document and a download
 * count, and answers two queries: the tracker of one version and the total downloads of a
 * document. Both queries ignore rows flagged deleted.
 */
package com.dorviza.webcenter.dal.documentversionsubdata;

import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QDocVersionDownloadTrackerTable;
import com.dorviza.webcenter.src.root.DocVersionDownloadTracker;

import java.util.Optional;

public class DocVersionDownloadTrackerDB extends ABaseObjectDB<DocVersionDownloadTracker, QDocVersionDownloadTrackerTable> {

    private static final QDocVersionDownloadTrackerTable dvdtTable = QDocVersionDownloadTrackerTable.TABLE;

    private static final MappingDefinition<DocVersionDownloadTracker> tableDefinition = MappingDefinition.builder(DocVersionDownloadTracker.class, dvdtTable)
            .add(dvdtTable.docVersionId.link(DocVersionDownloadTracker::getDocVersionId, DocVersionDownloadTracker::setDocVersionId))
            .add(dvdtTable.documentId.link(DocVersionDownloadTracker::getDocumentId, DocVersionDownloadTracker::setDocumentId))
            .add(dvdtTable.downloadCount.link(DocVersionDownloadTracker::getDownloadCount, DocVersionDownloadTracker::setDownloadCount))
            .build();

    protected DocVersionDownloadTrackerDB() {
        super(dvdtTable);
    }

    @Override
    protected MappingDefinition<DocVersionDownloadTracker> tableDefinition() {
        return tableDefinition;
    }

    @Override
    protected String getIndexName() {
        // Index name handed to the base class.
        return "LastDocVersionDownloadTrackerIndex";
    }

    public Optional<DocVersionDownloadTracker> findByDocVersionId(String docVersionId) {
        // Empty when the version has no tracker or only a deleted one.
        return wcrQuery.selectOne(query ->
                query.select(tableDefinition()).from(dvdtTable)
                        .where(dvdtTable.docVersionId.eq(docVersionId)
                                .and(dvdtTable.deleted.isFalse())));
    }

    // Sum of the download counts over all versions of the document
    public int getDocumentDownloadCount(String documentId) {
        // Deleted rows are left out of the sum, and 0 is returned when selectOne yields no value;
        // counts of 3 and 5 on two versions give 8.
        return wcrQuery.selectOne(query ->
                query.select(dvdtTable.downloadCount.sum()).from(dvdtTable)
                        .where(dvdtTable.documentId.eq(documentId)
                                .and(dvdtTable.deleted.isFalse()))).orElse(0);
    }
}
