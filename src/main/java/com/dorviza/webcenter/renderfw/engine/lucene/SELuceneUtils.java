package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.exceptions.InvalidIndexParamException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.SimpleFSLockFactory;

/**
 * The class is used for functions that are not useful to have in any specific
 * other class belonging to the index infrastructure. As for example common
 * directory functions (or things like this). Only functions that are not part
 * of any real class belong in here.
 */
abstract class SELuceneUtils {

	/** Added so there will only be static methods in here */
	private SELuceneUtils() {
	}

	public static final Logger log = LogMgr.getLogger(SELuceneUtils.class);

	/**
	 * The prefix for tokenized text fields that are analyzed by the standard
	 * analyzer when indexing.
	 */
	public static final String TOKENIZEDTEXTSIMPLIFIEDPREFIX = "ts_";

	public static final String TOKENIZEDTEXTIDENTITYPREFIX = "ti_";

	/**
	 * The prefix for non tokenized (string) fields. These fields are stored as a
	 * single token.
	 */
	public static final String NONTOKENIZEDSTRINGPREFIX = "tk_";

	/**
	 * Check whether a field is a non tokenized field.
	 * 
	 * @param field the name of the field
	 * 
	 * @return true when the field has the non tokenized prefix
	 */
	public static boolean isNonTokenizedField(String field) {
		return field.startsWith(NONTOKENIZEDSTRINGPREFIX);
	}

	/**
	 * This method will give you the Analyzer that is to be used because the
	 * chosen analyzer depends on prefix of the field (which defines its type).
	 * <ul>
	 * <li>Simplified tokenized text (prefix TOKENIZEDTEXTSIMPLIFIEDPREFIX): analyze
	 * the content when indexing, split on whitespace when searching</li>
	 * <li>Identity tokenized text (prefix TOKENIZEDTEXTIDENTITYPREFIX): split on
	 * whitespace</li>
	 * <li>Non tokenized (prefix NONTOKENIZEDSTRINGPREFIX): store 1 token that is
	 * exactly the content</li>
	 * <li>Other: store 1 token that is exactly the content</li>
	 * </ul>
	 * 
	 * @param indexing whether the analyzer is used for indexing or for searching
	 * @return A per field analyzer to be used in the search engine index
	 * 
	 */
	public static Analyzer getAnalyzer(boolean indexing) {

		// Create an analyzer for searchable text.
		final Analyzer tsAnalyzer = new StandardAnalyzer(new CharArraySet(Collections.emptyList(), true));

		// Create an analyzer for id's or other tokens that may not be split,
		// no accents removal!
		final Analyzer tiAnalyzer = new WhitespaceAnalyzer();

		// Create an analyzer for tokens that may not be split.
		final Analyzer tkAnalyzer = new KeywordAnalyzer();

		// Define a per field analyzer.
		PerFieldAnalyzerWrapper rv = new PerFieldAnalyzerWrapper(null, new AbstractMap<String, Analyzer>() {

			@Override
			public Analyzer get(Object key) {
				Analyzer rv = null;
				// For "ts_" fields the standard analyzer with an empty stop set is used when
				// indexing, so no words are dropped. When searching they are split on whitespace
				// only. For example "ts_title" is analysed when indexing and split when queried.
				if (key.toString().startsWith(TOKENIZEDTEXTSIMPLIFIEDPREFIX)) {
					if (indexing) {
						rv = tsAnalyzer;
					} else {
						rv = tiAnalyzer;
					}
				} else if (key.toString().startsWith(TOKENIZEDTEXTIDENTITYPREFIX)) {
					rv = tiAnalyzer;
				} else if (key.toString().startsWith(NONTOKENIZEDSTRINGPREFIX)) {
					rv = tkAnalyzer;
				} else {
					rv = tkAnalyzer;
				}
				return rv;
			}

			@Override
			public Set<java.util.Map.Entry<String, Analyzer>> entrySet() {
				throw new UnsupportedOperationException("Not supported.");
			}
		});

		// Return the combined analyzer.
		return rv;
	}

	public static String getIndexDirectory(String indexName) throws NullPointerException {
		try {
			return getIndexDirectory(AppConfig.getInstance().getIndexDir(), indexName);
		} catch (Exception ex) {
			throw new NullPointerException();
		}
	}

	public static Directory getLuceneIndexDirectory(String indexName) throws IOException,
			InvalidIndexParamException {
		return getLuceneIndexDirectory(AppConfig.getInstance().getIndexDir(), indexName);
	}

	/**
	 * Cache of Lucene directories per file. Memory mapped directories are used
	 * unless NIO is requested through a system property.
	 */
	private static final LoadingCache<File, Directory> dirCache = CacheBuilder.newBuilder()
			.concurrencyLevel(10)
			.build(new CacheLoader<File, Directory>() {
				@Override
				public Directory load(File key) throws IOException {
					Path path = Paths.get(key.getPath());
					// A missing or non-numeric property counts as 0 and gives memory-mapped
					// directories; any other integer selects NIO.
					if (Integer.getInteger("esko.wcr.search.usenio", 0) == 0) {
						// SimpleFSLockFactory keeps its lock as a write.lock file on disk, which
						// the writer's recovery removes.
						MMapDirectory dir = new MMapDirectory(path, SimpleFSLockFactory.INSTANCE);
						dir.setUseUnmap(true);
						return dir;
					} else {
						return new NIOFSDirectory(path, SimpleFSLockFactory.INSTANCE);
					}
				}
			});

	/**
	 * Get the cached Directory for the given directory
	 * 
	 */
	public static Directory getDirIOExOnly(File dir) throws IOException {
		try {
			// Loader failures arrive wrapped in ExecutionException and are unwrapped to their
			// original type.
			return dirCache.get(dir);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException)cause;
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException)cause;
			}
			throw new RuntimeException("Issue that should not have occured", cause);
		}
	}

	/**
	 * Returns a directory file reference based on a name and basedirectory
	 * 
	 * @param rootDirectory the path to root directory
	 * @param name the name of the index
	 */
	public static File getSubDirectory(String rootDirectory, String name) {
		File root = new File(rootDirectory);
		return new File(root, name);
	}

	/**
	 * Returns a directory that is accessed through the Apache Lucene api.
	 * 
	 * @param rootDirectory the path to root directory
	 * @param name the name of the index
	 * 
	 */
	private static Directory getLuceneIndexDirectory(String rootDirectory, String name) throws IOException {
		File dir = getSubDirectory(rootDirectory, name);

		return SELuceneUtils.getDirIOExOnly(dir);
	}

	/**
	 * Returns the path of a directory file parent to the index
	 * 
	 */
	private static String getIndexDirectory(String rootDirectory, String name) {
		return getSubDirectory(rootDirectory, name).getPath();
	}

}
