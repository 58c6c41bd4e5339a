package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.File;
import java.io.FileFilter;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FilestoreMigration {

	private final static Logger log = LogMgr.getLogger(FilestoreMigration.class);
	private final static String CLASSNAME = "FilestoreMigration";

	public final static int MAX_IDS_PER_SUBFOLDER = 10000;
	/**
	 * Number of trailing id digits that vary inside one subfolder: log10(10000) is exactly 4. A
	 * MAX_IDS_PER_SUBFOLDER that is not a power of ten is floored by the cast, e.g. 5000 gives 3.
	 */
	public final static int DIGIT_CUTTOFF = (int) Math.log10(MAX_IDS_PER_SUBFOLDER);
	private static final String BITMAP = "bitmap";
	private static final String ESVG = "esvg";

	/**
	 * Migration function to help the migration of the document with an old online version to
	 * the new subfolder structure.
	 * <p>
	 * The function will do a per 10000 ID_DOCVERSION_ID analyis of the documents, grouping them per sub folder
	 * and moving the document relation to that folder.
	 * 
	 * @param ctx            The application context 
	 * @throws Exception
	 */
	public static void migrateDocuments101(AppContext ctx, int indexDocVersion) throws SQLException, Exception {
		log.logp(Level.INFO, CLASSNAME, "Start migration of documents", "");

		// Initiate some variables
		String filestoreDocsDir = ctx.getDocumentDir(null);
		File filestoreDocsDirFile = new File(filestoreDocsDir);
		// Fails before any query or move when the documents root is missing or is not a folder.
		if (!filestoreDocsDirFile.exists() || !filestoreDocsDirFile.isDirectory()) {
			throw new Exception("The filestore " + filestoreDocsDir + " does not exist or is not a directory!");
		}

		// Repeat this 10000 ID_DOCVERSION_ID intervals who exist
		int index = 0;
		DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		DocumentDB documentDB = new DocumentDB();
		int siteID = ctx.getSiteID();
		// The do-while always handles block 0, even when indexDocVersion is 0. It stops once index
		// * 10000 reaches the limit: 25000 gives blocks starting at 0, 10000 and 20000. The
		// literal 10000 must stay equal to MAX_IDS_PER_SUBFOLDER, or the mask and the block size
		// disagree.
		do {
			log.logp(Level.INFO, CLASSNAME, "migrateDocuments101", "Migrate documents from ID " + (index * 10000) + " to " + (((index + 1) * 10000) - 1));
			int startValue = index * 10000;
			String substring = generateSubMask(siteID, startValue);

			// ID_DOCV like 1%
			Vector<DocVersion> docVersionList = docVersionMgrDB.loadVersionWithIdLikeSubString(ctx, substring);

			// ID_VERSION_ID like 1%
			Vector<Perspective> perspectiveList = perspectiveDB.loadPerspectiveWithDocversionIdLikeSubString(ctx, substring);

			// ID_DOC like 1%
			Vector<Document> documents = documentDB.loadDocumentsWithIdLikeSubString(ctx, substring);

			// Do the move operation
			migrateSetOfDocuments101(ctx, filestoreDocsDirFile, docVersionList, perspectiveList, documents);
			index++;
		} while ((index * 10000) < indexDocVersion);
	}

	public static void migrateDocumentThumbnails160(AppContext ctx, int indexDocument) throws SQLException, Exception {
		log.logp(Level.INFO, CLASSNAME, "Start migration of documents", "");

		// Initiate some variables
		String filestoreDocsDir = ctx.getDocumentDir(null);
		File filestoreDocsDirFile = new File(filestoreDocsDir);
		if (!filestoreDocsDirFile.exists() || !filestoreDocsDirFile.isDirectory()) {
			throw new Exception("The filestore documents folder " + filestoreDocsDir + " does not exist or is not a directory!");
		}

		String filestoreDocThumbnailssDir = ctx.getDocumentThumbnailsDir(null);
		File filestoreDocsThumbnailsDirFile = new File(filestoreDocThumbnailssDir); // = new folder
		if (!filestoreDocsThumbnailsDirFile.exists()) {
			filestoreDocsThumbnailsDirFile.mkdirs();
		}
		// Checked again after mkdirs so that a failed create, or a plain file at that path, stops
		// the migration before anything is moved.
		if (!filestoreDocsThumbnailsDirFile.exists() || !filestoreDocsThumbnailsDirFile.isDirectory()) {
			throw new Exception("The filestore document thumbnails folder" + filestoreDocThumbnailssDir + " does not exist!");
		}

		// Repeat this 10000 ID_DOC intervals who exist
		int index = 0;
		DocumentDB documentDB = new DocumentDB();
		int siteID = ctx.getSiteID();
		do {
			log.logp(Level.INFO, CLASSNAME, "migrateDocumentThumbnails160", "Migrate documents from ID " + (index * 10000) + " to " + (((index + 1) * 10000) - 1));
			int startValue = index * 10000;
			String substring = generateSubMask(siteID, startValue);

			// ID_DOC like 1%
			Vector<Document> documents = documentDB.loadDocumentsWithIdLikeSubString(ctx, substring);

			// Do the move operation
			migrateSetOfDocumentThumbnails160(ctx, documents);
			index++;
		} while ((index * 10000) < indexDocument);
	}

	/**
	 * Migration function to help the migration of the document versions with an old online version to
	 * the new subfolder structure.
	 * <p>
	 * The function will do a per 10000 ID_DOCV ID analyis of the perspective_data records, grouping them per sub folder
	 * and moving the related perspective to that folder.
	 * 
	 * @param ctx            The application context 
	 * @throws Exception
	 */
	public static void migrateDocumentPerspectives160(AppContext ctx, int indexDocVersion) throws SQLException, Exception {
		log.logp(Level.INFO, CLASSNAME, "Start migration of documents", "");

		// Initiate some variables
		String filestoreDocsDir = ctx.getDocumentDir(null);
		File filestoreDocsDirFile = new File(filestoreDocsDir);
		if (!filestoreDocsDirFile.exists() || !filestoreDocsDirFile.isDirectory()) {
			throw new Exception("The filestore documents folder " + filestoreDocsDir + " does not exist or is not a directory!");
		}

		String filestoreDocPerspectivesDir = ctx.getDocumentPerspectivesDir(null);
		File filestoreDocsPerspectivesDirFile = new File(filestoreDocPerspectivesDir); // = new folder
		if (!filestoreDocsPerspectivesDirFile.exists()) {
			filestoreDocsPerspectivesDirFile.mkdirs();
		}
		if (!filestoreDocsPerspectivesDirFile.exists() || !filestoreDocsPerspectivesDirFile.isDirectory()) {
			throw new Exception("The filestore document perspectives folder" + filestoreDocPerspectivesDir + " does not exist or is not a directory!");
		}

		// Repeat this 10000 ID_DOCVERSION_ID intervals who exist
		int index = 0;
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		int siteID = ctx.getSiteID();
		do {
			log.logp(Level.INFO, CLASSNAME, "migrateDocumentPerspectives160", "Migrate document versions from ID " + (index * 10000) + " to " + (((index + 1) * 10000) - 1));
			int startValue = index * 10000;
			String substring = generateSubMask(siteID, startValue);

			// ID_VERSION_ID like 1%
			Vector<Perspective> perspectiveList = perspectiveDB.loadPerspectiveWithDocversionIdLikeSubString(ctx, substring);

			// Do the move operation
			migrateSetOfDocumentPerspectives160(ctx, perspectiveList);
			index++;
		} while ((index * 10000) < indexDocVersion);
	}

	public static String generateSubMask(int siteId, int startValue) {
		// Generate the id mask substring
		String maskHelper = IdGenerator.buildId(siteId, startValue);

		// Drops the last DIGIT_CUTTOFF characters of the block's first id, so every id sharing the
		// resulting prefix falls in the same 10000-id block. For a 10-character id this keeps 6
		// characters. An id shorter than DIGIT_CUTTOFF makes substring throw.
		return maskHelper.substring(0, maskHelper.length() - DIGIT_CUTTOFF);
	}

	// Util
	private static void moveFile(File orgDocFolder, File newDocFolder, String docName) {
		File docFile = new File(orgDocFolder, docName);
		File newFile = new File(newDocFolder, docName);

		// A failed rename is only logged. The file stays in the old folder and the migration goes
		// on with the next file.
		if (!docFile.renameTo(newFile)) {
			log.logp(Level.SEVERE, CLASSNAME, "Failed to move file " + docFile.getAbsolutePath() + " to " + newFile.getAbsolutePath(), "");
		}
	}

	/**
	 * Quick fixes the encoded name of the documentversion records who have a '.' added (removes it).
	 * 
	 * @param ctx
	 * @throws SQLException
	 */
	public static void correctDotEndingFiles(AppContext ctx) throws SQLException, Exception {
		DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		Vector<DocVersion> docVersions = docVersionMgrDB.loadVersionWithEncNameEndWithSubString(ctx, "*.");
		// correct docVersions
		if (docVersions != null) {
			for (DocVersion docVersion : docVersions) {
				// Correct encoded Name
				String encodedName = docVersion.getEncodedName();
				// Removes exactly one trailing character, expected to be the dot matched by the
				// query. Each update is written on its own, so a failure partway leaves earlier
				// rows already changed.
				docVersion.setEncodedName(encodedName.substring(0, encodedName.length() - 1));
				docVersionDB.update(ctx, docVersion);
			}
		}
	}

	/**
	 * All records passed in share one id prefix, so the folder derived from the first record's
	 * object id serves all of them. When there are no doc versions and no documents, the method
	 * returns early and perspectives in that block are not moved.
	 */
	private static void migrateSetOfDocuments101(AppContext ctx, File originalDocumentsDir, Vector<DocVersion> docVersionList, Vector<Perspective> perspectiveList, Vector<Document> documents) {
		String objID = null;

		// Stop if no records (of any type) for this ID range
		if (docVersionList.size() <= 0 && documents.size() <= 0) {
			return;
		}
		else if (docVersionList.size() > 0) {
			objID = docVersionList.elementAt(0).getObjectID();
		}
		else {
			objID = documents.elementAt(0).getObjectID();
		}

		// Get the destination directory for this ID
		String destinationSubDir = ctx.getDocumentDir(objID);
		File destinationSubDirFile = new File(destinationSubDir);

		// Create the directory (if needed)
		destinationSubDirFile.mkdirs();

		// Move the files for each document version
		for (int i = 0; i < docVersionList.size(); i++) {
			DocVersion docVersion = docVersionList.elementAt(i);
			String docName = docVersion.getEncodedName();
			if (docName != null && docName.length() > 0) {
				moveFile(originalDocumentsDir, destinationSubDirFile, docName);
			}
			String romdName = docVersion.getROMD();
			if (romdName != null && romdName.length() > 0) {
				moveFile(originalDocumentsDir, destinationSubDirFile, romdName);
			}
		}

		// Move the files for each perspective
		for (int i = 0; i < perspectiveList.size(); i++) {
			Perspective perspective = perspectiveList.elementAt(i);

			String perspFilename = perspective.getFileName();
			if (perspFilename != null && perspFilename.length() > 0) {
				moveFile(originalDocumentsDir, destinationSubDirFile, perspFilename);
			}
		}

		// Move the files for each document
		for (int i = 0; i < documents.size(); i++) {
			Document document = documents.elementAt(i);

			if (document.getEncodedThumbnailUrl() != null && document.getEncodedThumbnailUrl().length() > 0) {
				moveFile(originalDocumentsDir, destinationSubDirFile, document.getEncodedThumbnailUrl());
			}
		}
	}

	private static void migrateSetOfDocumentThumbnails160(AppContext ctx, Vector<Document> documents) {
		// Stop if no records for this ID range
		if (documents.size() == 0) {
			return;
		}

		// Get the document directory for this document id
		File originalDocumentsDir = new File(ctx.getDocumentDir(documents.elementAt(0).getObjectID()));
		// Both the source and target folders come from the first document's object id. This relies
		// on every document in the set belonging to the same block.
		File documentsThumbnailsDir = new File(ctx.getDocumentThumbnailsDir(documents.elementAt(0).getObjectID())); // = new folder
		documentsThumbnailsDir.mkdirs();

		// Move the files for each document
		for (int i = 0; i < documents.size(); i++) {
			Document document = documents.elementAt(i);

			if (document.getEncodedThumbnailUrl() != null && document.getEncodedThumbnailUrl().length() > 0) {
				moveFile(originalDocumentsDir, documentsThumbnailsDir, document.getEncodedThumbnailUrl());
			}
		}
	}

	private static void migrateSetOfDocumentPerspectives160(AppContext ctx, Vector<Perspective> perspectives) {

		// Stop if no records for this ID range
		if (perspectives.size() == 0) {
			return;
		}

		// Get the destination directory for this ID
		File originalDocumentsDir = new File(ctx.getDocumentDir(perspectives.elementAt(0).getVersionID()));
		File perspectivesDir = new File(ctx.getDocumentPerspectivesDir(perspectives.elementAt(0).getVersionID())); // = new folder
		perspectivesDir.mkdirs();

		// Move the files for each perspective
		for (int i = 0; i < perspectives.size(); i++) {
			Perspective perspective = perspectives.elementAt(i);

			String perspFilename = perspective.getFileName();
			if (perspFilename != null && perspFilename.length() > 0) {
				moveFile(originalDocumentsDir, perspectivesDir, perspFilename);
			}
		}
	}

	/**
	 * Moves the per-id view entries under bitmap and esvg into the folder of their 10000-id block.
	 * The loop runs at least once, like the migrations above.
	 */
	public static void moveViewDirs(AppContext ctx, int maxIndex) {
		String viewsDirectory = ctx.getViewerDataLocation("");

		int index = 0;
		do {
			final int startValue = index * 10000;
			final String filterSting = generateSubMask(ctx.getSiteID(), startValue);
			// The folder for a block is derived from the full id of the block's first value, not
			// from the shortened mask.
			String idPrototype = IdGenerator.buildId(ctx.getSiteID(), startValue);

			File finalFileDir = new File(ctx.getViewerDataLocation(idPrototype));
			finalFileDir.mkdirs();

			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Entries whose names end in "_inprogress" are left in place so that views
					// still being produced are not moved.
					return file.getName().toLowerCase().startsWith(filterSting) && !file.getName().toLowerCase().endsWith("_inprogress");

				}
			};

			File viewDir = new File(viewsDirectory, BITMAP);
			File[] bDirs = viewDir.listFiles(filter);
			// listFiles returns null when the folder is missing or cannot be read. In that case
			// this kind of view is skipped for the block.
			if (bDirs != null) {
				for (File dir : bDirs) {
					File newDir = new File(finalFileDir, dir.getName());
					// The rename result is not checked, so an entry that fails to move stays where
					// it is without any log entry.
					dir.renameTo(newDir);
				}
			}
			File esvgDir = new File(viewsDirectory, ESVG);
			File[] eDirs = esvgDir.listFiles(filter);
			if (eDirs != null) {
				for (File dir : eDirs) {
					File newDir = new File(finalFileDir, dir.getName());
					dir.renameTo(newDir);
				}
			}
			index++;

		} while ((index * 10000) < maxIndex);

	}

	/**
	 * Holds only static helpers; no instances are created.
	 */
	private FilestoreMigration() {
	}

}
