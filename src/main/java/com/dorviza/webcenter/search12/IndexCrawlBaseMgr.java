/*
 * Keeps a Lucene search index in step with database records. Subclasses supply the record IDs and
 * build one document per ID, and the class writes each one through a shared ThreadedIndexWriterV2
 * held in _lIndex. Every write path first calls openIndexWriterV12 to get a writer whose auto
 * close is disabled, then calls closeIndexWriter to re-enable it. Full and selective rebuilds go
 * through completeIndexClean, which can stop the queues, wipe the index directories and hand an ID
 * provider to ThreadedCrawlLoader. While a wipe runs, the volatile clearing flag makes modifyIndex
 * refuse new work.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserRole;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;

abstract class IndexCrawlBaseMgr extends IndexBaseMgr implements IndexConstants {
	
	/**
	 * Number of retries for loading a document before the database connection is checked
	 * and the load is reported as failed.
	 */
	private static final int DATALOADING_RETRIES = 1; 

	/**
	 * Caches the unit type ID for each attribute ID so storeAttributes looks each attribute up in
	 * AttributeDB only once. Only non-empty unit IDs are stored, and clearAttributeTypeCache
	 * empties the cache.
	 */
	private final HashMap<String, String> _AttributeTypes = new HashMap<String, String>();

	public static final Logger log = LogMgr.getLogger(IndexCrawlBaseMgr.class);
	/**
	 * The writer shared by every write path. openIndexWriterV12 replaces it while holding this
	 * object's monitor, and closeIndexWriter only re-enables auto close, so the reference stays
	 * set after use.
	 */
	protected ThreadedIndexWriterV2 _lIndex = null;

	/**
	 * A batch load checks this before each ID, and a true result stops the batch at that point.
	 */
	public interface Interuptor {

		boolean interupt();
	}

	/**
	 * Set only for the duration of a directory wipe in completeIndexClean. It is volatile so that
	 * modifyIndex calls on other threads see the change at once.
	 */
	private volatile boolean clearing = false;

	/**
	 * Supplies every ID for a full rebuild, through the providers built in
	 * selectiveRecrawlEverything and completeIndexClean.
	 */
	protected abstract Collection<String> retrieveIndexDocuments(AppContext lAppContext) throws Exception;

	/**
	 * Supplies the IDs for a rebuild limited to a modification time window; the flag says whether
	 * deleted records are included.
	 */
	protected abstract Collection<String> retrieveIndexDocumentsModified(AppContext lAppContext, long modifiedStart, long modifiedEnd, boolean modifiedIncludeDeleted) throws Exception;

	/**
	 * Returning null makes updateInIndex delete the ID from the index instead of updating it.
	 */
	protected abstract Document loadDocumentData(AppContext lAppContext, String pDocName) throws IOException, Exception;

	private final SearchInformationTypeEnum informationType;

	public IndexCrawlBaseMgr(final String name, final SearchInformationTypeEnum informationType) throws Exception {
		super(name);
		this.informationType = informationType;
	}

	public SearchInformationTypeEnum getInformationType() {

		return informationType;
	}

	/**
	 * Returns null when every ID was processed or the interruptor stopped the batch. Otherwise it
	 * returns the IDs still to do, starting at the one whose connection check failed.
	 */
	protected Collection<String> loadDataAndQueueForWrite(final AppContext ctx, final Collection<String> ids, final int action, final Interuptor interuptor) throws InterruptedException {
		Collection<String> toretry = null;
		try {
			final Iterator<String> idsiter = ids.iterator();
			boolean first = true;
			while (idsiter.hasNext()) {
				final String id = idsiter.next();
				if (interuptor.interupt()) {
					break;
				}
				final boolean connectionok = loadDataAndQueueForWrite(ctx, id, action);
				if (!connectionok) {
					// If the very first ID failed, the caller's own collection is returned
					// unchanged rather than a copy.
					if (first) {
						toretry = ids;
						break;
					} else {
						// For a later failure, the failing ID and all IDs after it are copied, so
						// IDs already written are not done again.
						toretry = new ArrayList<String>();
						toretry.add(id);
						while (idsiter.hasNext()) {
							toretry.add(idsiter.next());
						}
						break;
					}
				}
				first = false;
			}
		} finally {
			// Runs after every batch, including an interrupted or failing one, so that the writer
			// is released and the subclass caches do not outlive the batch.
			try {
				closeIndexWriter();
				clearCaches();
			} catch (Exception e1) {
				log.log(Level.WARNING, "Could not close index writer.", e1);
			}
		}
		return toretry;
	}

	/**
	 * Loads necessary data and queues it for writing V12
	 *
	 * @param lAppContext
	 * @param lDocId
	 * @param action
	 * @return false if the database connection check failed
	 * @throws java.lang.InterruptedException
	 */
	private boolean loadDataAndQueueForWrite(final AppContext lAppContext, final String lDocId, final int action) throws InterruptedException {
		// Returns false only when the connection check fails after a load failure. When the check
		// passes, it returns true even if both attempts failed to load the document.
		int failures = 0;
		do {

			log.finest("entry");

			try {
				// Called on every attempt. When the writer is already held with auto close
				// disabled, this costs little.
				openIndexWriterV12();
				switch (action) {
					// There is no break here, so an add runs the update path after logging the
					// warning.
					case 1: // add
						log.warning("entered add instead of update");
					case 2: // update
						if (!updateInIndex(lAppContext, lDocId)) {
							failures++;
						} else {
							failures = 0;
						}
						break;
					case 4: // delete
						log.warning("entered delete instead of update");
						if (!deleteFromIndex(lDocId)) {
							failures++;
						} else {
							failures = 0;
						}
						break;
				}
			} catch (final InterruptedException e) {
				// laat interruptie niet in de val lopen van de generieke
				// RuntimeException en Exception hierna.
				throw e;
			} catch (final RuntimeException e) {
				log.log(Level.WARNING, "Index Crawler - Exception thrown while trying to load information needed to index. Note: this can be caused by deletions during rebuild.", e);
				failures++;
			} catch (final Exception e) {
				log.log(Level.WARNING, "Index Crawler - Exception thrown while trying to load information needed to index.", e);
				failures++;
			}
			if (failures > 0) {
				log.log(Level.WARNING, "Index Crawler - loading information failed (attempt " + failures + "/" + 2 + ") for " + lDocId + ".");
				// db connection check
				try {
					// Runs the query from JBossDBConnectionWorkaround only to see whether the
					// connection still answers; the result set is never read.
					try (Statement stmt = lAppContext.getConnection().createStatement()) {
						try (ResultSet res = stmt.executeQuery(JBossDBConnectionWorkaround.getCheckValidConnectionSql())) {
						}
					}

				} catch (final SQLException e) {
					log.log(Level.SEVERE, "Index Crawler - DB Connection check failed. Database is not accessible. Indexing will retry after 5 seconds.", e);
					// Pauses before returning false, so a caller retrying the leftover IDs does
					// not spin against a database that is down.
					Thread.sleep(5000);
					// failed, retry later on
					return false;
				}
			}
		} while (failures > 0 && failures <= DATALOADING_RETRIES);
		return true;
	}

	/**
	 * The writer is opened first because clear acts on _lIndex. The finally block re-enables auto
	 * close even if clear throws.
	 */
	protected void clearIndex() throws IOException, InterruptedException {
		try {
			openIndexWriterV12(); // opens writer
			_lIndex.clear();
		} finally {
			closeIndexWriter();
		}
	}

	/**
	 * Retrieves the user (last name, first name and username) of the modifier
	 *
	 * @param id
	 * @param lAppContext
	 *
	 * @return String
	 */
	protected String getUser(final String id, final AppContext lAppContext) throws Exception {
		// Builds last name, first name, username and ID, joined by spaces. For example "L", "F",
		// "u1" and "42" give "L F u1 42"; with no last name the result is " F u1 42". It returns
		// null for a null or empty ID, or when the user does not load.
		String userStr = null;
		if (null != id) {
			if (id.length() > 0) {
				// user info
				final UserDB lUserDB = new UserDB();
				final User user = new User();
				if (lUserDB.load(lAppContext, id, user)) {
					final StringBuffer fullName = new StringBuffer();

					final String lastName = user.getLastName();
					final String firstName = user.getFirstName();
					final String userName = user.getName();

					if (null != lastName) {
						if (lastName.length() > 0) {
							fullName.append(lastName);
						}
					}
					if (null != firstName) {
						if (firstName.length() > 0) {
							fullName.append(" ").append(firstName);
						}
					}
					if (null != userName) {
						if (userName.length() > 0) {
							fullName.append(" ").append(userName);
						}
					}
					// The ID is always appended, so a loaded user never yields an empty string.
					fullName.append(" ").append(id);
					userStr = fullName.toString();
				}
			}
		}
		return userStr;
	}

	/**
	 * Puts the user's company and location into the index document
	 *
	 * @param doc
	 * @param key
	 * @param userId
	 * @param lAppContext
	 */
	protected void putUserLocation(final IndexDocumentBuilder doc, final String key, final String userId, final AppContext lAppContext) throws Exception {
		// Produces "legalName/locationName" when both the company and the location are loaded, or
		// just one of the two names otherwise. Nothing is written when neither is loaded.
		String userStr = null;
		String companyID = null;
		String locationID = null;
		if (null != userId) {
			if (userId.length() > 0) {
				// user info
				final UserDB lUserDB = new UserDB();
				UserView userView = new UserView();
				userView = lUserDB.loadUserView(lAppContext, userId);
				final Company comp = userView.getLocationView().getCompany();
				if (comp.isLoaded()) {
					userStr = comp.getLegalName();
					companyID = comp.getObjectID();
				}
				final Location loc = userView.getLocationView().getLocation();
				if (loc.isLoaded()) {
					if (null != userStr) {
						userStr = userStr + "/" + loc.getName();
					} else {
						userStr = loc.getName();
					}
					locationID = loc.getObjectID();
				}
			}
		}

		// A value that is exactly "/" is skipped. When the value is written, the same key gets
		// tokenized search text, a "_sort" field and a company/location facet.
		if (null != userStr && !userStr.equals("/")) {
			final String location = userStr;
			if (null != location) {
				if (location.length() > 0) {
					doc.putSearchingInformationTokenized(key, location);
					doc.putSortingInformationString(key + "_sort", location);
				}
			}
			// Called with both IDs even when only one of the company or location was loaded, so
			// one of them may be null.
			doc.putFacetInformationCompanyLocation(key, companyID, locationID);
		}
	}

	/**
	 * Retrieves the group's name
	 *
	 * @param id
	 * @param lAppContext
	 *
	 * @return String
	 */
	protected String getGroup(final String id, final AppContext lAppContext) throws Exception {
		// Returns the name of the group or role, or null when the ID is empty or nothing loads.
		String groupStr = null;
		// GroupDB - Groups and Roles' parent class
		if (null != id) {
			if (id.length() > 0) {
				// group/role info
				final GroupDB lGroupDB = new GroupDB();
				final Group group = new Group();
				if (lGroupDB.load(lAppContext, id, group)) {
					groupStr = group.getName();
				}
			}
		}
		return groupStr;
	}

	/**
	 * Checks whether the credential is a Role
	 *
	 * @param id
	 * @param lAppContext
	 *
	 * @return true/false
	 */
	protected boolean isRole(final String id, final AppContext lAppContext) throws Exception {
		// Returns false, rather than throwing, when the ID is empty or the group does not load.
		boolean isRole = false;
		// GroupDB - Groups and Roles' parent class
		if (null != id) {
			if (id.length() > 0) {
				// group/role info
				final GroupDB lGroupDB = new GroupDB();
				final Group group = new Group();
				if (lGroupDB.load(lAppContext, id, group)) {
					isRole = group.isRole();
				}
			}
		}
		return isRole;
	}

	/**
	 * Retrieves the date in an internal format
	 *
	 * @param val
	 *
	 * @return String - date in miliseconds.
	 */
	protected String getDateValue(final String val) {
		// A value holding '-' after its first character is read as year (chars 0-3), month (5-6)
		// and day (8-9). The result is local midnight of that day in epoch milliseconds. Any other
		// value is returned trimmed, on the assumption that it is already in milliseconds.
		String dateVal = null;
		Timestamp date = null;
		Calendar calTime;
		final int dishIndex = val.indexOf('-');
		if (dishIndex > 0) {
			// The month is reduced by one because GregorianCalendar months are zero-based.
			calTime = new GregorianCalendar(Integer.parseInt(val.substring(0, 4)), Integer.parseInt(val.substring(5, 7)) - 1, Integer.parseInt(val.substring(8, 10)));
			date = new Timestamp(calTime.getTimeInMillis());
			dateVal = new String(String.valueOf(date.getTime()));
		} else
			dateVal = new String(String.valueOf(val.trim()));
		return dateVal;
	}

	/**
	 * Adds an attribute value to the index document according to its unit type.
	 *
	 * @param doc
	 * @param attrValue
	 * @param lAppContext
	 */
	protected void storeAttributes(final IndexDocumentBuilder doc, final BaseAttrValue attrValue, final AppContext lAppContext) throws Exception {
		// Stores one attribute value under "db_attr_" plus the attribute ID, with the kind of
		// field chosen by the attribute's unit type.
		Attribute lAttr = new Attribute();
		final String lAttrID = attrValue.getAttributeID();
		final String lAttrVal = attrValue.getValueAsString();
		String attribUnitID = _AttributeTypes.get(lAttrID);
		// On a cache miss the attribute is loaded. If it cannot be loaded or has no unit type,
		// attribUnitID stays null and nothing is indexed further down.
		if (attribUnitID == null) {
			lAttr = AttributeDB.getAttribute(lAttrID);
			if (lAttr != null) {
				if (lAttr.isLoaded()) {
					attribUnitID = lAttr.getUnitTypeID();
					if (null != attribUnitID) {
						if (attribUnitID.length() > 0) {
							_AttributeTypes.put(lAttrID, attribUnitID);
						}
					}
				}
			}
		}
		// Empty values are dropped, except for the document-reference unit. That unit still needs
		// its placeholder fields written below.
		if (attrValue.isEmptyValue(false) == true && (attribUnitID == null || attribUnitID.compareTo("00001_0000000022") != 0))
			return;
		if (StringUtils.checkForValue(attribUnitID) == true) {
			final String sortFieldId = "db_attr_" + lAttrID;
			if (attribUnitID.compareTo("00001_0000000001") == 0) // String
			{
				doc.putSearchingInformationTokenized("db_keyword", lAttrVal);
				// The whole value is indexed as a single exact term even when it also holds
				// several values.
				doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, lAttrVal);
				// Only the " | " separator marks multiple values. For example "a | b" adds the
				// exact terms "a | b", "a" and "b", and the facets "a" and "b".
				if (lAttrVal.contains(" | ")) {
					for (final String multiAttr : lAttrVal.split("\\|")) {
						final String trimmedValue = multiAttr.trim();
						doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, trimmedValue);
						doc.putFacetInformationString("db_attr_" + lAttrID, trimmedValue);
					}
				} else {
					doc.putFacetInformationString("db_attr_" + lAttrID, lAttrVal);
				}
				// Sorting uses the whole unsplit string.
				doc.putSortingInformationString(sortFieldId, lAttrVal);
			} else if (attribUnitID.compareTo("00001_0000000021") == 0) // Rich text
			{
				// strip the html from the incoming string
				final String plainText = HTMLUtil.getPlainTextFromHTML2(lAttrVal);
				doc.putSearchingInformationTokenized("db_keyword", plainText);
				doc.putSearchingInformationTokenized("db_attr_" + lAttrID, plainText);
				doc.putSortingInformationString(sortFieldId, plainText);
			} else if (attribUnitID.compareTo("00001_0000000022") == 0) // document reference
			{
				if (attrValue.hasDocReferences() == false) {
					// Writes a single-space value so the field still exists for a document with no
					// references.
					doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, " ");
					doc.putSortingInformationString(sortFieldId, " ");
					// Force attribute to be recognized as document reference item.
				}
				else {
					for (final DocumentReferenceAttributeView docRefAttrView : attrValue.getDocReferences()) {
						final String name = docRefAttrView.getDocumentName();
						doc.putSearchingInformationTokenized("db_keyword", name);
						doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, name);
						// Each reference adds its name, document ID and version ID both under the
						// attribute and under the shared db_referenceddocs fields, so references
						// can be searched regardless of which attribute holds them.
						doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID + "_docid", docRefAttrView.getDocumentId());
						doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID + "_id", docRefAttrView.getDocVersionID());
						doc.putSortingInformationString(sortFieldId, name);

						doc.putSearchingInformationNonTokenized("db_referenceddocs", name);
						doc.putSearchingInformationNonTokenized("db_referenceddocs_docid", docRefAttrView.getDocumentId());
						doc.putSearchingInformationNonTokenized("db_referenceddocs_id", docRefAttrView.getDocVersionID());
					}
				}
			} else {
				try {
					if (attribUnitID.compareTo("00001_0000000020") == 0) // Date
					{
						// Goes through getDateValue, so both a dashed date string and a plain
						// millisecond number become a long.
						final long dateVal = Long.parseLong(getDateValue(lAttrVal));
						doc.putSearchInformationNumericLong("db_attr_" + lAttrID, dateVal);
						doc.putSortingInformationDateTimeLong(sortFieldId, dateVal);
					} else if (attribUnitID.compareTo("00001_0000000002") == 0) // Integer
					{
						// Each parse runs before any field is written, so a value that does not
						// parse adds no partial fields for this attribute.
						final long lAttrValLong = Long.parseLong(lAttrVal);
						doc.putSearchInformationNumericLong("db_attr_" + lAttrID, lAttrValLong);
						doc.putSortingInformationLong(sortFieldId, lAttrValLong);
					} else if (attribUnitID.compareTo("00001_0000000003") == 0 || AttributeUnit.isMeasurementType(attribUnitID)) // Numeric
					{
						final double lAttrValDouble = Double.parseDouble(lAttrVal);
						doc.putSearchInformationNumericDouble("db_attr_" + lAttrID, lAttrValDouble);
						doc.putSortingInformationDouble(sortFieldId, lAttrValDouble);
					} else // other types
					{
						doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, lAttrVal);
						doc.putSortingInformationString(sortFieldId, lAttrVal);
					}
				} catch (final NumberFormatException ex) {
					// Only this attribute is skipped; indexing of the rest of the document carries
					// on.
					log.log(Level.WARNING, "Attribute value " + lAttrVal + " of attribute " + lAttrID + " is not a number. Value not added to search index.", ex);
				}
			}
		}
	}

	/**
	 * Without overwrite, it opens and kicks the existing index and returns. The finally block
	 * still re-enables auto close before the return completes. A failure, or overwrite being true,
	 * leads to a full wipe and rebuild.
	 */
	protected void initOpen(final boolean overwrite) throws IOException {
		if (!overwrite) {
			try {
				try {
					openIndexWriterV12();
					_lIndex.kick();
					return; // no errors occurred, lets return
				} catch (final InterruptedException e) {
					log.log(Level.SEVERE, "Unexpected exception", e);
				} finally {
					closeIndexWriter();
				}
			} catch (final Exception e) {
				log.log(Level.SEVERE, "Something is going seriously wrong with index " + name + ", will clear and force a rebuild", e);
			}
		}
		completeIndexClean();
	}

	protected void selectiveRecrawlEverything(final boolean doCleanQueue, final boolean doCleanIndex) throws IOException {
		// The provider runs later, when ThreadedCrawlLoader performs the rebuild, so the IDs are
		// read at that moment and not here.
		completeIndexClean(doCleanQueue, doCleanIndex,
				new ThreadedCrawlLoader.RebuildIdsProvider() {

					public Collection<String> loadIds(final AppContext ctx) throws Exception {
						return retrieveIndexDocuments(ctx);
					}
				});
	}

	protected void selectiveRecrawlModified(final boolean doCleanQueue, final boolean doCleanIndex, final long modifiedStart, final long modifiedEnd, final boolean modifiedIncludeDeleted) throws IOException {
		completeIndexClean(doCleanQueue, doCleanIndex,
				new ThreadedCrawlLoader.RebuildIdsProvider() {

					public Collection<String> loadIds(final AppContext ctx) throws Exception {
						return retrieveIndexDocumentsModified(ctx, modifiedStart, modifiedEnd, modifiedIncludeDeleted);
					}
				});
	}

	protected void selectiveRecrawlIds(final boolean doCleanQueue, final boolean doCleanIndex, final Collection<String> ids) throws IOException {
		completeIndexClean(doCleanQueue, doCleanIndex,
				new ThreadedCrawlLoader.RebuildIdsProvider() {

					public Collection<String> loadIds(final AppContext ctx) throws Exception {
						// The collection passed in is handed over as it is.
						return ids;
					}
				});
	}

	private void openIndexWriterV12() throws IOException {
		openIndexWriterV12(false);
	}

	private void openIndexWriterV12(final boolean overwrite) throws IOException {
		log.entering(null, "openIndexWriter");

		// A first check without locking skips the monitor when the current writer can already have
		// auto close disabled.
		if (overwrite || null == _lIndex || !_lIndex.disableAutoClose()) // avoid locking if there is no need to open...
		{
			do {
				log.entering(null, "openIndexWriter:openloop");
				log.log(Level.FINEST, "called with overwrite = " + overwrite + "; " + luceneIndexDirectory);
				synchronized (this) {
					// Checked again under the lock because another thread may have created a
					// writer in the meantime.
					if (overwrite || null == _lIndex || !_lIndex.disableAutoClose()) {
						try {
							final int mergeFactor = 10;
							final int ramBufferMaxSize = AppConfig.getInstance().getRamBufferSizeMb();
							final int maxBufferedDeleteTerms = Integer.MAX_VALUE;

							// With overwrite true, the writer starts on a new empty index.
							// completeIndexClean uses this after deleting the files.
							_lIndex = ThreadedIndexWriterV2.getOneStarted(this, luceneIndexDirectory, getAnalyzerIndexing(), overwrite, mergeFactor, ramBufferMaxSize, maxBufferedDeleteTerms);
							log.log(Level.FINER, "Creating a writer for index " + name);
						} catch (final IOException e) {
							// The reference is cleared before rethrowing, so a later call does not
							// reuse a writer that failed to start.
							_lIndex = null;
							log.log(Level.SEVERE, "", e);
							throw e;
						} catch (final RuntimeException e) {
							_lIndex = null;
							log.log(Level.SEVERE, "", e);
							throw e;
						}
					}
				}
				// loop until a writer with auto close disabled is available
			} while (null == _lIndex || !_lIndex.disableAutoClose());
		}
	}

	private boolean deleteFromIndex(final String docId) throws InterruptedException {
		try {
			if (null == _lIndex) {
				return false;
			} else {
				// Removes documents by the same db_indexDocName key that updateInIndex writes, so
				// a delete removes what an update stored.
				return _lIndex.deleteDocuments(new Term("db_indexDocName", docId));
			}
		} catch (final InterruptedException e) {
			log.logp(Level.SEVERE, "IndexCrawlBaseMgr", "deleteFromIndex()", "", e);
			throw e;
		}
	}

	private boolean updateInIndex(final AppContext lAppContext, final String docId) throws InterruptedException, IOException, Exception {
		// The subclass loads the data before the writer reference is checked, so a record that no
		// longer exists becomes a delete.
		final Document data = loadDocumentData(lAppContext, docId);
		if (data == null) {
			log.logp(Level.INFO, this.getClass().getName().toString(), "updateInIndex", "update resulted in no data so will delete instead of update");
			return deleteFromIndex(docId);
		} else if (null != _lIndex) {
			log.logp(Level.FINER, this.getClass().getName().toString(), "updateInIndex", "updating: " + docId);
			// Updating by the db_indexDocName term replaces any document already stored for this
			// ID instead of adding a duplicate.
			return _lIndex.updateDocument(data, new Term("db_indexDocName", docId));
		}
		return false;
	}

	// Re-enables auto close on the shared writer instead of closing it directly.
	private void closeIndexWriter() {
		try {
			if (null != _lIndex) {
				// Releasing the hold lets the writer close itself later; the reference is left in
				// place for the next openIndexWriterV12.
				_lIndex.reEnableAutoClose();
			}
		} catch (final Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlBaseMgr", "closeIndexWriter", "", ex);
		}
	}

	protected Vector<String> getPMUserIDs(final AppContext lAppContext, final Project project) throws SQLException, Exception {
		final GroupDB groupDB = new GroupDB();
		final UserDB userDB = new UserDB();
		final UserRole pmRole = new UserRole();
		final Vector<String> lPMUserIDs = new Vector<String>();

		// Get project manager(s)
		if(project != null) {
			// A single manager ID is returned directly. For a group manager, only the members who
			// pass isProjectManager are kept, and a null project yields an empty vector.
			if (!project.isGroupPM()) {
				lPMUserIDs.add(project.getManagerID());
			} else {

				final Vector<UserInGroup> groupMembers = new Vector<UserInGroup>();
				if (groupDB.loadUserList(lAppContext, project.getManagerID(), groupMembers, null, false) && !VectorUtils.isEmptyOrNull(groupMembers)) {
					final Iterator<UserInGroup> membersIter = groupMembers.iterator();
					while (membersIter.hasNext()) {
						final UserInGroup curMember = membersIter.next();
						final String curMemberID = curMember.getUserID();
						// The same pmRole instance is passed for every member.
						if (userDB.isProjectManager(lAppContext, curMemberID, pmRole)) {
							lPMUserIDs.add(curMemberID);
						}
					}
				}
			}
		}

		return lPMUserIDs;
	}

	public boolean modifyIndex(final String id, final int indexAction) throws InterruptedException {
		// While a wipe is running, the request is refused with false and is not queued.
		if (!clearing) {
			return ThreadedCrawlLoader.getOneStarted(this, false).modifyIndex(id, indexAction);
		} else {
			return false;
		}
	}

	public boolean modifyIndex(final Collection<String> ids, final int indexAction) throws InterruptedException {
		if (!clearing) {
			return ThreadedCrawlLoader.getOneStarted(this, false).modifyIndex(ids, indexAction);
		} else {
			return false;
		}
	}

	protected abstract void clearCaches();

	protected void clearAttributeTypeCache() {
		_AttributeTypes.clear();
	}

	void updateSearcher() throws CorruptIndexException, IOException, InvalidIndexParamException, InterruptedException {
		// Asks the searcher manager for a new searcher on this index by name, so later searches
		// can see changes that have been committed.
		IndexSearcherInstanceMgr.getInstance().newSearcher(name);
	}

	private void completeIndexClean() throws IOException {
		// Used by initOpen. Both the queue and the index are cleaned, and every ID is reloaded.
		completeIndexClean(true, true,
				new ThreadedCrawlLoader.RebuildIdsProvider() {

					public Collection<String> loadIds(final AppContext ctx) throws Exception {
						return retrieveIndexDocuments(ctx);
					}
				});
	}

	private void completeIndexClean(final boolean doCleanQueue, final boolean doCleanIndex, final ThreadedCrawlLoader.RebuildIdsProvider rebuildIdsProvider) throws IOException {
		if (doCleanIndex) {
			// Each cleaning step below catches and logs its own error, so one failure does not
			// stop the next step. The flag is reset in the finally block whatever happens.
			clearing = true;
			try {
				try {
					// Order matters: the load queue stops first so no new writes arrive, then the
					// write queue, then the searcher, and only then are the files deleted.
					ThreadedCrawlLoader.getOneStarted(this, false).syncedClose();
				} catch (final Exception e) {
					log.log(Level.SEVERE, "error while cleaning: stopping load queue", e);
				}

				final int mergeFactor = 10;
				final int ramBufferMaxSize = AppConfig.getInstance().getRamBufferSizeMb();
				final int maxBufferedDeleteTerms = Integer.MAX_VALUE;
				try {
					ThreadedIndexWriterV2.getOneStarted(this, luceneIndexDirectory, getAnalyzerIndexing(), false, mergeFactor, ramBufferMaxSize, maxBufferedDeleteTerms).syncedClose();
				} catch (final Exception e) {
					log.log(Level.SEVERE, "error while cleaning: stopping write queue", e);
				}
				try {
					IndexSearcherInstanceMgr.getInstance().clear(name);
				} catch (final Exception e) {
					log.log(Level.SEVERE, "error while cleaning: clearing searcher", e);
				}
				try {
					deleteIndexDirContent(luceneIndexDirectory);
				} catch (final Exception e) {
					log.log(Level.SEVERE, "error while cleaning: removing data", e);
				}
				try {
					// The taxonomy directory next to the index is wiped as well, so facet data
					// does not outlive the documents it described.
					deleteIndexDirContent(ThreadedIndexWriterV2.getTaxoDirFromIndexDir(luceneIndexDirectory));
				} catch (final Exception e) {
					log.log(Level.SEVERE, "error while cleaning: removing data", e);
				}
				try {
					// Creates a new empty index in the wiped directory before the rebuild queues
					// documents into it.
					openIndexWriterV12(true);
					_lIndex.kick();
				} catch (final InterruptedException e) {
					log.log(Level.SEVERE, "Unexpected exception", e);
				} finally {
					closeIndexWriter();
				}
			} finally {
				clearing = false;
			}
		}
		// Runs even when the index was not wiped, so a selective recrawl without cleaning still
		// reloads the IDs from the provider.
		ThreadedCrawlLoader.getOneStarted(this, false).rebuildIndex(doCleanQueue, doCleanIndex, rebuildIdsProvider);
	}

	private void deleteIndexDirContent(final Directory dir) throws IOException {
		boolean onlyExceptions;
		String[] files = null;
		// Makes repeated passes while files remain and at least one delete in the last pass
		// succeeded. It stops when the directory is empty or a whole pass deletes nothing.
		do {
			onlyExceptions = true;
			files = dir.listAll();
			for (final String file : files) {
				try {
					dir.deleteFile(file);
					onlyExceptions = false;
				} catch (final Exception e) {
					log.log(Level.SEVERE, "error while trying to delete an index file", e);
				}
			}
		} while (files.length > 0 && !onlyExceptions);
	}

}
