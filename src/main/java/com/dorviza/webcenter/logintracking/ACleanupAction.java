/*
 * Base for jobs that export records older than a cutoff into a zip document in an archive folder
 * and then delete those records. execute runs a fixed sequence: the subclass builds the metadata,
 * the target folder is resolved, and a blank remote document is created. The zip then receives one
 * CSV entry holding the rows from getRecordIterator, followed by a metadata.json entry. Column
 * headers and cell values both come from the mappingDefinition bindings, in the same order. If no
 * record was read, the remote file is deleted; otherwise the deletion and the document storage run
 * inside one transaction callback, and any failure deletes the remote file before rethrowing.
 */
package com.dorviza.webcenter.logintracking;

import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.archive.WebCenterArchiveProjectTMBean;
import com.dorviza.webcenter.dao.db.FolderDBDao;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.DocWriterWorkerBean;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.LoginContext;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.mysema.commons.lang.CloseableIterator;
import com.univocity.parsers.csv.CsvWriter;
import com.univocity.parsers.csv.CsvWriterSettings;

import jakarta.inject.Inject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

abstract class ACleanupAction<T extends BaseObject> {

    /**
     * Uses UTC, so file names do not depend on the server's time zone; a prefix P produces names
     * of the form P_yyyy-MM-dd_HHmmss.zip.
     */
    protected static final DateTimeFormatter fileNameDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HHmmss")
			.withZone(ZoneOffset.UTC);
    protected final Logger logger = LogMgr.getLogger(getClass());

    @Inject
    private FolderDBDao folderDB;

	@Inject
	protected AppContext ctx;

	@Inject
	private DocWriterWorkerBean writerBean;

	@Inject
	private LoginContext loginContext;

    /**
     * Used for both the zip file name and the CSV entry name inside it.
     */
    private final String filenamePrefix;
    /**
     * Its folder name is looked up in the archive by loadFolder.
     */
    private final WebCenterArchiveProjectTMBean.Folders targetFolder;
    private final MappingDefinition<T> mappingDefinition;

    protected ACleanupAction(final String filenamePrefix, final WebCenterArchiveProjectTMBean.Folders targetFolder, final MappingDefinition<T> mappingDefinition) {
        this.filenamePrefix = filenamePrefix;
        this.targetFolder = targetFolder;
        this.mappingDefinition = mappingDefinition;
    }

    /**
     * Uses default CSV settings and writes UTF-8 straight into the current zip entry.
     */
    protected CsvWriter createCsvWriter(final OutputStream out) {
        final var settings = new CsvWriterSettings();

		return new CsvWriter(out, StandardCharsets.UTF_8, settings);
	}

    protected CleanupActionMetadata createMetadata(int version, Instant cutoff) {
        final var metadata = new CleanupActionMetadata();
		metadata.setVersion(version);
		metadata.setCreationDate(Instant.now());
		metadata.setCutoffDate(cutoff);

		// creationDate is set before the name is built, so the zip name and the CSV entry name
		// share one timestamp.
		metadata.setFileName("%s_%s.zip".formatted(filenamePrefix, fileNameDateFormatter.format(metadata.getCreationDate())));

        return metadata;
    }

    public abstract long countOffloadRecords(Timestamp cutoff);

    /**
     * Called once for each record, before that record's row is written; subclasses use it to
     * update the metadata counts.
     */
    protected abstract void onRecord(T data, CleanupActionMetadata metadata);

	protected abstract CleanupActionMetadata createMetadata(EntityReference archive, Timestamp cutoff);

	/**
	 * Declared final so subclasses only fill in the steps and cannot change their order.
	 */
	public final CleanupActionMetadata execute(EntityReference archive, Timestamp cutoff) {
		final var metadata = createMetadata(archive, cutoff);

		// The folder is resolved before any remote file is created, so a missing folder fails
		// without leaving a file behind.
		final var folder = loadFolder(archive);

		// Object IDs collected during the export; because it is a set, duplicate IDs are deleted
		// only once.
		final var identifiers = new HashSet<String>();
        RemoteFile file = null;
		try {
			file = ctx.fileAPI().createBlankDocumentVersion(DocumentTypes.OTHER.getId(), metadata.getFileName());
			// The nested resources close in reverse order, and closing the zip writes its
			// directory before the stream is closed and the file is stored.
			try (var out = file.openOutputStream()) {
				try (var bout = new BufferedOutputStream(out)) {
					try (var zipOut = new ZipOutputStream(bout)) {
						writeCsvRecords(metadata, cutoff, zipOut, identifiers);

						writeMetadata(metadata, zipOut);
					}
				}
			}

			// With no records, nothing is deleted or stored, and the blank file is discarded.
			if (identifiers.isEmpty()) {
				file.delete(ctx);
			} else {
				deleteRecordsAndUpload(archive, folder, file, metadata, identifiers);
			}

            return metadata;
        } catch (final Exception e) {
			// Covers failures after the file exists, including failures in deletion or storage. A
			// failed delete is only logged, so the original exception is the one thrown.
			if (file != null) {
				try {
					file.delete(ctx);
				} catch (final Exception deleteEx) {
					logger.log(Level.SEVERE, "Failed to delete the remote file after an exception was raised.", deleteEx);
				}
			}

            throw WebCenterRemoteException.from(e);
        }
    }

