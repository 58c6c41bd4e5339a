package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.analyzer.WebCenterLuceneIndexingAnalyer;
import com.dorviza.webcenter.search12.analyzer.WebCenterLuceneSearchingAnalyzer;
import com.dorviza.webcenter.src.util.AppConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.SimpleFSLockFactory;

/**
 * Base for index managers. Each instance is bound to one sub-folder, named after the index, under
 * the configured index root.
 */
abstract class IndexBaseMgr {
	private static final Logger log = LogMgr.getLogger(IndexBaseMgr.class);
	// shared Lucene directories, one per index folder
	private static final LoadingCache<File, Directory> dirCache;
	static{
		// File keys compare by path, so every manager for the same path string shares one
		// Directory instance. No eviction is configured, so entries are kept for the life of the
		// class.
		dirCache = CacheBuilder.newBuilder()
				.concurrencyLevel(10)
				.build(new CacheLoader<File, Directory>(){
					@Override
					public Directory load(File key) throws IOException {
						final Path path= Paths.get(key.getPath());
						// Locking goes through a lock file placed inside the index folder.
						return new NIOFSDirectory(path, SimpleFSLockFactory.INSTANCE);
					}
				});
	}
	
	/**
	 * Unwraps the cache's ExecutionException so callers see the IOException thrown by the loader.
	 * Runtime causes are rethrown unchanged, and any other cause is wrapped.
	 */
	private static Directory getDirIOExOnly(File dir)throws IOException{
		try {
			return dirCache.get(dir);
		} catch (ExecutionException e) {
			log.log(Level.SEVERE, "error when fetching central dir", e);
			Throwable cause=e.getCause();
			if (cause instanceof IOException){
				throw (IOException)cause;
			}
			if (cause instanceof RuntimeException){
				throw (RuntimeException)cause;
			}
			throw new RuntimeException("Issue that should not have occured", cause);
		} 

	}
	
	protected final String name;
	protected final String _indexDirectory;
	protected final Directory luceneIndexDirectory;

	protected final String _lang;

	public IndexBaseMgr(String name) throws Exception {
		this.name = name;
		try {
			_lang = AppConfig.getInstance().getIndexLang();
			File pathname = getSubDirectory(AppConfig.getInstance().getIndexDir(), name);
			_indexDirectory = pathname
					.getPath();
			// The folder is created before the Directory is opened on it.
			if (!pathname.exists()) {
				pathname.mkdirs();
			}
			// This is the cached Directory shared with every other manager of the same folder, not
			// a private instance.
			this.luceneIndexDirectory =getDirIOExOnly(pathname);

		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexBaseMgr", "IndexBaseMgr", "", ex);
			throw ex;
		}
	}

	/**
	 * Returns the directory which is being used by this index manager.
	 * 
	 * @return the directory where the Lucene index is stored.
	 */
	public String getIndexDirectory() {
		return _indexDirectory;
	}

	/**
	 * Returns the index home directory
	 * 
	 * @param indexName
	 *            index name
	 * @return the directory where the Lucene index is stored.
	 */
	public static String getIndexDirectory(String indexName) throws NullPointerException{
		// Any failure, including reading the config, surfaces as a NullPointerException that
		// carries no cause.
		try {
			return getIndexDirectory(AppConfig.getInstance().getIndexDir(),indexName);
		} catch (Exception ex) {
			throw new NullPointerException();
		}
	}


	/**
	 * Returns the name of the index
	 * 
	 * @return the index name
	 */
	public String getName(){
		return name;
	}

	/**
	 * Returns language
	 * 
	 * @return the index language
	 */
	public String getLanguage(){
		return _lang;
	}

	/**
	 * Gets the directory to which the index crawl is done.
	 * @param rootDirectory root directory of the complete index
	 * @param name the name of the index
	 */
	protected static String getIndexDirectory(String rootDirectory, String name) {
		return getSubDirectory( rootDirectory,  name).getPath();
	}
	
	/**
	 * Example: root "idx" with name "00000_0000000003" gives the file "idx/00000_0000000003".
	 */
	protected static File getSubDirectory(String rootDirectory, String name) {
		final File root = new File(rootDirectory); 
		return new File(root,name);
	}
	
	protected static Directory getLuceneIndexDirectory(String rootDirectory, String name)throws IOException {
		final File dir = getSubDirectory(rootDirectory,name);
		return getDirIOExOnly(dir);
	}

	
	/**
	 * Gets the Lucene directory to which the index crawl is done.
	 * @param indexName the name of the index
	 */
	public static Directory getLuceneIndexDirectory(String indexName)throws IOException,InvalidIndexParamException {
		return getLuceneIndexDirectory(AppConfig.getInstance().getIndexDir(),indexName);
	}
	

	/**
	 * Gets the analyser used for the index. In fact this always the same, but if
	 * ever this is replaced by a language dependent version, then this has to
	 * be passed in the constructor. Then the member will be changed to a non
	 * static member.
	 * Indexing and searching use different analyzers.
	 * 
	 */
	protected Analyzer getAnalyzerIndexing(){
		return getAnalyzer(_lang,true);
	}

	/**
	 * Reads the language from config on every call, while the indexing analyzer uses the language
	 * captured at construction.
	 */
	protected static Analyzer getAnalyzerSearching() throws InvalidIndexParamException{
		return getAnalyzer(AppConfig.getInstance().getIndexLang(),false);
	}
	
	/**
	 * lang does not affect the result; only the indexing flag chooses between the two analyzer
	 * classes.
	 */
	protected static Analyzer getAnalyzer(String lang, boolean indexing ){
		Analyzer lAnalyzer=null;
		if (indexing==true)
			lAnalyzer = new WebCenterLuceneIndexingAnalyer();
		else 
			lAnalyzer = new WebCenterLuceneSearchingAnalyzer();

		return lAnalyzer;
	}
	
	public Directory getLuceneIndexDirectory() {
		return this.luceneIndexDirectory;
	}

}
