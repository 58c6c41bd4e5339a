/*
 * Compiles XSLT stylesheets into reusable Templates and keeps them in a static map keyed by file
 * path and security mode. Each key is compiled only once, and later calls get the stored object
 * back. A compile error cannot leave the map lambda as a checked exception, so it is carried out
 * through an AtomicReference and rethrown. A failed compile stores nothing, so the next call for
 * that key tries again.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XsltTemplatesCache {

	private static final Logger logger = LogMgr.getLogger(XsltTemplatesCache.class);

	private static final ConcurrentHashMap<String, Templates> CACHE = new ConcurrentHashMap<>();

	private XsltTemplatesCache() {
		// Utility class
	}

	public static Templates getTemplates(final File xslFile, final boolean secure) throws TransformerConfigurationException {

		// The same file gets separate entries for each mode, for example "/x/a.xsl:true" and
		// "/x/a.xsl:false".
		final String key = xslFile.getAbsolutePath() + ":" + secure;
		// The hit flag is read before computeIfAbsent runs, so another thread can change it in
		// between.
		logger.log(Level.FINEST, "getTemplates called for XSL file: {0}, secure: {1}. Cache hit: {2}",
				new Object[]{xslFile.getAbsolutePath(), secure, CACHE.containsKey(key)});
		final AtomicReference<TransformerConfigurationException> exRef = new AtomicReference<>();
		final Templates result = CACHE.computeIfAbsent(key, k -> {
			try {
				final TransformerFactory factory = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance(secure);
				return factory.newTemplates(new StreamSource(xslFile));
			} catch (final TransformerConfigurationException e) {
				exRef.set(e);
				// Returning null tells computeIfAbsent to store no entry for the key.
				return null;
			}
		});

		// Only a compile started by this call sets exRef, so a cache hit never throws here.
		if (exRef.get() != null) {
			throw exRef.get();
		}
		return result;
	}
}