	private Folder loadFolder(final EntityReference archive) {
		return folderDB.loadByName(archive.getId(), targetFolder.getFolderName())
			.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
				"Could not find the folder '%s' in the WebCenter Archive".formatted(targetFolder.getFolderName())));
	}

    /**
     * Written after the CSV entry, so rowCount and the first and last entries reflect every record
     * passed to onRecord.
     */
    protected void writeMetadata(final CleanupActionMetadata metadata, final ZipOutputStream zipOut) throws IOException {
		zipOut.putNextEntry(new ZipEntry("metadata.json"));

		zipOut.write(GSONProvider.gson.toJson(metadata).getBytes(StandardCharsets.UTF_8));

		zipOut.closeEntry();
		zipOut.flush();
	}

	protected abstract CloseableIterator<T> getRecordIterator(final CleanupActionMetadata metadata, final Timestamp cutoff);

	private void writeCsvRecords(final CleanupActionMetadata metadata, final Timestamp cutoff, final ZipOutputStream zipOut, final Set<String> identifiers) throws IOException {
		zipOut.putNextEntry(new ZipEntry("%s_%s.csv".formatted(filenamePrefix, fileNameDateFormatter.format(metadata.getCreationDate()))));

		final var csvWriter = createCsvWriter(zipOut);

        // Header names and cell values iterate the same bindings, so each column lines up with its
        // header.
        final var headers = mappingDefinition.getBindings().stream()
            .map(binding -> binding.field().name())
            .toList();
		csvWriter.writeHeaders(headers);

		// The iterator is closed even when writing a row throws.
		try (var iterator = getRecordIterator(metadata, cutoff)) {
			while (iterator.hasNext()) {
				var data = iterator.next();

				identifiers.add(data.getObjectID());

				onRecord(data, metadata);

                mappingDefinition.getBindings().forEach(binding -> {
                    final var cell = binding.field().getter().apply(data);
                    csvWriter.addValue(cell);
                });
                csvWriter.writeValuesToRow();
			}
		}

		// The writer is only flushed, not closed, which leaves the zip stream open for the
		// metadata entry.
		csvWriter.flush();

		zipOut.closeEntry();
	}

	private void storeDocument(final EntityReference archive, final Folder folder, final RemoteFile file, final CleanupActionMetadata metadata) throws IOException, SQLException, InvalidDocumentArchiveException, XMLParserException, InvalidDocumentUploadParameterException {
		final var docArchive = new BackendDocArchive(file, metadata.getFileName(), metadata.getFileName());

		final var attContainer = new AttrValuesContainer();
		attContainer.putProperty("autoname", "0");

		// The description embeds the creation time, the cutoff and the number of exported rows.
		final var description = "Cleanup executed at %s - cutoff date %s - %d records exported".formatted(metadata.getCreationDate(), metadata.getCutoffDate(), metadata.getRowCount());

		writerBean.storeDocument(ctx, loginContext.getOperator(), docArchive, description, archive.getId(), folder.getObjectID(), DocumentTypes.OTHER.getId(), null, attContainer);
	}

	protected abstract void deleteRecords(final CleanupActionMetadata metadata, final Set<String> records);

	private void deleteRecordsAndUpload(final EntityReference archive, final Folder folder, final RemoteFile file, final CleanupActionMetadata metadata, final Set<String> records) throws Exception {
		// Records are deleted first and the document is stored afterwards, both inside the same
		// transaction callback; checked storage exceptions are rethrown as
		// WebCenterRemoteException.
		TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
			deleteRecords(metadata, records);

			try {
				storeDocument(archive, folder, file, metadata);
			} catch (IOException | InvalidDocumentArchiveException | XMLParserException | InvalidDocumentUploadParameterException e) {
				throw WebCenterRemoteException.from(e);
			}

			return null;
		});
    }

}
