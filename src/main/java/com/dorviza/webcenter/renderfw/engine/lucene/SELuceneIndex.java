/*
 * Wraps one named Lucene index on disk, turns IndexableItem objects into Lucene documents and
 * passes writes to the SELuceneIndexThreadedWriter held in _lIndex. open() obtains a started
 * writer and pins it with disableAutoClose; close() only re-enables auto-close, so the writer may
 * shut itself down later. update, kick and createBackup call _lIndex directly, so open() must run
 * first. Every document of one crawl group carries the same db_indexCrawlGroup term, and update
 * uses that term to replace or delete the whole group. recreate halts writing, drops the cached
 * searcher, empties the index and taxonomy directories, then commits an empty index.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.UnicodeNormalizer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleDocValuesField;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.BytesRef;

class SELuceneIndex implements SearchEngineIndex
{

	private static final Logger log = LogMgr.getLogger(SELuceneIndex.class);

	private final String name;

	/**
	 * Both are fixed at construction; the same analyzer instance is handed to every writer this
	 * index creates.
	 */
	private final Directory luceneIndexDirectory;
	private final Analyzer indexAnalyzer;

	/**
	 * Current writer, null until the first open(); openIndexWriterV12 replaces it and sets it back
	 * to null if creation fails.
	 */
	private SELuceneIndexThreadedWriter _lIndex = null;

	/**
	 * Creates the index subdirectory when it is missing; any failure, including one from the
	 * analyzer setup, is rethrown wrapped by WebCenterRemoteException.from.
	 */
	public SELuceneIndex(String directory, String name)
	{
		this.name = name;
		// Setup the index
		try
		{
			// shared for query, index writing
			this.indexAnalyzer = SELuceneUtils.getAnalyzer(true);

			File pathname = SELuceneUtils.getSubDirectory(directory, name);
			if (!pathname.exists()) {
				pathname.mkdirs();
			}
			this.luceneIndexDirectory = SELuceneUtils.getDirIOExOnly(pathname);
		}
		catch (Exception ex)
		{
			throw WebCenterRemoteException.from(ex);
		}
	}

	public String getName()
	{
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#kick()
	 */
	@Override
	public void kick() throws InterruptedException
	{
		_lIndex.kick();
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#recreate()
	 */
	@Override
	public void recreate() throws IOException
	{
		// Each cleanup step below has its own try block, so a failure is logged and the later
		// steps still run.
		int mergeFactor = 10;
		int ramBufferMaxSize = AppConfig.getInstance().getRamBufferSizeMb();
		try
		{
			// this acts as a lock for all writing to stop
			SELuceneIndexThreadedWriter.getOneStarted(this, this.luceneIndexDirectory, this.indexAnalyzer, false, mergeFactor, ramBufferMaxSize, Integer.MAX_VALUE).syncedClose();
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, "error while cleaning: stopping write queue", e);
		}
		// The cached searcher for this index name is dropped before the files are deleted.
		try
		{
			SELuceneIndexSearcherInstanceMgr.getInstance().clear(this.name);
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, "error while cleaning: clearing searcher", e);	
		}
		try
		{
			this.deleteIndexDirContent(this.luceneIndexDirectory);
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, "error while cleaning: removing data", e);				
		}
		// The taxonomy directory is derived from the index directory and emptied as well, so facet
		// data does not outlive the documents it describes.
		try
		{
			this.deleteIndexDirContent(SELuceneIndexThreadedWriter.getTaxoDirFromIndexDir(this.luceneIndexDirectory));
		}
		catch (Exception e)
		{
			log.log(Level.SEVERE, "error while cleaning: removing data", e);				
		}
		//we already cleared the index, now let's start the empty index...
		try
		{
			// overwrite=true builds a new writer even when one is already pinned; kick commits the
			// empty index, and the finally block releases the pin whether or not the commit
			// succeeded.
			this.openIndexWriterV12(true);
			_lIndex.kick(); // commit
		}
		catch (InterruptedException e)
		{
			log.log(Level.SEVERE, "Unexpected exception", e);		
		}
		finally
		{
			this.closeIndexWriter();
		}
		
		try {
			this.open();
			_lIndex.clear(); //allow optimization
		} catch (InterruptedException e) {
			log.log(Level.SEVERE, "Unexpected exception", e);
		} finally {
			this.closeIndexWriter();
		}
		
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#open()
	 */
	@Override
	public void open() throws IOException
	{
		// With overwrite=false, a writer that is still alive and can be pinned again is reused
		// instead of being replaced.
		this.openIndexWriterV12(false);
	}
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#close()
	 */
	@Override
	public void close()
	{
		this.closeIndexWriter();
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#update(java.lang.String, com.dorviza.webcenter.renderfw.engine.api.IndexableItem[])
	 */
	@Override
	public void update(String id, IndexableItem[] data) throws InterruptedException
	{
		// Null data deletes every document tagged with the crawl group id; otherwise the items are
		// converted and submitted together with that term. A false result from the writer, or no
		// writer at all, becomes a RuntimeException.
		if (null != _lIndex)
		{
			if (data == null)
			{
				log.logp(Level.FINER, this.getClass().getName().toString(), "updateInIndex", "deleting: " + id);
				if (!_lIndex.deleteDocuments(new Term("db_indexCrawlGroup", id))) {
					throw new RuntimeException("Could not publish. Should never happen.");
				}
			}
			else
			{
				Document[] docs = new Document[data.length];
				for (int i = 0; i < data.length; i++)
				{
					docs[i] = convertToDocument(data[i]);
					// The group id is indexed without being stored; it serves only as the
					// delete/update key. Example: update("g1", [a, b]) produces two documents
					// tagged g1, and a later update("g1", null) deletes both.
					docs[i].add(new StringField("db_indexCrawlGroup", id, Field.Store.NO));
				}
				log.logp(Level.FINER, this.getClass().getName().toString(), "updateInIndex", "updating: " + id);

				if (!_lIndex.updateDocuments(docs, new Term("db_indexCrawlGroup", id))) {
					throw new RuntimeException("Could not publish. Should never happen.");
				}
			}
		}
		else
		{
			throw new RuntimeException("Could not publish. Should never happen.");
		}
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#updateNested(java.lang.String, com.dorviza.webcenter.renderfw.engine.api.IndexableItem[])
	 */
	@Override
	public void updateNested(String id, IndexableItem[] data){
		//nested? gotta check that
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#createBackup(java.sql.Timestamp)
	 */
	@Override
	public void createBackup(Timestamp timestamp)
	{
		this._lIndex.createBackup(timestamp);		
	}
	
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex#restoreBackup(java.io.File)
	 */
	@Override
	public void restoreBackup(File backupDir)
	{
		//nothing to do here;
	}
	
	/**
	 * The id is always indexed and stored as db_indexDocName, and it also gets doc values when the
	 * item allows extended criteria. Each value in the field-name → type → values map then adds
	 * fields according to its type. Values are cast to the type's Java class, so a mismatched
	 * value throws ClassCastException. Full-text fields take ti_ and ts_ prefixes and untokenized
	 * fields take tk_, while sort-only and numeric fields keep the plain name.
	 */
	private Document convertToDocument(IndexableItem data)
	{
		Document doc = new Document();
		doc.add(new StringField("db_indexDocName", data.getId(), Field.Store.YES));

		if (data.isCanBeExtendedCriteria()) {
			doc.add(new SortedDocValuesField("db_indexDocName", new BytesRef(data.getId())));
		}
		for (Map.Entry<String, Map<IndexableItem.FieldType, List<Object>>> fieldentry : data.getValues().entrySet()) {
			String fieldName = fieldentry.getKey();
			for (Map.Entry<IndexableItem.FieldType, List<Object>> fieldtypeentry : fieldentry.getValue().entrySet()) {
				IndexableItem.FieldType type = fieldtypeentry.getKey();
				for (Object value : fieldtypeentry.getValue()) {
					switch(type) {
						case FACET_TEXT:
							value = UnicodeNormalizer.normalize((String)value, true);
							doc.add(new FacetField(fieldName, new String[] { (String)value }));
							break;
						case SEARCH_DOUBLE:
							doc.add(new DoublePoint(fieldName, (Double)value));
							break;
						case SEARCH_LONG:
							doc.add(new LongPoint(fieldName, (Long)value));
							break;
						case SEARCH_AND_SORT_LONG:
							doc.add(new LongPoint(fieldName, (Long)value));
							doc.add(new NumericDocValuesField(fieldName, (Long)value));
							break;
						case SEARCH_AND_SORT_DOUBLE:
							doc.add(new DoublePoint(fieldName, (Double)value));
							doc.add(new DoubleDocValuesField(fieldName, (Double)value));
							break;
						case SEARCH_TEXT:
							value = UnicodeNormalizer.normalize((String)value, true);
							// The same normalized text is indexed under two prefixed names, and
							// neither copy is stored.
							doc.add(new TextField("ti_" + fieldName, (String)value, Field.Store.NO));
							doc.add(new TextField("ts_" + fieldName, (String)value, Field.Store.NO));
							break;
						case SEARCH_TEXT_NONTOKEN:
							value = UnicodeNormalizer.normalize((String)value, true);
							doc.add(new StringField("tk_" + fieldName, (String)value, Field.Store.NO));
							break;
						// The exact-match term uses the normalized value, but the sort key is
						// built from the raw value with accents stripped. For example, "École"
						// sorts as "Ecole".
						case SEARCH_NON_TOKENIZED_AND_SORT_STRING:
							doc.add(new StringField("tk_" + fieldName, UnicodeNormalizer.normalize((String)value, true), Field.Store.NO));
							doc.add(new SortedDocValuesField(fieldName, new BytesRef(stripAccents((String)value)))); //TODO locale sort
							break;
						// The term and the doc values share the tk_ name and the normalized value,
						// so the field can be matched and read per document under one name.
						case SEARCH_TEXT_NONTOKEN_JOIN:
							value = UnicodeNormalizer.normalize((String)value, true);
							doc.add(new StringField("tk_" + fieldName, (String)value, Field.Store.NO));
							doc.add(new SortedDocValuesField("tk_" + fieldName, new BytesRef((String)value)));
							break;
						case SORT_DOUBLE:
							doc.add(new DoubleDocValuesField(fieldName, (Double)value));
							break;
						case SORT_LONG:
							doc.add(new NumericDocValuesField(fieldName, (Long)value));
							break;
						case SORT_TEXT:
							doc.add(new SortedDocValuesField(fieldName, new BytesRef(stripAccents((String)value)))); //TODO locale sort
							break;
						// Types without a case add nothing to the document.
						default:
							break;
					}
				}
			}
		}
		
		return doc;
	}
	

	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the regex
	 * removes those marks. For example, "é" becomes "e" followed by U+0301, which leaves "e". Null
	 * input returns null.
	 */
	private static String stripAccents(String input) {
	    return input == null ? null : Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
	
	
	/**
	 * Asks the shared searcher manager to build a fresh searcher for this index name.
	 */
	void updateSearcher() throws CorruptIndexException, IOException,
	                                InvalidIndexParamException, InterruptedException {
		SELuceneIndexSearcherInstanceMgr.getInstance().newSearcher(this.name);
    }

	/**
	 * The condition is checked outside and again inside the monitor, so only one thread replaces
	 * the writer. The loop condition itself calls disableAutoClose, which pins the writer. If that
	 * call reports false, the loop runs again and builds another writer. An exception sets _lIndex
	 * to null and leaves the loop by rethrowing.
	 */
	private void openIndexWriterV12(boolean overwrite) throws IOException
	{
		log.entering(null, "openIndexWriter");
		if (overwrite || (null == this._lIndex || (!this._lIndex.disableAutoClose())))
		{
			do // some threading hacks
			{
				log.entering(null, "openIndexWriter:openloop");
				log.log(Level.FINEST, "called with overwrite = " + overwrite + "; " + this.luceneIndexDirectory);
				synchronized (this)
				{
					if (overwrite || (null == this._lIndex || (!this._lIndex.disableAutoClose())))
					{
						try
						{
							int mergeFactor = 10;
							int ramBufferMaxSize = AppConfig.getInstance().getRamBufferSizeMb();
							this._lIndex = SELuceneIndexThreadedWriter.getOneStarted(this, this.luceneIndexDirectory, this.indexAnalyzer, overwrite, mergeFactor, ramBufferMaxSize, Integer.MAX_VALUE);
							if (log.isLoggable(Level.FINER))
							{
								log.log(Level.FINER, "Creating a writer for index " + this.name);
							}
						}
						catch (IOException e)
						{
							this._lIndex = null;
							throw e;
						}
						catch (RuntimeException ex)
						{
							this._lIndex = null;
							throw ex;
						}
					}
				}
			}
			while ((null == this._lIndex) || !this._lIndex.disableAutoClose());
		}
	}

	/**
	 * Does not close the writer; it only re-enables auto-close, and any error from that call is
	 * logged rather than thrown.
	 */
	private void closeIndexWriter()
	{
		try
		{
			if (null != this._lIndex)
			{
				this._lIndex.reEnableAutoClose();
			}
		}
		catch (Exception ex)
		{
			log.logp(Level.SEVERE, "SELuceneIndex", "closeIndexWriter", "", ex);
		}
	}

	/**
	 * Lists and deletes files repeatedly until the directory is empty or a whole pass deletes
	 * nothing. Example: with three files and one locked, the first pass deletes two, the second
	 * pass fails on the last one, onlyExceptions stays true and the loop stops instead of
	 * spinning.
	 */
	private void deleteIndexDirContent(Directory dir) throws IOException
	{
		String files[] = null;
		boolean onlyExceptions = true;
		do
		{
			onlyExceptions = true;
			
			files = dir.listAll();
			for (String file : files) {
				try
				{
					dir.deleteFile(file);
					onlyExceptions = false;
				}
				catch (Exception e)
				{
					log.log(Level.SEVERE, "error while trying to delete an index file", e);
				}
			}
		}
		while (files.length > 0 && !onlyExceptions);
	}
}
